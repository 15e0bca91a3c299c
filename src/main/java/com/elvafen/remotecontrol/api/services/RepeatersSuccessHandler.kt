/*
 * Maps API device records to app devices, with every one typed as a repeater, and returns whatever
 * the handler returns.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.model.ApiHmipDevice
import com.elvafen.remotecontrol.enums.HmipDeviceType
import com.elvafen.remotecontrol.model.app.HmipDevice

internal fun repeatersSuccessHandler(apiDevices: List<ApiHmipDevice>, handler: (List<HmipDevice>) -> Any?): Any? {
    val devices: List<HmipDevice> = apiDevices.map {
        // A null or false flag becomes false, and a missing name or sgtin becomes an empty string,
        // so no field is left null.
        HmipDevice(
            name = it.name ?: "",
            sgtin = it.sgtin ?: "",
            deviceType = HmipDeviceType.REPEATER,
            isBatteryLow = it.isBatteryLow == true,
            isOutOfReach = it.isRadioOutOfReach == true,
        )
    }
    return handler(devices)
}
