/*
 * Callback for a successful time program write. It launches a coroutine in the polling scope that
 * marks the module's time program PENDING, stores it through the DAO and then calls onDone,
 * returning that coroutine's Job.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.android.mobildialog3.api.polling.PollingBackgroundManager
import com.elvafen.remotecontrol.enums.SyncState
import com.elvafen.remotecontrol.model.app.FacilityModule
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class TimeProgramSuccessHandler(
    private val module: FacilityModule,
    private val onDone: () -> Unit,
) : () -> Job {
    override fun invoke(): Job {
        return PollingBackgroundManager.scope.launch {
            module.timeProgram?.syncState = SyncState.PENDING
            // Without a time program nothing is stored, but onDone still runs.
            module.timeProgram?.apply {
                DefaultRepository.facilityModuleDao.setTimeProgram(module.type, module.id, this)
            }

            onDone()
        }
    }
}
