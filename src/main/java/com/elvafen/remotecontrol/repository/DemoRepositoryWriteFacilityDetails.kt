package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.model.app.Facility
import com.elvafen.remotecontrol.api.services.RequestCallback
import kotlinx.coroutines.CoroutineScope

suspend fun DemoRepository.writeFacilityDetails(
    scope: CoroutineScope,
    facility: Facility,
    callback: RequestCallback<Unit, WriteSystemControlError>?) {
    // The callback goes to executeChangeOnFacility and is not invoked here; the facility is saved only
    // after that call returns.
    executeChangeOnFacility(scope, facility, callback)
    facilityDao.save(facility)
}
