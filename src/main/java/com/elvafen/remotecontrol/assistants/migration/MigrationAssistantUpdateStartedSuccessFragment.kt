/*
 * Inflates a confirmation layout and moves the assistant forward. onCreateView stores the binding
 * and wires the continue button, and its click navigates along the toNextStep action.
 */
package com.elvafen.remotecontrol.assistants.migration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.elvafen.android.mobildialog3.databinding.MigrationAssistantUpdateStartedSuccessBinding
import com.elvafen.remotecontrol.utils.findNavControllerOrNull

/**
 * Fragment shown after the update was started successfully.
 */
class MigrationAssistantUpdateStartedSuccessFragment : MigrationAssistantBaseFragment(){

    private lateinit var viewBinding: MigrationAssistantUpdateStartedSuccessBinding

    private fun onContinueClick(view: View) {
        // The safe call makes the click do nothing when findNavControllerOrNull yields null,
        // instead of throwing.
        findNavControllerOrNull()?.navigate(MigrationAssistantUpdateStartedSuccessFragmentDirections.toNextStep())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToParent is false because the fragment adds the returned root to the container
        // itself.
        viewBinding = MigrationAssistantUpdateStartedSuccessBinding.inflate(inflater, container, false)
        viewBinding.continueButton.setOnClickListener { view -> onContinueClick(view) }
        return viewBinding.root
    }
}
