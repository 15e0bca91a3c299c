/*
 * Wraps the callback so that, after the base success handling, it runs a caller-supplied suspend
 * block on the module. Errors get only the base handling.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.api.services.RequestCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class FacilityModuleSuccessHandler(callback: RequestCallback<Unit, WriteSystemControlError>,
                                   private val coroutineScope: CoroutineScope,
                                   private val block: suspend (FacilityModule) -> Unit,
                                   private val module: FacilityModule) : RequestCallback<Unit, WriteSystemControlError>(callback) {
    override fun onError(e: WriteSystemControlError) {
        super.onError(e)
    }

    override fun onSuccess(result: Unit) {
        super.onSuccess(result)
        // onSuccess cannot suspend, so the block is launched. It completes after onSuccess returns
        // and is cancelled if coroutineScope is.
        coroutineScope.launch {
            block(module)
        }
    }
}
