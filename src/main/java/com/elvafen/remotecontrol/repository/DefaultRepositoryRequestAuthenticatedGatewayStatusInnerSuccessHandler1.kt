package com.elvafen.remotecontrol.repository

import com.elvafen.android.mobildialog3.api.polling.PollingBackgroundManager
import com.elvafen.remotecontrol.api.model.ApiFacilityStatus
import com.elvafen.remotecontrol.model.app.Facility
import kotlinx.coroutines.launch

/** Anonymous function */
internal class DefaultRepositoryRequestAuthenticatedGatewayStatusInnerSuccessHandler1(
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
    PollingBackgroundManager.getInstance().scope.launch {
      val facility: Facility? = DefaultRepository.getInstance().facilityDao.loadSelectedFacility()
      if (facility != null) {
        // A missing online status counts as online; only the exact string "OFFLINE" marks the
        // facility offline.
        facility.offline = status.onlineStatus?.status == "OFFLINE"
        facility.updating = status.firmwareUpdateStatus?.status == "UPDATE_PENDING"
        DefaultRepository.getInstance().facilityDao.saveFacility(facility = facility)
      }
    }
    return callback?.invoke()
  }
}
