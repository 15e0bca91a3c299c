/*
 * Holds one HmIP device's name, sgtin, type and its battery and reach flags, and writes them to a
 * Parcel in a fixed order that CREATOR must read back in that same order.
 */
package com.elvafen.remotecontrol.model.app

import android.os.Parcel
import android.os.Parcelable
import com.elvafen.remotecontrol.enums.HmipDeviceType

data class HmipDevice(
    var name: String,
    val sgtin: String,
    val deviceType: HmipDeviceType,
    val isBatteryLow: Boolean,
    val isOutOfReach: Boolean
) : Parcelable {
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
        out.writeString(sgtin)
        out.writeString(deviceType.name)
        // Booleans are written as ints, 1 for true and 0 for false; createFromParcel treats any
        // nonzero value as true.
        out.writeInt(if (isBatteryLow) 1 else 0)
        out.writeInt(if (isOutOfReach) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<HmipDevice> {
            override fun createFromParcel(parcel: Parcel) = HmipDevice(
                parcel.readString()!!,
                parcel.readString()!!,
                HmipDeviceType.valueOf(parcel.readString()!!),
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )

            override fun newArray(size: Int) = arrayOfNulls<HmipDevice>(size)
        }
    }
}
