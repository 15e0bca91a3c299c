/*
 * Stores the time program assistant configuration as a custom setting on the facility, serialising
 * it to JSON with the application's shared Gson instance.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.remotecontrol.api.model.ApiSettingsValue
import com.elvafen.remotecontrol.api.services.retrofit.FacilityRestInterface
import com.elvafen.remotecontrol.assistants.tpa.TpaConfiguration
import retrofit2.Response

internal class StoreTpaDataCall constructor(
        private val configuration: TpaConfiguration
) : suspend (FacilityRestInterface) -> Response<Unit> {

    /**
     * The configuration is serialised when invoke runs, so later changes to it are included, and
     * the JSON string is saved under the fixed key "timeProgramAssistantConfiguration".
     */
    override suspend fun invoke(receiver: FacilityRestInterface): Response<Unit> =
            receiver.setCustomSetting(
                    "timeProgramAssistantConfiguration",
                    ApiSettingsValue(BaseApplication.gson.toJson(configuration).toString())
            )
}
