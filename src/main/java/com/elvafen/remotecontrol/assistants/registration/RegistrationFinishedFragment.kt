package com.elvafen.remotecontrol.assistants.registration

import com.elvafen.android.mobildialog3.R
import com.elvafen.remotecontrol.assistants.EndAssistantBaseFragment
import com.elvafen.remotecontrol.utils.FragmentNavigation

class RegistrationFinishedFragment : EndAssistantBaseFragment() {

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
     * If no controller is found, the call is skipped and the screen stays open.
     */
    override fun onFinishRequested() {
        FragmentNavigation.findNavControllerOrNull(this)?.navigate(RegistrationFinishedFragmentDirections.actionFinish())
    }

}
