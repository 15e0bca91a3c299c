/*
 * Supplies the post-installation title and description to the shared assistant start screen. When
 * the user proceeds, it navigates to the next step, but only if a nav controller is found.
 */
package com.elvafen.remotecontrol.assistants.postinstallation

import com.elvafen.android.mobildialog3.R
import com.elvafen.remotecontrol.assistants.StartAssistantBaseFragment
import com.elvafen.remotecontrol.utils.FragmentNavigation

class StartPostInstallationStartFragment : StartAssistantBaseFragment() {

    private val titleResId = R.string.ti_postInstallation_title
    private val descriptionResId = R.string.ti_postInstallation_description

    override fun getTitleResId(): Int = titleResId
    override fun getDescriptionResId(): Int = descriptionResId

    override fun onProceed() {
        FragmentNavigation.findNavControllerOrNull(this)?.navigate(StartPostInstallationStartFragmentDirections.toNext())
    }
}
