/*
 * Holds the settings gathered while setting up a gateway's network connection and passes them
 * between Android components as a Parcelable. The gateway's WiFi SSID is derived from its type
 * name and LAN MAC address, with a placeholder suffix when that is not possible. writeToParcel and
 * the creator must handle the fields in the same order, because Parcel reads are positional.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.elvafen.android.mobildialog3.utils.GatewayTypeUtil
import com.elvafen.remotecontrol.enums.GatewayType
import com.elvafen.remotecontrol.utils.LogTags
import java.util.Locale

data class NetworkConfigDataHolder(
    val serialNumber: String,
    val lanMacAddress: String? = null,
    var gatewayType: GatewayType? = null,
    var isWlanConnection: Boolean = false,
    var isExternalPowerSupply: Boolean = false,
    var networkConnectionEstablished: Boolean = false,
    var isBackpackModule: Boolean = false,
    var isWps: Boolean = false,
    var targetWifiSsid: String? = null,
    var userChosenGwSsid: String? = null,
) : Parcelable {

    /**
     * When calculateWifiSsid yields null because the type or MAC is unknown, the type name gets
     * the literal suffix "-xxxxxx".
     */
    val wifiSsidOrFallback: String
        get() = calculateWifiSsid() ?: (gatewayTypeName + "-xxxxxx")

    // SSID is the gateway type name followed by the last six hex digits of the LAN MAC address
    fun calculateWifiSsid(): String? {
        var wifiSsid: String? = null
        val type = gatewayType
        if (type != null) {
            val gatewayName = GatewayTypeUtil.getTypeNameLowerCase(type)
            if (lanMacAddress != null) {
                val plainMac = lanMacAddress.replace(":", "")
                // Precondition: at least six characters remain once colons are removed. Example:
                // MAC "00:1A:2B:3C:4D:5E" becomes "001A2B3C4D5E", its last six are "3C4D5E", and
                // the SSID ends in "-3c4d5e".
                wifiSsid = "$gatewayName-${plainMac.substring(plainMac.length - 6).lowercase(Locale.ROOT)}"
            }
            // With a type but no MAC, this logs and returns null.
            Log.d(LogTags.getTag(this), "Exact WIFI SSID calculated: $wifiSsid")
        }
        return wifiSsid
    }

    val gatewayTypeName: String
        get() = GatewayTypeUtil.getTypeNameLowerCase(gatewayType)

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeString(serialNumber)
            writeString(lanMacAddress)
            val type = gatewayType
            // An int flag marks whether the enum follows, and the enum is written by name so the
            // reader can restore it with valueOf.
            if (type == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeString(type.name)
            }
            // Booleans are written as 1 or 0; the reader maps any nonzero value to true.
            writeInt(if (isWlanConnection) 1 else 0)
            writeInt(if (isExternalPowerSupply) 1 else 0)
            writeInt(if (networkConnectionEstablished) 1 else 0)
            writeInt(if (isBackpackModule) 1 else 0)
            writeInt(if (isWps) 1 else 0)
            writeString(targetWifiSsid)
            writeString(userChosenGwSsid)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NetworkConfigDataHolder> = ParcelCreator()

        private class ParcelCreator : Parcelable.Creator<NetworkConfigDataHolder> {

            override fun createFromParcel(parcel: Parcel): NetworkConfigDataHolder {
                return NetworkConfigDataHolder(
                    parcel.readString()!!,
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else GatewayType.valueOf(parcel.readString()!!),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readString(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<NetworkConfigDataHolder?> = arrayOfNulls(size)
        }
    }
}
