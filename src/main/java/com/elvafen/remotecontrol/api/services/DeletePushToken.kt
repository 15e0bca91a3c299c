/*
 * Calls deletePushToken on the given interface and returns its result unchanged.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.services.retrofit.GeneralRestInterface

internal suspend fun deletePushToken(api: GeneralRestInterface) = api.deletePushToken()
