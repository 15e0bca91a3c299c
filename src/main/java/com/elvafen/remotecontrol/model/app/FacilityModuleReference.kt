/*
 * Passes a reference to one facility module through an Android Parcel: writeToParcel writes id,
 * type name and display name as three strings, and CREATOR reads them back in that same order.
 */
package com.elvafen.remotecontrol.model.app

import android.os.Parcel
import android.os.Parcelable
import com.elvafen.remotecontrol.enums.FacilityModuleType

data class FacilityModuleReference(
    val id: String,
    val type: FacilityModuleType,
    val displayName: String
) : Parcelable {
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        // The enum is stored by name, so createFromParcel's valueOf throws if the string matches
        // no FacilityModuleType constant.
        out.writeString(type.name)
        out.writeString(displayName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FacilityModuleReference> {
            override fun createFromParcel(parcel: Parcel) = FacilityModuleReference(
                parcel.readString()!!,
                FacilityModuleType.valueOf(parcel.readString()!!),
                parcel.readString()!!
            )

            override fun newArray(size: Int) = arrayOfNulls<FacilityModuleReference>(size)
        }
    }
}
