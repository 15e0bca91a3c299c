/*
 * Runs in the polling scope when the facility list arrives. It stores the new list, compares the
 * selected facility before and after, and then either selects the new one again through
 * selectFacilityCoroutine or reports the kept selection to the server with changeFacility.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.android.mobildialog3.api.polling.PollingBackgroundManager
import com.elvafen.remotecontrol.api.services.HttpRestApiService
import com.elvafen.remotecontrol.model.app.Facility
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Anonymous function */
internal object DefaultRepositoryRequestAvailableFacilitiesSuccessHandler :
    (List<Facility>) -> (Job) {
  /** Anonymous function */
  override fun invoke(facilities: List<Facility>): Job =
      PollingBackgroundManager.scope.launch {
        // Read before the list is replaced; when nothing was selected, previous is null and the
        // re-select branch is skipped.
        val previous = DefaultRepository.facilityDao.loadSelectedFacility()?.serialNumber
        DefaultRepository.facilityDao.updateAllFacilities(facilities = facilities)
        val facility: Facility? = DefaultRepository.facilityDao.loadSelectedFacility()
        if (facility != null) {
          // A first selection (previous null) or an unchanged serial falls to the else branch.
          if (previous != null && previous != facility.serialNumber) {
            // The selected facility is gone from the list: the one selected instead is taken as a pick is.
            selectFacilityCoroutine(facility.serialNumber) {}
          } else {
            HttpRestApiService
                .changeFacility(serial = facility.serialNumber, type = facility.type)
          }
        }
      }
}
