/*
 * Plain holder of three gateway connection flags: backend, update and WLAN, each false until set.
 */
package com.elvafen.android.mobildialog3.model.onboarding

class GatewayConnectionStatus {

    var backendConnection = false
    var updateConnection = false
    var wlanConnection = false

}
