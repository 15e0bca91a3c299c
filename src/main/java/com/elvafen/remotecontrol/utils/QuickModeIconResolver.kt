/*
 * Maps each quick mode to its drawable resource, choosing the active or inactive form by the flag.
 * The when is the function's value, so it must cover every QuickModeValue: a new mode without a
 * branch here will not compile.
 */
package com.elvafen.remotecontrol.utils

import com.elvafen.android.mobildialog3.R
import com.elvafen.remotecontrol.enums.systemcontrol.QuickModeValue

/**
 * The icon of a quick mode, in its active or inactive form.
 */
object QuickModeIconResolver {

    /**
     * Example: PARTY with active false gives R.drawable.ic_qm_party_inactive.
     */
    fun getIconResId(quickMode: QuickModeValue, active: Boolean): Int = when (quickMode) {
        QuickModeValue.QUICK_VETO -> if (active) R.drawable.ic_qm_quick_veto_active else R.drawable.ic_qm_quick_veto_inactive
        // AWAY takes the holiday icons, the only mode whose drawable name differs from its own
        // name.
        QuickModeValue.AWAY -> if (active) R.drawable.ic_qm_holiday_active else R.drawable.ic_qm_holiday_inactive
        QuickModeValue.HOTWATER_BOOST -> if (active) R.drawable.ic_qm_hotwater_boost_active else R.drawable.ic_qm_hotwater_boost_inactive
        QuickModeValue.VENTILATION_BOOST -> if (active) R.drawable.ic_qm_ventilation_boost_active else R.drawable.ic_qm_ventilation_boost_inactive
        QuickModeValue.COOLING_FOR_X_DAYS -> if (active) R.drawable.ic_qm_cooling_for_x_days_active else R.drawable.ic_qm_cooling_for_x_days_inactive
        QuickModeValue.ONE_DAY_AWAY -> if (active) R.drawable.ic_qm_one_day_away_active else R.drawable.ic_qm_one_day_away_inactive
        QuickModeValue.ONE_DAY_AT_HOME -> if (active) R.drawable.ic_qm_one_day_at_home_active else R.drawable.ic_qm_one_day_at_home_inactive
        QuickModeValue.PARTY -> if (active) R.drawable.ic_qm_party_active else R.drawable.ic_qm_party_inactive
        QuickModeValue.SYSTEM_OFF -> if (active) R.drawable.ic_qm_system_off_active else R.drawable.ic_qm_system_off_inactive
    }
}
