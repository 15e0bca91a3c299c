/*
 * Shows a progress animation while GatewayConnectionManager polls until the gateway is reported
 * online at the backend, then either moves on to the success screen or shows an error screen.
 * onResume starts the polling with two handlers. Each handler launches a coroutine on the main
 * dispatcher, so fragment navigation and resource lookups run on the main thread. On success, the
 * shared gateway configuration is marked as connected and passed on with the registration
 * configuration. On failure, ErrorActivity offers RETRY or CLOSE_ASSISTANT. A close choice comes
 * back through onActivityResult. Any other outcome lets the fragment resume, and onResume starts
 * polling again.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement.controller

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.navArgs
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.android.mobildialog3.utils.StringResources
import com.elvafen.remotecontrol.assistants.AssistantBaseFragment
import com.elvafen.remotecontrol.assistants.closeAssistant
import com.elvafen.remotecontrol.assistants.networkmanagement.GatewayConnectionManager
import com.elvafen.remotecontrol.assistants.networkmanagement.errors.ConnectGwToNetworkError
import com.elvafen.remotecontrol.global.ErrorActivity
import com.elvafen.android.mobildialog3.databinding.ConnectPhoneToGatewayApBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import com.elvafen.remotecontrol.utils.findNavControllerOrNull

class WaitForGatewayOnlineAtBackendFragment : AssistantBaseFragment() {

    private lateinit var viewBinding: ConnectPhoneToGatewayApBinding

    private val navArgs: WaitForGatewayOnlineAtBackendFragmentArgs by navArgs()

    /**
     * The flag is set on the configuration object before navigating, so the success screen
     * receives it already marked as connected.
     */
    private val gatewayOnlineSuccessHandler: () -> Job = {
        CoroutineScope(Dispatchers.Main).launch {
            navArgs.gatewayConfiguration.networkConnectionEstablished = true
            findNavControllerOrNull()?.navigate(
                WaitForGatewayOnlineAtBackendFragmentDirections
                    .actionWaitForGatewayOnlineAtBackendFragmentToGatewayOnlineFragment(
                        navArgs.gatewayConfiguration,
                        navArgs.registrationConfiguration,
                    ),
            )
        }
    }

    private val gatewayOnlineErrorHandler: (error: ConnectGwToNetworkError) -> Job = { errorCode ->
        CoroutineScope(Dispatchers.Main).launch {
            // Only report the error while this fragment's activity is the one in front
            if (BaseApplication.currentActivity == activity) {
                var title: String
                var text: String
                var buttons: HashMap<String, String>
                when (errorCode) {
                    // All three timeout kinds share the request error title and message. Any other
                    // error kind falls to the unknown error texts. Both branches offer the same
                    // two buttons.
                    ConnectGwToNetworkError.TIMEOUT_GW_NOT_CONNECTED_TO_NETWORK,
                    ConnectGwToNetworkError.TIMEOUT_GW_NOT_CONNECTED_TO_BROKER,
                    ConnectGwToNetworkError.TIMEOUT_GW_NOT_ONLINE_AT_BACKEND,
                    -> {
                        title = resources.getString(R.string.ti_shared_alert_requestError_title)
                        text = resources.getString(R.string.ti_setupwizConnProgress_alert_error_message)
                        // The map keys are the values ErrorActivity hands back. onActivityResult
                        // acts only on the CLOSE_ASSISTANT key.
                        buttons = hashMapOf(
                            "RETRY" to StringResources.getStringForTi(R.string.ti_rbrwizError_view_retry_button),
                            "CLOSE_ASSISTANT" to StringResources.getStringForTi(R.string.ti_shared_alert_close_button),
                        )
                        ErrorActivity.show(title, text, buttons)
                    }
                    else -> {
                        title = resources.getString(R.string.ti_shared_alert_unknown_error_title)
                        text = resources.getString(R.string.ti_shared_alert_unknown_error_message)
                        buttons = hashMapOf(
                            "RETRY" to StringResources.getStringForTi(R.string.ti_rbrwizError_view_retry_button),
                            "CLOSE_ASSISTANT" to StringResources.getStringForTi(R.string.ti_shared_alert_close_button),
                        )
                        ErrorActivity.show(title, text, buttons)
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        viewBinding = ConnectPhoneToGatewayApBinding.inflate(inflater, container, false)
        showProgress()
        return viewBinding.root
    }

    private fun showProgress() {
        viewBinding.progressAnimation.playAnimation()
        viewBinding.descriptionText.text = resources.getString(R.string.ti_setupwizConnProgress_view_description_label)
        viewBinding.stepIndicator.setStep(2)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // With null data, the safe call yields null, the comparison is false, and the assistant
        // stays open. That happens, for example, when the error screen is left without a button.
        if (data?.getStringExtra("EXTRA_USER_CLICKED_BUTTON_KEY") == "CLOSE_ASSISTANT") {
            closeAssistant(this, navArgs.gatewayConfiguration)
        }
    }

    override fun onResume() {
        super.onResume()
        // Polling is started on every resume, not just once. This includes the resume after the
        // error screen closes, which is how a retry takes effect.
        GatewayConnectionManager.startPollingForGatewayOnlineAtBackend(
            navArgs.gatewayConfiguration,
            gatewayOnlineSuccessHandler,
            gatewayOnlineErrorHandler,
        )
    }

    companion object
}
