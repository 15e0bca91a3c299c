/*
 * Final screen of the assistant: it gives EndAssistantBaseFragment its header and message string
 * resources, and navigates along the finished action when the base class reports a finish request.
 */
package com.elvafen.remotecontrol.assistants.rbr

import com.elvafen.android.mobildialog3.R
import com.elvafen.remotecontrol.assistants.EndAssistantBaseFragment
import com.elvafen.remotecontrol.utils.findNavController

class RbrAssistantFinishedFragment : EndAssistantBaseFragment()
{
    override fun getHeaderResId() = R.string.ti_rbrwizRepeaterEnd_view_title_label
    override fun getMessageResId() = R.string.ti_rbrwizRepeaterEnd_view_description_label

    override fun onFinishRequested()
    {
        findNavController()?.navigate(RbrAssistantFinishedFragmentDirections.actionFinished())
    }
}
