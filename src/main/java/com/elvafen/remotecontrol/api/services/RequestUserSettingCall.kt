/*
 * Fetches one user setting by name through the general REST interface, returning the raw Retrofit
 * response.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.model.ApiSettingsItem
import com.elvafen.remotecontrol.api.services.retrofit.GeneralRestInterface
import retrofit2.Response

internal suspend fun GeneralRestInterface.requestUserSetting(name: String): Response<ApiSettingsItem> {
    return getUserSetting(name)
}
