/*
 * A suspending request that sends the old and new password together in one change-password call
 * and hands back the unparsed Retrofit response.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.model.ApiChangePasswordRequest
import com.elvafen.remotecontrol.api.services.retrofit.GeneralRestInterface

import retrofit2.Response

/**
 * The Class ChangePasswordRequest.
 */
internal class ChangePasswordRequest(
        private val oldPassword: String,
        private val newPassword: String) : suspend (GeneralRestInterface) -> Response<Unit> {

    override suspend fun invoke(service: GeneralRestInterface): Response<Unit> {
        return service.changePassword(ApiChangePasswordRequest(oldPassword, newPassword))
    }
}
