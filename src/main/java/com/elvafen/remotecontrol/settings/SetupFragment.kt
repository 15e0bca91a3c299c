/*
 * Builds the settings menu screen: it fills a version subtitle, wires each menu row and legal
 * button to a handler, and observes the view model's facility. Each facility update is stored in
 * the facility field, then decides which capability rows and gateway button are shown and which
 * rows are dimmed. Row handlers read that same field: most return early in demo mode, and five go
 * through runIfOnline, which shows an alert instead of navigating when isFacilityAvailable is
 * false. Both the room-by-room label and its destination depend on whether fetchAllModules returns
 * any ROOM module, fetched on an IO coroutine and applied on the main thread.
 */
package com.elvafen.remotecontrol.settings

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.google.firebase.analytics.FirebaseAnalytics
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.api.ApiConfig
import com.elvafen.android.mobildialog3.ui.onboarding.WizWebviewActivity
import com.elvafen.android.mobildialog3.ui.setup.guide.GuideFragment
import com.elvafen.android.mobildialog3.ui.setup.guide.GuideType
import com.elvafen.android.mobildialog3.utils.AlertUtil
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.android.mobildialog3.utils.GatewayTypeUtil
import com.elvafen.android.mobildialog3.utils.StringResources
import com.elvafen.remotecontrol.enums.AnalyticsEvent
import com.elvafen.remotecontrol.enums.Capability
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.enums.GatewayType
import com.elvafen.remotecontrol.enums.SupportedBrand
import com.elvafen.remotecontrol.model.app.Facility
import com.elvafen.remotecontrol.repository.UserRepository
import com.elvafen.remotecontrol.utils.ViewUtils
import com.elvafen.remotecontrol.viewmodel.FacilityViewModel
import com.elvafen.android.mobildialog3.databinding.FragmentSetupBinding
import com.elvafen.android.mobildialog3.databinding.LayoutBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.LogViewer
import com.elvafen.remotecontrol.utils.FragmentNavigation

class SetupFragment : Fragment() {
    /**
     * Set in onCreateView and read by every other method, so no handler or update may run before
     * the view exists.
     */
    private lateinit var viewBinding: FragmentSetupBinding

    /**
     * viewModels() returns a lazy delegate scoped to this fragment; the getter below reads its
     * value, so the view model is created on first use and then reused.
     */
    private val facilityViewModelDelegate = viewModels<FacilityViewModel>()
    private val viewModel get() = facilityViewModelDelegate.value

    /**
     * Latest value delivered by the facility LiveData, null until the first delivery; availability
     * checks, alerts, legal links and navigation arguments all read this field rather than asking
     * the view model again.
     */
    private var facility: Facility? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewBinding = FragmentSetupBinding.inflate(inflater, container, false)

        // The format arguments are, in order, the app version, the API environment name and the
        // API version code.
        viewBinding.txtSubtitle.text = resources.getString(R.string.ti_setup_view_subtitle_text, StringResources.getAppVersion(), ApiConfig.getEnvironmentName(), ApiConfig.getVersionCode())

        viewBinding.btnLogout.setOnClickListener(this::onLogoutClick)
        viewBinding.btnLicenses.setOnClickListener(this::onLicensesClick)
        viewBinding.btnTerms.setOnClickListener(this::onTermsClick)
        viewBinding.btnDataPrivacy.setOnClickListener(this::onDataPrivacyClick)
        viewBinding.btnLegalNotice.setOnClickListener(this::onLegalNoticeClick)

        val flavor = "release"

        // The logging button is only offered outside release builds
        if (flavor != "release") {
            viewBinding.btnLogging.setOnClickListener(this::onDeviceSettingsClick)
            ViewUtils.show(viewBinding.btnLogging)
        }

        // Observing with viewLifecycleOwner ties the observer to the view, so updates stop when
        // the view is destroyed; LiveData delivers the current value once that lifecycle is
        // started, so onFacilityChanged first runs after this method returns.
        viewModel.facility.observe(viewLifecycleOwner, this::onFacilityChanged)

        // First label fetch; onResume repeats it, so the text is refreshed each time the fragment
        // returns to the foreground.
        updateRbrLabel()
        setupClickListeners()

        return viewBinding.root
    }

    override fun onResume() {
        super.onResume()
        updateRbrLabel()
    }

    /**
     * Shared gate for the five facility-dependent rows: block runs synchronously only when
     * isFacilityAvailable is true, otherwise showFacilityAlert explains why.
     */
    private fun runIfOnline(block: () -> Unit) {
        if (!isFacilityAvailable()) {
            showFacilityAlert()
        } else {
            block()
        }
    }

    /**
     * Only changes alpha, and the click listeners stay attached, so a dimmed row still calls its
     * handler, which makes its own demo-mode or availability check.
     */
    private fun dimViews(vararg views: LayoutBinding) {
        views.forEach {
            it.root.alpha = 0.5f
        }
    }

    private fun restoreViews(vararg views: LayoutBinding) {
        views.forEach {
            it.root.alpha = 1f
        }
    }

    // Blocked only when an offline facility with a known type is not updating
    private fun isFacilityAvailable(): Boolean {
        val profile = facility
        // Example: offline, type set, isUpdating false gives false; the same facility with
        // isUpdating true gives true; a null facility makes the first comparison false, so the
        // result is true and taps pass before any facility has arrived.
        return !(profile?.isOffline == true && profile?.type != null && profile?.isUpdating != true)
    }

    private fun openDataPrivacy() {
        // The facility's country is lowercased into the content key, so "DE" selects the key
        // ending in "_de"; with no facility or no country no screen opens and only the analytics
        // event is logged.
        facility?.installedCountry?.let { country ->
            startActivity(Intent(context, WizWebviewActivity::class.java).apply {
                putExtra("webview_title_ti", "ti_setupwizTermsCond_dataprivacyView_header_title")
                putExtra("webview_content_ti", "ti_setupwizTermsCond_view_country_dataprivacy_text_html_${country.lowercase()}")
            })
        } ?: FirebaseAnalytics.getInstance(requireContext()).logEvent(AnalyticsEvent.CANNOT_OPEN_TERMS_AND_CONDITIONS.name, null)
    }

    private fun openLegalNotice() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.heating-vendor-group.example/legalnotice-368494.html")))
    }

    private fun openLicenses() {
        startActivity(Intent(context, WizWebviewActivity::class.java).apply {
            putExtra("webview_title_ti", getString(R.string.ti_licenses_header_title))
            // Passes a bundled file name instead of a translation key, unlike the terms and
            // privacy screens, and resolves the title here with getString.
            putExtra("webview_content_file", "license.html")
        })
    }

    private fun openDeviceSettings() {
        startActivity(LogViewer.createIntent(requireActivity(), 1))
    }

    private fun logout() {
        UserRepository.requestLogout()
    }

    private fun openTermsAndConditions() {
        // Same pattern as openDataPrivacy with the terms keys: the country suffix picks the text,
        // and a missing facility or country logs the analytics event without opening anything.
        facility?.installedCountry?.let { country ->
            startActivity(
                Intent(context, WizWebviewActivity::class.java).apply {
                    putExtra("webview_title_ti", "ti_setupwizTermsCond_termscondView_header_title")
                    putExtra("webview_content_ti", "ti_setupwizTermsCond_view_country_termscond_text_html_${country.lowercase()}")
                }
                )
            } ?: FirebaseAnalytics.getInstance(requireContext()).logEvent(AnalyticsEvent.CANNOT_OPEN_TERMS_AND_CONDITIONS.name, null)

    }

    private fun onLogoutClick(v: View) = logout()
    private fun onLicensesClick(v: View) = openLicenses()
    private fun onTermsClick(v: View) = openTermsAndConditions()
    private fun onDataPrivacyClick(v: View) = openDataPrivacy()
    private fun onLegalNoticeClick(v: View) = openLegalNotice()
    private fun onDeviceSettingsClick(v: View) = openDeviceSettings()


    /**
     * The field is stored first because both updates below, and every later click handler, read it
     * instead of the parameter.
     */
    private fun onFacilityChanged(facility: Facility?) {
        this.facility = facility

        updateCapabilityViews()
        updateLayoutVisibility()
    }

    private fun updateCapabilityViews() {
        // Before the first facility arrives the rows keep the visibility given by the layout.
        val preCheckedFacility = facility ?: return

        if (preCheckedFacility.capabilities.contains(Capability.ROOM_BY_ROOM)) {
            ViewUtils.show(viewBinding.layoutRbrSettings.root, viewBinding.imgRbrDivider)
        } else {
            ViewUtils.hide(viewBinding.layoutRbrSettings.root, viewBinding.imgRbrDivider)
        }

        if (preCheckedFacility.capabilities.contains(Capability.SPINE)) {
            ViewUtils.show(viewBinding.layoutEebusSettings.root, viewBinding.imgEebusDivider)
        } else {
            ViewUtils.hide(viewBinding.layoutEebusSettings.root, viewBinding.imgEebusDivider)
        }

        // With no gateway type the button is left as it was; otherwise the listener is replaced on
        // each update, so it always captures the current type.
        preCheckedFacility.gatewayType?.let { gatewayType ->
            viewBinding.btnGatewayLink.apply {
                setOnClickListener { onGatewayLinkClick(gatewayType, it) }

                text = getString(R.string.ti_setup_view_licences_button) + " - " + GatewayTypeUtil.getButtonText(
                    gatewayType
                )
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * The target URI comes from GatewayTypeUtil for the given type and is opened by whatever app
     * handles ACTION_VIEW.
     */
    private fun onGatewayLinkClick(type: GatewayType, v: View) {
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                GatewayTypeUtil.getOpenSourceUri(type)
            )
        )
    }

    /**
     * Each row is an included LayoutBinding, so the listener goes on its root view; the rows whose
     * visibility updateCapabilityViews changes still get listeners here.
     */
    private fun setupClickListeners() {
        viewBinding.layoutOverview.root.setOnClickListener(this::onOverviewClick)
        viewBinding.layoutAddFacility.root.setOnClickListener(this::onAddFacilityClick)
        viewBinding.layoutRbrSettings.root.setOnClickListener(this::onRbrSettingsClick)
        viewBinding.layoutEebusSettings.root.setOnClickListener(this::onEebusSettingsClick)
        viewBinding.layoutFacilityTimeProgramSettings.root.setOnClickListener(this::onTimeProgramSettingsClick)
        viewBinding.layoutFacilityTimeProgramAssistant.root.setOnClickListener(this::onTimeProgramAssistantClick)
        viewBinding.layoutVisualizationOptions.root.setOnClickListener(this::onVisualizationClick)
        viewBinding.layoutNotifications.root.setOnClickListener(this::onNotificationClick)
        viewBinding.layoutNotificationSettings.root.setOnClickListener(this::onNotificationSettingsClick)
        viewBinding.layoutFacilityAccessSettings.root.setOnClickListener(this::onFacilityAccessClick)
        viewBinding.layoutFeedback.root.setOnClickListener(this::onFeedbackClick)
        viewBinding.layoutDeviceInfo.root.setOnClickListener(this::onDeviceInfoClick)
        viewBinding.layoutNetworkSettings.root.setOnClickListener(this::onNetworkSettingsClick)
        viewBinding.layoutHomeComfort.root.setOnClickListener(this::onWebsiteClick)
        viewBinding.layoutGuide.root.setOnClickListener(this::onGuideClick)
    }

    private fun onOverviewClick(v: View) {
        FragmentNavigation.findNavController(this)
            ?.navigate(SetupFragmentDirections.toOverview())
    }

    /**
     * In demo mode the tap is ignored without feedback; the same early return appears in most row
     * handlers below.
     */
    private fun onAddFacilityClick(v: View) {
        if (BaseApplication.getInstance().demoModeActive.not()) {
            FragmentNavigation.findNavController(this)
                ?.navigate(SetupFragmentDirections.toAddFacility(true))
        }
    }

    private fun onRbrSettingsClick(v: View) {
        if (BaseApplication.getInstance().demoModeActive.not()) {
            runIfOnline {
                CoroutineScope(Dispatchers.IO).launch {
                    // The module fetch runs off the main thread; its result chooses between the
                    // no-rooms screen and the normal room-by-room screen.
                    val noRooms = viewModel.fetchAllModules().none { it.type == FacilityModuleType.ROOM }
                    withContext(Dispatchers.Main) {
                        val navDirections = if (noRooms) SetupFragmentDirections.toRbrNoRooms() else SetupFragmentDirections.toRbr()
                        // this@SetupFragment is needed because inside the coroutine lambda this
                        // refers to the CoroutineScope, not the fragment.
                        FragmentNavigation.findNavController(this@SetupFragment)?.navigate(navDirections)
                    }
                }
            }
        }
    }

    private fun onEebusSettingsClick(v: View) {
        if (BaseApplication.getInstance().demoModeActive.not()) {
            runIfOnline {
                FragmentNavigation.findNavController(this)
                    ?.navigate(SetupFragmentDirections.toEebusSettings())
            }
        }
    }

    private fun onTimeProgramSettingsClick(v: View) {
        if (BaseApplication.getInstance().demoModeActive.not()) {
            runIfOnline {
                FragmentNavigation.findNavController(this)
                    ?.navigate(SetupFragmentDirections.toTimeProgramSettings())
            }
        }
    }

    private fun onTimeProgramAssistantClick(v: View) {
        if (BaseApplication.getInstance().demoModeActive.not()) {
            runIfOnline {
                // A facility without a serial number makes the tap do nothing, with no alert
                // shown.
                facility?.serialNumber?.let { serialNumber ->
                    FragmentNavigation.findNavController(this)
                        ?.navigate(SetupFragmentDirections.toTimeProgramAssistant(serialNumber))
                }
            }
        }
    }

    private fun onVisualizationClick(v: View) {
        if (BaseApplication.getInstance().demoModeActive.not()) {
            runIfOnline {
                FragmentNavigation.findNavController(this)
                    ?.navigate(SetupFragmentDirections.toVisualization())
            }
        }
    }

    /**
     * Neither demo mode nor facility availability is checked, so this row always navigates.
     */
    private fun onNotificationClick(v: View) {
        FragmentNavigation.findNavController(this)
            ?.navigate(SetupFragmentDirections.toNotification())
    }

    private fun onNotificationSettingsClick(v: View) {
        if (BaseApplication.getInstance().demoModeActive.not()) {
            FragmentNavigation.findNavController(this)
                ?.navigate(SetupFragmentDirections.toNotificationSettings())
        }
    }

    private fun onFacilityAccessClick(v: View) {
        if (BaseApplication.getInstance().demoModeActive.not()) {
            FragmentNavigation.findNavController(this)
                ?.navigate(SetupFragmentDirections.toFacilityAccess())
        }
    }

    private fun onFeedbackClick(v: View) {
        if (BaseApplication.getInstance().demoModeActive.not()) {
            FragmentNavigation.findNavController(this)
                ?.navigate(SetupFragmentDirections.toFeedback())
        }
    }

    private fun onDeviceInfoClick(v: View) {
        // Only a known facility type is required here, not the online check of runIfOnline; when
        // it is missing, the alert text is chosen by showFacilityAlert.
        if (facility?.type != null) {
            FragmentNavigation.findNavController(this)
                ?.navigate(SetupFragmentDirections.toDeviceInfo())
        } else {
            showFacilityAlert()
        }
    }

    private fun onNetworkSettingsClick(v: View) {
        if (BaseApplication.getInstance().demoModeActive.not()) {
            FragmentNavigation.findNavController(this)
                ?.navigate(SetupFragmentDirections.toNetworkSettings())
        }
    }

    private fun onGuideClick(v: View) {
        // Always opens the first declared GuideType.
        GuideFragment.openGuide(FragmentNavigation.findNavController(this), GuideType.values().first(), true)
    }

    private fun onWebsiteClick(v: View) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.heating-vendor.example/homecomfort")))
    }

    private fun showFacilityAlert() {
        // Branch order decides the message: an offline facility that is also updating gets the
        // offline text. From runIfOnline the first branch is the one reached, since that path
        // requires isOffline; from onDeviceInfoClick any branch can match, and a null facility
        // falls through to the unknown-error text.
        val (title, message) = when {
            facility?.isOffline == true -> getString(R.string.ti_shared_alert_facilityOfflineInformation_title) to
                    getString(R.string.ti_shared_alert_facilityOfflineInformation_message)
            facility?.isUpdating == true -> getString(R.string.ti_shared_alert_facilityUpdatePendingInformation_title) to
                    getString(R.string.ti_shared_alert_facilityUpdatePendingInformation_message)
            facility?.supportedBrand == SupportedBrand.STATUS_UNKNOWN -> getString(R.string.ti_shared_alert_facilitySupportedBrandInformation_title) to
                    getString(R.string.ti_shared_alert_facilitySupportedBrandInformation_message)
            // Matches when no capability name starts with SYSTEMCONTROL_, ignoring case.
            facility?.capabilities?.none { it.name.startsWith("SYSTEMCONTROL_", true) } == true -> getString(R.string.ti_shared_alert_facilityNotMulimaticCompatibleInformation_title) to
                    getString(R.string.ti_shared_alert_facilityNotMulimaticCompatibleInformation_message)
            else -> getString(R.string.ti_shared_alert_unknown_error_title) to getString(R.string.ti_shared_alert_unknown_error_message)
        }

        // The OK label is read through the activity while the title and message come from the
        // fragment's getString.
        AlertUtil.showSimpleDialog(context, title, message, requireActivity().getString(R.string.ti_shared_alert_ok_button))
    }

    private fun updateLayoutVisibility() {
        // Re-read on every facility update, so a change of demo mode shows up only with the next
        // delivered facility.
        val demoMode = BaseApplication.getInstance().demoModeActive

        if (demoMode) {
            // These ten rows are exactly the ones whose handlers return early in demo mode.
            dimViews(
                viewBinding.layoutNetworkSettings,
                viewBinding.layoutRbrSettings,
                viewBinding.layoutEebusSettings,
                viewBinding.layoutAddFacility,
                viewBinding.layoutFacilityTimeProgramSettings,
                viewBinding.layoutFacilityTimeProgramAssistant,
                viewBinding.layoutVisualizationOptions,
                viewBinding.layoutNotificationSettings,
                viewBinding.layoutFacilityAccessSettings,
                viewBinding.layoutFeedback
            )
        } else {
            // These five are behind runIfOnline, so dimming tracks the same check that decides
            // whether a tap opens the screen or the alert.
            if (!isFacilityAvailable()) {
                dimViews(
                    viewBinding.layoutRbrSettings,
                    viewBinding.layoutEebusSettings,
                    viewBinding.layoutFacilityTimeProgramSettings,
                    viewBinding.layoutFacilityTimeProgramAssistant,
                    viewBinding.layoutVisualizationOptions
                )
            } else {
                restoreViews(
                    viewBinding.layoutRbrSettings,
                    viewBinding.layoutEebusSettings,
                    viewBinding.layoutFacilityTimeProgramSettings,
                    viewBinding.layoutFacilityTimeProgramAssistant,
                    viewBinding.layoutVisualizationOptions
                )
            }

        }
    }


    /**
     * Called from onCreateView and onResume; the fetch runs on IO and the text is set on Main,
     * where the view may be touched.
     */
    private fun updateRbrLabel() {
        CoroutineScope(Dispatchers.IO).launch {

            val noRooms = viewModel.fetchAllModules().none { it.type == FacilityModuleType.ROOM }
            // Picks the string resource id only; the text is looked up through StringResources on
            // the main thread.
            val labelString = if (noRooms) R.string.ti_setup_view_RoomByRoom_noRooms_text else R.string.ti_setup_view_RoomByRoom_text
            withContext(Dispatchers.Main) {
                viewBinding.layoutRbrSettings.setText(StringResources.getStringForTi(labelString))
            }
        }
    }
}
