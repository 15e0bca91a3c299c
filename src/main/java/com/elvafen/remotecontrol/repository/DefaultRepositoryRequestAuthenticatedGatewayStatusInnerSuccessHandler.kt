package com.elvafen.remotecontrol.repository

import androidx.room.withTransaction
import com.elvafen.android.mobildialog3.api.polling.PollingBackgroundManager
import com.elvafen.remotecontrol.api.model.ApiFacilityStatus
import com.elvafen.remotecontrol.database.AppDatabase
import com.elvafen.remotecontrol.model.app.Facility
import kotlinx.coroutines.launch

/** Anonymous function */
internal class DefaultRepositoryRequestAuthenticatedGatewayStatusInnerSuccessHandler(
  /**
   * Callback invoked right after the update of the selected facility has been launched; its result
   * is returned.
   */
  private val callback: (() -> Any?)?
) : (ApiFacilityStatus) -> Any? {
  /** Anonymous function */
  override fun invoke(status: ApiFacilityStatus): Any? {
    // The update runs in the polling scope without being awaited, so the callback below may run
    // before the facility is saved.
    // one transaction from read to write: a write of another answer meanwhile is not undone
    PollingBackgroundManager.scope.launch { AppDatabase.getInstance().withTransaction {
      val facility: Facility? = DefaultRepository.facilityDao.loadSelectedFacility()
      if (facility != null) {
        // A missing online status counts as online; only the exact string "OFFLINE" marks the
        // facility offline.
        facility.isOffline = status.onlineStatus?.status == "OFFLINE"
        facility.isUpdating = status.firmwareUpdateStatus?.status == "UPDATE_PENDING"
        DefaultRepository.facilityDao.save(item = facility)
      }
    } }
    return callback?.invoke()
  }
}
