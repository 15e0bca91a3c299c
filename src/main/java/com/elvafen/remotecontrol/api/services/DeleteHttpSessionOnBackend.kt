/*
 * Passes a logout call through the given interface and returns its result.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.services.retrofit.GeneralRestInterface

internal suspend fun deleteHttpSessionOnBackend(api: GeneralRestInterface) = api.logout()
