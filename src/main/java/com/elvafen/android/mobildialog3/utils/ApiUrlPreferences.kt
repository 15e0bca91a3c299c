package com.elvafen.android.mobildialog3.utils

import android.content.Context
import android.content.SharedPreferences
import com.elvafen.android.mobildialog3.model.account.Authentication
import java.util.UUID

/**
 * Stored API settings of this installation: the custom API URL, the smartphone id the backend
 * binds the session to, the auth token of the logged-in user and the report setting.
 */
object ApiUrlPreferences {

    private const val PREFERENCES_NAME = "api_url_preferences"
    private const val KEY_CUSTOM_URL = "custom_url"
    private const val KEY_DEVICE_ID = "device_id"
    private const val KEY_USERNAME = "username"
    private const val KEY_AUTH_TOKEN = "auth_token"
    private const val KEY_SETTING_ENABLED = "setting_enabled"

    private val preferences: SharedPreferences
        get() = BaseApplication.context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun getCustomUrl(): String = preferences.getString(KEY_CUSTOM_URL, null) ?: ""

    fun setCustomUrl(url: String) {
        preferences.edit().putString(KEY_CUSTOM_URL, url).apply()
    }

    /**
     * The smartphone id of this installation, made on first use and kept until resetApiUrl().
     */
    fun getDeviceId(): String {
        return preferences.getString(KEY_DEVICE_ID, null) ?: UUID.randomUUID().toString().also {
            preferences.edit().putString(KEY_DEVICE_ID, it).apply()
        }
    }

    /**
     * The id the login sends with the credentials, the same as getDeviceId().
     */
    fun getServerUrl(): String = getDeviceId()

    /**
     * Forgets the smartphone id and the auth token, so the next login starts anew.
     */
    fun resetApiUrl() {
        preferences.edit().remove(KEY_DEVICE_ID).remove(KEY_AUTH_TOKEN).apply()
    }

    /**
     * A null token removes the stored one.
     */
    fun saveAuthToken(username: String, authToken: String?) {
        preferences.edit().putString(KEY_USERNAME, username).putString(KEY_AUTH_TOKEN, authToken).apply()
    }

    /**
     * Null while no auth token is stored.
     */
    fun getAuthentication(): Authentication? {
        val authToken = preferences.getString(KEY_AUTH_TOKEN, null) ?: return null
        return Authentication().apply {
            this.authToken = authToken
            this.username = preferences.getString(KEY_USERNAME, null)
            this.deviceId = getDeviceId()
        }
    }

    /** Forgets the settings cached for the logged-in user. */
    fun clearSettings() {
        preferences.edit().remove(KEY_SETTING_ENABLED).apply()
    }

    fun isSettingEnabled(): Boolean = preferences.getBoolean(KEY_SETTING_ENABLED, false)

    fun setSettingEnabled(context: Context, enabled: Boolean) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
            .putBoolean(KEY_SETTING_ENABLED, enabled).apply()
    }
}
