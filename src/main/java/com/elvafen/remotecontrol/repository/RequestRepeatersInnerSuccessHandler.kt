/*
 * Stores a received repeater list in the background. Each call launches a coroutine on the polling
 * manager's shared scope, which saves the list and then calls onSaved, and returns that
 * coroutine's Job.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.android.mobildialog3.api.polling.PollingBackgroundManager
import com.elvafen.remotecontrol.model.app.HmipDevice
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class RequestRepeatersInnerSuccessHandler(private val onSaved: ((List<HmipDevice>) -> Any?)?): (List<HmipDevice>) -> Job? {

    override fun invoke(repeaters: List<HmipDevice>): Job {
        return PollingBackgroundManager.scope.launch { saveRepeatersAndNotify(repeaters, onSaved) }
    }

}
