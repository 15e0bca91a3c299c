/*
 * Account details: salutation code, names, nested ApiAddress and mobile phone, all nullable.
 */
package com.elvafen.remotecontrol.api.model

data class ApiAccountDetails(
    val salutation: Int?,
    val firstName: String?,
    val lastName: String?,
    val address: ApiAddress?,
    val mobilePhone: String?,
)
