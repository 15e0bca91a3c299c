/*
 * Asks whether another device should be installed into the same room, using the shared rooms query
 * layout. The device passed in as a navigation argument is named in the description. The next
 * button hands that same device on to the install-room action, while the done button goes to
 * completion with no arguments.
 */
package com.elvafen.remotecontrol.assistants.rbr

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.navArgs
import com.elvafen.android.mobildialog3.R
import com.elvafen.remotecontrol.assistants.AssistantBaseFragment
import com.elvafen.android.mobildialog3.databinding.RoomsQueryBinding
import com.elvafen.remotecontrol.utils.findNavController

class RbrAssistantRequestInstallAnotherDeviceIntoRoomFragment : AssistantBaseFragment()
{
    private val navArgs: RbrAssistantRequestInstallAnotherDeviceIntoRoomFragmentArgs by navArgs()
    private lateinit var viewBinding: RoomsQueryBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    {
        viewBinding = RoomsQueryBinding.inflate(inflater, container, false)

        // getString fills the resource's format argument with navArgs.device.name.
        viewBinding.descriptionLabel.text =
            getString(R.string.ti_rbrwizAddAnotherDevice_view_description_label, navArgs.device.name)
        viewBinding.doneButton.setOnClickListener { navigateToCompletion() }
        viewBinding.nextButton.setOnClickListener { navigateToInstallRoom() }

        return viewBinding.root
    }

    private fun navigateToInstallRoom()
    {
        // The navArgs delegate is lazy and reads the fragment arguments when first used.
        val args = navArgs
        findNavController()?.navigate(
            RbrAssistantRequestInstallAnotherDeviceIntoRoomFragmentDirections.actionInstallRoom(args.device)
        )
    }

    private fun navigateToCompletion()
    {
        findNavController()?.navigate(RbrAssistantRequestInstallAnotherDeviceIntoRoomFragmentDirections.actionCompletion())
    }
}
