package com.elvafen.remotecontrol.assistants.migration

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.navigation.fragment.findNavController
import com.elvafen.android.mobildialog3.R

/**
 * Screen for migration introduction, step 1.
 */
@Suppress("unused")
internal class MigrationAssistantIntroductionStep1Fragment : MigrationAssistantIntroductionBaseFragment() {

    /**
     * Accesses the step number to bind to the steps text view of this fragment's layout. Module specific for step 1.
     */
    override fun getStepNumber() = 1

    /**
     * Accesses the label string resource to display for the current step number of this fragment's layout. Module specific for step 1.
     */
    @StringRes
    override fun getLabelRes() = R.string.ti_migration_assistant_step_1_label

    /**
     * Accesses the description string resource to display for the current step number of this fragment's layout. Module specific for step 1.
     */
    @StringRes
    override fun getDescriptionRes() = R.string.ti_migration_assistant_introduction_step_1

    /**
     * Accesses the image drawable resource to display for the current step number of this fragment's layout. Module specific for step 1.
     */
    @DrawableRes
    override fun getImageRes() = R.drawable.migration_peec_boiler

    /**
     * Action executed on click of [btnNext] by subclasses. Module specific for step 1.
     */
    override fun onNextClicked() {
        // The target comes from the navigation graph action generated into
        // MigrationIntroStep1Directions, which takes no arguments. findNavController throws
        // IllegalStateException when this fragment is not hosted in a navigation host.
        findNavController().navigate(
            MigrationAssistantIntroductionStep1FragmentDirections.action()
        )
    }
}
