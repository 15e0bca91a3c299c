/*
 * Collects a username, email and password to create an account for the facility passed in
 * navigation arguments, then signs in with those same credentials and moves to the next screen.
 * The password is typed in EnterPasswordActivity, and its result comes back through the activity
 * result launcher. Text watchers and that result keep the done button's enabled state in sync with
 * isInputValid. Pressing done registers through RegistrationViewModel, and on success
 * accountRegisteredHandler logs in through UserViewModel. The window stays marked secure from view
 * creation until that login succeeds.
 */
package com.elvafen.android.mobildialog3.ui.onboarding

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnFocusChangeListener
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.AlertUtil
import com.elvafen.android.mobildialog3.utils.ButtonHelper
import com.elvafen.android.mobildialog3.utils.PasswordStrengthChecker
import com.elvafen.android.mobildialog3.utils.TextFieldHelper
import com.elvafen.remotecontrol.assistants.networkmanagement.controller.EnterPasswordActivity
import com.elvafen.remotecontrol.model.app.Facility
import com.elvafen.remotecontrol.repository.UserRepository
import com.elvafen.remotecontrol.utils.AnalyticsTracker
import com.elvafen.remotecontrol.viewmodel.RegistrationViewModel
import com.elvafen.remotecontrol.viewmodel.UserViewModel
import com.elvafen.android.mobildialog3.databinding.RegisterAccountBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import com.elvafen.remotecontrol.utils.FragmentNavigation

class RegisterAccountFragment : Fragment(), TextWatcher {
    private lateinit var viewBinding: RegisterAccountBinding
    private val registrationViewModel: RegistrationViewModel by viewModels()
    private val userViewModel: UserViewModel by viewModels()
    private lateinit var loadingButtonAnimationUtil: ButtonHelper
    private val navArgs: RegisterAccountFragmentArgs by navArgs()
    /**
     * Registered as a field initializer because AndroidX only accepts registerForActivityResult
     * before the fragment reaches STARTED.
     */
    private val activityResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        handlePasswordResult(result)
    }

    /**
     * Passed to registerUser as the success callback, so it runs only after registration, reading
     * the credentials still on screen to log in.
     */
    private val accountRegisteredHandler: () -> Unit = {
        val successHandler: () -> Job = {
            CoroutineScope(Dispatchers.Main).launch {
                // FLAG_SECURE was set in onCreateView, and this successful login path is the only
                // place that clears it.
                activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
                val navController = FragmentNavigation.findNavController(this@RegisterAccountFragment)
                navController?.navigate(
                    RegisterAccountFragmentDirections.actionToNext(navArgs.facilityData)
                )
            }
        }
        val errorHandler: () -> Job = {
            CoroutineScope(Dispatchers.Main).launch {
                AnalyticsTracker.trackEvent("cant_login_after_registration", null)
                // A failed login after a successful registration is recorded for analytics, and
                // any partial session is cleared by logging out.
                UserRepository.logout()
            }
        }

        val username = viewBinding.etxUsername.text.toString().trim()
        val password = viewBinding.etxPw.text.toString()

        userViewModel.login(
            username,
            password,
            successHandler,
            errorHandler
        )
    }

    /**
     * Runs when the username field loses focus, and hands the trimmed username to the view model
     * with two callbacks.
     */
    private fun checkUserNameAvailable() {
        val successHandler: () -> Job = {
            CoroutineScope(Dispatchers.Main).launch {
                viewBinding
                    .includedButtons
                    .doneButton
                    .isEnabled = true
            }
        }
        // Like success, failure re-enables the button, but it also refocuses and selects the
        // username so it can be retyped straight away.
        val errorHandler: () -> Job = {
            CoroutineScope(Dispatchers.Main).launch {
                viewBinding
                    .includedButtons
                    .doneButton
                    .isEnabled = true
                viewBinding.etxUsername.requestFocus()
                viewBinding.etxUsername.selectAll()
            }
        }

        registrationViewModel.checkUsername(
            viewBinding.etxUsername.text.toString().trim(),
            successHandler,
            errorHandler
        )
    }

    /**
     * The loading state starts before the request, and only the error callback hides it; on
     * success the screen navigates away instead.
     */
    private fun createAccount() {
        loadingButtonAnimationUtil.showLoading()

        val facility = Facility()
        // The non-null assertions throw if the navigation arguments lack a serial number or
        // country code, while a missing name falls back to a fixed default.
        facility.serialNumber = navArgs.facilityData.serialNumber!!
        facility.name = navArgs.facilityData.facilityName ?: "DefaultFacility"
        facility.installedCountry = navArgs.facilityData.countryCode!!

        val username = viewBinding.etxUsername.text.toString().trim()
        val email = viewBinding.etxEmail.text.toString().trim()
        val password = viewBinding.etxPw.text.toString()
        val acceptedTerms = navArgs.facilityData.receiveMarketingInformation
        // The locale argument is taken from the time zone and falls back to "UTC" when that is
        // null.
        val locale = navArgs.facilityData.timeZone ?: "UTC"

        registrationViewModel.registerUser(
            facility,
            username,
            email,
            password,
            acceptedTerms,
            locale,
            accountRegisteredHandler,
            errorHandler = {
                    loadingButtonAnimationUtil.hideLoading()
            }
        )
    }

    private fun submitRegistration() {
        // If validation fails, an alert explains it and nothing is sent.
        if (isInputValid()) {
            createAccount()
        } else {
            AlertUtil
                .showDialogWithOkButton(
                    getString(R.string.ti_setupwizAccountSetting_alert_wrongInput_title),
                    getString(R.string.ti_setupwizAccountSetting_alert_wrongInput_message))
        }
    }

    private fun prepareUsernameField() {
        TextFieldHelper.configure(viewBinding.etxEmail)
    }

    /**
     * Only RESULT_OK with a non-null "password" extra updates the field, so cancelling the
     * password screen leaves the current password as it was.
     */
    private fun handlePasswordResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            result.data?.getStringExtra("password")?.let {
                viewBinding.etxPw.setText(it)
                // The password field has no text watcher, so the button state must be recomputed
                // here after setText.
                loadingButtonAnimationUtil.isEnabled = isInputValid()
            }
        }
    }

    private fun setupViews() {
        prepareUsernameField()

        // Must be assigned before any text watcher can fire, because afterTextChanged uses this
        // lateinit helper.
        loadingButtonAnimationUtil = ButtonHelper(
            viewBinding.includedButtons.doneButton,
            viewBinding.includedButtons.imageButton
        )

        viewBinding.includedButtons.doneButton.text = getString(R.string.ti_setupwizAccountSetting_view_done_button)
        viewBinding.includedButtons.doneButton.setOnClickListener { onDoneClick(it) }
        // Tapping the password field opens a separate activity instead of editing the text in
        // place.
        viewBinding.etxPw.setOnClickListener { onEnterPasswordClick(it) }

        viewBinding.etxUsername.addTextChangedListener(this)
        viewBinding.etxUsername.onFocusChangeListener = OnFocusChangeListener { v, focused ->
            onUsernameFocusChange(v, focused)
        }

        viewBinding.etxEmail.addTextChangedListener(this)
        // The button starts disabled until the inputs pass isInputValid.
        loadingButtonAnimationUtil.isEnabled = false
    }

    private fun onDoneClick(view: View) {
        submitRegistration()
    }

    private fun onEnterPasswordClick(view: View) {
        val intent = Intent(activity, EnterPasswordActivity::class.java)
        val password = viewBinding.etxPw.text.toString()
        // An existing password is passed along only when non-empty, so the activity can prefill
        // it.
        if (password.isNotEmpty()) {
            intent.putExtra("password", password)
        }

        activityResultLauncher.launch(intent)
    }

    private fun onUsernameFocusChange(view: View, hasFocus: Boolean) {
        if (!hasFocus) {
            checkUserNameAvailable()
        }
    }

    /**
     * Valid means the email passes PasswordStrengthChecker.isValidEmail and the password is
     * non-empty. The username is not checked here. For example, "a@b" and "x" give whatever
     * isValidEmail returns for "a@b", AND true.
     */
    private fun isInputValid(): Boolean {
        val validPassword = PasswordStrengthChecker.isValidEmail(
            viewBinding.etxEmail.text.toString()
        )
        return viewBinding.etxPw.text.isNotEmpty() && validPassword
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding is inflated before setupViews because every helper reads views through it.
        viewBinding = RegisterAccountBinding.inflate(inflater, container, false)
        // FLAG_SECURE keeps the window's content out of screenshots and off non-secure displays
        // while credentials are on screen.
        activity?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )

        setupViews()
        return viewBinding.root
    }

    override fun beforeTextChanged(
        s: CharSequence,
        start: Int,
        count: Int,
        after: Int
    ) {
        // Not used
    }

    override fun onTextChanged(
        s: CharSequence,
        start: Int,
        before: Int,
        count: Int
    ) {
        // Not used
    }

    override fun afterTextChanged(s: Editable) {
        // Fires for both username and email edits, so any keystroke in either field re-evaluates
        // whether done is enabled.
        loadingButtonAnimationUtil.isEnabled = isInputValid()
    }
}
