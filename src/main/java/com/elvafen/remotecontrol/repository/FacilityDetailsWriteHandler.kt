/*
 * Wraps a caller's callback. On success it starts a background database update of the selected
 * facility, then passes the result on through the base class without waiting for that update.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.api.services.RequestCallback
import com.elvafen.android.mobildialog3.api.polling.PollingBackgroundManager
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.model.app.Facility
import kotlinx.coroutines.launch

// After a successful write, copies the new name and time zone into the cached selected facility.
internal class FacilityDetailsWriteHandler(private val facility: Facility, callback: RequestCallback<Unit,WriteSystemControlError>?): RequestCallback<Unit, WriteSystemControlError>(callback) {
    override fun onSuccess(result: Unit) {
        // launch returns at once, so the caller's callback below may run before the cached
        // facility has been saved.
        PollingBackgroundManager.scope.launch {

            // If no selected facility is cached, nothing is saved. Only name and timeZoneStr are
            // overwritten on the loaded object.
            DefaultRepository.facilityDao.loadSelectedFacility()?.let {
                DefaultRepository.facilityDao.save(it.apply {
                    this.name = facility.name
                    this.timeZoneStr = facility.timeZoneStr
                })
            }
        }
        super.onSuccess(result)
    }
}
