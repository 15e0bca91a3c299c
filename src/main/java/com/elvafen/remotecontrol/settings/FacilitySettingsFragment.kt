/*
 * Lets the user view and edit one facility's settings (name, time zone, system controller time and
 * installer contact details), delete the facility, and call or email the installer or support.
 * Facility data arrives through the view model's LiveData and fills the views only while nothing
 * is unsaved. Installer details are fetched separately and fill their fields only while those
 * fields are clean. Text watchers, spinner listeners and the date picker mark dirty-state items
 * indexed by enum ordinals, and the save listener sends only the changed groups. Each request
 * callback clears its own group on success, while the flags updatingInstallerUi and
 * timeZoneLocationChanged keep programmatic view updates from marking items dirty.
 */
package com.elvafen.remotecontrol.settings

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.elvafen.remotecontrol.api.services.RequestCallback
import com.google.firebase.analytics.FirebaseAnalytics
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.AlertUtil
import com.elvafen.android.mobildialog3.utils.PasswordStrengthChecker
import com.elvafen.android.mobildialog3.utils.StringResources
import com.elvafen.remotecontrol.controls.shared.DirtyState
import com.elvafen.remotecontrol.controls.shared.DirtyStateListener
import com.elvafen.remotecontrol.controls.shared.SaveChangesFragment
import com.elvafen.remotecontrol.enums.GatewayType
import com.elvafen.remotecontrol.enums.SyncState
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.model.app.Facility
import com.elvafen.remotecontrol.model.app.InstallerInformation
import com.elvafen.remotecontrol.repository.UserRepository
import com.elvafen.remotecontrol.utils.LogTags
import com.elvafen.remotecontrol.utils.ElvafenTimeZoneUtil
import com.elvafen.remotecontrol.utils.ViewUtils
import com.elvafen.remotecontrol.viewmodel.FacilityViewModel
import com.elvafen.android.mobildialog3.databinding.FacilitySettingsBinding
import com.elvafen.remotecontrol.utils.ContextHelper
import com.elvafen.remotecontrol.utils.DateFormatter
import com.elvafen.remotecontrol.utils.FragmentNavigation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.threeten.bp.LocalDateTime

/**
 * Shows the settings providing information about the facility.
 */
class FacilitySettingsFragment : SaveChangesFragment() {

    companion object {
        init {
            // Resolves the log tag of this class when it is loaded.
            LogTags.getTag(this)
        }
    }

    /**
     * Each ordinal is the index of a dirty-state item, and itemCount is the number of
     * constants. Reordering, adding or removing constants changes which index each save callback
     * clears.
     */
    private enum class FacilitySettingsDirtyFlags {
        /**
         * SYSTEM_CONTROL_TIME is cleared by systemTimeCallback, TIMEZONE and FACILITY_NAME by
         * facilityNameCallback, and the six installer constants by installerInfoCallback.
         */
        SYSTEM_CONTROL_TIME,
        TIMEZONE,
        FACILITY_NAME,
        COMPANY_NAME,
        FIRST_NAME,
        LAST_NAME,
        EMAIL,
        PHONE,
        MOBILE_PHONE
    }

    /**
     * Scoped to this fragment; it supplies the facility LiveData and the fetch, update, write and
     * delete calls used below.
     */
    private val viewModel: FacilityViewModel by viewModels()
    /**
     * Set in confirmDeleteFacility before the dialog is shown and read in deleteFacility's
     * completion to choose between logging out and navigating away.
     */
    private var deleteLastFacility = false
    /**
     * The facility on screen; the observer replaces it only while hasChanges is false. The date
     * picker and onSave write new values into this same object, so edits live here until the next
     * observed update.
     */
    var facility: Facility? = null
    private lateinit var viewBinding: FacilitySettingsBinding
    /**
     * Set by loadTimeZoneLocations just before its programmatic setSelection so that the next
     * location callback does not mark TIMEZONE as changed; that callback resets it.
     */
    private var timeZoneLocationChanged = false

    /**
     * Backing list of timeZoneLocationAdapter, mutated in place. Once loaded, index 0 holds the
     * placeholder text and the remaining entries are the area's locations.
     */
    private var timeZoneLocations: MutableList<String> = arrayListOf()
    private lateinit var timeZoneLocationAdapter: ArrayAdapter<String>
    private lateinit var timeZoneAreaAdapter: ArrayAdapter<String>

    /**
     * The area and location are combined by ElvafenTimeZoneUtil.getTimeZoneOf when saving; they
     * are reset from the facility in refreshViews.
     */
    private var selectedTimeZoneArea: String? = null
    /**
     * Null when the placeholder (position 0) was chosen programmatically in loadTimeZoneLocations.
     */
    private var selectedTimeZoneLocation: String? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The binding has to exist first because every setup call below reads viewBinding.
        viewBinding = FacilitySettingsBinding.inflate(inflater)
        setupClickListeners()
        setupTimeZoneAreaSpinner()
        setupTimeZoneLocationSpinner()
        setupTextWatchers()

        return viewBinding.root
    }

    /**
     * Derived from the installed country in updateSupportButtons; when it is null the support
     * button is hidden, so callElvafenSupport is only reachable with a number.
     */
    private var supportPhoneNumber: String? = null

    override fun onStart() {
        super.onStart()
        // onStart can run again after onStop on the same view, so the old observer is removed
        // first to avoid handling each update twice.
        viewModel.facility.removeObservers(viewLifecycleOwner)
        viewModel.facility.observe(viewLifecycleOwner) {
            // Incoming facility data is ignored while unsaved edits exist, so typed values and
            // spinner picks are not overwritten; the old facility object stays in use until
            // changes are saved or cleared.
            if (!hasChanges) {
                facility = it
                refreshViews()
                updateSaveState()
            }
        }
        // The installer details come back through installerInfoHandler and not through the
        // facility LiveData.
        viewModel.fetchInstallerInformation(installerInfoHandler)
        viewModel.refreshAll()
    }

    /**
     * Stores the fetched details, copies them into the fields unless the user has edited them, and
     * recomputes the save indicator, which depends on isInstallerInfoDirty.
     */
    private val installerInfoHandler = { info: InstallerInformation ->
        installerInformation = info
        scheduleInstallerInfoUpdate()
        updateSaveState()
    }

    /**
     * Sets up the click listeners.
     */
    private fun setupClickListeners() {
        viewBinding.btnCallMobile.setOnClickListener { dialMobileNumber() }
        viewBinding.btnSendEmail.setOnClickListener { sendEmail() }
        viewBinding.btnCallElvafenSupport.setOnClickListener { callElvafenSupport() }
        AnimationUtils.loadAnimation(
            context,
            R.anim.anim_infinite_rotation_counterclock_fadein
        )

        // This watcher has no updatingInstallerUi guard, so the call button also follows text set
        // by updateInstallerInfoFields. A second watcher on etxMobile handles the dirty state.
        viewBinding.etxMobile.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                updateMobileCallButton(s.toString())
            }
        })

        // Trims before validating, as sendEmail does, so trailing spaces do not disable the
        // button.
        viewBinding.etxEmail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                updateEmailSendButton(s.toString().trim())
            }
        })
    }

    /**
     * Sets up the spinner for time zone areas.
     */
    private fun setupTimeZoneAreaSpinner() {
        // Areas appear in the key order of ElvafenTimeZoneUtil.timezones.
        val timeZoneAreas = ElvafenTimeZoneUtil.timezones.keys.toList()
        // Built once from the area keys; only the location list changes afterwards.
        timeZoneAreaAdapter =
            ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, timeZoneAreas)
        timeZoneAreaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        viewBinding.spnTimezoneArea.adapter = timeZoneAreaAdapter

        viewBinding.spnTimezoneArea.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Stores the chosen area; loadTimeZoneLocations reads selectedTimeZoneArea to
                    // choose the location list.
                    val tz = timeZoneAreaAdapter.getItem(position)
                    if (selectedTimeZoneArea == null || selectedTimeZoneArea != tz) {
                        selectedTimeZoneArea = tz
                    }
                    // Preselects the facility's stored location and not the previous pick. After
                    // switching to another area the stored location is not in the list, so the
                    // placeholder is selected and selectedTimeZoneLocation becomes null.
                    val tzLocation = ElvafenTimeZoneUtil.getLocationOf(facility?.timeZoneStr)
                    loadTimeZoneLocations(tzLocation)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
    }

    /**
     * Sets up the spinner for time zone locations.
     */
    private fun setupTimeZoneLocationSpinner() {
        timeZoneLocationAdapter =
            ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, timeZoneLocations)
        timeZoneLocationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        viewBinding.spnTimezoneLocation.adapter = timeZoneLocationAdapter

        viewBinding.spnTimezoneLocation.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Position 0 yields the placeholder string here, not null.
                    selectedTimeZoneLocation = timeZoneLocationAdapter.getItem(position)
                    val tz = ElvafenTimeZoneUtil.getTimeZoneOf(
                        selectedTimeZoneArea,
                        selectedTimeZoneLocation
                    )
                    // Marks TIMEZONE only for user picks that differ from the stored zone. This
                    // listener only ever sets CHANGED; facilityNameCallback is where it returns to
                    // UNCHANGED.
                    if (tz != facility?.timeZoneStr && !timeZoneLocationChanged) {
                        setItemState(
                            FacilitySettingsDirtyFlags.TIMEZONE.ordinal,
                            DirtyState.CHANGED
                        )
                    }
                    // Cleared on every callback so that only the one programmatic selection is
                    // skipped.
                    timeZoneLocationChanged = false
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
    }

    /**
     * Sets up the delete and system time click listeners and the text watchers tracking changes.
     */
    private fun setupTextWatchers() {
        // btnDelete is an included layout, so the listener goes on its root view.
        viewBinding.btnDelete.root.setOnClickListener { confirmDeleteFacility() }
        viewBinding.btnSystemDate.setOnClickListener {
            showDateTimePicker()
        }
        viewBinding.txvSystemTime.setOnClickListener { showDateTimePicker() }

        viewBinding.etxName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // updateInstallerInfoFields raises this flag while it calls setText, so
                // programmatic fills do not count as edits.
                if (updatingInstallerUi) {
                    return
                }
                // Dirty only when the text differs from the stored name and is not blank. For a
                // stored name "Home", typing "Home2" passes true, and erasing to "" passes false,
                // so a blank name alone never triggers a save.
                setItemDirty(
                    FacilitySettingsDirtyFlags.FACILITY_NAME.ordinal,
                    s.toString() != facility?.name && (s != null && s.isNotBlank())
                )
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        viewBinding.etxCompany.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (updatingInstallerUi) {
                    return
                }
                // While installerInformation is still null, any text compares unequal to null, so
                // an edit made before the details arrive marks the item dirty.
                setItemDirty(
                    FacilitySettingsDirtyFlags.COMPANY_NAME.ordinal,
                    s.toString() != installerInformation?.companyName
                )
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        viewBinding.etxFirstname.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (updatingInstallerUi) {
                    return
                }
                setItemDirty(
                    FacilitySettingsDirtyFlags.FIRST_NAME.ordinal,
                    !s.toString().equals(installerInformation?.firstName)
                )
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        viewBinding.etxLastname.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (updatingInstallerUi) {
                    return
                }
                setItemDirty(
                    FacilitySettingsDirtyFlags.LAST_NAME.ordinal,
                    s.toString() != installerInformation?.lastName
                )
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        viewBinding.etxPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (updatingInstallerUi) {
                    return
                }
                setItemDirty(
                    FacilitySettingsDirtyFlags.PHONE.ordinal,
                    !s.toString().equals(installerInformation?.phone)
                )
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // Second watcher on etxMobile, separate from the button watcher in setupClickListeners.
        viewBinding.etxMobile.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (updatingInstallerUi) {
                    return
                }
                setItemDirty(
                    FacilitySettingsDirtyFlags.MOBILE_PHONE.ordinal,
                    s.toString() != installerInformation?.mobile
                )
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        viewBinding.etxEmail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (updatingInstallerUi) {
                    return
                }
                setItemDirty(
                    FacilitySettingsDirtyFlags.EMAIL.ordinal,
                    s.toString() != installerInformation?.email
                )
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    /**
     * Disables the mobile call button.
     */
    private fun disableMobileButton() {
        // Used when the field is blank; updateMobileCallButton reverses it.
        viewBinding.btnCallMobile.isEnabled = false
        viewBinding.btnCallMobile.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.textWarmGrey
            )
        )
    }

    /**
     * Disables the send email button.
     */
    private fun disableEmailButton() {
        viewBinding.btnSendEmail.isEnabled = false
        viewBinding.btnSendEmail.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.textWarmGrey
            )
        )
    }

    /**
     * Update the views.
     */
    private fun refreshViews() {
        // Setting the stored name fires the name watcher, which passes false because the text now
        // equals facility.name.
        viewBinding.etxName.setText(facility?.name ?: "")

        // The resource key is built from the lower-cased country code, for example "DE" gives
        // "ti_shared_country_select_de". Personal-data visibility is updated only when a country
        // is present.
        facility?.installedCountry?.let {
            val v = StringResources.getStringForTi(
                "ti_shared_country_select_" + it.lowercase()
            )
            viewBinding.etxCountry.setText(v)
            updatePersonalDataVisibility()
        }

        viewBinding.txvSystemTime.text =
            facility?.systemControlStatus?.systemControllerTime?.let { DateFormatter.format(it, true) }
                ?: ""

        viewBinding.txvGatewayTime.text =
            facility?.gatewayTime?.let { DateFormatter.format(it, true) } ?: ""

        // The support number depends on the installed country, so it is recomputed on every
        // refresh.
        updateSupportButtons()

        // The time zone spinners and time field are shown only for VR900 gateways; a null gateway
        // type leaves their visibility unchanged.
        facility?.gatewayType?.let { gatewayType ->
            if (gatewayType == GatewayType.VR900) {
                ViewUtils.show(
                    *arrayOf(
                        viewBinding.relSpnTimezoneArea,
                        viewBinding.relSpnTimezoneLocation,
                        viewBinding.tilTime
                    )
                )
            } else {
                ViewUtils.hide(
                    *arrayOf(
                        viewBinding.relSpnTimezoneArea,
                        viewBinding.relSpnTimezoneLocation,
                        viewBinding.tilTime
                    )
                )
            }
        }

        if (facility?.gatewayTime?.let { DateFormatter.format(it, true) } == null) {
            viewBinding.txvGatewayTime.text = ""
        }

        // Resets the selection to the stored zone. This runs only when there are no unsaved
        // changes, so no pending pick is lost.
        if (facility?.timeZoneStr != null) {
            selectedTimeZoneArea = ElvafenTimeZoneUtil.getAreaOf(facility?.timeZoneStr)
            selectedTimeZoneLocation = ElvafenTimeZoneUtil.getLocationOf(facility?.timeZoneStr)
        } else {
            selectedTimeZoneArea = null
            selectedTimeZoneLocation = null
        }
        // Selecting the area fires the area listener, which reloads the location list for that
        // area.
        selectTimeZoneArea()
    }

    /**
     * Updates the installer info fields unless the user has edited them.
     */
    private fun scheduleInstallerInfoUpdate() {
        // Fields the user has edited are kept. The view update is posted to the UI thread, and it
        // is dropped when the fragment has no activity.
        if (!isInstallerInfoDirty()) {
            (activity)?.runOnUiThread {
                updateInstallerInfoFields()
            }
        }
    }

    private fun updateInstallerInfoFields() {
        Log.d(LogTags.getTag(this), "updating installer info in UI")
        // TextWatcher callbacks run synchronously inside setText, so raising the flag around these
        // calls makes the six dirty watchers return early. The button watchers still run.
        updatingInstallerUi = true
        viewBinding.etxCompany.setText(installerInformation?.companyName)
        viewBinding.etxFirstname.setText(installerInformation?.firstName)
        viewBinding.etxLastname.setText(installerInformation?.lastName)
        viewBinding.etxPhone.setText(installerInformation?.phone)
        viewBinding.etxMobile.setText(installerInformation?.mobile)
        viewBinding.etxEmail.setText(installerInformation?.email)
        updatingInstallerUi = false
    }

    /**
     * Shared guard between updateInstallerInfoFields and the installer text watchers.
     */
    private var updatingInstallerUi = false

    /**
     * The personal-data layout is shown only when the installed country is RU, compared
     * case-insensitively.
     */
    private fun updatePersonalDataVisibility() {
        val c = facility?.installedCountry?.uppercase()
        if (c == "RU") {
            ViewUtils.show(viewBinding.layoutPersonalData)
        } else {
            ViewUtils.hide(viewBinding.layoutPersonalData)
        }
    }

    /**
     * Find the spinner entry for the current time zone area and select it.
     */
    private fun selectTimeZoneArea() {
        // Does nothing when there are no areas or the facility has no time zone, so the spinner
        // keeps its current selection.
        if (!timeZoneAreaAdapter.isEmpty) {
            facility?.timeZoneStr?.let { it ->
                val selectedTimeZoneArea = ElvafenTimeZoneUtil.getAreaOf(it)
                // getPosition returns -1 for an unknown area, so the clamp selects the first area.
                // For example, -1 becomes 0.
                var position = timeZoneAreaAdapter.getPosition(selectedTimeZoneArea)
                if (position <= 0) {
                    position = 0
                }
                viewBinding.spnTimezoneArea.setSelection(position)
            }
        }
    }

    /**
     * Load a new time zone location for the selected area into the spinner.
     */
    private fun loadTimeZoneLocations(selectedTimeZone: String?) {
        // Refilled in place because the adapter holds this list object, and replacing it would
        // leave the spinner showing stale entries.
        timeZoneLocations.clear()
        // An unknown or null area gives an empty list, so only the placeholder remains.
        timeZoneLocations.addAll(ElvafenTimeZoneUtil.timezones[selectedTimeZoneArea] ?: emptyList())
        timeZoneLocations.add(
            0,
            StringResources.getStringForTi(R.string.ti_shared_timezoneLocation_select_placeholder)
        )
        timeZoneLocationAdapter.notifyDataSetChanged()

        // For example, with ["placeholder", "Berlin", "Paris"], "Paris" gives 2 and is selected,
        // while "Tokyo" gives -1, which becomes 0 with a null location.
        var position = timeZoneLocationAdapter.getPosition(selectedTimeZone)
        if (position <= 0) {
            position = 0
            selectedTimeZoneLocation = null
        } else {
            selectedTimeZoneLocation = timeZoneLocationAdapter.getItem(position)
        }
        // Set right before setSelection so the location listener treats this selection as
        // programmatic.
        timeZoneLocationChanged = true
        viewBinding.spnTimezoneLocation.setSelection(position)
    }

    /**
     * On success clears only the system time item, so the other groups stay pending until their
     * own requests succeed.
     */
    private val systemTimeCallback = object : RequestCallback<Unit, WriteSystemControlError>() {
        override fun onSuccess(responseObject: Unit) {
            setItemState(
                FacilitySettingsDirtyFlags.SYSTEM_CONTROL_TIME.ordinal,
                DirtyState.UNCHANGED
            )
        }
    }

    /**
     * Clears both items because updateFacility sends the time zone and the name together.
     */
    private val facilityNameCallback = object : RequestCallback<Unit, WriteSystemControlError>() {
        override fun onSuccess(responseObject: Unit) {
            setItemState(FacilitySettingsDirtyFlags.TIMEZONE.ordinal, DirtyState.UNCHANGED)
            setItemState(FacilitySettingsDirtyFlags.FACILITY_NAME.ordinal, DirtyState.UNCHANGED)
        }
    }

    /**
     * Clears all six installer items at once, since a single request sends every installer field.
     */
    private val installerInfoCallback = object : RequestCallback<Unit, WriteSystemControlError>() {
        override fun onSuccess(responseObject: Unit) {
            setItemState(FacilitySettingsDirtyFlags.COMPANY_NAME.ordinal, DirtyState.UNCHANGED)
            setItemState(FacilitySettingsDirtyFlags.FIRST_NAME.ordinal, DirtyState.UNCHANGED)
            setItemState(FacilitySettingsDirtyFlags.LAST_NAME.ordinal, DirtyState.UNCHANGED)
            setItemState(FacilitySettingsDirtyFlags.MOBILE_PHONE.ordinal, DirtyState.UNCHANGED)
            setItemState(FacilitySettingsDirtyFlags.PHONE.ordinal, DirtyState.UNCHANGED)
            setItemState(FacilitySettingsDirtyFlags.EMAIL.ordinal, DirtyState.UNCHANGED)
        }
    }

    /**
     * The base class receives this listener as the action to run on save.
     */
    override val saveAction: DirtyStateListener
        get() = saveChangesCallback

    var installerInformation: InstallerInformation? = null

    /**
     * One dirty-state index per enum constant, nine in all.
     */
    override val itemCount: Int
        get() = FacilitySettingsDirtyFlags.values().size

    private fun updateSupportButtons() {
        // The number is chosen by installed country, and a null result hides the service title and
        // button.
        this.supportPhoneNumber =
            StringResources.getSupportPhoneNumber(facility?.installedCountry)
        if (supportPhoneNumber != null) {
            ViewUtils.show(viewBinding.btnCallElvafenSupport, viewBinding.txvServiceTitle)
        } else {
            ViewUtils.hide(viewBinding.btnCallElvafenSupport, viewBinding.txvServiceTitle)
        }
    }

    private fun callElvafenSupport() {
        // Logs an analytics event before the dialer opens.
        FirebaseAnalytics.getInstance(requireContext()).logEvent("call_for_service", null)
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        val callIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$supportPhoneNumber"))
        startActivity(callIntent)
    }

    private fun confirmDeleteFacility() {
        // Runs in the view's lifecycle scope so that the fetch is cancelled if the view is
        // destroyed before the dialog appears.
        viewLifecycleOwner.lifecycleScope.launch {
            val facilites = viewModel.fetchFacilities()
            val title: String
            val message: String
            // With one facility or none, the last-facility texts are used and deleteFacility later
            // logs out. For example, a list of two selects the normal delete texts.
            if (facilites.size > 1) {
                deleteLastFacility = false
                title = getString(R.string.ti_location_alert_delete_title)
                message = getString(R.string.ti_location_alert_delete_message)
            } else {
                deleteLastFacility = true
                title = getString(R.string.ti_location_alert_deleteLast_title)
                message = getString(R.string.ti_location_alert_deleteLast_message)
            }
            // OK runs deleteFacility, and Cancel does nothing.
            AlertUtil.showDialogWithStringButtons(
                title,
                message,
                mapOf(
                    R.string.ti_shared_alert_ok_button to { deleteFacility() },
                    R.string.ti_shared_alert_cancel_button to { })
            )
        }
    }

    /**
     * Returns true if any of the installer info fields have changed.
     */
    private fun isInstallerInfoDirty(): Boolean {
        // These six items block overwriting the fields in scheduleInstallerInfoUpdate, keep the
        // save indicator running, and decide whether onSave sends installer details.
        return hasChangedItems(
            FacilitySettingsDirtyFlags.COMPANY_NAME.ordinal,
            FacilitySettingsDirtyFlags.FIRST_NAME.ordinal,
            FacilitySettingsDirtyFlags.LAST_NAME.ordinal,
            FacilitySettingsDirtyFlags.PHONE.ordinal,
            FacilitySettingsDirtyFlags.MOBILE_PHONE.ordinal,
            FacilitySettingsDirtyFlags.EMAIL.ordinal
        )
    }

    /**
     * Called when the user wants to send an email. The user should only be able to click the button if the email address is valid.
     */
    private fun sendEmail() {
        // The trimmed address is validated again at click time, since the button state may predate
        // the latest text.
        val email = viewBinding.etxEmail.text.toString().trim()

        if (updateEmailSendButton(email)) {
            val emailIntent = Intent(Intent.ACTION_SEND)

            // Diagnosis details are taken from the hosting activity's intent extras, if any.
            val diagnosis_name = activity?.intent?.getStringExtra("diagnosis_name")
            val diagnosis_error_code = activity?.intent?.getStringExtra("diagnosis_error_code")
            val diagnosis_error_description =
                activity?.intent?.getStringExtra("diagnosis_error_description")

            var emailBody = ""

            // The body gets the diagnosis text only when both code and description exist. For name
            // "X", code "E1" and description "d" it is "X\nE1\nd", and without a name it is
            // "E1\nd".
            if (diagnosis_error_code != null && diagnosis_error_description != null) {
                if (diagnosis_name != null)
                    emailBody += diagnosis_name + "\n"

                emailBody += diagnosis_error_code + "\n" + diagnosis_error_description
            }

            // A localized subject text followed by the facility's serial number.
            val subject: String =
                getString(R.string.ti_location_view_emailSubject_text) + " " + facility?.serialNumber

            emailIntent.type = "text/plain"
            // The recipient is the installer address typed in the field, passed as the array
            // EXTRA_EMAIL expects.
            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
            emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody)
            // The chooser lets the user pick the mail app.
            startActivity(
                Intent.createChooser(
                    emailIntent,
                    getString(R.string.ti_location_view_sendEmail_text)
                )
            )
        }
    }

    /**
     * Called when the user wants to dial the mobile phone number.
     */
    private fun dialMobileNumber() {
        // Not trimmed, unlike the email address; the button check only rejects null or blank text.
        val number = viewBinding.etxMobile.text.toString()
        if (updateMobileCallButton(number)) {
            val callIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number"))
            startActivity(callIntent)
        }
    }

    /**
     * Returns true if the mobile phone number is not blank and the call button could be enabled.
     */
    private fun updateMobileCallButton(phone: String?): Boolean {
        // Null, empty or whitespace-only input disables the button and blocks dialing.
        if (phone.isNullOrBlank()) {
            disableMobileButton()
            return false
        } else {
            viewBinding.btnCallMobile.isEnabled = true
            viewBinding.btnCallMobile.background = ContextCompat.getDrawable(
                requireContext(),
                R.drawable.button_elvafen_white_selector
            )
            viewBinding.btnCallMobile.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.mainColor
                )
            )
            return true
        }
    }

    /**
     * Returns true if the given email address is valid and the send button could be enabled.
     */
    private fun updateEmailSendButton(email: String?): Boolean {
        // Null input is checked as an empty string, and the validation itself is delegated to
        // isValidEmail.
        return if (PasswordStrengthChecker.isValidEmail(email.orEmpty())) {
            viewBinding.btnSendEmail.isEnabled = true
            viewBinding.btnSendEmail.background = ContextCompat.getDrawable(
                requireContext(),
                R.drawable.button_elvafen_white_selector
            )
            viewBinding.btnSendEmail.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.mainColor
                )
            )
            true
        } else {
            disableEmailButton()
            false
        }
    }

    /**
     * Sends up to three requests: system time, facility time zone and name, and installer details.
     * Each is sent only when its items are CHANGED and reports back to its own callback. Nothing
     * happens when facility is null.
     */
    private var saveChangesCallback: DirtyStateListener = object : DirtyStateListener {
        override fun onSave() {
            facility?.let { facility ->
                if (hasChanges) {
                    // The animation starts only if the base class reports changes; updateSaveState
                    // stops it later.
                    startSaveChangesAnimation()
                }

                // system time
                var state = getDirtyState(FacilitySettingsDirtyFlags.SYSTEM_CONTROL_TIME.ordinal)
                if (state == DirtyState.CHANGED) {
                    // Sends the time already stored in facility by the date picker.
                    viewModel.writeSystemControllerTime(
                        facility,
                        systemTimeCallback
                    )
                }

                // timezone & name
                state = getDirtyState(FacilitySettingsDirtyFlags.TIMEZONE.ordinal)
                // Either change triggers one update that carries both values. The time zone is
                // recomputed from the spinners even when only the name changed.
                if (state == DirtyState.CHANGED ||
                    getDirtyState(FacilitySettingsDirtyFlags.FACILITY_NAME.ordinal) == DirtyState.CHANGED
                ) {
                    // Written into the facility object itself, so the screen model holds the new
                    // values before the request completes.
                    facility.timeZoneStr = ElvafenTimeZoneUtil.getTimeZoneOf(
                        selectedTimeZoneArea,
                        selectedTimeZoneLocation
                    )

                    // Taken from the field as typed; the name watcher marks a blank name as not
                    // dirty, so a blank name is only sent along with a time zone change.
                    facility.name = viewBinding.etxName.text.toString()

                    viewModel.updateFacility(facility, facilityNameCallback)
                }

                // installer info
                if (facility.installedCountry?.uppercase() != "RU") {
                    if (isInstallerInfoDirty()) {
                        // Built from the field values. Storing it in installerInformation makes
                        // later watcher comparisons use the saved values, so the fields count as
                        // clean.
                        val internalInstallerInfo = InstallerInformation()
                        internalInstallerInfo.serialNumber = facility.serialNumber
                        internalInstallerInfo.companyName = viewBinding.etxCompany.text.toString()
                        internalInstallerInfo.firstName = viewBinding.etxFirstname.text.toString()
                        internalInstallerInfo.lastName = viewBinding.etxLastname.text.toString()
                        internalInstallerInfo.phone = viewBinding.etxPhone.text.toString()
                        internalInstallerInfo.mobile = viewBinding.etxMobile.text.toString()
                        internalInstallerInfo.email = viewBinding.etxEmail.text.toString()
                        installerInformation = internalInstallerInfo

                        installerInformation?.let { info ->
                            viewModel.updateInstallerInformation(
                                facility,
                                info,
                                installerInfoCallback
                            )
                        }
                    }
                }
                // Hides the keyboard after every save.
                ViewUtils.hideKeyboard(activity)
            }
        }

    }

    private fun updateSaveState() {
        // The indicator stops only when the facility is SYNCED and no installer field is dirty. A
        // null facility has no sync state, so the animation keeps running.
        if (facility?.syncState == SyncState.SYNCED && !isInstallerInfoDirty()) {
            stopSaveChangesAnimation()
        } else {
            startSaveChangesAnimation()
        }
    }

    /**
     * Actually delete the facility
     */
    private fun deleteFacility() {
        // In the completion, deleting the last facility logs the user out; otherwise the app
        // navigates away from this screen.
        viewModel.deleteFacility({
            if (deleteLastFacility) {
                UserRepository.logout(true)
            } else {
                // Navigation has to run on the main thread.
                CoroutineScope(Dispatchers.Main).launch {
                    // No navigation happens when no nav controller is found for this fragment.
                    FragmentNavigation.findNavControllerOrNull(this@FacilitySettingsFragment)
                        ?.navigate(FacilitySettingsFragmentDirections.actionAfterDelete())
                }
            }
        })
    }

    private fun showDateTimePicker() {
        // Falls back to the current time when no controller time is known.
        val ldt =
            facility?.systemControlStatus?.systemControllerTime ?: LocalDateTime.now()
        // Both dialogs share the wrapped context.
        val workaroundContext = ContextHelper.wrap(context)
        DatePickerDialog(
            workaroundContext,
            { _, year, monthOfYear, dayOfMonth ->
                TimePickerDialog(
                    workaroundContext,
                    { _, hourOfDay, minute ->
                        setItemState(
                            FacilitySettingsDirtyFlags.SYSTEM_CONTROL_TIME.ordinal,
                            DirtyState.CHANGED
                        )

                        // The date picker reports months 0-based while LocalDateTime expects 1 to
                        // 12, so March arrives as 2 and becomes 3. The item is marked changed even
                        // when the same time is picked.
                        val newDateTime = LocalDateTime.of(
                            year, monthOfYear + 1, dayOfMonth, hourOfDay, minute
                        )
                        // Stored into the facility so that onSave's writeSystemControllerTime
                        // sends this value.
                        facility?.systemControlStatus?.systemControllerTime = newDateTime
                        // This re-renders the time text only, so unsaved edits stay in place.
                        viewBinding.txvSystemTime.text = DateFormatter.format(newDateTime, true)
                    },
                    ldt.hour,
                    ldt.minute,
                    true
                )
                    .show()
            },
            ldt.year,
            ldt.month.ordinal,  // ** 0 - based! so january =0 **
            ldt.dayOfMonth
        ).show()
    }
}
