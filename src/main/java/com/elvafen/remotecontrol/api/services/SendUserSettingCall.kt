/*
 * Sends one user setting through the general interface, passing the key and value unchanged. No
 * body is wrapped around them, and the raw response is returned.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.model.ApiSettingsValue
import com.elvafen.remotecontrol.api.services.retrofit.GeneralRestInterface
import retrofit2.Response

internal class SendUserSettingCall(
    private val settingKey: String,
    private val settingValue: ApiSettingsValue,
) {
    suspend operator fun invoke(receiver: GeneralRestInterface): Response<Unit> {
        return receiver.setUserSetting(settingKey, settingValue)
    }
}
