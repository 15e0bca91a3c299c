/*
 * Holds one facility's identity, capabilities, firmware and network details, and any of these
 * fields may be null.
 */
package com.elvafen.remotecontrol.api.model

data class ApiFacility(
    val serialNumber: String?,
    val name: String?,
    val responsibleCountryCode: String?,
    val supportedBrand: String?,
    val capabilities: List<String>?,
    val firmwareVersion: String?,
    val networkInformation: ApiFacilityNetworkInformation?
)
