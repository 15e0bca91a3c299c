package com.elvafen.android.mobildialog3.model.help.feedback

/**
 * name and mobileOS are fixed, while languageCode and version stay null until set.
 */
class AppInfo {
    var languageCode: LanguageCode? = null

    /**
     * app name
     */
    val name = "multimatic"

    /**
     * This string defines the required/supported mobile OS
     */
    val mobileOS = "Android"

    /**
     * The multimatic appinfo version
     */
    var version: String? = null

}
