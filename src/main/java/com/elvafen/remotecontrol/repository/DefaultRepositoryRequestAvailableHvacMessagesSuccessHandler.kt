/*
 * Saves a fetched list of hvac messages, then records the given sync state on the selected
 * facility, inside a coroutine launched in the polling scope.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.android.mobildialog3.api.polling.PollingBackgroundManager
import com.elvafen.remotecontrol.enums.SyncState
import com.elvafen.remotecontrol.model.app.Facility
import com.elvafen.remotecontrol.model.app.HvacMessage
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Anonymous function */
internal object DefaultRepositoryRequestAvailableHvacMessagesSuccessHandler {
  /** Anonymous function */
  fun launchSync(listHvacMessages: List<HvacMessage>,
      syncStateOfHvacResource: SyncState): Job = PollingBackgroundManager.scope.launch {
        // The messages are written first, so if this write throws, the sync state is never set.
        DefaultRepository.hvacMessageDao.updateAllHvacMessages(listHvacMessages = listHvacMessages)
        val facility: Facility? = DefaultRepository.getSelectedFacility()
        if (facility != null) {
          // No selected facility, or one without a serial, leaves the sync state unchanged.
          facility.serialNumber?.let { facilitySerial ->
          DefaultRepository.facilityDao.setHvacMessageSyncState(serialNumber = facilitySerial, syncState = syncStateOfHvacResource)
          }
        }
      }
}
