/*
 * Lets the user enter an email address and send an access invitation through AccessViewModel.
 * onCreateView inflates the binding and builds the ButtonHelper before setupViews, which uses
 * both. Every edit re-checks the address to enable the button, and a tap checks it again, shows
 * loading and passes success and error callbacks to the view model. Success pops the back stack
 * after logging an analytics event; failure only clears the loading state.
 */
package com.elvafen.remotecontrol.settings.access

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.AlertUtil
import com.elvafen.android.mobildialog3.utils.ButtonHelper
import com.elvafen.android.mobildialog3.utils.PasswordStrengthChecker
import com.elvafen.remotecontrol.utils.AnalyticsTracker
import com.elvafen.remotecontrol.viewmodel.AccessViewModel
import com.elvafen.remotecontrol.utils.FragmentNavigation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.elvafen.android.mobildialog3.databinding.FragmentAccessInvitationBinding

class AccessInvitationFragment : Fragment(), TextWatcher {

    /**
     * Scoped to this fragment through viewModels().
     */
    private val viewModel: AccessViewModel by viewModels()
    private lateinit var viewBinding: FragmentAccessInvitationBinding
    private lateinit var loadingButtonAnimationUtil: ButtonHelper

    // region Processing
    private fun inviteWithEmail() {
        val email = viewBinding.emailEditText.text.toString()
        // Checked again on tap, so an invalid address never reaches the view model.
        if (PasswordStrengthChecker.isValidEmail(email)) {
            loadingButtonAnimationUtil.showLoading()
            viewModel.sendInvitation(
                email = email,
                successHandler = successHandler,
                errorHandler = errorHandler
            )
        } else {
            AlertUtil.showDialog(
                context = context,
                title = getString(R.string.ti_accessInvitation_alert_invalidEmail_title),
                message = getString(R.string.ti_accessInvitation_alert_invalidEmail_message),
                positiveButtonLabel = getString(R.string.ti_shared_alert_ok_button)
            )
        }
    }
    // endregion

    // region Request handling
    private val successHandler: () -> Unit = {
        CoroutineScope(Dispatchers.Main).launch {
            // UI work is launched on the Main dispatcher whatever thread invokes the callback.
            loadingButtonAnimationUtil.hideLoading()
            AnalyticsTracker.trackEvent("add_partner_account", null)
            // With no NavController found, nothing is popped and the form stays shown.
            FragmentNavigation.findNavControllerOrNull(this@AccessInvitationFragment)?.popBackStack()
        }
    }

    /**
     * Failure shows no dialog, so the user stays on the form and can tap again.
     */
    private val errorHandler: () -> Unit = {
        CoroutineScope(Dispatchers.Main).launch {
            loadingButtonAnimationUtil.hideLoading()
        }
    }
    // endregion

    // region Views
    private fun setupViews() {
        // Stays disabled until afterTextChanged sees an address that passes isValidEmail.
        loadingButtonAnimationUtil.isEnabled = false
        viewBinding.emailEditText.addTextChangedListener(this)

        with(viewBinding.loadingButton.roundedButton) {
            this.text = getString(R.string.ti_accessInvitation_view_invite_button)
            this.setOnClickListener {
                inviteWithEmail()
            }
        }
    }
    // endregion

    // region Lifecycle methods
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = FragmentAccessInvitationBinding.inflate(inflater, container, false)

        // Must exist before setupViews runs, because reading this lateinit property earlier throws
        // UninitializedPropertyAccessException.
        loadingButtonAnimationUtil = ButtonHelper(
            viewBinding.loadingButton.roundedButton,
            viewBinding.loadingButton.imageButton,
        )

        setupViews()

        return viewBinding.root
    }
    // endregion

    override fun afterTextChanged(s: Editable) {
        val text = s.toString()
        // Runs after every edit, so deleting a character from a valid address can disable the
        // button again.
        loadingButtonAnimationUtil.isEnabled = PasswordStrengthChecker.isValidEmail(text)
    }

    /**
     * Only afterTextChanged is used; this and onTextChanged are required by TextWatcher.
     */
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit
}
