package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.api.services.HttpRestApiService

/**
 * a full update/download of all available hvac messages
 */
internal suspend fun DefaultRepository.requestAvailableHvacMessagesCoroutine() {
  // Received messages and their sync state go to launchSync, which stores them in the background.
  HttpRestApiService
      .requestAvailableHvacMessages(
          onSuccess =
              DefaultRepositoryRequestAvailableHvacMessagesSuccessHandler::launchSync)
}
