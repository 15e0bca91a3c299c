package com.elvafen.remotecontrol.assistants.registration

import androidx.navigation.fragment.navArgs
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.remotecontrol.assistants.EndAssistantBaseFragment
import com.elvafen.remotecontrol.utils.FragmentNavigation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RegistrationFinishedFragment : EndAssistantBaseFragment() {

    private val navArgs: RegistrationFinishedFragmentArgs by navArgs()

    private val messageResId = R.string.ti_setupwizAccountSetting_alert_registrationComplete_message
    private val titleResId = R.string.ti_setupwizEnd_view_title_label

    override fun getHeaderResId(): Int {
        return titleResId
    }

    /**
     * The return type allows null, but this screen always supplies a message.
     */
    override fun getMessageResId(): Int {
        return messageResId
    }

    /**
     * The registered facility is selected first, so that the post-installation assistant's answers
     * and the dashboard are its own. If no controller is found, the call is skipped and the screen
     * stays open.
     */
    override fun onFinishRequested() {
        val finish = { FragmentNavigation.findNavControllerOrNull(this)?.navigate(RegistrationFinishedFragmentDirections.actionFinish()) }
        val serialNumber = navArgs.configuration?.serialNumber
        if (serialNumber == null) finish()
        else BaseApplication.repository.selectFacility(serialNumber) { CoroutineScope(Dispatchers.Main).launch { finish() } }
    }

}
