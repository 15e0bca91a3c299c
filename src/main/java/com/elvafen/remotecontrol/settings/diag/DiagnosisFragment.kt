/*
 * Shows a diagnosis screen for one facility: its name, serial number and firmware, connectivity
 * icons, and two lists of HVAC messages, one for errors and one for maintenance. Two view-model
 * LiveData observers drive everything: facility changes refresh the labels, icons, lists and a
 * rotating progress icon in the options menu, while message changes replace the stored message
 * list and rebuild both lists. Each list is filtered by message type and sorted, and an extra
 * entry built from string resources is put first when the facility is offline or updating. Tapping
 * an entry opens a dialog whose buttons open help pages, dial the installer or deep-link to
 * facility settings. onCreate must load the rotation before onCreateView registers the observers,
 * because an observer can start the animation at once.
 */
package com.elvafen.remotecontrol.settings.diag

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.ui.onboarding.WizWebviewActivity
import com.elvafen.android.mobildialog3.utils.AlertUtil
import com.elvafen.remotecontrol.enums.SyncState
import com.elvafen.remotecontrol.model.app.Facility
import com.elvafen.remotecontrol.model.app.HvacMessage
import com.elvafen.remotecontrol.model.app.HvacMessageType
import com.elvafen.remotecontrol.utils.LogTags
import com.elvafen.remotecontrol.utils.ViewUtils
import com.elvafen.remotecontrol.viewmodel.FacilityViewModel
import com.elvafen.remotecontrol.utils.FragmentNavigation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.elvafen.android.mobildialog3.databinding.DialogErrorDetailBinding
import com.elvafen.android.mobildialog3.databinding.FragmentDiagnosisBinding

class DiagnosisFragment : Fragment() {

    /**
     * Null until onCreateOptionsMenu runs; the start and stop animation coroutines poll this field
     * until it is set.
     */
    private var menu: Menu? = null
    private lateinit var viewBinding: FragmentDiagnosisBinding

    private val viewModel: FacilityViewModel by viewModels()

    /**
     * A message is treated as the offline entry when its title equals the offline alert title,
     * which is the title createOfflineMessage gives its entry, so that entry gets the help buttons
     * in the detail dialog.
     */
    private val messageListener: HvacMessageListener = object : HvacMessageListener {
        override fun onMessageClicked(hvacMessage: HvacMessage) {
            val isOfflineMessage = getString(R.string.ti_shared_alert_facilityOfflineInformation_title) == hvacMessage.title
            showDiagnosisErrorDetail(hvacMessage, isOfflineMessage)
        }
    }

    private var facility : Facility? = null

    private val errorAdapter = HvacMessageAdapter(messageListener)
    private val maintenanceAdapter = HvacMessageAdapter(messageListener)

    /**
     * Holds the last list delivered by the view model; errorMessages and maintenanceMessages are
     * rebuilt from it on each update.
     */
    private val allMessages: MutableList<HvacMessage> = mutableListOf()

    private var errorMessages: MutableList<HvacMessage> = mutableListOf()
    private var maintenanceMessages: MutableList<HvacMessage> = mutableListOf()

    /**
     * Records the requested animation state; the coroutines read it again on the main thread, so a
     * stop requested while a start is still waiting for the menu cancels that start.
     */
    private var animationRunning = false
    private lateinit var rotation: Animation

    private fun stopLoadingAnimation() {
        if (animationRunning) {
            Log.d(LogTags.getTag(this), "stop loading animation")
            animationRunning = false

            // Runs on IO only to wait, checking every 300 ms until the menu exists, then switches
            // to Main because menu views may only be touched there.
            CoroutineScope(Dispatchers.IO).launch {
                while (menu == null) {
                    delay(300)
                }
                withContext(Dispatchers.Main) {
                    // takeIf skips the hide when startLoadingAnimation has set the flag back to
                    // true in the meantime.
                    menu?.findItem(R.id.menuActionBarProgress)?.takeIf { !animationRunning }?.let {
                        it.actionView.alpha = 0.0f
                        it.actionView.clearAnimation()
                    }
                }
            }
        }
    }

    /**
     * Sorts by deviceName first and statusCode second, so entries (B,"2"), (A,"5"), (A,"1") end up
     * as (A,"1"), (A,"5"), (B,"2").
     */
    private fun updateErrorList() {
        errorMessages = allMessages
            .filter { it.type == HvacMessageType.ERROR }
            .toMutableList()
        errorMessages.sortWith(compareBy({
            it.deviceName
        }, {
            it.statusCode
        }))
        // Inserted after sorting so the offline entry stays at index 0.
        if (facility?.isOffline == true) {
            errorMessages.add(0, createOfflineMessage())
        }
        errorAdapter.setItems(errorMessages)
        val listVisible = errorMessages.isNotEmpty()
        // The list and its header are hidden together when there is nothing to show; an offline
        // facility keeps the list visible through its injected entry.
        ViewUtils.setVisible(listVisible, viewBinding.rvErrors, viewBinding.errorListHeader)
    }

    private fun showSerialNumber() {
        viewBinding.txvFacilityName.text = facility?.name ?: "-"
        viewBinding.txvSerialNumber.text =  getString(R.string.ti_networkConnectionSettings_view_serialNumber_label, facility?.serialNumber ?: "-")
    }

    private fun showFirmwareVersion() {
        viewBinding.txvFirmwareVersion.text = getString(R.string.ti_networkConnectionSettings_view_firmware_label, facility?.firmwareVersion ?: "-")
    }

    private fun updateLoadingIndication() {
        Log.d(LogTags.getTag(this), "update loading indication for HVAC message sync state: ${facility?.hvacMessageSyncState}")
        // Any state other than SYNCED starts the animation, including a null facility or null
        // state.
        if (facility?.hvacMessageSyncState != SyncState.SYNCED) {
            startLoadingAnimation()
        } else {
            stopLoadingAnimation()
        }
    }

    private fun updateMaintenanceList() {
        maintenanceMessages = allMessages
            .filter { it.type == HvacMessageType.MAINTENANCE }
            .toMutableList()
        maintenanceMessages.sortWith(compareBy({
            it.deviceName
        }, {
            it.statusCode
        }))
        if (facility?.isUpdating == true) {
            maintenanceMessages.add(0, createUpdatePendingMessage())
        }
        maintenanceAdapter.setItems(maintenanceMessages)
        val listVisible = maintenanceMessages.isNotEmpty()
        ViewUtils.setVisible(listVisible, viewBinding.rvMaintenance, viewBinding.maintenanceListHeader)
    }

    private fun updateLists() {
        updateErrorList()
        updateMaintenanceList()
    }

    /**
     * Resets both icons to online at full alpha, then dims parts of the view. The only call in
     * this class passes no argument, so only the facility's isOffline flag decides here. With 0
     * and an online facility, the left icon shows offline, the left line is dimmed, and the right
     * icon keeps its online image but drops to 0.2 alpha.
     */
    private fun updateConnectivityIcons(
        iconUpdateFacilityState: Int? = null
    ) {
        viewBinding.ivConnectivityLeft.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_connectivity_online))
        viewBinding.ivConnectivityLeft.alpha = 1.0f
        viewBinding.ivConnectivityLeftLine.alpha = 1.0f
        viewBinding.ivConnectivityRight.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_connectivity_online))
        viewBinding.ivConnectivityRight.alpha = 1.0f
        viewBinding.ivConnectivityRightLine.alpha = 1.0f

        if (iconUpdateFacilityState == 0) {
            viewBinding.ivConnectivityLeft.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_connectivity_offline))
            viewBinding.ivConnectivityLeftLine.alpha = 0.2f
        }
        else if (facility?.isOffline == true) {
            viewBinding.ivConnectivityRight.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_connectivity_offline))
        }

        if (facility?.isOffline == true || iconUpdateFacilityState == 0) {
            viewBinding.ivConnectivityRight.alpha = 0.2f
            viewBinding.ivConnectivityRightLine.alpha = 0.2f
        }

        // Made visible on every facility update; the message observer may hide these views again.
        viewBinding.txvStatusInfoHeader.visibility = View.VISIBLE
        viewBinding.txvStatusInfoDescription.visibility = View.VISIBLE

        if (iconUpdateFacilityState == 0) {
            viewBinding.txvStatusInfoHeader.text = resources.getString(R.string.ti_diagnosis_view_offlineheader_text)
            viewBinding.txvStatusInfoDescription.text = resources.getString(R.string.ti_diagnosis_view_offlinemessage_text)
        }
    }

    /**
     * The second constructor argument is the short offline label; the title is the value the click
     * listener compares against.
     */
    private fun createOfflineMessage(): HvacMessage {
        val offlineTitle = getString(R.string.ti_shared_facilityState_offline_label)
        val title = getString(R.string.ti_shared_alert_facilityOfflineInformation_title)
        val description = getString(R.string.ti_shared_alert_facilityOfflineInformation_message)
        return HvacMessage(HvacMessageType.ERROR, offlineTitle, title = title, description = description)
    }

    private fun createUpdatePendingMessage(): HvacMessage {
        val updatePendingTitle = getString(R.string.ti_shared_facilityState_updatePending_label)
        val title = getString(R.string.ti_shared_alert_facilityUpdatePendingInformation_title)
        val description = getString(R.string.ti_shared_alert_facilityUpdatePendingInformation_message)
        return HvacMessage(HvacMessageType.MAINTENANCE, updatePendingTitle, title = title, description = description)
    }

    private fun observeViewModel() {
        // A facility update also rebuilds the lists, because the offline and updating flags decide
        // the injected entries.
        viewModel.facility.observe(viewLifecycleOwner) { _facility ->
            facility = _facility
            showFirmwareVersion()
            showSerialNumber()
            updateLists()
            updateConnectivityIcons()
            updateLoadingIndication()
        }
        viewModel.hvacMessages.observe(viewLifecycleOwner) { list ->
            allMessages.clear()
            allMessages.addAll(list)
            updateLists()
            // The OK header shows only when both lists are empty, including injected entries. The
            // OK texts are written whenever there are no errors, even if the header stays hidden
            // because maintenance entries exist.
            val showOkHeader = errorMessages.isEmpty() && maintenanceMessages.isEmpty()
            ViewUtils.setVisible(showOkHeader, viewBinding.txvStatusInfoHeader, viewBinding.txvStatusInfoDescription)
            if (errorMessages.isEmpty()) {
                viewBinding.txvStatusInfoHeader.text = resources.getString(R.string.ti_diagnosis_view_okheader_text)
                viewBinding.txvStatusInfoDescription.text = resources.getString(R.string.ti_diagnosis_view_okmessage_text)
            }
        }
    }

    private fun setupRecyclerViews() {
        viewBinding.rvErrors.adapter = errorAdapter
        viewBinding.rvErrors.layoutManager = LinearLayoutManager(context)

        viewBinding.rvMaintenance.adapter = maintenanceAdapter
        viewBinding.rvMaintenance.layoutManager = LinearLayoutManager(context)
    }

    private fun startLoadingAnimation() {
        if (!animationRunning) {
            Log.d(LogTags.getTag(this), "start loading animation")
            animationRunning = true
            // Same polling pattern as stopLoadingAnimation, but it starts the rotation only if no
            // stop was requested while waiting.
            CoroutineScope(Dispatchers.IO).launch {
                while (menu == null) {
                    delay(300)
                }
                withContext(Dispatchers.Main) {
                    menu?.findItem(R.id.menuActionBarProgress)?.takeIf { animationRunning }?.let {
                        it.actionView.alpha = 1.0f
                        it.actionView.startAnimation(rotation)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Loaded here, before onCreateView registers observers that may call
        // startLoadingAnimation, so the lateinit field is set before it is read.
        rotation = AnimationUtils.loadAnimation(context, R.anim.anim_infinite_rotation_counterclock_fadein)
    }

    override fun onCreateOptionsMenu(_menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(_menu, inflater)
        inflater.inflate(R.menu.menu_refresh_icon, _menu)
        // Setting the field lets any waiting animation coroutine go ahead.
        this.menu = _menu
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated before the observers are registered, since their callbacks write to these views
        // at once.
        viewBinding = FragmentDiagnosisBinding.inflate(inflater)
        setupRecyclerViews()
        observeViewModel()
        return viewBinding.root
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_nav_bar_button -> {
                // do not send a reload while the message sync is still pending
                if (facility?.hvacMessageSyncState != SyncState.PENDING) {
                    viewModel.refreshHvacMessages()
                }
                // Returns true, marking the item handled, even when no reload was sent.
                true
            }
            else -> false
        }
    }

    /**
     * Builds the dialog from its own binding, which shadows the fragment's binding. For the
     * offline entry both buttons are relabelled as WiFi and LAN help and open help pages. For
     * other messages the LAN button closes the dialog and the WiFi button looks up the installer.
     */
    fun showDiagnosisErrorDetail(hvacMessage: HvacMessage, isOfflineMessage: Boolean) {
        val inflater =
            requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val builder = AlertDialog.Builder(requireContext())
        val viewBinding: DialogErrorDetailBinding = DialogErrorDetailBinding.inflate(inflater, null, false)
        val contentView: View = viewBinding.root

        viewBinding.txvStatusCode.text = hvacMessage.statusCode
        viewBinding.txvTitle.text = hvacMessage.title
        viewBinding.txvDescription.text = hvacMessage.description

        // For other messages the buttons keep the labels from the dialog layout.
        if (isOfflineMessage) {
            viewBinding.btnWifiHelp.text = context?.getString(R.string.ti_diagnosis_view_wifiHelp_button)
            viewBinding.btnLanHelp.text = context?.getString(R.string.ti_diagnosis_view_lanHelp_button)
        }
        builder.setView(contentView)
        val dialog = builder.create()
        viewBinding.btnLanHelp.setOnClickListener {
            if (isOfflineMessage) {
                val intent = Intent(context, WizWebviewActivity::class.java)
                // The extras carry resource names as plain strings, not resolved text.
                intent.putExtra("webview_title_ti", "ti_diagnosis_view_helplan_title")
                intent.putExtra("webview_content_ti", "ti_diagnosis_view_helplan_text_html")
                context?.startActivity(intent)
            }
            else {
                dialog.dismiss()
            }
        }
        viewBinding.btnClose.setOnClickListener {
            dialog.dismiss()
        }
        viewBinding.btnWifiHelp.setOnClickListener {

            if (isOfflineMessage) {
                val intent = Intent(context, WizWebviewActivity::class.java)
                intent.putExtra("webview_title_ti", "ti_diagnosis_view_helpwifi_title")
                intent.putExtra("webview_content_ti", "ti_diagnosis_view_helpwifi_text_html")
                context?.startActivity(intent)
            }
            else {
                // Fetches the installer by serial number, using an empty string when no facility
                // is loaded; the phone number is preferred and mobile is the fallback.
                CoroutineScope(Dispatchers.IO).launch {
                    val loadedInstaller =
                        viewModel.fetchInstallerInfo(facility?.serialNumber ?: "")
                    val installerPhone = loadedInstaller?.phone ?: loadedInstaller?.mobile
                    withContext(Dispatchers.Main) {
                        // The fetch may finish after the fragment is detached, when getString and
                        // startActivity would throw, so the result is dropped then.
                        if (!isAdded) return@withContext
                        if (installerPhone != null) {
                            // ACTION_DIAL opens the dialer with the number filled in; it does not
                            // place the call.
                            val uri = Uri.parse("tel:${installerPhone}")
                            val intent = Intent(Intent.ACTION_DIAL, uri)
                            startActivity(intent)
                        }
                        else {
                            // show hint dialog that installer contact info is not given yet (enter it in settings)
                            AlertUtil.showDialogWithOkButton(
                                getString(R.string.ti_diagnosis_alert_hint_title),
                                getString(R.string.ti_fill_installer_contact_information)
                            ) {
                                // The OK callback builds a deep link to the facility settings
                                // screen in the main navigation graph and sends it; the
                                // null-propagating calls skip this when no nav controller is
                                // found.
                                FragmentNavigation.findNavController(this@DiagnosisFragment)
                                    ?.createDeepLink()
                                    ?.setGraph(R.navigation.main_navigation)
                                    ?.setDestination(R.id.facilitySettingsFragment)
                                    ?.createPendingIntent()
                                    ?.send()
                            }
                        }
                    }
                }
            }
        }
        dialog.show()
    }
}
