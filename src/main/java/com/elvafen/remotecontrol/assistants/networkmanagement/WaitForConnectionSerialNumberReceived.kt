/*
 * Success callback that ignores the received serial number, runs onReceived only while the scope
 * is active, and then cancels that scope to stop polling.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive

internal class WaitForConnectionSerialNumberReceived(
    private val onReceived : () -> Unit,
    private val scope : CoroutineScope
)  : (String) -> Unit {
    override fun invoke(it: String) {
        if (!scope.isActive) return
        onReceived()
        scope.cancel("successfully read serial number")
    }

}
