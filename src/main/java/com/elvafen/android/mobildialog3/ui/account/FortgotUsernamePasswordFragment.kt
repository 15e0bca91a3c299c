/*
 * Runs two account-recovery screens in one fragment, picked by the "fragmentType" argument that
 * create stores: one sends usernames to an email address, the other starts a password reset.
 * setupViews sets the hint, labels and click handler for the chosen type, and afterTextChanged
 * turns the send button on or off as the user types. On click the input is checked again,
 * ButtonHelper shows loading, and the request goes to UserViewModel along with successHandler and
 * errorHandler. On success a dialog appears, and its OK button closes the hosting activity.
 */
package com.elvafen.android.mobildialog3.ui.account

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.InputType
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
import com.elvafen.remotecontrol.viewmodel.UserViewModel
import com.elvafen.android.mobildialog3.databinding.ForgotUsernamePasswordBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FortgotUsernamePasswordFragment: Fragment(), TextWatcher {

    private lateinit var viewBinding: ForgotUsernamePasswordBinding

    private val userViewModelProvider: UserViewModel by viewModels()
    private val userViewModel get() = userViewModelProvider

    private var buttonHelper: ButtonHelper? = null
    /**
     * Launches on Dispatchers.Main, so hiding the loading state and showing the success dialog
     * happen on the main thread whatever thread the view model calls back on.
     */
    private val successHandler = {
        CoroutineScope(Dispatchers.Main).launch {
            buttonHelper.apply {
                this!!.hideLoading()
                showSuccessAlert()
            }
        }
    }

    /**
     * Unlike successHandler, this calls hideLoading directly on whichever thread invokes it and
     * shows no message.
     */
    private val errorHandler = {
        buttonHelper!!.hideLoading()
    }

    companion object {
        @JvmField
        var usernameType: String = "username"
        @JvmField
        var passwordType: String = "password"
        @JvmStatic
        fun newInstance(fragmentType: String) = create(fragmentType)

        /**
         * Stores the type under "fragmentType", which setupViews and afterTextChanged later read
         * through requireArguments; any value other than usernameType gets the password behaviour.
         */
        fun create(fragmentType: String): FortgotUsernamePasswordFragment {
            val fragment = FortgotUsernamePasswordFragment()

            // Fragments can receive arguments through the Fragment.getArguments() method.
            val args = Bundle()
            args.putString("fragmentType", fragmentType)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewBinding = ForgotUsernamePasswordBinding.inflate(inflater, container, false)
        // Built before setupViews so that the click paths and both handlers, which dereference
        // buttonHelper with !!, find it set; they must only run after onCreateView.
        buttonHelper = ButtonHelper(viewBinding.sendButtonLayout.sendButton, viewBinding.sendButtonLayout.loadingButton)
        setupViews()
        return viewBinding.root
    }

    private fun setupViews() {
        // The button starts inactive and is only enabled later by afterTextChanged once there is
        // input.
        this.viewBinding.sendButtonLayout.sendButton.setActive(false)
        this.viewBinding.inputLayout.editText!!.addTextChangedListener(this)
        // Only an exact match with usernameType picks the email flow; passwordType, a missing
        // argument or any other string falls to the else branch.
        if (this.requireArguments().getString("fragmentType") == usernameType) {
            this.viewBinding.inputLayout.hint = this.getString(R.string.ti_accountReset_view_username_text_placeholder)
            // Shows an email-style keyboard, since the username flow expects a mail address.
            this.viewBinding.inputEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            this.viewBinding.sendButtonLayout.sendButton.text = getString(R.string.ti_accountReset_view_sendUsername_button)
            this.viewBinding.descriptionLabel.text = getString(R.string.ti_accountReset_view_descriptionUsername_label)
            this.viewBinding.sendButtonLayout.sendButton.setOnClickListener {
                onUsernameButtonClick(it)
            }
        }
        else {
            this.viewBinding.inputLayout.hint = this.getString(R.string.ti_accountReset_view_password_text_placeholder)
            this.viewBinding.sendButtonLayout.sendButton.text = getString(R.string.ti_accountReset_view_sendPassword_button)
            this.viewBinding.descriptionLabel.text = getString(R.string.ti_accountReset_view_descriptionPassword_label)
            this.viewBinding.sendButtonLayout.sendButton.setOnClickListener {
                onPasswordButtonClick(it)
            }
        }
    }

    private fun onUsernameButtonClick(view: View) {
        // Checks again on click instead of trusting the button state: empty text or text that
        // fails isValidEmail shows an alert and sends nothing.
        if (this.viewBinding.inputLayout.editText!!.length() <= 0 ||
            !PasswordStrengthChecker.isValidEmail(viewBinding.inputEditText.text.toString())) {
            showNoTextAlert(usernameType)
        } else {
            sendUsernameRequest()
        }
    }

    private fun onPasswordButtonClick(view: View) {
        // The password flow only requires non-empty input; no format check is applied.
        if (this.viewBinding.inputLayout.editText!!.length() <= 0) {
            showNoTextAlert(passwordType)
        } else {
            sendPasswordRequest()
        }
    }

    private fun sendPasswordRequest() {
        // Loading starts before the request and is cleared again by successHandler or
        // errorHandler.
        buttonHelper!!.showLoading()
        userViewModel.requestPasswordReset(this.viewBinding.inputLayout.editText!!.text.toString(),
                                            this.successHandler,
                                            this.errorHandler)
    }

    private fun sendUsernameRequest() {
        buttonHelper!!.showLoading()
        userViewModel.requestSendUsernamesForMailAddress(this.viewBinding.inputLayout.editText!!.text.toString(),
                                                         this.successHandler,
                                                         this.errorHandler)
    }

    /**
     * Starts with the mail message and swaps to the other string only when type equals
     * passwordType.
     */
    private fun showNoTextAlert(type: String) {
        var message = resources.getString(R.string.ti_shared_alert_noTextContentMail_message)
        if (type == passwordType) {
            message = resources.getString(R.string.ti_shared_alert_noTextContentUsername_message)
        }
        AlertUtil.showSimpleDialog(activity,
                            resources.getString(R.string.ti_shared_alert_noTextContent_title),
                            message,
                            resources.getString(R.string.ti_shared_alert_ok_button))
    }

    private fun showSuccessAlert() {
        AlertUtil.showMessageDialog(activity,
            resources.getString(R.string.ti_accountReset_alert_requestSentSuccess_title),
            resources.getString(R.string.ti_accountReset_alert_requestSentSuccess_message),
            resources.getString(R.string.ti_shared_alert_ok_button),
            null,
            {
                dialog, which -> onSuccessAlertOk(dialog, which)
            })
    }

    /**
     * Needs the fragment to be attached to a ForgotUsernamePasswordActivity; closing that activity
     * ends the recovery flow.
     */
    private fun onSuccessAlertOk(dialog: DialogInterface, which: Int) {
        val activity = this.activity as ForgotUsernamePasswordActivity?
        activity!!.closeActivity()
    }

    /* TextWatcher implementation */
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    /**
     * Recomputes the button state after every edit. For example, clearing the field disables it;
     * typing text in the username flow enables it only while isValidEmail accepts the current
     * text; any non-empty text in the password flow enables it.
     */
    override fun afterTextChanged(s: Editable) {
        if (this.viewBinding.inputLayout.editText!!.length() <= 0) {
            this.viewBinding.sendButtonLayout.sendButton.setActive(false)
        } else {
            if (this.requireArguments().getString("fragmentType") == usernameType) {
                this.viewBinding.sendButtonLayout.sendButton.setActive(PasswordStrengthChecker.isValidEmail(viewBinding.inputEditText.text.toString()))
            }
            else {
                this.viewBinding.sendButtonLayout.sendButton.setActive(true)
            }
        }
    }
}
