/*
 * Asks the server to postpone migration and returns the bare Retrofit response.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.services.retrofit.FacilityRestInterface
import retrofit2.Response

suspend fun postponeMigrationRequest(fri: FacilityRestInterface): Response<Unit> {
    return fri.postponeMigration()
}
