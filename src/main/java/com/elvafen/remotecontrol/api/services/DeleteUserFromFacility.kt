/*
 * Removes one facility user by passing userId straight to removeFacilityUser and returns its
 * response.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.services.retrofit.FacilityRestInterface

internal suspend fun deleteUserFromFacility(facilityApi: FacilityRestInterface, userId: String) =
        facilityApi.removeFacilityUser(userId)
