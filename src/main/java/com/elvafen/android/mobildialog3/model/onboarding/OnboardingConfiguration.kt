/*
 * Passes the onboarding choices (serial number, marketing and data-privacy flags, country code)
 * between Android components as a Parcelable. The Parcel constructor and writeToParcel must handle
 * the fields in the same order, and CREATOR rebuilds instances through that constructor.
 */
package com.elvafen.android.mobildialog3.model.onboarding

import android.os.Parcel
import android.os.Parcelable

class OnboardingConfiguration : Parcelable {
    var serialNumber: String? = null
    var marketing = false
    var dataPrivacy = false
    var countryCode: String? = null

    constructor()
    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * the values. Booleans come back as true for any non-zero int.
     */
    constructor(`in`: Parcel) {
        serialNumber = `in`.readString()
        marketing = `in`.readInt() != 0
        dataPrivacy = `in`.readInt() != 0
        countryCode = `in`.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(serialNumber)
        dest.writeInt(if (marketing) 1 else 0)
        dest.writeInt(if (dataPrivacy) 1 else 0)
        dest.writeString(countryCode)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OnboardingConfiguration> = object : Parcelable.Creator<OnboardingConfiguration> {
            override fun createFromParcel(`in`: Parcel) = OnboardingConfiguration(`in`)

            override fun newArray(size: Int): Array<OnboardingConfiguration?> = arrayOfNulls(size)
        }
    }
}
