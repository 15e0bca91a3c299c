/*
 * Asks whether the user wants to set up another room, reusing the rooms query layout with this
 * screen's own title, description and button texts. The done button follows the done action and
 * the next button the next-room action, and neither passes arguments. All texts and listeners are
 * set in setupViews right after inflation.
 */
package com.elvafen.remotecontrol.assistants.rbr

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.elvafen.android.mobildialog3.R
import com.elvafen.remotecontrol.assistants.AssistantBaseFragment
import com.elvafen.android.mobildialog3.databinding.RoomsQueryBinding
import com.elvafen.remotecontrol.utils.findNavController

class RbrAssistantRequestInstallAnotherRoomFragment : AssistantBaseFragment()
{
    private lateinit var viewBinding: RoomsQueryBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    {
        viewBinding = RoomsQueryBinding.inflate(inflater, container, false)
        // setupViews reads viewBinding, so it must run after the inflate assignment above; calling
        // it earlier would throw UninitializedPropertyAccessException.
        setupViews()
        return viewBinding.root
    }

    private fun navigateToNextRoom()
    {
        findNavController()?.navigate(RbrAssistantRequestInstallAnotherRoomFragmentDirections.actionNextRoom())
    }

    private fun navigateToDone()
    {
        findNavController()?.navigate(RbrAssistantRequestInstallAnotherRoomFragmentDirections.actionDone())
    }

    /**
     * Public, but it depends on viewBinding, so any caller outside onCreateView must wait until
     * the view exists.
     */
    fun setupViews()
    {
        viewBinding.titleLabel.text =
            getString(R.string.ti_rbrwizAddAnotherRoom_view_title_label)
        viewBinding.descriptionLabel.text =
            getString(R.string.ti_rbrwizAddAnotherRoom_view_description_label)
        viewBinding.doneButton.text =
            getString(R.string.ti_rbrwizAddAnotherRoom_view_done_button)
        viewBinding.doneButton.setOnClickListener { navigateToDone() }
        viewBinding.nextButton.text =
            getString(R.string.ti_rbrwizAddAnotherRoom_view_nextRoom_button)
        viewBinding.nextButton.setOnClickListener { navigateToNextRoom() }
        // The step number is fixed here rather than passed in, so the indicator shows 4 however
        // many rooms were already added.
        viewBinding.stepIndicator.step = 4
    }
}
