package com.elvafen.remotecontrol.controls.module_detail_view

import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.model.app.FacilityModule

/**
 * BackgroundJob that fetches the module of the given type for the id of the given module
 */
internal class FacilityModuleDetailsFragmentUpdatePartnerModuleJob(private val fragment: FacilityModuleDetailsFragment, private val type: FacilityModuleType, private val module: FacilityModule ){
    /**
     * Suspends until the view model returns the module that has the given type and the id of the
     * given module.
     */
    suspend fun fetchPartnerModule(): FacilityModule? {
            return fragment.getFacilityViewModelOf().fetchModule(type, module.id )
    }
}
