package com.elvafen.remotecontrol.assistants.networkmanagement

import android.util.Log
import com.elvafen.remotecontrol.assistants.networkmanagement.errors.ConnectToGwApError

/** Success handler of GetSerialNumber call
 * @param[holder] - data holder with information about the gateway to connect to
 * @param[onSuccess] - called when serial number has been received succesfully
 * @param[onError] - called when there has been an error (e.g. received SN != SN of GW)
 * */
internal class VerifySerialNumberSuccessHandler(
    private val holder: NetworkConfigDataHolder,
    private val onSuccess: () -> Unit,
    private val onError: (ConnectToGwApError) -> Unit,
) : (String) -> Unit {
    override fun invoke(receivedSerialNumber: String) {
        // Exact, case-sensitive string equality; any other received value, including extra
        // whitespace, is reported as COULD_NOT_VERIFY_SERIAL_NUMBER.
        if (holder.serialNumber == receivedSerialNumber) {
            Log.d(GatewayConnectionManager.logTag, "serial number verified")
            onSuccess()
        } else {
            // Both values are logged so the mismatch can be seen.
            Log.d(GatewayConnectionManager.logTag, "serial number is not the same. expected: ${holder.serialNumber}, received: $receivedSerialNumber")
            onError(ConnectToGwApError.COULD_NOT_VERIFY_SERIAL_NUMBER)
        }
    }
}
