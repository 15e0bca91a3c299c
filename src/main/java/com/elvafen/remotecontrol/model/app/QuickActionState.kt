/*
 * Holds an optional module reference, an optional quick mode and a sync flag for one entry inside
 * a QuickActionContainer. Each nullable field is written as an int marker: 0 stands for null, and
 * 1 is followed by that object's own fields. The reader consumes the markers in the same order.
 */
package com.elvafen.remotecontrol.model.app

import android.os.Parcel
import android.os.Parcelable

data class QuickActionState(val facilityModuleReference: FacilityModuleReference?, val quickMode: QuickMode?,
                       val isSynced: Boolean):Parcelable {
    override fun describeContents(): Int = 0


    override fun writeToParcel(out: Parcel, flags: Int) {

        if(facilityModuleReference == null) {
            out.writeInt(0)
        }
        else {
            out.writeInt(1)
            facilityModuleReference.writeToParcel(out, flags)
        }

        if(quickMode == null) {
            out.writeInt(0)
        }
        else {
            out.writeInt(1)
            quickMode.writeToParcel(out, flags)
        }

        out.writeInt(if (isSynced) 1 else 0 )
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<QuickActionState> =
                object : Parcelable.Creator<QuickActionState> {
                    override fun createFromParcel(parcel: Parcel): QuickActionState {

                        // Kotlin evaluates arguments from left to right. The reference marker is
                        // therefore read before the quick mode marker, matching writeToParcel.
                        // Swapping the arguments would misread every later value in the parcel.
                        val quickState = QuickActionState(
                                if(parcel.readInt() == 0)
                                    null
                                else FacilityModuleReference.CREATOR.createFromParcel(parcel),
                                if (parcel.readInt() == 0) {
                                    null
                                } else {
                                   QuickMode.CREATOR.createFromParcel(parcel)
                                },
                                isSynced = (parcel.readInt() != 0)
                        )

                        return quickState
                    }

                    override fun newArray(size: Int): Array<QuickActionState?> = arrayOfNulls(size)
                }
    }
}
