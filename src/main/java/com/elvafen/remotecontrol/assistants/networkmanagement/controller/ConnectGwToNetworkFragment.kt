/*
 * Drives the step that joins the gateway to a Wi-Fi network, either with a password of at least
 * eight characters or by WPS, picked by args.holder.isWps. A confirm tap starts a
 * GatewayConnectionManager call with two callbacks. The success callback marks the backend row and
 * navigates after 1.5 s. The error callback marks the row of the stage that timed out and, 1.5 s
 * later, opens ErrorActivity with a map of button keys. Meanwhile observed connection status keeps
 * the network and broker rows updated, and onActivityResult dispatches on the same button keys to
 * navigate, close or retry.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement.controller

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.navigation.fragment.navArgs
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.model.onboarding.GatewayConnectionStatus
import com.elvafen.android.mobildialog3.utils.AlertUtil
import com.elvafen.android.mobildialog3.utils.ButtonHelper
import com.elvafen.android.mobildialog3.utils.StringResources
import com.elvafen.android.mobildialog3.utils.TextFieldHelper
import com.elvafen.remotecontrol.assistants.AssistantBaseFragment
import com.elvafen.remotecontrol.assistants.closeAssistant
import com.elvafen.remotecontrol.assistants.networkmanagement.GatewayConnectionManager
import com.elvafen.remotecontrol.assistants.networkmanagement.errors.ConnectGwToNetworkError
import com.elvafen.remotecontrol.global.ErrorActivity
import com.elvafen.remotecontrol.utils.LogTags
import com.elvafen.android.mobildialog3.databinding.FragmentConnectGwToNetworkBinding
import com.elvafen.remotecontrol.utils.findNavControllerOrNull
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Connects the Gateway to the selected network, either with a password or via WPS.
 */
class ConnectGwToNetworkFragment : AssistantBaseFragment() {

    /**
     * Always true; backPressEnabled returns it, so back navigation stays enabled on this screen.
     */
    private val hasBackNavigation = true
    private val navArgs: ConnectGwToNetworkFragmentArgs by navArgs()
    /**
     * holder and source from here are forwarded unchanged to every destination this fragment
     * navigates to.
     */
    val args get() = navArgs

    /**
     * Assigned in onCreateView; setupViews and all callbacks read it, so any use before inflation
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var viewBinding: FragmentConnectGwToNetworkBinding
    /**
     * Created in setupViews; every later use asserts it with !!, so those calls rely on setupViews
     * having run first.
     */
    private var actionButtons: ButtonHelper? = null

    /**
     * Passed to both connect calls. It turns the backend row green, pauses 1500 ms on the main
     * dispatcher so the final state stays visible, then navigates.
     */
    private val onConnectSuccess = {
        kotlinx.coroutines.CoroutineScope(Dispatchers.Main).launch {
            visualizeConnectionState(viewBinding.txvGwOnlineAtBackend, ConnectionState.CONNECTED)
            delay(1500)
            navigateAfterSuccess()
        }
    }

    /**
     * Example: TIMEOUT_GW_NOT_CONNECTED_TO_BROKER turns the broker row red, then 1.5 s later
     * handleConnectError shows the no-internet message with retry and close buttons; errors
     * outside the three timeouts mark no row.
     */
    private val onConnectError = { error: ConnectGwToNetworkError ->
        when (error) {
            ConnectGwToNetworkError.TIMEOUT_GW_NOT_CONNECTED_TO_NETWORK -> {
                visualizeConnectionState(viewBinding.txvGwConnectedToNetwork, ConnectionState.CONNECTION_ERROR)
            }

            ConnectGwToNetworkError.TIMEOUT_GW_NOT_CONNECTED_TO_BROKER -> {
                visualizeConnectionState(viewBinding.txvGwConnectedToBroker, ConnectionState.CONNECTION_ERROR)
            }

            ConnectGwToNetworkError.TIMEOUT_GW_NOT_ONLINE_AT_BACKEND -> {
                visualizeConnectionState(viewBinding.txvGwOnlineAtBackend, ConnectionState.CONNECTION_ERROR)
            }

            else -> {}
        }
        kotlinx.coroutines.CoroutineScope(Dispatchers.Default).launch {
            delay(1500)
            kotlinx.coroutines.withContext(Dispatchers.Main) {
                handleConnectError(error)
            }
        }
    }

    /**
     * Navigation errors are logged rather than thrown. FLAG_SECURE is cleared only if navigate did
     * not throw; when no NavController is found, navigation is skipped but the flag is still
     * cleared.
     */
    private fun navigateAfterSuccess() {
        try {
            findNavControllerOrNull()?.navigate(
                ConnectGwToNetworkFragmentDirections.toSuccess(
                    args.holder,
                    args.source,
                )
            )
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        } catch (ex: Exception) {
            Log.e(
                LogTags.getTag(this),
                "could not navigate from ConnectGwToNetworkFragment to SuccessGateyIsOnlineFragment. ${ex.message}",
                ex
            )
        }
    }

    override val backPressEnabled: Boolean
        get() = hasBackNavigation

    /**
     * wlanConnection drives the network row and backendConnection the broker row; true gives
     * CONNECTED, false gives NOT_CONNECTED with the pending icon. The backend-online row is never
     * set here, only by the success or error callback.
     */
    private fun onGatewayStatusChanged(status: GatewayConnectionStatus) {
        if (status.wlanConnection) {
            visualizeConnectionState(viewBinding.txvGwConnectedToNetwork, ConnectionState.CONNECTED)
        } else {
            visualizeConnectionState(viewBinding.txvGwConnectedToNetwork, ConnectionState.NOT_CONNECTED)
        }
        if (status.backendConnection) {
            visualizeConnectionState(viewBinding.txvGwConnectedToBroker, ConnectionState.CONNECTED)
        } else {
            visualizeConnectionState(viewBinding.txvGwConnectedToBroker, ConnectionState.NOT_CONNECTED)
        }
    }

    /**
     * Each branch hands ErrorActivity.show a title, a message and a map from action key to button
     * label; the keys are the strings onActivityResult matches. Network and broker timeouts retry
     * via SET_CREDENTIALS_OR_SEND_WPS, and unknown errors offer only CLOSE_ASSISTANT.
     */
    private fun handleConnectError(e: ConnectGwToNetworkError) {
        when (e) {
            ConnectGwToNetworkError.TIMEOUT_GW_NOT_CONNECTED_TO_NETWORK -> {
                val title = StringResources.getStringForTi(R.string.ti_setupwizNetworkPasswort_alert_noPW_title)
                val message = StringResources.getStringForTi(R.string.ti_setupwizNetworkPasswort_alert_noapconnection_message)
                val buttons = hashMapOf(
                    "SET_CREDENTIALS_OR_SEND_WPS" to StringResources.getStringForTi(R.string.ti_rbrwizError_view_retry_button),
                    "CLOSE_ASSISTANT" to StringResources.getStringForTi(R.string.ti_shared_alert_close_button)
                )
                ErrorActivity.show(title, message, buttons)
            }

            ConnectGwToNetworkError.TIMEOUT_GW_NOT_CONNECTED_TO_BROKER -> {
                val title = StringResources.getStringForTi(R.string.ti_setupwizNetworkPasswort_alert_noPW_title)
                val message = StringResources.getStringForTi(R.string.ti_setupwizNetworkPasswort_alert_nointernetconnection_message)
                val buttons = hashMapOf(
                    "SET_CREDENTIALS_OR_SEND_WPS" to StringResources.getStringForTi(R.string.ti_rbrwizError_view_retry_button),
                    "CLOSE_ASSISTANT" to StringResources.getStringForTi(R.string.ti_shared_alert_close_button)
                )
                ErrorActivity.show(title, message, buttons)
            }

            // Same text as the broker timeout, but retry goes back to choosing the connection type
            // instead of re-entering credentials.
            ConnectGwToNetworkError.TIMEOUT_GW_NOT_ONLINE_AT_BACKEND -> {
                val title = StringResources.getStringForTi(R.string.ti_setupwizNetworkPasswort_alert_noPW_title)
                val message = StringResources.getStringForTi(R.string.ti_setupwizNetworkPasswort_alert_nointernetconnection_message)
                val buttons = hashMapOf(
                    "DECIDE_CONNECTION_TYPE" to StringResources.getStringForTi(R.string.ti_rbrwizError_view_retry_button),
                    "CLOSE_ASSISTANT" to StringResources.getStringForTi(R.string.ti_shared_alert_close_button)
                )
                ErrorActivity.show(title, message, buttons)
            }

            else -> {
                val title = StringResources.getStringForTi(R.string.ti_shared_alert_unknown_error_title)
                val message = StringResources.getStringForTi(R.string.ti_shared_alert_unknown_error_message)
                val buttons = hashMapOf(
                    "CLOSE_ASSISTANT" to StringResources.getStringForTi(R.string.ti_shared_alert_close_button)
                )
                ErrorActivity.show(title, message, buttons)
            }
        }
    }

    /**
     * Called only in the password branch of setupViews; the field setup itself is done by
     * TextFieldHelper.configure.
     */
    private fun clearPasswordField() {
        TextFieldHelper.configure(viewBinding.edtPassword)
    }

    /**
     * The length check happens only here. Example: "abc" (3 chars) shows the too-short dialog and
     * "" shows the no-password dialog; neither starts a connection. With 8 or more chars, the
     * field locks and the button shows loading.
     */
    private fun validateAndConnect() {
        val enteredPassword = viewBinding.edtPassword.text.toString()
        if (enteredPassword.length >= 8) {
            viewBinding.edtPassword.isEnabled = false
            actionButtons!!.showLoading()
            // targetWifiSsid is asserted non-null, so the password path requires the holder to
            // carry a target SSID.
            GatewayConnectionManager.connectGwToNetwork(
                args.holder,
                args.holder.targetWifiSsid!!,
                enteredPassword,
                onConnectSuccess,
                onConnectError
            )
            // The three status rows appear only once a password connect starts; the WPS path does
            // not change their visibility.
            viewBinding.txvGwConnectedToNetwork.visibility = View.VISIBLE
            viewBinding.txvGwConnectedToBroker.visibility = View.VISIBLE
            viewBinding.txvGwOnlineAtBackend.visibility = View.VISIBLE
        } else {
            if (enteredPassword.isNotEmpty()) {
                AlertUtil.showDialogWithOkButton(
                    resources.getString(R.string.ti_setupwizNetworkPasswort_alert_passwordToShort_title),
                    resources.getString(R.string.ti_setupwizNetworkPasswort_alert_passwordToShort_message)
                )
            } else {
                AlertUtil.showDialogWithOkButton(
                    resources.getString(R.string.ti_setupwizNetworkPasswort_alert_noPW_title),
                    resources.getString(R.string.ti_setupwizNetworkPasswort_alert_noPW_message)
                )
            }
        }
    }

    /**
     * No input to validate. It is also the direct retry for WPS from onActivityResult, and it
     * reuses the same callbacks so results render the same way.
     */
    private fun connectWithWps() {
        actionButtons!!.showLoading()
        GatewayConnectionManager.connectGwUsingWps(
            args.holder,
            onConnectSuccess,
            onConnectError
        )
    }

    private fun setupViews() {
        actionButtons = ButtonHelper(
            viewBinding.includeActionButtons.btnConfirm,
            viewBinding.includeActionButtons.btnBack
        )

        viewBinding.includeActionButtons.btnConfirm.setOnClickListener {
            onConnectClicked()
        }

        // In WPS mode the WPS button is hidden and the confirm button stays enabled, since nothing
        // has to be typed.
        if (args.holder.isWps) {
            viewBinding.btnWps.visibility = View.GONE
            viewBinding.txvWpsInfo.visibility = View.VISIBLE
            viewBinding.txvDescription.text = getString(R.string.ti_setupwizHeaterConnectionWLan_view_descriptionWPS_label)
        } else {
            // In password mode confirm starts disabled, and the description is formatted with the
            // target SSID.
            clearPasswordField()
            actionButtons!!.isEnabled = (false)
            viewBinding.includeActionButtons.btnConfirm.text = getString(R.string.ti_setupwizNetworkPasswort_view_login_button)
            viewBinding.txvDescription.text = resources.getString(R.string.ti_setupwizNetworkPasswort_view_description_label, args.holder.targetWifiSsid)
            viewBinding.edtPassword.addTextChangedListener(
                object : TextWatcher {
                    // Any non-empty text enables confirm, so 1–7 characters enable the button but
                    // validateAndConnect still rejects them.
                    override fun afterTextChanged(s: Editable) {
                        if (s.toString().isNotEmpty()) {
                            actionButtons!!.isEnabled = (true)
                        } else {
                            actionButtons!!.isEnabled = (false)
                        }
                    }

                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                }
            )
        }
    }

    /**
     * Branches on the same isWps flag that setupViews used to lay out the screen, so the button
     * always matches the visible mode.
     */
    private fun onConnectClicked() {
        if (args.holder.isWps) {
            connectWithWps()
        } else {
            validateAndConnect()
        }
    }

    /**
     * CONNECTED shows the ok icon and color, NOT_CONNECTED the pending pair, and CONNECTION_ERROR
     * the failed pair.
     */
    enum class ConnectionState {
        CONNECTED,
        NOT_CONNECTED,
        CONNECTION_ERROR,
    }

    /**
     * Posts to the main thread, so the manager's callbacks may call this from any thread.
     * The color is resolved from the view's own context, so a detached fragment does not throw.
     */
    private fun visualizeConnectionState(view: TextView, state: ConnectionState) {
        kotlinx.coroutines.CoroutineScope(Dispatchers.Main).launch {
            val (drawable, color) = when (state) {
                ConnectionState.CONNECTED -> R.drawable.ic_connection_state_ok to R.color.connection_state_ok
                ConnectionState.NOT_CONNECTED -> R.drawable.ic_connection_state_pending to R.color.connection_state_pending
                ConnectionState.CONNECTION_ERROR -> R.drawable.ic_connection_state_failed to R.color.connection_state_failed
            }
            // The icon goes in the start position; the zeros leave top, end and bottom without a
            // drawable.
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, 0, 0, 0)
            val color1 = androidx.core.content.ContextCompat.getColor(view.context, color)
            view.setTextColor(color1)
        }
    }

    /**
     * Null data or an unrecognized key does nothing. On retry, password mode navigates back to the
     * credentials screen, while WPS mode reruns connectWithWps in place.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (data?.getStringExtra("EXTRA_USER_CLICKED_BUTTON_KEY")) {
            "DECIDE_CONNECTION_TYPE" -> {
                findNavControllerOrNull()?.navigate(ConnectGwToNetworkFragmentDirections.toDecideConnectionType(args.holder, args.source))
            }

            "CLOSE_ASSISTANT" -> {
                closeAssistant(this, args.holder)
            }

            "SET_CREDENTIALS_OR_SEND_WPS" -> {
                if (!args.holder.isWps) {
                    findNavControllerOrNull()?.navigate(ConnectGwToNetworkFragmentDirections.toSetCredentials(args.holder, args.source))
                } else {
                    connectWithWps()
                }
            }
        }
    }

    /**
     * FLAG_SECURE is set before inflation so the password screen cannot be captured. The status
     * observer is bound to viewLifecycleOwner and stops with the view. setupViews runs last
     * because it needs viewBinding.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        requireActivity().window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        viewBinding = FragmentConnectGwToNetworkBinding.inflate(inflater, container, false)
        GatewayConnectionManager.getConnectionStatus().observe(viewLifecycleOwner) { status ->
            onGatewayStatusChanged(status)
        }
        setupViews()
        return viewBinding.root
    }

    companion object {
    }
}
