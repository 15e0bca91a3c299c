package com.elvafen.remotecontrol.assistants.tpa

import com.elvafen.android.mobildialog3.R
import com.elvafen.remotecontrol.assistants.EndAssistantBaseFragment
import navigation.getNavController

class TpaEndFragment : EndAssistantBaseFragment() {

    override val textResId = R.string.ti_timeProgramAssistant_end_text

    override val headerResId: Int? = null

    /**
     * If no NavController is found, nothing happens and the assistant stays on this screen.
     */
    override fun onFinishRequested() {
        getNavController()?.navigate(EndFragmentDirections.actionFinish())
    }

}
