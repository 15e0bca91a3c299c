/*
 * Immutable address value; street, zipcode, city and country may each be null.
 */
package com.elvafen.remotecontrol.api.model

data class ApiAddress(
    val street: String?,
    val zipcode: String?,
    val city: String?,
    val country: String?
)
