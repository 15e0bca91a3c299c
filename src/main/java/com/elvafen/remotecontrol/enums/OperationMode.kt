/*
 * Operation modes with a sanitized form that folds TIME_CONTROLLED into AUTO and a display label
 * fetched by key through getStringForTi on each access.
 */
package com.elvafen.remotecontrol.enums

import com.elvafen.android.mobildialog3.utils.StringResources.getStringForTi

enum class OperationMode {
    AUTO,
    ON,
    OFF,
    DAY,
    NIGHT,
    MANUAL,
    TIME_CONTROLLED,
    NORMAL,
    REDUCED;

    val sanitized: OperationMode
        get() = when (this) {
            TIME_CONTROLLED -> AUTO
            else -> this
        }

    /**
     * The when has no else branch, so a new constant fails to compile until it gets a key;
     * TIME_CONTROLLED reuses AUTO's label, matching sanitized.
     */
    val translation: String
        get() = when (this) {
            TIME_CONTROLLED -> AUTO.translation
            AUTO -> getStringForTi("ti_zoneDetail_view_autoMode_button")
            ON -> getStringForTi("ti_zoneDetail_view_onMode_button")
            OFF -> getStringForTi("ti_zoneDetail_view_offMode_button")
            DAY -> getStringForTi("ti_zoneDetail_view_dayMode_button")
            NIGHT -> getStringForTi("ti_zoneDetail_view_nightMode_button")
            MANUAL -> getStringForTi("ti_room_view_manualMode_button")
            // NORMAL and REDUCED take the senso house day and night labels rather than the zone
            // ones.
            NORMAL -> getStringForTi("ti_senso_houseDetail_view_dayMode_button")
            REDUCED -> getStringForTi("ti_senso_houseDetail_view_nightMode_button")
        }
}
