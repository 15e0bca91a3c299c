package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.enums.SyncState
import com.elvafen.remotecontrol.model.app.FacilityModule

suspend fun setDefaultSyncState(onDefault: (suspend (FacilityModule) -> Unit)?, module: FacilityModule) {
    // onDefault may be null; the module is then saved unchanged and still marked PENDING.
    onDefault?.invoke(module)
    //we update sync state after we set the new value
    DefaultRepository.facilityModuleDao.save(module)
    DefaultRepository.facilityModuleDao.setSyncState(
        module.type,
        module.id,
        SyncState.PENDING
    )
}
