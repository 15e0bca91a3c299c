/*
 * Holds a postal address as nullable strings. getCopy builds a new Address field by field, so
 * changes to the copy leave the source untouched.
 */
package com.elvafen.remotecontrol.model.app

class Address {
    var city: String? = null
    var country: String? = null
    var zipCode: String? = null
    var street: String? = null
    var additional: String? = null

    fun getCopy(): Address {
        val copy = Address()
        copy.city = city
        copy.country = country
        copy.zipCode = zipCode
        copy.street = street
        copy.additional = additional
        return copy
    }
}
