/*
 * A mutable holder for one quick mode with an optional time window, setpoint and duration. The
 * date checks compare that window with a given moment. The mode is mapped to a drawable id and to
 * two strings fetched through getStringForTi. writeToParcel and CREATOR round-trip all five fields
 * in one fixed order, using an int marker in front of each nullable float.
 */
package com.elvafen.remotecontrol.model.app

import android.os.Parcel
import android.os.Parcelable
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.StringResources.getStringForTi
import com.elvafen.remotecontrol.enums.systemcontrol.QuickModeValue
import org.threeten.bp.LocalDateTime

data class QuickMode(
    var quickMode: QuickModeValue,
    var start: LocalDateTime? = null,
    var end: LocalDateTime? = null,
    var setpoint: Float? = null,
    var durationInHours: Float? = null
) : Parcelable {


    /**
     * Both bounds must be present and strictly after the date, so a null start or end gives false.
     * Example: with a 10:00–12:00 window, 09:00 gives true and 11:00 gives false.
     */
    fun isPlannedInFuture(date: LocalDateTime): Boolean {
        return start?.isAfter(date) == true && end?.isAfter(date) == true
    }

    /**
     * A null bound counts as open, because `!= false` lets null pass. A null date means the
     * current time. The bounds are strict. Example: with start null, end 12:00 and date 11:00, the
     * result is true. A date equal to start gives false.
     */
    fun isValidFor(date: LocalDateTime?): Boolean {
        val localDate = date ?: LocalDateTime.now()
        return start?.isBefore(localDate) != false && end?.isAfter(localDate) != false
    }

    /**
     * The when expression covers every enum constant, so a new constant will not compile until it
     * is mapped here. QUICK_VETO and AWAY return -1 rather than a drawable id.
     */
    fun getIconResource(): Int {
        return when (quickMode) {
            QuickModeValue.QUICK_VETO -> -1
            QuickModeValue.HOTWATER_BOOST -> R.drawable.ic_qm_hotwater_boost_zone_green
            QuickModeValue.VENTILATION_BOOST -> R.drawable.ic_qm_ventilation_boost_zone_green
            QuickModeValue.COOLING_FOR_X_DAYS -> R.drawable.ic_qm_cooling_for_x_days_active
            QuickModeValue.ONE_DAY_AWAY -> R.drawable.ic_qm_one_day_away_zone_green
            QuickModeValue.ONE_DAY_AT_HOME -> R.drawable.ic_qm_one_day_at_home_zone_green
            QuickModeValue.AWAY -> -1
            QuickModeValue.PARTY -> R.drawable.ic_qm_party_zone_green
            QuickModeValue.SYSTEM_OFF -> R.drawable.ic_qm_system_off_active
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {

        out.writeString(quickMode.name)
        // writeSerializable also accepts null, and readSerializable gives it back as null. That is
        // why start and end need no marker, unlike the floats.
        out.writeSerializable(start)
        out.writeSerializable(end)

        // writeFloat cannot carry null, so a 0/1 marker comes first and the float is written only
        // after a 1.
        if (setpoint == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // `!!` is needed because a mutable property cannot be smart-cast after the null check.
            out.writeFloat(setpoint!!)
        }

        if (durationInHours == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeFloat(durationInHours!!)
        }

    }

    /**
     * Each mode passes its inactive-text key; AWAY uses the holiday key. The string is fetched
     * again on every access.
     */
    val description: String
        get() {
            return when (quickMode) {
                QuickModeValue.QUICK_VETO -> getStringForTi("ti_zoneDetail_view_quickVeto_text")
                QuickModeValue.HOTWATER_BOOST -> getStringForTi("ti_quickAction_view_qm_hotwater_boost_inactive_text")
                QuickModeValue.VENTILATION_BOOST -> getStringForTi("ti_quickAction_view_qm_ventilation_boost_inactive_text")
                QuickModeValue.COOLING_FOR_X_DAYS -> getStringForTi("ti_quickAction_view_qm_cooling_for_x_days_inactive_text")
                QuickModeValue.ONE_DAY_AWAY -> getStringForTi("ti_quickAction_view_qm_one_day_away_inactive_text")
                QuickModeValue.ONE_DAY_AT_HOME -> getStringForTi("ti_quickAction_view_qm_one_day_at_home_inactive_text")
                QuickModeValue.AWAY -> getStringForTi("ti_quickAction_view_qm_holiday_inactive_text")
                QuickModeValue.PARTY -> getStringForTi("ti_quickAction_view_qm_party_inactive_text")
                QuickModeValue.SYSTEM_OFF -> getStringForTi("ti_quickAction_view_qm_system_off_inactive_text")
            }
        }

    val label: String
        get() {
            return when (quickMode) {
                QuickModeValue.QUICK_VETO -> getStringForTi("ti_zoneDetail_view_quickVeto_label")
                QuickModeValue.HOTWATER_BOOST -> getStringForTi("ti_quickAction_view_qm_hotwater_boost_label")
                QuickModeValue.VENTILATION_BOOST -> getStringForTi("ti_quickAction_view_qm_ventilation_boost_label")
                QuickModeValue.COOLING_FOR_X_DAYS -> getStringForTi("ti_quickAction_view_qm_cooling_for_x_days_label")
                QuickModeValue.ONE_DAY_AWAY -> getStringForTi("ti_quickAction_view_qm_one_day_away_label")
                QuickModeValue.ONE_DAY_AT_HOME -> getStringForTi("ti_quickAction_view_qm_one_day_at_home_label")
                QuickModeValue.AWAY -> getStringForTi("ti_quickAction_view_qm_holiday_label")
                QuickModeValue.PARTY -> getStringForTi("ti_quickAction_view_qm_party_label")
                QuickModeValue.SYSTEM_OFF -> getStringForTi("ti_quickAction_view_qm_system_off_label")
            }
        }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<QuickMode> = object : Parcelable.Creator<QuickMode> {

            override fun createFromParcel(parcel: Parcel): QuickMode {
                // The fields are read back in write order: the mode name, two serializables, then
                // two marker-and-float pairs. The nullable cast accepts a null date.
                return QuickMode(QuickModeValue.valueOf(parcel.readString()!!),
                        parcel.readSerializable() as LocalDateTime?,//LocalDateTime
                        parcel.readSerializable() as LocalDateTime?,//LocalDateTime
                        if (parcel.readInt() == 0) null else parcel.readFloat(),//Float
                        if (parcel.readInt() == 0) null else parcel.readFloat()//Float
                )
            }

            override fun newArray(size: Int): Array<QuickMode?> = arrayOfNulls(size)
        }
    }
}
