/*
 * Forwards a push token to the REST service and returns that call's result.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.api.services.HttpRestApiService

internal suspend fun sendPushToken(token: String) = HttpRestApiService.sendPushToken(token)
