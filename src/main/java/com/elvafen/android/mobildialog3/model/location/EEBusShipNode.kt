/*
 * Holds a node's ski value, optional device details and trust, connection and availability flags,
 * and makes it Parcelable. writeToParcel writes the fields in constructor order and CREATOR reads
 * them back in that same order, so the two must change together.
 */
package com.elvafen.android.mobildialog3.model.location

import android.os.Parcel
import android.os.Parcelable

data class EEBusShipNode (
    var ski: String,
    var brand: String? = null,
    var type: String? = null,
    var model: String? = null,
    var isSpineEnabled: Boolean = false,
    var name: String? = null,
    var isTrusted: Boolean = false,
    var isConnected: Boolean = false,
    var isAvailable: Boolean = false
) : Parcelable {

    /**
     * Names combinations of the availability, trust and connection flags; five of the eight
     * possible combinations appear.
     */
    enum class EEBusTrustConnectionState {
        AVAILABLE_TRUSTED_CONNECTED,
        NOT_AVAILABLE_TRUSTED_CONNECTED,
        AVAILABLE_TRUSTED_NOT_CONNECTED,
        NOT_AVAILABLE_TRUSTED_NOT_CONNECTED,
        AVAILABLE_NOT_TRUSTED_NOT_CONNECTED
    }

    // Parcelers
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(ski)
        out.writeString(brand)
        out.writeString(type)
        out.writeString(model)
        // Booleans go into the parcel as ints, 1 for true and 0 for false; the reader treats any
        // nonzero int as true.
        out.writeInt(if(isSpineEnabled) 1 else 0)
        out.writeString(name)
        out.writeInt(if(isTrusted) 1 else 0)
        out.writeInt(if(isConnected) 1 else 0)
        out.writeInt(if(isAvailable) 1 else 0)
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<EEBusShipNode> {
            override fun createFromParcel(parcel: Parcel): EEBusShipNode {
                // The first string is ski, which must be non-null; a null read throws
                // NullPointerException at the !! operator.
                return EEBusShipNode(
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt() != 0,
                    parcel.readString(),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0)
            }

            override fun newArray(size: Int): Array<EEBusShipNode?> {
                return arrayOfNulls(size)
            }
        }
    }
}
