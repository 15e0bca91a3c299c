/*
 * Data holder for a Wi-Fi network's SSID, encryption flag and signal strength, with value equality
 * from the data class.
 */
package com.elvafen.android.mobildialog3.model.onboarding

data class WifiNetwork(
    var ssid: String? = null,
    var isEncrypted: Boolean = false,
    var signalStrength: Int = 0
)
