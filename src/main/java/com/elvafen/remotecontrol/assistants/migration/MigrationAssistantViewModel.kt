/*
 * Gives migration screens a way to postpone the migration. Each call fetches the shared repository
 * from BaseApplication and passes the caller's callbacks through to it.
 */
package com.elvafen.remotecontrol.assistants.migration

import androidx.lifecycle.ViewModel
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.remotecontrol.repository.Repository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * View model for the migration assistant.
 */
class MigrationAssistantViewModel : ViewModel() {

    private fun obtainRepository(): Repository {
        return BaseApplication.repository
    }

    /**
     * Postpones the migration via the repository.
     */
    fun postponeMigration(successCallback: () -> Any?, errorCallback: () -> Any?) {
        // Runs in a fresh scope on IO that is not tied to this view model, so the thread the
        // callbacks run on depends on the repository.
        CoroutineScope(Dispatchers.IO).launch {
            obtainRepository().postponeMigration(successCallback, errorCallback)
        }
    }
}
