/*
 * Account settings as the API returns them; every field is nullable, so absent values arrive as
 * null.
 */
package com.elvafen.remotecontrol.api.model

data class AccountSettings(
    val username: String?,
    val email: String?,
    val password: String?,
    val allowMarketingInformation: Boolean?,
    val dataPrivacyTermsAccepted: Boolean?,
)
