package com.elvafen.remotecontrol.assistants

import android.app.Activity
import android.content.Intent
import android.util.Log
import androidx.fragment.app.Fragment
import com.elvafen.android.mobildialog3.api.polling.PollingBackgroundManager
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.remotecontrol.MainNavigationActivity
import com.elvafen.remotecontrol.assistants.networkmanagement.GatewayConnectionManager
import com.elvafen.remotecontrol.assistants.networkmanagement.NetworkConfigDataHolder
import com.elvafen.remotecontrol.repository.UserRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * This function will end the assistant for the given fragment.
 * @param fragment Needed to get the current activity.
 * @param configDataHolder If there are any network changes made that need to be reverted, pass the changed data.
 */
fun closeAssistant(fragment: Fragment, configDataHolder: NetworkConfigDataHolder?) {
    closeAssistantInternal(fragment.requireActivity(), configDataHolder)
}

fun closeAssistantInternal(activity: Activity, configDataHolder: NetworkConfigDataHolder?) {
    Log.d("ASSISTANT UTILS", "close assistant")

    // The flag is cleared synchronously, before the background work and before navigation start.
    BaseApplication.appState.assistantRunning = false

    // This runs on a new IO scope that is not tied to the activity, so it outlives the screen.
    // Nothing waits for it, and home may start before the revert or the polling restart finishes.
    CoroutineScope(Dispatchers.IO).launch {
        // if there's something to revert, do that (asynchronously)
        configDataHolder?.let {
            GatewayConnectionManager.forgetGatewayNetwork(it)
        }

        // re-enable automatic refresh if there is a current user
        UserRepository.getCurrentUser()?.let {
            PollingBackgroundManager.startPolling()
        }
    }

    // redirect back to home
    Intent(activity, MainNavigationActivity::class.java).also {
        activity.startActivity(it)
    }
}
