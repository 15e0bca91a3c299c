package com.elvafen.remotecontrol.controls.module_detail_view

import com.elvafen.remotecontrol.model.app.FacilityModule

/**
 * BackgroundJob to show the fragment's current FacilityModule again on the viewUI
 */
internal class FacilityModuleDetailsFragmentQuickVetoCancelRequest (private val fragment: FacilityModuleDetailsFragment) {
    fun refreshFacilityModule(){
        val facilityIModule = fragment.getFacilityModule()
        // With no module on the fragment, the view is left as it was.
        if (facilityIModule != null) {
            fragment.showModuleOf(facilityIModule)
        }
    }
}
