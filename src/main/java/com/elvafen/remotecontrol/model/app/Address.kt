package com.elvafen.remotecontrol.model.app

/**
 * Every part is nullable, so any address line may be absent.
 */
class Address {
    var city: String? = null
    var country: String? = null
    var zipCode: String? = null
    var street: String? = null
    var additional: String? = null
}
