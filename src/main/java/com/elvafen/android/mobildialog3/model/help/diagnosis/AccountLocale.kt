/*
 * Nullable country and language codes, both null until assigned.
 */
package com.elvafen.android.mobildialog3.model.help.diagnosis

class AccountLocale {
    var countryCode: String? = null

    var languageCode: String? = null
}
