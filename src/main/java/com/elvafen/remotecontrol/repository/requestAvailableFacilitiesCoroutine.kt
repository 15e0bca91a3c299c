package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.api.services.HttpRestApiService

/**
 * a full update/download of all available facilities
 */
internal suspend fun DefaultRepository.requestAvailableFacilitiesCoroutine() {
  // The answer is merged into the facilities stored when it comes; the success handler saves the returned list.
  HttpRestApiService
      .requestAvailableFacilities(
          onSuccess = DefaultRepositoryRequestAvailableFacilitiesSuccessHandler,
          facilities = facilityDao::loadFacilities)
}
