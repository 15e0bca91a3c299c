package com.elvafen.android.mobildialog3.utils

import android.view.View
import java.util.TimeZone

/**
 * Country-specific rules of the registration: which consent controls the terms screen shows for a
 * country, which countries get the marketing consent checked by default, and the time zones a
 * facility can be placed in.
 */
object CountryRules {

    // Visibility per consent control, in the order the terms screen reads them: 0 terms switch and
    // link, 1 data privacy switch and link, 2 marketing switch and text, 3 combined switch and links.

    /** Separate switches for terms, data privacy and marketing. */
    fun standardCountryTCVisibilityFlags() = intArrayOf(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE)

    /** One combined switch for terms and data privacy, and the marketing switch. */
    fun specialCountryTcVisibilityFlags() = intArrayOf(View.GONE, View.GONE, View.VISIBLE, View.VISIBLE)

    /** Countries without own rules are handled as standard countries. */
    fun defaultCountryTCVisibilityFlags() = standardCountryTCVisibilityFlags()

    /** Upper-case codes of the countries whose marketing switch starts checked: none. */
    fun marketingCheckedAsDefaultCountries(): Array<String> = emptyArray()

    /** The time zone ids the device knows, such as "Europe/Berlin". */
    fun getTimezoneIds(): List<String> = TimeZone.getAvailableIDs().toList()
}
