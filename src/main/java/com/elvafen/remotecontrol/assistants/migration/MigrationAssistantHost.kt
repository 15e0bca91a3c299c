package com.elvafen.remotecontrol.assistants.migration

/**
 * A host of the migration assistant's pages.
 */
interface MigrationAssistantHost {
    fun onAssistantPageCreated()
}
