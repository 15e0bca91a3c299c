package com.elvafen.remotecontrol.assistants

/**
 * A host of the assistants' screens.
 */
interface AssistantHost {
    fun onAssistantScreenCreated()

    fun onInstallationSuccess()
}
