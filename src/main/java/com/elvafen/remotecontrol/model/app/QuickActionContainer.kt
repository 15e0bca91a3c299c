/*
 * Bundles one quick mode with its list of per-module states, an active flag, a synced flag and the
 * facility type, and sends the whole group through an Android Parcel. The icon, label and text ids
 * are computed again on every access by passing these fields to QuickModeContext. writeToParcel
 * and CREATOR must stay in the same field order: mode name, state count, each nested state, active
 * flag, synced flag, facility type name.
 */
package com.elvafen.remotecontrol.model.app

import android.os.Parcel
import android.os.Parcelable
import com.elvafen.remotecontrol.enums.SystemcontrollerType
import com.elvafen.remotecontrol.enums.systemcontrol.QuickModeValue

data class QuickActionContainer(
	val quickModeValue: QuickModeValue,
	val states: List<QuickActionState>,
	val isActive: Boolean,
	val isSynced: Boolean,
	val facilityType: SystemcontrollerType
) : Parcelable {

	override fun describeContents() = 0
	
	val icon : Int
		get() {
			return QuickModeContext.icon(quickModeValue, isActive)
		}

	val label : Int
		get() {
			// The second argument is true only when the facility type is MULTIMATIC.
			return QuickModeContext.label(quickModeValue, facilityType == SystemcontrollerType.MULTIMATIC)
		}

	val text : Int
		get() {
			return QuickModeContext.text(quickModeValue, isActive)
		}
	
	companion object {
		@JvmField
		val CREATOR : Parcelable.Creator<QuickActionContainer> =
			object : Parcelable.Creator<QuickActionContainer> {
				override fun createFromParcel(parcel : Parcel) : QuickActionContainer {
					val quickModeName   = parcel.readString()!!
					// A null string fails at the !! check, and a name that is not an enum constant
					// makes valueOf throw IllegalArgumentException.
					val quickModeValue  = QuickModeValue.valueOf(quickModeName)
					val quickStateCount = parcel.readInt()
					val quickStateList  = ArrayList<QuickActionState>(quickStateCount)
					// The count written before the states tells the reader how many nested states
					// to read. Each state reads its own fields from the same parcel, so any change
					// to QuickActionState's layout shifts everything read after it.
					for (count in 0 until quickStateCount) {
						quickStateList.add(QuickActionState.CREATOR.createFromParcel(parcel))
					}
					val isActive        = parcel.readInt() != 0
					val isSynced        = parcel.readInt() != 0
					val facilityTypeName = parcel.readString()!!
					val facilityType    = SystemcontrollerType.valueOf(facilityTypeName)
					return QuickActionContainer(quickModeValue, quickStateList,
							isActive, isSynced, facilityType)
				}
				
				override fun newArray(size : Int) = arrayOfNulls<QuickActionContainer>(size)
			}
	}
	
	override fun writeToParcel(out : Parcel, flags : Int) {
		out.writeString(quickModeValue.name)
		out.writeInt(states.size)
		states.forEach { it.writeToParcel(out, flags) }
		out.writeInt(if (isActive) 1 else 0)
		out.writeInt(if (isSynced) 1 else 0)
		out.writeString(facilityType.name)
	}
}
