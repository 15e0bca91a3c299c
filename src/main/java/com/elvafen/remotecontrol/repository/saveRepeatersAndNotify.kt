/*
 * Writes the repeater list through the DAO for type REPEATER. After that suspending call finishes,
 * it passes the same list to onSaved.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.enums.HmipDeviceType
import com.elvafen.remotecontrol.model.app.HmipDevice

internal suspend fun saveRepeatersAndNotify(repeaters: List<HmipDevice>, onSaved: ((List<HmipDevice>) -> Any?)?) {
    DefaultRepository.repeaterDao.updateAllHmipDevicesOfType(HmipDeviceType.REPEATER, repeaters)
    onSaved?.invoke(repeaters)
}
