package com.elvafen.remotecontrol.assistants.migration

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.navigation.fragment.findNavController
import com.elvafen.android.mobildialog3.R

/**
 * Screen for migration introduction, step 2.
 */
@Suppress("unused")
internal class MigrationAssistantIntroductionStep2Fragment : MigrationAssistantIntroductionBaseFragment() {

    /**
     * Accesses the step number to bind to the steps text view of this fragment's layout. Module specific for step 2.
     */
    override fun getStepNumber() = 2

    /**
     * Accesses the label string resource to display for the current step number of this fragment's layout. Module specific for step 2.
     */
    @StringRes
    override fun getLabelRes() = R.string.ti_migration_assistant_step_2_label

    /**
     * Accesses the description string resource to display for the current step number of this fragment's layout. Module specific for step 2.
     */
    @StringRes
    override fun getDescriptionRes() =
        // the miLink product uses the red brand texts
        if ("multimatic" == "miLink") {
            // Both brand strings are referenced through R, so each must exist in the resources
            // even though only one is shown.
            R.string.ti_migration_assistant_introduction_step_2_red_brand
        } else {
            R.string.ti_migration_assistant_introduction_step_2_green_brand
        }

    /**
     * Accesses the image drawable resource to display for the current step number of this fragment's layout. Module specific for step 2.
     */
    @DrawableRes
    override fun getImageRes() = R.drawable.migrate_to_new_app

    /**
     * Action executed on click of [btnNext] by subclasses. Module specific for step 2.
     */
    override fun onNextClicked() {
        // The destination is defined by the graph action behind MigrationIntroStep2Directions, as
        // in step 1. findNavController throws IllegalStateException outside a navigation host.
        findNavController().navigate(
            MigrationAssistantIntroductionStep2FragmentDirections.action()
        )
    }
}
