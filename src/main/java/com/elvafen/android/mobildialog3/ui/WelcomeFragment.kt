package com.elvafen.android.mobildialog3.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.elvafen.android.mobildialog3.utils.BaseActivity
import com.elvafen.android.mobildialog3.BuildConfig
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.api.ApiConfig
import com.elvafen.android.mobildialog3.ui.account.LoginActivity
import com.elvafen.android.mobildialog3.utils.AlertUtil
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.android.mobildialog3.utils.RootDetector
import com.elvafen.android.mobildialog3.utils.StringResources
import com.elvafen.remotecontrol.api.services.ApiHelperHolder
import com.elvafen.remotecontrol.database.AppDatabase
import com.elvafen.remotecontrol.viewmodel.FacilityViewModel
import com.elvafen.remotecontrol.viewmodel.UserViewModel
import com.elvafen.android.mobildialog3.databinding.FragmentWelcomeBinding
import com.elvafen.remotecontrol.utils.findNavControllerOrNull
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Welcome screen fragment.
 *
 * On resume it performs root detection (once) and checks the API session. If a
 * valid API session exists the user is forwarded to the control fragment.
 * Otherwise the welcome screen is shown with login, setup and demo options.
 */
class WelcomeFragment : Fragment() {

    private val userViewModel: UserViewModel by viewModels()
    private val facilityViewModel: FacilityViewModel by viewModels()
    private lateinit var viewBinding: FragmentWelcomeBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The safe cast skips the notification when the host activity is not a BaseActivity.
        val mainActivity = activity as? BaseActivity
        mainActivity?.onFragmentCreated()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = FragmentWelcomeBinding.inflate(inflater, container, false)

        // Show loading indicator while checking API session
        viewBinding.loadingContainer.visibility = View.VISIBLE
        viewBinding.loadingAnimation.startSpinner(context)

        viewBinding.subtitleText.text = resources.getString(
            R.string.ti_setup_view_subtitle_text,
            StringResources.getAppVersion(), ApiConfig.getApiVersionName(), ApiConfig.getApiVersionCode()
        )
        viewBinding.loginButton.setOnClickListener { openLoginActivity() }
        viewBinding.setupButton.setOnClickListener { startSetup() }
        viewBinding.demoButton.setOnClickListener { navigateToDemo() }

        // The API type switch is wired up and shown only in non-release builds.
        if (BuildConfig.BUILD_TYPE != "release") {
            setupDebugButton()
        }

        return viewBinding.root
    }

    override fun onResume() {
        super.onResume()
        if (!BaseApplication.isRootCheckDone) {
            checkRootDetection()
            // The flag is set right after the check starts. Later resumes therefore skip root
            // detection, and each resume runs checkAuthentication once, either directly or after
            // the dialog is dismissed.
            BaseApplication.isRootCheckDone = true
        } else {
            checkAuthentication()
        }
        // The label is refreshed on every resume so it shows the current API after returning from
        // another activity.
        viewBinding.apiTypeButton.text = ApiHelperHolder.getCurrentApi().type.name
    }

    /**
     * Called when the user taps the setup button.
     * Shows the loading indicator, then opens the registration assistant for a new account.
     */
    fun startSetup() {
        viewBinding.buttonContainer.visibility = View.GONE
        viewBinding.loadingContainer.visibility = View.VISIBLE
        viewBinding.loadingAnimation.startSpinner(context)
        // The database is reset before leaving, so setup starts from the reset state.
        AppDatabase.resetForSetup()
        findNavControllerOrNull()?.navigate(WelcomeFragmentDirections.actionToSetup())
    }

    private fun setupDebugButton() {
        viewBinding.apiTypeButton.setOnClickListener { openApiTypeSettings() }
        viewBinding.apiTypeButton.visibility = View.VISIBLE
        viewBinding.apiTypeButton.text = ApiHelperHolder.getCurrentApi().type.name
    }

    /**
     * Clears the demo database if needed, then checks whether an API session is available.
     * On success the data is reloaded and the control fragment is opened, otherwise the
     * welcome screen is shown when requested.
     */
    private fun checkAuthentication() {
        // This blocks the calling thread until the facilities are fetched and any demo data is
        // cleared, so the session check never sees stored demo data.
        runBlocking { clearDemoDatabase() }
        userViewModel.checkIfApiSessionIsAvailable(
            {
                // Success: user logged in → navigate to control fragment
                facilityViewModel.refreshAll()
                userViewModel.requestUpdateOfUserData()
                userViewModel.updateCountryAndLanguage()
                userViewModel.registerPushToken()
                navigateToControlFragment()
            },
            { if (it) showWelcomeScreen() }
        )
    }

    private suspend fun clearDemoDatabase() {
        val facilities = facilityViewModel.fetchFacilities()
        // A facility with this serial number means demo data is still stored.
        if (facilities.any { it.serialNumber == "00000000000000000000000000N0" }) {
            // demo facility is still stored
            AppDatabase.clearDemoData()
        }
    }

    /**
     * Shows the welcome screen and hides the loading indicator.
     */
    private fun showWelcomeScreen() {
        // Run on the main thread
        CoroutineScope(Dispatchers.Main).launch {
            viewBinding.buttonContainer.visibility = View.VISIBLE
            viewBinding.welcomeHeader.visibility = View.VISIBLE
            viewBinding.loadingContainer.visibility = View.GONE
            viewBinding.loadingAnimation.stopSpinner()
        }
    }

    private fun checkRootDetection() {
        if (RootDetector.isDeviceRooted()) {
            AlertUtil.showDialogWithOkButton(
                resources.getString(R.string.ti_welcome_alert_security_title),
                resources.getString(R.string.ti_welcome_alert_security_message)
            ) { checkAuthentication() }
        } else {
            checkAuthentication()
        }
    }

    private fun navigateToControlFragment() {
        // Each attempt is a new coroutine on the main dispatcher. Retries are posted rather than
        // nested, and they stop once the fragment is no longer added.
        CoroutineScope(Dispatchers.Main).launch {
            val navController = findNavControllerOrNull()
            if (navController != null) {
                val direction = WelcomeFragmentDirections.actionToControl()
                navController.navigate(direction)
            } else if (isAdded) {
                // No navigation controller available yet: retry
                navigateToControlFragment()
            }
        }
    }

    private fun openApiTypeSettings() {
        val intent = Intent(activity, ChangeApiTypeActivity::class.java)
        startActivity(intent)
    }

    private fun openLoginActivity() {
        // open login page
        val intent = Intent(activity, LoginActivity::class.java)
        startActivity(intent)
    }

    private fun navigateToDemo() {
        val navController = findNavControllerOrNull()
        if (navController != null) {
            val direction = WelcomeFragmentDirections.actionToDemo()
            // Unlike navigation to the control fragment, a missing nav controller here is not
            // retried. The tap has no effect.
            navController.navigate(direction)
        }
    }


}
