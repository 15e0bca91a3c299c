/*
 * Shows one EEBus SHIP node taken from the navigation arguments, lets the user trust or untrust it
 * through a confirmation dialog, and opens a help web view. onCreateView inflates the binding and
 * then calls bindView, which fills in the name, icon and button listeners. The trust button opens
 * a dialog whose confirm action starts the loading animation and hands the device and both handler
 * lambdas to the view model. deviceName is set in bindView and read by the dialog, so binding must
 * run before any click.
 */
package com.elvafen.remotecontrol.settings.eebus

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.model.location.EEBusShipNode
import com.elvafen.android.mobildialog3.ui.onboarding.WizWebviewActivity
import com.elvafen.android.mobildialog3.utils.AlertUtil
import com.elvafen.remotecontrol.utils.LoadingAnimationFragment
import com.elvafen.remotecontrol.viewmodel.EEBusSettingsViewModel
import com.elvafen.remotecontrol.utils.FragmentNavigation
import com.elvafen.android.mobildialog3.databinding.EEBusDeviceDetailBinding

class EEBusDeviceDetailFragment : LoadingAnimationFragment() {

    /**
     * Assigned in onCreateView before bindView runs, since bindView writes through it.
     */
    private lateinit var viewBinding: EEBusDeviceDetailBinding
    private val viewModel: EEBusSettingsViewModel by viewModels()
    private val navArgs by navArgs<EEBusDeviceDetailFragmentArgs>()
    /**
     * Read from the navigation arguments on every access, so isTrusted is the state at navigation
     * time, not after a change made here.
     */
    private val device: EEBusShipNode get() = navArgs.device
    /**
     * Stays null until bindView runs; the dialog then uses it as the trust title or formats it
     * into the untrust title.
     */
    private var deviceName: String? = null

    // Stops the loading animation and leaves the screen after the trust change went through.
    val successHandler: () -> Unit = {
        finishLoading()
        FragmentNavigation.findNavControllerOrNull(this)?.popBackStack()
    }

    /**
     * Only stops the animation, so the screen stays open after a failed trust change.
     */
    val errorHandler: () -> Unit = {
        finishLoading()
    }

    private fun showTrustDialog() {
        // A trusted device gets the untrust dialog, any other the trust dialog; in both, the
        // second button maps to an empty action that just closes it.
        if (device.isTrusted) {
            val title = getString(R.string.ti_eebusSettingsDetail_alert_untrust_title).format(deviceName)
            AlertUtil.showDialogInCoroutine(
                title,
                getString(R.string.ti_eebusSettingsDetail_alert_untrust_message),
                mapOf(
                    Pair(getString(R.string.ti_eebusSettingsDetail_alert_untrust_button)) { startLoading(); viewModel.untrustDevice(device, successHandler, errorHandler) },
                    Pair(getString(R.string.ti_eebusSettingsDetail_alert_dont_button)) {}
                )
            )
        } else {
            AlertUtil.showDialogInCoroutine(
                deviceName ?: "",
                getString(R.string.ti_eebusSettingsDetail_alert_trust_message),
                mapOf(
                    Pair(getString(R.string.ti_eebusSettingsDetail_alert_trust_button)) { startLoading(); viewModel.trustDevice(device, successHandler, errorHandler) },
                    Pair(getString(R.string.ti_shared_alert_cancel_button)) {}
                )
            )
        }
    }

    private fun bindView() {
        // Nodes without a name show the default label, so the title and dialogs always have text.
        deviceName = device.name ?: (getString(R.string.ti_eebusSettings_view_defaultName_label))
        // Renames the current destination so the bar title shows this device.
        FragmentNavigation.findNavControllerOrNull(this)?.currentDestination?.label = deviceName
        viewBinding.setDevice(device)
        viewBinding.trustStateIcon.setImageDrawable(
            ContextCompat.getDrawable(
                context!!,
                if (device.isTrusted) R.drawable.ic_trusted else R.drawable.ic_distrusted
            )
        )
        viewBinding.helpButton.setOnClickListener(::openHelp)
        viewBinding.trustButton.setOnClickListener(::onTrustButtonClick)
    }

    private fun openHelp(view: View) {
        startActivity(Intent(activity, WizWebviewActivity::class.java).apply {
            // Passes text identifiers as extras, not the resolved text.
            putExtra("webview_title_ti", "ti_eebusSettingsHelp_view_title_label")
            putExtra("webview_content_ti", "ti_eebusDetailHelp_view_content_text_html")
        })
    }

    private fun onTrustButtonClick(view: View) {
        showTrustDialog()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = EEBusDeviceDetailBinding.inflate(inflater, container, false)
        // Hides the navigation bar while this detail screen is shown.
        setNavBarVisible(false)
        bindView()
        return viewBinding.root
    }
}
