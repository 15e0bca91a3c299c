package com.elvafen.remotecontrol.controls.dashboard

import androidx.recyclerview.widget.GridLayoutManager
import com.elvafen.remotecontrol.enums.SimpleFacilityModuleType
import com.elvafen.remotecontrol.model.app.FacilityModule

/**
 * In the dashboard's two-column grid, rooms and zones take one column, hot water, circulation and
 * ventilation the whole row.
 */
class FacilityModuleSpanSizeLookup(private val facilityModules: List<FacilityModule>) : GridLayoutManager.SpanSizeLookup() {

    override fun getSpanSize(position: Int): Int =
        if (facilityModules.getOrNull(position)?.type?.simpleType == SimpleFacilityModuleType.HOUSE) 2 else 1
}
