package com.elvafen.android.mobildialog3.utils

import androidx.annotation.StringRes
import com.elvafen.android.mobildialog3.BuildConfig
import java.util.Locale

/**
 * The app's texts: by resource id, or by the resource's name (a name with no resource reads as
 * itself); and the phone's locale and the app's version.
 */
object StringResources {

    @JvmStatic
    fun getStringForTi(@StringRes id: Int): String = BaseApplication.context.getString(id)

    @JvmStatic
    fun getStringForTi(key: String): String {
        val context = BaseApplication.context
        val id = context.resources.getIdentifier(key, "string", context.packageName)
        return if (id != 0) context.getString(id) else key
    }

    /** The service hotline for the country (key ti_shared_supportPhoneNumber_<cc>), null where the app has none. */
    @JvmStatic
    fun getSupportPhoneNumber(country: String?): String? {
        val context = BaseApplication.context
        val id = context.resources.getIdentifier("ti_shared_supportPhoneNumber_${country?.lowercase()}", "string", context.packageName)
        return if (country != null && id != 0) context.getString(id) else null
    }

    @JvmStatic
    fun getPhoneCountryCode(): String = Locale.getDefault().country

    @JvmStatic
    fun getPhoneLanguageCode(): String = Locale.getDefault().language

    @JvmStatic
    fun getAppVersion(): String = BuildConfig.VERSION_NAME
}
