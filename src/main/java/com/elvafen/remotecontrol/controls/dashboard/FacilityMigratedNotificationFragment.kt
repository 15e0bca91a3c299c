/*
 * Shows the notice that a facility was migrated, using the shared notification layout.
 * onCreateView sets the title, picks the button label and message by the isMiLink brand check, and
 * wires both the primary and secondary button to openMigratedAppLink. That method builds the web
 * link from the same brand check plus the HttpRestApiService environment checks each time a button
 * is tapped, then opens it through a view intent from GeneralUtils.
 */
package com.elvafen.remotecontrol.controls.dashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.elvafen.android.mobildialog3.R
import com.elvafen.remotecontrol.api.services.HttpRestApiService
import com.elvafen.remotecontrol.utils.GeneralUtils
import com.elvafen.android.mobildialog3.databinding.FragmentNotificationBinding

/**
 * {@link Fragment} which shows a message to the user, that the
 * {@link com.elvafen.remotecontrol.model.app.Facility} was migrated successfully.
 */
class FacilityMigratedNotificationFragment : Fragment() {
    /**
     * Assigned in onCreateView; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewBinding: FragmentNotificationBinding

    /**
     * Picks the target by brand (isMiLink) and environment (T1, SmartS or production); if none of
     * the three environments matches, link stays null.
     */
    private fun openMigratedAppLink() {
        var link: String? = null

        // The branches are tested top to bottom and the first match wins, so if more than one
        // environment check were true, T1 beats staging and staging beats production. For example,
        // isMiLink true and isT1Endpoint true gives the brand-b dev link.
        if (GeneralUtils.isMiLink() && HttpRestApiService.isT1Endpoint()) {
            link = "https://enduser-brand-b-dev.example/open-app"
        } else if (GeneralUtils.isMiLink() && HttpRestApiService.isStagingEndpoint()) {
            link = "https://enduser-brand-b-qa.example/open-app"
        } else if (GeneralUtils.isMiLink() && HttpRestApiService.isProductionEndpoint()) {
            link = "https://enduser-brand-b.example/open-app"
        } else if (!GeneralUtils.isMiLink() && HttpRestApiService.isT1Endpoint()) {
            link = "https://enduser-brand-a-dev.example/open-app"
        } else if (!GeneralUtils.isMiLink() && HttpRestApiService.isStagingEndpoint()) {
            link = "https://enduser-brand-a-qa.example/open-app"
        } else if (!GeneralUtils.isMiLink() && HttpRestApiService.isProductionEndpoint()) {
            link = "https://enduser-brand-a.example/open-app"
        }

        // When no branch matched, no activity is started and the tap has no visible effect.
        if (link != null) {
            startActivity(GeneralUtils.createViewIntent(link))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewBinding = FragmentNotificationBinding.inflate(inflater, container, false)
        // The same brand check decides the label, so the label matches the link that
        // openMigratedAppLink chooses.
        viewBinding.actionButton.text =
            if (GeneralUtils.isMiLink()) "MiGo Link" else "Brand A App"
        viewBinding.actionButton.setOnClickListener { openMigratedAppLink() }
        // The secondary button is shown here and gets the same action as the primary one, so both
        // open the same link.
        viewBinding.secondaryButton.visibility = View.VISIBLE
        viewBinding.secondaryButton.setOnClickListener { openMigratedAppLink() }
        viewBinding.titleText.text = getString(R.string.ti_facility_migrated_successfully_title)
        viewBinding.messageText.text = getString(
            // Red brand message only for the miLink brand, green otherwise
            when {
                GeneralUtils.isMiLink() -> {
                    R.string.ti_facility_migrated_successfully_message_red_brand
                }
                else -> {
                    R.string.ti_facility_migrated_successfully_message_green_brand
                }
            }
        )
        return viewBinding.root
    }

}
