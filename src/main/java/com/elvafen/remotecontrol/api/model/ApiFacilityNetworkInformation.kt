/*
 * Holds a facility's Ethernet, Wi-Fi access point and Wi-Fi client MAC addresses, each of which
 * may be null.
 */
package com.elvafen.remotecontrol.api.model

data class ApiFacilityNetworkInformation(
    val macAddressEthernet: String?,
    val macAddressWifiAccessPoint: String?,
    val macAddressWifiClient: String?
)
