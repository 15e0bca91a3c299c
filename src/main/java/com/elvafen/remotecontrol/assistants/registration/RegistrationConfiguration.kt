/*
 * Holds the registration settings that are passed between assistant screens as a Parcelable
 * argument. writeToParcel and createFromParcel handle the eight fields in one fixed order.
 */
package com.elvafen.remotecontrol.assistants.registration

import android.os.Parcel
import android.os.Parcelable
import com.elvafen.remotecontrol.enums.GatewayType

/**
 *  Parameters which affect the registration logic
 */
data class RegistrationConfiguration(
    var receiveMarketingInformation: Boolean = false,
    var isAddFacilityToExistingAccount: Boolean = false,
    var serialNumber: String? = null,
    var countryCode: String? = null,
    var gatewayType: GatewayType? = null,
    var facilityName: String? = null,
    var timeZone: String? = null,
    var lanMacAddress: String? = null
) : Parcelable
{
    companion object CREATOR : Parcelable.Creator<RegistrationConfiguration> {
        override fun createFromParcel(parcel: Parcel): RegistrationConfiguration {
            // Reads values in exactly the order writeToParcel writes them; a change to one side
            // alone would misread every later field.
            return RegistrationConfiguration(
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else GatewayType.valueOf(parcel.readString()!!),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        /**
         * Returns an array of nulls for the Parcelable framework to fill.
         */
        override fun newArray(size: Int): Array<RegistrationConfiguration?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            // Booleans are written as 1 or 0 and read back as true when nonzero.
            writeInt(if (receiveMarketingInformation) 1 else 0)
            writeInt(if (isAddFacilityToExistingAccount) 1 else 0)
            writeString(serialNumber)
            writeString(countryCode)
            // Copied to a local so the null check still holds for the mutable property.
            val type = gatewayType
            // A 0/1 marker comes before the gateway type. The type is stored by enum name and
            // rebuilt with valueOf, so a name missing from GatewayType throws while the value is
            // read.
            if (type == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeString(type.name)
            }
            writeString(facilityName)
            writeString(timeZone)
            writeString(lanMacAddress)
        }
    }
}
