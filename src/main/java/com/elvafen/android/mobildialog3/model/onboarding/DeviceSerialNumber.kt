package com.elvafen.android.mobildialog3.model.onboarding

/**
 * The serial number the gateway reports about itself.
 */
data class DeviceSerialNumber(
    val serialNumber: String
)
