package com.elvafen.android.mobildialog3.api

import android.content.Context
import android.os.Build
import com.elvafen.remotecontrol.api.services.ApiHelperHolder

/**
 * The API environment and the app build the API is used with, as the info texts show them.
 */
object ApiConfig {

    private var versionCode: Long = 0

    /**
     * Reads the build of the installed app; called once when the application starts.
     */
    fun configure(context: Context) {
        versionCode = try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                packageInfo.versionCode.toLong()
            }
        } catch (e: Exception) {
            0L
        }
    }

    fun getEnvironmentName(): String = ApiHelperHolder.getCurrentApi().type.name

    fun getVersionCode(): String = versionCode.toString()

    fun getApiVersionName(): String = getEnvironmentName()

    fun getApiVersionCode(): String = getVersionCode()
}
