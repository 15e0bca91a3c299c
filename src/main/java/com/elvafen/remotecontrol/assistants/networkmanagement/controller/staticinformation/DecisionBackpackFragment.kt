/*
 * Shows a two-option decision screen about whether the boiler has a module fitted. It stores the
 * answer in the shared networkConfigData flag isBackpackModule and navigates on with that data and
 * flowInfo. The route for the second option depends on the flag's value when the content is bound.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement.controller.staticinformation

import com.elvafen.android.mobildialog3.R
import com.elvafen.remotecontrol.utils.findNavControllerOrNull

class DecisionBackpackFragment : DecisionBaseFragment() {
    override fun bindContent() {
        viewBinding.description.text = getString(R.string.ti_onboarding_decision_backpack_or_not)

        // Backpack
        viewBinding.firstOption.image.setImageResource(R.drawable.boiler_with_module)
        viewBinding.firstOption.button.setOnClickListener { onBackpackYesClick() }

        // no Backpack
        viewBinding.secondOption.image.setImageResource(R.drawable.boiler_without_module)
        // The flag is read once, at bind time. If it is already true, declining goes to
        // toBackpackNo; otherwise it goes to toNoBackpack. Both handlers reset the flag to false.
        if (navArgs.networkConfigData.isBackpackModule) {
            viewBinding.secondOption.button.setOnClickListener { onBackpackNoClick() }
        } else {
            viewBinding.secondOption.button.setOnClickListener { onNoBackpackClick() }
        }
    }

    private fun onBackpackYesClick() {
        navArgs.networkConfigData.isBackpackModule = true
        findNavControllerOrNull()?.navigate(DecisionBackpackFragmentDirections.toBackpackYes(navArgs.networkConfigData, navArgs.flowInfo))
    }

    private fun onBackpackNoClick() {
        navArgs.networkConfigData.isBackpackModule = false
        findNavControllerOrNull()?.navigate(DecisionBackpackFragmentDirections.toBackpackNo(navArgs.networkConfigData, navArgs.flowInfo))
    }

    private fun onNoBackpackClick() {
        navArgs.networkConfigData.isBackpackModule = false
        findNavControllerOrNull()?.navigate(DecisionBackpackFragmentDirections.toNoBackpack(navArgs.networkConfigData, navArgs.flowInfo))
    }
}
