/*
 * Final migration assistant page: each time it resumes, it requests a migration token from the
 * repository, shows the token in upper case and makes a link open in a browser. If the facility is
 * not yet verified, the selected facility's serial number is first checked through the
 * FacilityViewModel shared with the activity. When the token request fails, the migration state is
 * fetched instead. Some states move on to the next step, and any other state shows a short error
 * message.
 */
package com.elvafen.remotecontrol.assistants.migration

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.remotecontrol.api.model.MigrationTokenWrapper
import com.elvafen.remotecontrol.enums.MigrationStatus
import com.elvafen.remotecontrol.utils.LogTags
import com.elvafen.remotecontrol.viewmodel.FacilityViewModel
import com.elvafen.remotecontrol.utils.FragmentNavigation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.elvafen.android.mobildialog3.databinding.FragmentMigrationAssistantFinishedBinding

class MigrationAssistantFinishedFragment : MigrationAssistantBaseFragment() {
    private lateinit var viewBinding: FragmentMigrationAssistantFinishedBinding

    /**
     * activityViewModels scopes this view model to the host activity, so the other assistant pages
     * see the same instance.
     */
    private val viewModel: FacilityViewModel by activityViewModels()

    /**
     * The repository may call back off the main thread, so the view updates are moved to
     * Dispatchers.Main. They rely on viewBinding, which onCreateView sets before onResume starts a
     * request.
     */
    val successHandler = { it: MigrationTokenWrapper ->
        CoroutineScope(Dispatchers.Main).launch {
            Log.d(LogTags.getTag(this), "Migration token received")
            // The button and the text open the same link from the received token.
            viewBinding.linkButton.setOnClickListener { v ->
                openLink(it.firebase_link)
            }
            viewBinding.linkText.setOnClickListener { v ->
                openLink(it.firebase_link)
            }
            viewBinding.tokenText.text = it.migration_token.uppercase()
        }
    }

    /**
     * On a failed token request, the migration state decides what comes next: the five listed
     * states go to the next step, and any other state shows a toast.
     */
    val errorHandler: () -> Unit = {
        BaseApplication.repository.requestMigrationState({ status ->
            CoroutineScope(Dispatchers.Main).launch {
                when (status) {
                    MigrationStatus.NOT_SCHEDULED,
                        MigrationStatus.SCHEDULED,
                        MigrationStatus.POSTPONED,
                        MigrationStatus.FW_UPDATE_FAILED, MigrationStatus.COMPLETED -> {
                        navigateToNext()
                    }
                    else -> context?.let { ctx ->
                        Toast.makeText(ctx, "token creation failure", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
    }


    private fun navigateToNext() {
        // If no NavController is found, the navigation is skipped without an error.
        FragmentNavigation.findNavControllerOrNull(this)?.navigate(MigrationAssistantFinishedFragmentDirections.actionToNextStep())
    }


    private fun openLink(url: String) {
        // ACTION_VIEW with the parsed URL lets the system pick an app that can show the link.
        val browserIntent = Intent()
        browserIntent.action = Intent.ACTION_VIEW
        browserIntent.data = Uri.parse(url)
        startActivity(browserIntent)
    }

    // Unless the facility is already verified, its serial number is checked before a token is requested.
    private fun requestNewToken() {
        if (!BaseApplication.repository.isFacilityVerified())
            // The selected facility is looked up on the IO dispatcher. If none is selected, no
            // token is requested and neither handler runs.
            CoroutineScope(Dispatchers.IO).launch {
                val facility = BaseApplication.repository.getSelectedFacility()
                if (facility != null) {
                    // The callback's boolean decides whether a token is requested or the user is
                    // told to restart.
                    viewModel.checkSerialNumber(facility.serialNumber) { moveFacility ->
                        if (moveFacility) {
                            // A null token makes the success callback do nothing, so the page
                            // keeps its previous content.
                            BaseApplication.repository.getNewMigrationToken(
                                { token -> token?.let(successHandler) ?: Unit }, errorHandler
                            )
                        } else {
                            Toast.makeText(
                                requireContext(), "Facility is cleared, please restart app", Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            }
        else BaseApplication.repository.getNewMigrationToken(
            { token -> token?.let(successHandler) ?: Unit }, errorHandler
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root view itself.
        viewBinding = FragmentMigrationAssistantFinishedBinding.inflate(inflater, container, false)
        // The finish message and the token label pick their brand string with the same comparison.
        viewBinding.finishMessage.text = getString(
            if ("multimatic" == "miLink") R.string.ti_migration_assistant_finish_message_red_brand else R.string.ti_migration_assistant_finish_message_green_brand
        )
        viewBinding.tokenLabel.text = getString(
            if ("multimatic" == "miLink") R.string.ti_migration_assistant_token_label_red_brand else R.string.ti_migration_assistant_token_label_green_brand
        )
        return viewBinding.root
    }

    override fun onResume() {
        super.onResume()

        // Because the request runs on every resume, coming back to this page, for example from the
        // browser, requests a fresh token.
        requestNewToken()
    }
}
