/*
 * Passes an optional HmipDevice and FacilityModule between Android components via Parcel. For each
 * field, writeToParcel writes a 0 flag for null, or 1 followed by the object's own data.
 * createFromParcel reads the flags in the same order, device first, so both sides must change
 * together.
 */
package com.elvafen.remotecontrol.model.app

import android.os.Parcel
import android.os.Parcelable

data class RbrInstallationConfig(
        var device: HmipDevice?,
        var module: FacilityModule?
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<RbrInstallationConfig> {
            override fun createFromParcel(parcel: Parcel) = RbrInstallationConfig(
                    if (parcel.readInt() == 0) null else HmipDevice.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else FacilityModule.CREATOR.createFromParcel(parcel)
            )

            override fun newArray(size: Int) = arrayOfNulls<RbrInstallationConfig>(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Local copy lets Kotlin smart-cast the mutable var to non-null.
        val device = this.device

        if (device == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            device.writeToParcel(dest, flags)
        }

        val module = this.module

        if (module == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            module.writeToParcel(dest, flags)
        }
    }
}
