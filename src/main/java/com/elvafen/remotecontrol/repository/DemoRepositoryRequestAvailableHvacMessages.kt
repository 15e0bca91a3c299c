/*
 * Inserts two fixed demo HVAC messages, one error and one maintenance, both marked as already
 * synced.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.enums.SyncState
import com.elvafen.remotecontrol.model.app.HvacMessage
import com.elvafen.remotecontrol.model.app.HvacMessageType

suspend fun DemoRepository.requestAvailableHvacMessages() {
    hvacMessageDao.insert(
        HvacMessage(
            HvacMessageType.ERROR,
            "Error device",
            "404",
            "not available",
            "This device is not found",
            1577833200,
            "hint: search for it",
            SyncState.SYNCED
        )
    )
    // This message's timestamp is 3600 greater than the first one's, so by that field it is the
    // later of the two.
    hvacMessageDao.insert(
        HvacMessage(
            HvacMessageType.MAINTENANCE,
            "Maintenance device",
            "409",
            "gateway is updating",
            "The gateway receives an update",
            1577836800,
            "hint: be patient",
            SyncState.SYNCED
        )
    )
}
