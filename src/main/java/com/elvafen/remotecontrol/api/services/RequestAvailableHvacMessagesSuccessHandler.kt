package com.elvafen.remotecontrol.api.services

import android.util.Log
import com.elvafen.android.mobildialog3.api.polling.PollingConstants.GeneralFacilityRegex
import com.elvafen.remotecontrol.api.converter.FacilityDetailsConverter
import com.elvafen.remotecontrol.api.model.ApiHvacErrorMessageResponse
import com.elvafen.remotecontrol.api.model.ApiSyncState
import com.elvafen.remotecontrol.enums.SyncState
import com.elvafen.remotecontrol.model.app.HvacMessage
import java.util.Locale

class RequestAvailableHvacMessagesSuccessHandler(
    private val onResult: (messages: List<HvacMessage>, syncState: SyncState) -> Any?,
) {

    /**
     * Processes a [response] containing [ApiHvacErrorMessageResponse] to extract and convert
     * HVAC error messages, and invokes a callback with the resulting list of [HvacMessage].
     *
     * @param response The API diagnosis state response containing HVAC-related data.
     * @param syncStates A list of synchronization states used to determine the HVAC synchronization state.
     */
    suspend fun invokeWithMessages(response: ApiHvacErrorMessageResponse, syncStates: List<ApiSyncState>): Any? {
        // The first sync state whose resource link matches the HVAC pattern is used; a null link
        // never matches.
        val correctSyncState = syncStates.find {
            it.link?.resourceLink?.matches(GeneralFacilityRegex.HVAC.generalFacilityRegex.toRegex()) == true
        }
        val resultList = FacilityDetailsConverter.convertHvacMessages(response.errorMessages.orEmpty())

        // Unknown state names are logged and fall back to INITIALIZING
        val stateName = correctSyncState?.state
        var syncState: SyncState? = null
        if (stateName != null) {
            try {
                // Locale.ROOT keeps upper-casing independent of the device locale, so a Turkish
                // locale cannot turn "i" into a dotted capital.
                syncState = SyncState.valueOf(stateName.uppercase(Locale.ROOT))
            } catch (e: IllegalArgumentException) {
                Log.e("ParseEnumExtension", "could not parse enum: $stateName as type ${SyncState::class.simpleName} in path ", e)
            }
        }

        // A missing match, a null state or an unparseable name all fall back to INITIALIZING, so
        // the callback always receives a non-null state.
        return onResult.invoke(resultList, syncState ?: SyncState.INITIALIZING)
    }

}
