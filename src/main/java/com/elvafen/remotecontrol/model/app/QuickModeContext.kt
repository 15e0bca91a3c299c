/*
 * Maps each QuickModeValue to Android resource ids for a quick action's icon, label and
 * description text. Each function is an exhaustive when over the enum used as an expression, so a
 * new enum constant will not compile until all three are extended. The flags differ: icon and text
 * choose between active and inactive variants, while label chooses by whether the system is
 * MultiMatic.
 */
package com.elvafen.remotecontrol.model.app

import com.elvafen.android.mobildialog3.R
import com.elvafen.remotecontrol.enums.systemcontrol.QuickModeValue

/**
 * The icon, label and text resources of a quick action, by quick mode and by whether it is active.
 */
object QuickModeContext {

    /**
     * Returns a drawable id, and every mode has both an active and an inactive variant. For
     * example, PARTY with isActive false gives ic_qm_party_inactive.
     */
    fun icon(value: QuickModeValue, isActive: Boolean): Int = when (value) {
        QuickModeValue.QUICK_VETO -> if (isActive) R.drawable.ic_qm_quick_veto_active else R.drawable.ic_qm_quick_veto_inactive
        // AWAY always uses the holiday icons, even though label gives non-MultiMatic systems the
        // away wording.
        QuickModeValue.AWAY -> if (isActive) R.drawable.ic_qm_holiday_active else R.drawable.ic_qm_holiday_inactive
        QuickModeValue.HOTWATER_BOOST -> if (isActive) R.drawable.ic_qm_hotwater_boost_active else R.drawable.ic_qm_hotwater_boost_inactive
        QuickModeValue.VENTILATION_BOOST -> if (isActive) R.drawable.ic_qm_ventilation_boost_active else R.drawable.ic_qm_ventilation_boost_inactive
        QuickModeValue.COOLING_FOR_X_DAYS -> if (isActive) R.drawable.ic_qm_cooling_for_x_days_active else R.drawable.ic_qm_cooling_for_x_days_inactive
        QuickModeValue.ONE_DAY_AWAY -> if (isActive) R.drawable.ic_qm_one_day_away_active else R.drawable.ic_qm_one_day_away_inactive
        QuickModeValue.ONE_DAY_AT_HOME -> if (isActive) R.drawable.ic_qm_one_day_at_home_active else R.drawable.ic_qm_one_day_at_home_inactive
        QuickModeValue.PARTY -> if (isActive) R.drawable.ic_qm_party_active else R.drawable.ic_qm_party_inactive
        QuickModeValue.SYSTEM_OFF -> if (isActive) R.drawable.ic_qm_system_off_active else R.drawable.ic_qm_system_off_inactive
    }

    /** A MultiMatic system calls its away mode a holiday. */
    fun label(value: QuickModeValue, isMultimatic: Boolean): Int = when (value) {
        // Quick veto takes its label from the zone-detail strings rather than the quickAction set,
        // as text does below.
        QuickModeValue.QUICK_VETO -> R.string.ti_zoneDetail_view_quickVeto_label
        // For example, AWAY with isMultimatic false gives the away label. Every other mode ignores
        // the flag and has a single label.
        QuickModeValue.AWAY -> if (isMultimatic) R.string.ti_quickAction_view_qm_holiday_label else R.string.ti_quickAction_view_qm_away_label
        QuickModeValue.HOTWATER_BOOST -> R.string.ti_quickAction_view_qm_hotwater_boost_label
        QuickModeValue.VENTILATION_BOOST -> R.string.ti_quickAction_view_qm_ventilation_boost_label
        QuickModeValue.COOLING_FOR_X_DAYS -> R.string.ti_quickAction_view_qm_cooling_for_x_days_label
        QuickModeValue.ONE_DAY_AWAY -> R.string.ti_quickAction_view_qm_one_day_away_label
        QuickModeValue.ONE_DAY_AT_HOME -> R.string.ti_quickAction_view_qm_one_day_at_home_label
        QuickModeValue.PARTY -> R.string.ti_quickAction_view_qm_party_label
        QuickModeValue.SYSTEM_OFF -> R.string.ti_quickAction_view_qm_system_off_label
    }

    /**
     * Returns a description string id. QUICK_VETO ignores isActive and always gives the same
     * zone-detail text, while every other mode has separate active and inactive texts.
     */
    fun text(value: QuickModeValue, isActive: Boolean): Int = when (value) {
        QuickModeValue.QUICK_VETO -> R.string.ti_zoneDetail_view_quickVeto_text
        // AWAY always takes the holiday texts, whatever label chose for the same system.
        QuickModeValue.AWAY -> if (isActive) R.string.ti_quickAction_view_qm_holiday_active_text else R.string.ti_quickAction_view_qm_holiday_inactive_text
        QuickModeValue.HOTWATER_BOOST -> if (isActive) R.string.ti_quickAction_view_qm_hotwater_boost_active_text else R.string.ti_quickAction_view_qm_hotwater_boost_inactive_text
        QuickModeValue.VENTILATION_BOOST -> if (isActive) R.string.ti_quickAction_view_qm_ventilation_boost_active_text else R.string.ti_quickAction_view_qm_ventilation_boost_inactive_text
        QuickModeValue.COOLING_FOR_X_DAYS -> if (isActive) R.string.ti_quickAction_view_qm_cooling_for_x_days_active_text else R.string.ti_quickAction_view_qm_cooling_for_x_days_inactive_text
        QuickModeValue.ONE_DAY_AWAY -> if (isActive) R.string.ti_quickAction_view_qm_one_day_away_active_text else R.string.ti_quickAction_view_qm_one_day_away_inactive_text
        QuickModeValue.ONE_DAY_AT_HOME -> if (isActive) R.string.ti_quickAction_view_qm_one_day_at_home_active_text else R.string.ti_quickAction_view_qm_one_day_at_home_inactive_text
        QuickModeValue.PARTY -> if (isActive) R.string.ti_quickAction_view_qm_party_active_text else R.string.ti_quickAction_view_qm_party_inactive_text
        QuickModeValue.SYSTEM_OFF -> if (isActive) R.string.ti_quickAction_view_qm_system_off_active_text else R.string.ti_quickAction_view_qm_system_off_inactive_text
    }
}
