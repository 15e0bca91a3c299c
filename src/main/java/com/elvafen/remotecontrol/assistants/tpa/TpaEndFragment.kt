/*
 * Final assistant screen: it shows the assistant's end text with no header and navigates along the
 * finish action when the user is done.
 */
package com.elvafen.remotecontrol.assistants.tpa

import com.elvafen.android.mobildialog3.R
import com.elvafen.remotecontrol.assistants.EndAssistantBaseFragment
import com.elvafen.remotecontrol.utils.findNavControllerOrNull

class TpaEndFragment : EndAssistantBaseFragment() {

    override fun getMessageResId() = R.string.ti_timeProgramAssistant_end_text

    override fun getHeaderResId(): Int? = null

    override fun onFinishRequested() {
        // If no NavController is found, the safe call skips navigation and nothing happens.
        findNavControllerOrNull()?.navigate(TpaEndFragmentDirections.actionFinish())
    }

}
