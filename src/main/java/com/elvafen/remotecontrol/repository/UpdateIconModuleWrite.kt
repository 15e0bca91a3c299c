package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.model.app.FacilityModule

/** stores the icon id of [module] through the facility module dao */
suspend fun updateIconModuleWrite (module: FacilityModule) {
    val dao = DefaultRepository.facilityModuleDao
    // the row is addressed by module type and id together, and only the icon id is passed
    dao.setIconId (module.type, module.id, module.iconId)
}
