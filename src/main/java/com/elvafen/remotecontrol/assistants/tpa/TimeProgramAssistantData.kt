/*
 * Holds the state the time-program assistant carries from screen to screen: a TimeProgram, a
 * stay-at-home flag, a setpoint, an optional serial number and a room-override flag. It implements
 * Parcelable, so the switch-off screens can receive it as a navigation argument and pass it on.
 * writeToParcel and CREATOR.createFromParcel must handle the fields in the same order. Equality
 * and hashing cover all five fields.
 */
package com.elvafen.remotecontrol.assistants.tpa

import android.os.Parcel
import android.os.Parcelable
import com.elvafen.remotecontrol.enums.TimeProgramType
import com.elvafen.remotecontrol.model.app.TimeProgram
import com.elvafen.remotecontrol.utils.DayUtils

class TimeProgramAssistantData(
        var timeProgram: TimeProgram = TimeProgram(TimeProgramType.WINDOWS_WITHOUT_SETPOINT),
        var isStayAtHome: Boolean = false,
        var setpoint: Float = 20f,
        var serialNumber: String? = null,
        var isNeedToOverrideRooms:Boolean = false
) : Parcelable {

    /**
     * primaryTag is the dayTimePrograms key that both switch-off screens use to find the periods
     * they edit.
     */
    companion object Tags {
        val primaryTag = DayUtils.dayName(1)
        val secondaryTag = DayUtils.dayName(6)

        @JvmField
        val CREATOR = object : Parcelable.Creator<TimeProgramAssistantData> {

            // Reads the values in exactly the order writeToParcel writes them. Flags come back
            // true for any non-zero int, and a null serial number comes back as null.
            override fun createFromParcel(parcel: Parcel) = TimeProgramAssistantData(
                parcel.readSerializable() as TimeProgram,
                parcel.readInt() != 0,
                parcel.readFloat(),
                parcel.readString(),
                parcel.readInt() != 0)

            override fun newArray(size: Int): Array<TimeProgramAssistantData?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    /**
     * Booleans are stored as 1 or 0 because the values are written as plain ints. Changing the
     * order here without changing createFromParcel mixes up the fields.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeSerializable(timeProgram)
        out.writeInt(if (isStayAtHome) 1 else 0)
        out.writeFloat(setpoint)
        out.writeString(serialNumber)
        out.writeInt(if (isNeedToOverrideRooms) 1 else 0)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true;
        if (other !is TimeProgramAssistantData) return false;
        val that: TimeProgramAssistantData = other;
        if (this.timeProgram != that.timeProgram) return false;
        if (this.isStayAtHome != that.isStayAtHome) return false;
        if (this.setpoint != that.setpoint) return false;
        if (this.serialNumber != that.serialNumber) return false;
        if (this.isNeedToOverrideRooms != that.isNeedToOverrideRooms) return false;
        return true;
    }

    /**
     * Combines the same five fields in the same order with multiplier 31. For example, program
     * hash h with isStayAtHome true gives 31h+1 after the second step, and a null serial number
     * adds 0.
     */
    override fun hashCode(): Int {
        var result = timeProgram.hashCode();
        result = 31 * result + (if (isStayAtHome) 1 else 0);
        result = 31 * result + setpoint.hashCode();
        result = 31 * result + (serialNumber?.hashCode() ?: 0);
        result = 31 * result + (if (isNeedToOverrideRooms) 1 else 0);
        return result;
    }

    override fun toString(): String = "TimeProgramAssistantData(timeProgram=$timeProgram, isStayAtHome=$isStayAtHome, setpoint=$setpoint, serialNumber=$serialNumber, isNeedToOverrideRooms=$isNeedToOverrideRooms)";
}
