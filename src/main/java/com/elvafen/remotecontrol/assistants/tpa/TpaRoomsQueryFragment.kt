/*
 * First step of the assistant, which shows a yes/no question about rooms. The answer is recorded
 * as the isNeedToOverrideRooms flag on the assistant data taken from the navigation arguments.
 * Both buttons lead to the same result destination with that data; only the value of the flag
 * differs.
 */
package com.elvafen.remotecontrol.assistants.tpa

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.databinding.RoomsQueryBinding
import com.elvafen.remotecontrol.utils.FragmentNavigation

class TpaRoomsQueryFragment : Fragment() {

    // region variables

    private lateinit var viewBinding: RoomsQueryBinding

    private val navArgs: TpaRoomsQueryFragmentArgs by navArgs()

    // endregion

    // region navigation

    private fun navigateToResult() {
        // Both buttons use this method, so the flag has to be set on the data object before this
        // call passes it on.
        FragmentNavigation.findNavController(this)?.navigate(TpaRoomsQueryFragmentDirections.toResult(navArgs.assistantData))
    }


    private fun onConfirmClick(view: View) {
        navArgs.assistantData.isNeedToOverrideRooms = true
        navigateToResult()
    }

    private fun onCancelClick(view: View) {
        navArgs.assistantData.isNeedToOverrideRooms = false
        navigateToResult()
    }

    // endregion

    // region override

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToParent is false so that the fragment manager attaches the returned root itself.
        viewBinding = RoomsQueryBinding.inflate(inflater, container, false)

        with(viewBinding) {
            title.text = getString(R.string.ti_timeProgramAssistant_rooms_query_title)
            message.text = getString(R.string.ti_timeProgramAssistant_rooms_query_message)

            // Marks this screen as step 1; the morning, evening and weekend screens use 2, 3 and
            // 4.
            stepIndicator.step = 1
            confirmButton.setOnClickListener { onConfirmClick(it) }
            cancelButton.setOnClickListener { onCancelClick(it) }
        }

        return viewBinding.root
    }

    // endregion

}
