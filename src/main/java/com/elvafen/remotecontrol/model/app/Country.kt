package com.elvafen.remotecontrol.model.app

import com.elvafen.android.mobildialog3.utils.StringResources.getStringByKey

/**
 * Class which contains country code and its translation
 *
 * @param code
 *      the country code
 * @param translation
 *      the translation of the country code
 */
data class Country(val code: String, val translation: String = getStringByKey("ti_shared_country_select_$code"))
