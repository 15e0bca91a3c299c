/*
 * Names the failure reasons for joining the gateway's access point, covering phone Wi-Fi state,
 * timeouts, serial checks, HTTP and wrong network.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement.errors

enum class ConnectToGwApError {
    SSID_NOT_DEFINED,
    SMARTPHONE_WIFI_NOT_ACTIVE,
    UNKNOWN_ERROR,
    TIMEOUT_REACHED,
    COULD_NOT_VERIFY_SERIAL_NUMBER,
    HTTP_SERVICE_FAILURE,
    PHONE_CONNECTED_TO_WRONG_WLAN
}
