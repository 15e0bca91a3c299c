/*
 * Gives the shared start screen its title and description resources and, on proceed, opens the
 * next registration step with a new RegistrationConfiguration.
 */
package com.elvafen.remotecontrol.assistants.registration

import androidx.navigation.fragment.navArgs
import com.elvafen.android.mobildialog3.R
import com.elvafen.remotecontrol.assistants.StartAssistantBaseFragment
import com.elvafen.remotecontrol.utils.FragmentNavigation

class RegistrationAssistantStartFragment : StartAssistantBaseFragment() {

    private val titleResId = R.string.ti_setupwizStart_view_title_label
    private val descriptionResId = R.string.ti_setupwizStart_view_description_label

    override fun getTitleResId(): Int {
        return titleResId
    }

    override fun getDescriptionResId(): Int {
        return descriptionResId
    }

    /**
     * Carries only the add-facility flag that onProceed needs.
     */
    val navArgs: RegistrationAssistantStartFragmentArgs by navArgs()

    override fun onProceed() {
        // Only the add-facility flag comes from the arguments; every other field keeps its default
        // of false or null.
        val configuration = RegistrationConfiguration(
            isAddFacilityToExistingAccount = navArgs.addFacilityToExistingAccount
        )
        FragmentNavigation.findNavControllerOrNull(this)?.navigate(
            RegistrationAssistantStartFragmentDirections.actionNext(
                configuration
            )
        )
    }

}
