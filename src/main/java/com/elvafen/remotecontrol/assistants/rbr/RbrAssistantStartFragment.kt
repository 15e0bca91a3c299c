/*
 * Entry screen of the room-by-room assistant. It gives the base start fragment its title and
 * description resources and, when the base calls onProceed, goes to room selection.
 */
package com.elvafen.remotecontrol.assistants.rbr

import androidx.annotation.StringRes
import com.elvafen.android.mobildialog3.R
import com.elvafen.remotecontrol.assistants.StartAssistantBaseFragment
import com.elvafen.remotecontrol.utils.findNavController

class RbrAssistantStartFragment : StartAssistantBaseFragment() {
    override fun onProceed() {
        // The safe call skips navigation when no controller is found.
        findNavController()?.navigate(
            RbrAssistantStartFragmentDirections.actionAssistantRbrStartFragmentToAssistantRbrSelectRoomFragment()
        )
    }

    @StringRes
    override fun getTitleResId() = R.string.ti_rbrwizStart_view_title_label

    @StringRes
    override fun getDescriptionResId() = R.string.ti_rbrwizStart_view_description_label

}
