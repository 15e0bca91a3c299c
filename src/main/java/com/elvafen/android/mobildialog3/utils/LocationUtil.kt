/*
 * Checks that Wi-Fi and a location provider are on before a GPS-dependent step. When either is
 * off, it shows an alert on the current activity. enableGps is the only public entry and runs the
 * two private checks in a fixed order. Wi-Fi is checked first, so at most one alert appears per
 * call.
 */
package com.elvafen.android.mobildialog3.utils

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings

import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.StringResources.getStringForTi

object LocationUtil {

    @TargetApi(Build.VERSION_CODES.M)
    private fun isLocationEnabled(context: Context): Boolean {
        // Below Android M no provider is queried, so older devices always count as
        // location-enabled and never get the GPS alert.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true
        } else {
            val locationManager = context.getSystemService(
                    Context.LOCATION_SERVICE) as LocationManager
            // Either provider is enough: GPS off but network location on still returns true.
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(
                    LocationManager.NETWORK_PROVIDER)
        }
    }

    private fun isWifiEnabled(context: Context): Boolean {
        var ret = true
        // Goes through the application context when fetching the Wi-Fi service.
        val wifiMgr: WifiManager = context.applicationContext.getSystemService(
                Context.WIFI_SERVICE) as WifiManager
        if (!wifiMgr.isWifiEnabled) {
            ret = false
        }
        return ret
    }

    /**
     * Returns true only when there is a current activity, Wi-Fi is on and location is on.
     */
    fun enableGps(): Boolean {//for showing alerts..
        var ret = true
        BaseApplication.currentActivity?.let {
            if (!isWifiEnabled(it)) {
                var title = it.resources.getString(
                        R.string.ti_setupwizVR900WlanInst_alert_noWifi_title)
                var message = it.resources.getString(
                        R.string.ti_setupwizVR900WlanInst_alert_noWifi_message)
                AlertUtil.showDialogWithOkButton(title, message)
                ret = false

            } else if (!isLocationEnabled(it)) {
                var title = getStringForTi(
                        R.string.ti_setupwizVR900WlanInst_alert_noGPS_title)
                var message = getStringForTi(
                        R.string.ti_setupwizVR900WlanInst_alert_noGPS_message)

                // Yes opens the system location settings from the current activity, and No does
                // nothing. Either way this call has already returned false.
                AlertUtil.showDialogWithStringButtons(title, message, mapOf(R.string.ti_shared_alert_yes_button to {
                    it.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                }, R.string.ti_shared_alert_no_button to {}))
                ret = false
            }
        } ?: let {
            ret = false
        }

        return ret
    }
}
