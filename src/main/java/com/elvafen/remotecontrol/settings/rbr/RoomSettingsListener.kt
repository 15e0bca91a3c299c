package com.elvafen.remotecontrol.settings.rbr

import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.model.app.HmipDevice

/**
 * Clicks in the room settings list: a room's edit control, or one of the devices listed under it.
 */
interface RoomSettingsListener {

    fun onModuleSelected(module: FacilityModule)

    fun onDeviceSelected(module: FacilityModule, device: HmipDevice)
}
