package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.api.services.HttpRestApiService

/**
 * a full update/download of all available facilities
 */
internal suspend fun DefaultRepository.requestAvailableFacilities() {
  // The stored facilities go with the request; the success handler saves the returned list.
  HttpRestApiService.getInstance()
      .requestAvailableFacilities(
          suspendCallback = DefaultRepositoryRequestAvailableFacilitiesSuccessHandler1,
          facilities = facilityDao.loadFacilities())
}
