/*
 * Shows a facility's name and serial number above an expandable list of additional users and
 * facility consents, both held in lists that the adapter reads directly. The list and adapter are
 * built in onCreateView, before the facility is observed. Each onResume asks AccessViewModel to
 * reload users and consents; each callback replaces its list's contents on the main thread,
 * refreshes the adapter and expands every group. The user and consent callbacks handed to the
 * adapter open the user detail screen or the consent URL, and the menu button opens a help web
 * page.
 */
package com.elvafen.remotecontrol.settings.access

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.model.account.AdditionalUser
import com.elvafen.android.mobildialog3.ui.onboarding.WizWebviewActivity
import com.elvafen.remotecontrol.api.model.FacilityConsent
import com.elvafen.remotecontrol.model.app.Facility
import com.elvafen.remotecontrol.viewmodel.AccessViewModel
import com.elvafen.remotecontrol.viewmodel.FacilityViewModel
import com.elvafen.android.mobildialog3.databinding.FragmentAccessBinding
import com.elvafen.remotecontrol.utils.findNavControllerOrNull
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AccessFragment : Fragment(){

    private lateinit var binding: FragmentAccessBinding
    private val accessViewModel:AccessViewModel by viewModels()
    private val facilityViewModel:FacilityViewModel by viewModels()
    /**
     * The adapter holds these list objects by reference, so they are only refilled in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    private var users = ArrayList<AdditionalUser>()
    private var consents = ArrayList<FacilityConsent>()


    private lateinit var adapter: AccessAdapter

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first drops items already in the menu, so only the info button from
        // menu_info_button remains.
        menu.clear()
        inflater.inflate(R.menu.menu_info_button, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentAccessBinding.inflate(inflater, container, false)
        setHasOptionsMenu(true)
        initViews()

        //FACILITY
        facilityViewModel.facility.observe(viewLifecycleOwner, this::bindFacility)

        return binding.root
    }

    private fun bindFacility(facility: Facility?) {
        facility?.let {
            binding.facilityNameText.text = getString(R.string.ti_access_view_facilityName_label) + " " + it.name
            binding.facilitySerialText.text = getString(R.string.ti_access_view_facilitySerial_label) + " " + it.serialNumber
        }
    }

    override fun onResume() {
        super.onResume()

        //USERS
        accessViewModel.loadUsers(this::dispatchUsers)
        //CONSENTS
        accessViewModel.loadConsents(this::dispatchConsentList)
    }

    private fun dispatchConsentList(consentList: List<FacilityConsent>) {
        // Posting to Dispatchers.Main keeps the list change and adapter refresh on the UI thread,
        // whichever thread invokes this callback.
        CoroutineScope(Dispatchers.Main).launch {
            consents.clear()
            consents.addAll(consentList)
            adapter.notifyDataSetChanged()
            expandAllGroups()
        }
    }

    private fun dispatchUsers(userList: List<AdditionalUser>) {
        CoroutineScope(Dispatchers.Main).launch {
            users.clear()
            users.addAll(userList)
            adapter.notifyDataSetChanged()
            expandAllGroups()
        }
    }

    private fun expandAllGroups() {
        // Group count comes from the adapter after the refresh, so with three groups this expands
        // 0, 1 and 2, and repeats after every reload.
        for (x in 0 until adapter.groupCount) {
            (binding.accessListView).expandGroup(x)
        }
    }

    private fun setupList() {
        adapter = AccessAdapter(onUserClick, users, onConsentClick, consents)
        binding.accessListView.setAdapter(adapter)

        // add action on click
        binding.accessListView.setOnGroupClickListener(ExpandableListView.OnGroupClickListener { _, _, groupPosition, _ ->
            when (groupPosition) {
                0 -> {
                    findNavControllerOrNull()?.navigate(AccessFragmentDirections.actionAccessFragmentToAccessHelp())

                }
            }
            true
        })
    }

    /**
     * True when at most one user has SUCCESSFUL status: one successful user plus any others gives
     * a count of 1, so true; two successful users give false.
     */
    private val onUserClick: (user: AdditionalUser) -> Unit = {
        val isLastUser = users.count { it.invitationStatus == AdditionalUser.InvitationStatus.SUCCESSFUL } <= 1
        findNavControllerOrNull()?.navigate(AccessFragmentDirections.actionAccessFragmentToUserDetail(it, isLastUser))
    }

    private val onConsentClick: (consent: FacilityConsent) -> Unit = {
        val url = Intent().apply {
            action = Intent.ACTION_VIEW
            data = Uri.parse(it.consent_url)
        }
        startActivity(url)
    }

    private fun initViews() {
        setupList()
    }

    private fun showHelp() {

        val intent = Intent(requireContext(), WizWebviewActivity::class.java)
        // The extras carry key names as plain strings, not text resolved from resources.
        intent.putExtra("webview_title_ti", "ti_access_help_title_label")
        intent.putExtra("webview_content_ti", "ti_access_help_message_text_html")
        startActivity(intent)
    }

    /**
     * Only the info button is handled here; other items get the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when {
            item.itemId == R.id.action_nav_bar_button -> {
                showHelp()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }


}
