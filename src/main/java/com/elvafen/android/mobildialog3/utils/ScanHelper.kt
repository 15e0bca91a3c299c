package com.elvafen.android.mobildialog3.utils

import android.app.Activity
import android.content.Context
import com.elvafen.remotecontrol.assistants.networkmanagement.controller.Scan2DCodeActivity
import com.google.zxing.integration.android.IntentIntegrator
import com.journeyapps.barcodescanner.BarcodeResult

/**
 * Opens the camera scanner ([Scan2DCodeActivity]) and reads what it scans: a device's serial
 * number (barcode mode) or the gateway's 2D code, which carries its serial number and LAN MAC
 * address as fields separated by blanks, ';', ',' or line breaks. The scanner answers the
 * activity with request code 49374 (IntentIntegrator.REQUEST_CODE) and the extras "serial_number"
 * and "LAN_MAC_ADDRESS".
 */
object ScanHelper {

    private val serialNumberRegex = Regex("^[0-9A-Z]{16,32}$")
    private val macAddressRegex = Regex("^([0-9A-Fa-f]{2}[:-]?){5}[0-9A-Fa-f]{2}$")
    private val fieldSeparators = Regex("[\\s;,]+")

    @JvmStatic
    fun openScanner(activity: Activity, isBarcodeScanner: Boolean) {
        IntentIntegrator(activity)
            .setCaptureActivity(Scan2DCodeActivity::class.java)
            .setOrientationLocked(true)
            .setBeepEnabled(false)
            .addExtra("serialnumber_type", isBarcodeScanner)
            .initiateScan()
    }

    /** The serial number a barcode holds, blanks removed. */
    @JvmStatic
    fun readSerialNumber(context: Context, result: BarcodeResult): String? =
        result.text?.replace(fieldSeparators, "")

    @JvmStatic
    fun isValidSerialNumber(serial: String?): Boolean = serial != null && serialNumberRegex.matches(serial)

    /** The serial number field of the gateway's 2D code. */
    @JvmStatic
    fun readSerial(context: Context, data: String?): String? =
        data?.split(fieldSeparators)?.firstOrNull { serialNumberRegex.matches(it) }

    /** The LAN MAC address field of the gateway's 2D code. */
    @JvmStatic
    fun readLanMacAddress(context: Context, data: String?): String? =
        data?.split(fieldSeparators)?.firstOrNull { macAddressRegex.matches(it) }

    /** Only the serial number of a gateway code is checked. */
    @JvmStatic
    fun isValidSerialAndMac(serial: String?): Boolean = isValidSerialNumber(serial)
}
