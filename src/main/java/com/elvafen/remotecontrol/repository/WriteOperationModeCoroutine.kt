package com.elvafen.remotecontrol.repository

import android.util.Log
import com.elvafen.remotecontrol.api.services.RequestCallback
import com.elvafen.remotecontrol.api.services.HttpRestApiService
import com.elvafen.remotecontrol.enums.SyncState
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.model.app.FacilityModule
import retrofit2.HttpException

suspend fun writeOperationModeCoroutine(
    module: FacilityModule,
    handler: RequestCallback<Unit, WriteSystemControlError>
) {
    try {
        HttpRestApiService.writeOperationMode(module, handler)

        // Mark the module as pending synchronisation
        val dao = DefaultRepository.facilityModuleDao
        // Reached only when writeOperationMode returns without throwing; on any exception the sync
        // state stays as it was.
        dao.setSyncState(
            module.type,
            module.id,
            SyncState.PENDING
        )
    } catch (ex: HttpException) {
        Log.e(DefaultRepository.tag, "could not write operation mode: ${ex.code()}, ${ex.message()}")
        // Neither catch branch hands on the HTTP code: an HTTP failure is reported as
        // HTTP_EXCEPTION, any other as UNKNOWN.
        handler.onError(WriteSystemControlError.HTTP_EXCEPTION)
    } catch (ex: Throwable) {
        Log.e(DefaultRepository.tag, "could not write operation mode", ex)
        handler.onError(WriteSystemControlError.UNKNOWN)
    }
}
