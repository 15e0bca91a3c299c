package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.model.app.Facility
import g6.RequestCallback
import kotlinx.coroutines.CoroutineScope

suspend fun DemoRepository.writeFacilityDetails(
    scope: CoroutineScope,
    facility: Facility,
    callback: RequestCallback<Unit, WriteSystemControlError>?) {
    // The callback goes to changeFacility and is not invoked here; the facility is saved only
    // after that call returns.
    changeFacility(scope, facility, callback)
    facilityDao.saveFacility(facility)
}
