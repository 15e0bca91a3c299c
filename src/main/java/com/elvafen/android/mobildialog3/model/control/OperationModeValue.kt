/*
 * Operation modes, each tied to a drawable resource id, where -1 marks a mode that has no icon.
 */
package com.elvafen.android.mobildialog3.model.control

import androidx.annotation.DrawableRes
import com.elvafen.android.mobildialog3.R

enum class OperationModeValue(@DrawableRes val iconRes: Int) {

    AUTO (R.drawable.ic_operationmode_auto),

    ON (R.drawable.ic_operationmode_on),

    OFF (R.drawable.ic_operationmode_off),

    DAY (R.drawable.ic_operationmode_day),

    NIGHT (R.drawable.ic_operationmode_night),

    MANUAL (R.drawable.ic_operationmode_manual),

    /**
     * Time-controlled operation
     */
    TIME_CONTROLLED(-1),

    NORMAL(-1),

    REDUCED(-1),

    /**
     * Missing mapping for value
     */
    UNKNOWN(-1);

    /**
     * The -1 sentinel is used by TIME_CONTROLLED, NORMAL, REDUCED and UNKNOWN, so hasIcon is false
     * for exactly those four.
     */
    val hasIcon : Boolean = iconRes != -1

    /**
     * Returns AUTO for TIME_CONTROLLED, otherwise this value.
     */
    fun getSanitized() : OperationModeValue {
        return if (this === TIME_CONTROLLED) AUTO else this
    }
}
