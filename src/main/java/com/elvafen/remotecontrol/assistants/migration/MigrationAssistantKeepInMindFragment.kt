package com.elvafen.remotecontrol.assistants.migration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import com.elvafen.android.mobildialog3.R
import com.elvafen.remotecontrol.utils.GeneralUtils
import com.elvafen.android.mobildialog3.databinding.MigrationKeepInMindBinding

/**
 * Screen of the migration assistant with hints to keep in mind.
 */
@Suppress("unused")
internal class MigrationAssistantKeepInMindFragment : MigrationAssistantBaseFragment() {

    /**
     * The view binding instance to the view of this Fragment.
     */
    internal lateinit var viewBinding: MigrationKeepInMindBinding

    /**
     * In the description lookup below, the when falls back to the senso text for any product name
     * other than the two listed.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // binding for this view
        viewBinding = MigrationKeepInMindBinding.inflate(inflater, container, false).apply {

            // set distinctive description
            labelMigrationDescriptionText.text = getString(
                when ("multimatic") {
                    "multimatic" -> R.string.ti_migration_keep_in_mind_description_multimatic
                    "miLink" -> R.string.ti_migration_keep_in_mind_description_micontrol
                    else -> R.string.ti_migration_keep_in_mind_description_senso
                }
            )

            // set distinctive ambisense hint, the miLink product uses the red brand texts
            ambisenseHint.text = getString(
                if ("multimatic" == "miLink") {
                    R.string.ti_migration_ambisense_hint_red
                } else {
                    R.string.ti_migration_ambisense_hint_green
                }
            )

            // show the link to the website
            btnGoToWebsite.text = "https://${GeneralUtils.getUpgradeUri()?.authority}"
            // The button label shows only the scheme and authority, while a click opens the full
            // website URI.
            btnGoToWebsite.setOnClickListener(::onWebsiteClicked)
            btnNext.setOnClickListener(::onNextClicked)

        }

        // return the root ViewGroup of the bound view
        return viewBinding.root
    }

    /**
     * Action executed on click of [btnGoToWebsite] within this screen.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun onWebsiteClicked(view: View) {
        // When websiteUri returns null, the click does nothing.
        GeneralUtils.getUpgradeUri()?.let {
            // The whole URI string, path and query included, goes through buildUrl before openUrl.
            startActivity(GeneralUtils.createViewIntent(it.toString()))
        }
    }

    /**
     * Action executed on click of [btnNext] within this screen.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun onNextClicked(view: View) {
        // Navigation follows the graph action from MigrationKeepInMindDirections.
        // findNavController throws IllegalStateException outside a navigation host.
        findNavController().navigate(
            MigrationAssistantKeepInMindFragmentDirections.action()
        )
    }
}
