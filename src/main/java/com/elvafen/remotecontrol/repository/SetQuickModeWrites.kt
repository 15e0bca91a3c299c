package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.api.services.RequestCallback
import com.elvafen.remotecontrol.api.services.HttpRestApiService
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.model.app.FacilityModuleReference
import com.elvafen.remotecontrol.model.app.QuickMode
import kotlinx.coroutines.CoroutineScope

/**
 * writes [mode] once without a module reference if [modules] is null, else once for each entry of [modules],
 * and then hands the number of writes to the wrapper around [handler]
 */
suspend fun CoroutineScope.setQuickModeWrites (
    handler: RequestCallback<Unit, WriteSystemControlError>,
    modules: List<FacilityModuleReference>?,
    mode: QuickMode
) {
    val callbackWrapper = CountingCallback (handler)
    if (modules == null) {                // no module references given
        HttpRestApiService.writeQuickMode(mode, null, SetQuickModeCallback(callbackWrapper, this, mode))
        // the null case always issues exactly one write, so the wrapper is told to expect 1
        callbackWrapper.complete(1)
    } else {                              // write to each referenced module
        var count = 0;
        for (module in modules)
        {
            HttpRestApiService.writeQuickMode (mode, module,
              SetQuickModeModuleCallback (callbackWrapper, this, module, mode))
            ++count
        }
        // count ends equal to modules.size; an empty list issues no writes and hands 0 to the
        // wrapper
        callbackWrapper.complete(count)
    }
}
