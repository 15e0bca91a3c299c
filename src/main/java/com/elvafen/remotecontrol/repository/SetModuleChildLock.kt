/*
 * Forwards a child-lock change for one facility module to executeChangeOnFacilityModule, passing
 * the scope, module and callback through unchanged with no checks of its own.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.api.services.RequestCallback
import kotlinx.coroutines.CoroutineScope

internal fun DemoRepository.setModuleChildLock(
    scope: CoroutineScope,
    facilityModule: FacilityModule,
    callback: RequestCallback<Unit, WriteSystemControlError>
) {
    executeChangeOnFacilityModule(scope, facilityModule, callback)
}
