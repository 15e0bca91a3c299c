package com.elvafen.remotecontrol.model.app

import com.elvafen.android.mobildialog3.utils.StringResources.getStringForTi

/**
 * Class which contains country code and its translation
 *
 * @param code
 *      the country code
 * @param translation
 *      the translation of the country code
 */
data class Country(val code: String, val translation: String = getStringForTi("ti_shared_country_select_$code"))
