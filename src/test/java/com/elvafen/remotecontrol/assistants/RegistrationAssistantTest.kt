/*
 * Drives the registration assistant, the post-installation questions, the code scanner, the
 * gateway network assistant and two error screens under Robolectric in a German locale. It extends
 * LauncherTest directly and keeps its own helpers: click waits for its view to show, waitForScreen
 * wants the fragment's view shown, and waitLonger allows three rounds of waitFor. Activities
 * started for a result are built with Robolectric, and their results are handed back through
 * receiveResult. The scanner is fed codes through its registered callback instead of a camera. The
 * network test runs a local gateway server, points GatewayRepository's URLs at it, and stops it in
 * finally.
 */
package com.elvafen.remotecontrol.assistants

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.LocationManager
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.ui.error.OnboardingErrorActivity
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.remotecontrol.MainNavigationActivity
import com.elvafen.remotecontrol.LauncherTest
import com.elvafen.remotecontrol.assistants.networkmanagement.controller.EnterPasswordActivity
import com.elvafen.remotecontrol.assistants.networkmanagement.controller.Scan2DCodeActivity
import com.elvafen.remotecontrol.assistants.networkmanagement.controller.staticinformation.DecisionLanOrWlanFragment
import com.elvafen.remotecontrol.assistants.networkmanagement.controller.staticinformation.StaticInformationFragment
import com.elvafen.remotecontrol.global.ErrorActivity
import com.elvafen.remotecontrol.repository.GatewayRepository
import com.elvafen.stubs.GatewayStandIn
import com.google.gson.JsonParser
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetwork

/**
 * The registration assistant from the launcher (terms, serial number, facility details, account) and the
 * post-installation questions after it, the code scanner, the gateway network assistant against the gateway
 * stand-in, and the error screens.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "de-rDE")
class RegistrationAssistantTest : LauncherTest() {

    /**
     * Set by each test, through launch or openSetupTab; all the helpers below read it.
     */
    private lateinit var activity: FragmentActivity

    /**
     * Looked up on each access, so it follows the activity's current navigation host.
     */
    private val navController: NavController
        get() = (activity.supportFragmentManager.findFragmentById(R.id.navigation_main) as NavHostFragment).navController

    private fun <T : View> view(id: Int): T = activity.findViewById(id)

    /**
     * The fragment the navigation host currently shows as primary; null while none is set.
     */
    private fun screen() = activity.supportFragmentManager.findFragmentById(R.id.navigation_main)!!.childFragmentManager.primaryNavigationFragment

    /** Waits as waitFor does, three times as long: the gateway's and the backend's polling, the first facility load. */
    private fun waitLonger(condition: () -> Boolean) {
        // Up to three rounds: the first two time-outs are caught by runCatching, and the third
        // throws. Each round first checks the condition, so one that comes true during round one
        // returns at round two's check.
        repeat(2) { if (condition()) return; runCatching { waitFor(condition) } }
        waitFor(condition)
    }

    /**
     * Gives false rather than an error when the view is missing or hidden.
     */
    private fun shown(id: Int) = activity.findViewById<View>(id)?.isShown == true

    /** Clicks the view once it shows. */
    private fun click(id: Int) {
        // Buttons can show later than their screen, so the click waits for its view.
        waitFor { shown(id) }
        view<View>(id).performClick()
    }

    /** Waits until the screen of the destination shows. */
    private fun waitForScreen(destination: Int) = waitFor {
        // All three must hold, so the wait does not end while the previous fragment is still
        // primary or its view is not yet shown.
        val screen = screen()
        navController.currentDestination?.id == destination && screen?.view?.isShown == true &&
            (navController.currentDestination as FragmentNavigator.Destination).className == screen.javaClass.name
    }

    /** Clicks the scan button; the code scanner opens. */
    private fun openScanner(): Pair<Activity, Intent> {
        // Granted first, so the scan button starts the scanner rather than asking for the camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        view<ViewGroup>(R.id.scanButtonContainer).findViewById<View>(R.id.button).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        // Cleared so that later reads of started activities do not return the scanner's start
        // again.
        shadowOf(activity).clearNextStartedActivities()
        // The intent comes back with the scanner, since receiveResult needs the same intent the
        // app started.
        return Robolectric.buildActivity(Scan2DCodeActivity::class.java, started).setup().get() to started
    }

    /** Hands the camera's reading of a code to the scanner's callback, as the device does. */
    private fun read(scanner: Activity, code: String) {
        val barcodeView = scanner.findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner).barcodeView
        // Reflection reads BarcodeView's private callback field, which holds the callback set when
        // decoding began; calling it delivers a decoded result without a camera.
        val callback = BarcodeView::class.java.getDeclaredField("callback").apply { isAccessible = true }.get(barcodeView) as BarcodeCallback
        callback.barcodeResult(BarcodeResult(Result(code, null, null, BarcodeFormat.QR_CODE), null))
    }

    /** Scans the code and hands the scanner's answer to the app. */
    private fun scan(code: String): Activity {
        val (scanner, started) = openScanner()
        read(scanner, code)
        // The scanner's own result code and intent go back to the app as the activity's result.
        shadowOf(activity).receiveResult(started, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        return scanner
    }

    /** Logs in and opens the setup tab once the selected facility is known. */
    private fun openSetupTab() {
        logIn()
        activity = launch() as FragmentActivity
        waitForScreen(R.id.controlFragment)
        // Uses waitLonger, since the first facility load can take longer than one waitFor.
        waitLonger { runBlocking { BaseApplication.repository.getSelectedFacility()?.type != null } }
        click(R.id.imgTabSetup)
        waitForScreen(R.id.setupFragment)
    }

    /** The assistant's start and terms (accepted), up to the serial number's input. */
    private fun acceptTerms(existingAccount: Boolean = false) {
        click(R.id.proceedButton)
        waitForScreen(R.id.termsConditionsFragment)
        // the phone's country is preselected
        waitFor { shown(R.id.termsSwitch) }
        // an existing account gave the other consents: only the terms switch and its link show
        if (existingAccount) assertEquals(listOf(R.id.termsSwitch, R.id.termsLink), listOf(R.id.termsSwitch, R.id.termsLink, R.id.dataPrivacySwitch, R.id.dataPrivacyLink,
            R.id.combinedSwitch, R.id.combinedTermsLink, R.id.combinedDataPrivacyLink, R.id.marketingSwitch, R.id.marketingText).filter { shown(it) })
        view<CompoundButton>(R.id.termsSwitch).isChecked = true
        // The data privacy switch is ticked only when it shows.
        if (shown(R.id.dataPrivacySwitch)) view<CompoundButton>(R.id.dataPrivacySwitch).isChecked = true
        click(R.id.acceptButton)
        waitForScreen(R.id.chooseSerialNumberInputFragment)
    }

    @Test
    fun newAccountWithTypedSerialIsCreatedAtTheBackendAndOpensTheDashboard() {
        // Launched without logIn, so the welcome screen with its Setup button comes first.
        activity = launch() as FragmentActivity
        // Welcome's Setup opens the assistant for a new account
        click(R.id.setupButton)
        waitForScreen(R.id.registrationAssistantStartFragment)
        acceptTerms()
        click(R.id.continueButton)
        waitForScreen(R.id.inputSerialManuallyFragment)

        // a serial the backend does not know (404): the screen stays, ready for another try
        view<EditText>(R.id.serialET).setText("STANDIN00000000000000000009")
        click(R.id.buttonRbrNext)
        // Checked right after the click: the scan button is disabled while the serial is checked,
        // and enabled again once the serial is refused.
        assertFalse(view<View>(R.id.scanQRButton).isEnabled)
        waitFor { view<View>(R.id.scanQRButton).isEnabled }
        assertEquals(R.id.inputSerialManuallyFragment, navController.currentDestination?.id)

        view<EditText>(R.id.serialET).setText("STANDIN00000000000000000003")
        click(R.id.buttonRbrNext)
        waitForScreen(R.id.registrationAssistantFacilityDetailsFragment)
        view<EditText>(R.id.facilityNameInput).setText("Cottage")
        // The next button is waited for until it enables after the name is set.
        waitFor { view<View>(R.id.nextButton).isEnabled }
        click(R.id.nextButton)
        waitForScreen(R.id.registerAccountFragment)

        // the seeded account's name is taken
        view<EditText>(R.id.etxUsername).apply { requestFocus(); setText("test.user") }
        // Moving focus away from the username starts its check; the wait ends only once focus is
        // back on the username field.
        view<EditText>(R.id.etxEmail).requestFocus()
        waitFor { view<EditText>(R.id.etxUsername).hasFocus() }
        view<EditText>(R.id.etxUsername).setText("new.user")
        view<EditText>(R.id.etxEmail).apply { requestFocus(); setText("new.user@example.com") }

        // Clicking the password field starts EnterPasswordActivity for a result rather than taking
        // input on this screen.
        click(R.id.etxPw)
        val passwordIntent = shadowOf(activity).nextStartedActivityForResult
        val passwordScreen = Robolectric.buildActivity(EnterPasswordActivity::class.java, passwordIntent.intent).setup().get()
        // a valid password typed and then cleared again is no password
        passwordScreen.findViewById<EditText>(R.id.passwordInput).setText("New-Password-2")
        passwordScreen.findViewById<EditText>(R.id.passwordInput).setText("")
        passwordScreen.findViewById<View>(R.id.finishButton).performClick()
        // An emptied password is refused: finish does not close the screen.
        assertFalse(passwordScreen.isFinishing)
        passwordScreen.findViewById<EditText>(R.id.passwordInput).setText("New-Password-2")
        passwordScreen.findViewById<EditText>(R.id.passwordRepeatInput).setText("New-Password-2")
        passwordScreen.findViewById<View>(R.id.finishButton).performClick()
        // The password screen's result intent is handed back with RESULT_OK, as the system would
        // deliver it.
        shadowOf(activity).receiveResult(passwordIntent.intent, Activity.RESULT_OK, shadowOf(passwordScreen).resultIntent)
        waitFor { view<View>(R.id.doneButton).isEnabled }
        click(R.id.doneButton)

        waitForScreen(R.id.registrationFinishedFragment)
        click(R.id.finishButton)
        // the post-installation questions follow, answered for the new facility: no hot water
        waitForScreen(R.id.startPostInstallationStartFragment)
        click(R.id.proceedButton)
        waitForScreen(R.id.queryDhwFragment)
        click(R.id.buttonNo)
        waitForScreen(R.id.controlFragment)
        assertEquals("new.user", backend.get("account/user/v1/accountsettings/username").asString)
        assertEquals("New-Password-2", backend.get("account/user/v1/accountsettings/password").asString)
        // logged in with the new account
        assertEquals(1, backend.openSessions())
        assertEquals("Cottage", backend.get("facilities/STANDIN00000000000000000003/facilityDetails/facilityName").asString)
        // The no answer is stored as the string NO under the facility's storage.
        waitFor { backend.get("facilities/STANDIN00000000000000000003/storage/default/is_dhw_available")?.asString == "NO" }
        // The selected facility's flags follow the NO answer once the repository has it.
        waitFor { runBlocking { BaseApplication.repository.getSelectedFacility() }
            ?.let { it.serialNumber == "STANDIN00000000000000000003" && !it.isDhwAvailable } == true }
        // nothing before the dashboard: back does not lead into the assistants again
        assertEquals(null, navController.previousBackStackEntry)
    }

    @Test
    fun scannerReturnsSerialAndMacOfTheGatewayCodeTheFacilityIsAddedToTheAccountAndThePostInstallationAnswersAreStored() {
        openSetupTab()
        click(R.id.layoutAddFacility)
        acceptTerms(existingAccount = true)
        val (refusing, _) = openScanner()
        // Fifteen unreadable codes in a row leave the scanner open with nothing started.
        repeat(15) { read(refusing, "NOT A GATEWAY CODE") }
        assertFalse(refusing.isFinishing)
        // peek consumes nothing; null means no message has been started yet.
        assertEquals(null, shadowOf(refusing).peekNextStartedActivity())
        // the 16th invalid code in a row: the message about invalid codes
        read(refusing, "NOT A GATEWAY CODE")
        val message = shadowOf(refusing).nextStartedActivity
        assertEquals(OnboardingErrorActivity::class.java.name, message.component?.className)
        assertEquals(app.getString(R.string.ti_setupwizCamera_alert_invalidQrCode_title), message.getStringExtra(OnboardingErrorActivity.EXTRA_TITLE))
        // Finished before the next scan, which builds a new scanner.
        refusing.finish()

        // The code holds the serial and the LAN MAC address separated by a semicolon; the scanner
        // returns them as two extras.
        val scanner = scan("STANDIN00000000000000000003;00:00:5E:00:53:03")
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).resultCode)
        assertEquals("STANDIN00000000000000000003", shadowOf(scanner).resultIntent.getStringExtra("serial_number"))
        assertEquals("00:00:5E:00:53:03", shadowOf(scanner).resultIntent.getStringExtra("LAN_MAC_ADDRESS"))
        // the online gateway's serial leads on to the facility details; the facility is added to the account
        waitForScreen(R.id.registrationAssistantFacilityDetailsFragment)
        view<EditText>(R.id.facilityNameInput).setText("Cottage")
        waitFor { view<View>(R.id.nextButton).isEnabled }
        click(R.id.nextButton)
        waitForScreen(R.id.registrationFinishedFragment)
        assertEquals("Cottage", backend.get("facilities/STANDIN00000000000000000003/facilityDetails/facilityName").asString)
        click(R.id.finishButton)

        // the post-installation questions, answered for the added facility
        waitForScreen(R.id.startPostInstallationStartFragment)
        click(R.id.proceedButton)
        waitForScreen(R.id.queryDhwFragment)
        assertTrue(texts(activity.window.decorView).contains(app.getString(R.string.ti_postInstallation_dhw_available_query)))
        click(R.id.buttonYes)
        waitForScreen(R.id.queryCirculationFragment)
        assertTrue(texts(activity.window.decorView).contains(app.getString(R.string.ti_postInstallation_circulation_available_query)))
        click(R.id.buttonNo)
        waitForScreen(R.id.controlFragment)
        val added = "facilities/STANDIN00000000000000000003"
        waitFor { backend.get("$added/storage/default/is_circulation_pump_available")?.asString == "NO" }
        // Yes to hot water is stored as YES, and it leads on to the circulation question, where
        // the first test's no went straight to the dashboard.
        assertEquals("YES", backend.get("$added/storage/default/is_dhw_available").asString)
        // the dashboard shows the added facility (the app's own flags can take a late answer of the facility before it)
        waitFor { runBlocking { BaseApplication.repository.getSelectedFacility() }?.serialNumber == "STANDIN00000000000000000003" }
        // the dashboard's picker lists the added facility with the seeded ones
        waitFor { view<Spinner>(R.id.facilityPicker)?.isShown == true }
        val picker = view<Spinner>(R.id.facilityPicker)
        // Sorted, since only which names appear is checked, not the picker's order.
        assertEquals(listOf("Cottage", "Holiday house", "Home"), (0 until picker.count).map { (picker.adapter.getView(it, null, picker) as TextView).text.toString() }.sorted())
    }

    /** From the network settings page through the network assistant's steps to the phone's connection to the gateway's access point. */
    private fun toGatewayAccessPointStep() {
        // Location permissions, Wi-Fi change and an enabled GPS provider are set up before the
        // assistant starts, so its checks find them in place.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CHANGE_WIFI_STATE)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        openSetupTab()
        click(R.id.layoutNetworkSettings)
        waitForScreen(R.id.networkConnectionSettingsFragment)
        // once the page knows the facility
        waitFor { view<View>(R.id.btnConfigure).performClick(); navController.currentDestination?.id == R.id.startNetworkAssistantFragment }
        waitForScreen(R.id.startNetworkAssistantFragment)
        click(R.id.proceedButton)
        // WLAN, once the gateway type is known; then the manual Wi-Fi set-up and the pairing button
        waitFor {
            (screen() as? DecisionLanOrWlanFragment)?.viewBinding?.secondOption?.button?.performClick()
            navController.currentDestination?.id == R.id.decisionWpsOrManualWifiConfigFragment
        }
        waitForScreen(R.id.decisionWpsOrManualWifiConfigFragment)
        (screen() as StaticInformationFragment).viewBinding.firstOption.button.performClick()
        waitForScreen(R.id.infoPressPairingButtonFragment)
        click(R.id.continueButton)
        waitForScreen(R.id.connectPhoneToGatewayApFragment)
    }

    /** The phone's request for the gateway's access point, as the system holds it. */
    private fun accessPointRequest(): ConnectivityManager.NetworkCallback {
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // The assistant's network request registers a callback with ConnectivityManager. The
        // shadow keeps that callback, and the tests call it as the system would.
        waitFor { connectivity.networkCallbacks.isNotEmpty() }
        return connectivity.networkCallbacks.first()
    }

    @Test
    fun networkAssistantFromNetworkSettingsConnectsTheGatewayToWifiUntilTheBackendSeesItOnline() {
        val home = "facilities/STANDIN00000000000000000001"
        // A local gateway server that knows one network and its passphrase, and is given the
        // test's backend.
        val gateway = GatewayStandIn("STANDIN00000000000000000001", backend).withNetwork("HomeNet", "HomeNet-Passphrase").start()
        try {
            // the gateway is being set up anew: offline at the backend
            backend.put("$home/public/v1/status/onlineStatus", JsonParser.parseString("""{"status": "OFFLINE"}"""))
            // Both URLs are set on GatewayRepository itself before the assistant starts, so its
            // gateway calls reach the local server.
            GatewayRepository.httpsServiceUrl = gateway.baseUrl()
            GatewayRepository.httpServiceUrl = gateway.baseUrl()
            toGatewayAccessPointStep()
            // the system makes the gateway's access point available
            accessPointRequest().onAvailable(ShadowNetwork.newInstance(1))
            waitForScreen(R.id.successConnectingToGwApFragment)
            click(R.id.continueButton)

            waitForScreen(R.id.listNetworksSeenByGwFragment)
            val networks = view<RecyclerView>(R.id.networksRecyclerView)
            // The gateway sees exactly one network, the one it was given.
            waitFor { networks.childCount == 1 }
            assertTrue(texts(networks).contains("HomeNet"))
            networks.getChildAt(0).performClick()

            waitForScreen(R.id.connectGwToNetworkFragment)
            view<EditText>(R.id.edtPassword).setText("short")
            click(R.id.btnConfirm)
            waitFor { dialogShows(R.string.ti_setupwizNetworkPasswort_alert_passwordToShort_title) }
            ShadowDialog.getShownDialogs().forEach { it.dismiss() }
            // The too-short password is refused before the gateway is connected to any network.
            assertEquals(null, gateway.connectedSsid())

            view<EditText>(R.id.edtPassword).setText("HomeNet-Passphrase")
            click(R.id.btnConfirm)
            // waitLonger covers the gateway joining the network and the backend's polling of its
            // status.
            waitLonger { navController.currentDestination?.id == R.id.successGatewayIsOnlineFragment }
            assertEquals("HomeNet", gateway.connectedSsid())
            assertFalse(gateway.accessPointOpen())
            assertEquals("ONLINE", backend.get("$home/public/v1/status/onlineStatus/status").asString)
            // closing the assistant leads home
            click(R.id.continueButton)
            // Continue on the success page starts MainNavigationActivity; peek only looks, without
            // consuming the start.
            waitFor { shadowOf(activity).peekNextStartedActivity()?.component?.className == MainNavigationActivity::class.java.name }
        } finally {
            // Stopped in finally, so a failed step does not leave the server running for later
            // tests.
            gateway.stop()
        }
    }

    @Test
    fun errorScreenShowsTitleTextAndButtonsAndReturnsTheClickedOne() {
        toGatewayAccessPointStep()
        // the gateway's access point cannot be reached
        accessPointRequest().onUnavailable()
        waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(2610, started.requestCode)
        // The error screen is built from the started intent, so it shows what the assistant asked
        // for.
        val error = Robolectric.buildActivity(ErrorActivity::class.java, started.intent).setup().get()
        assertEquals(app.getString(R.string.ti_shared_alert_unknown_error_title), error.findViewById<TextView>(R.id.title).text.toString())
        // startsWith, since the description may carry more after the message.
        assertTrue(error.findViewById<TextView>(R.id.description).text.startsWith(app.getString(R.string.ti_shared_alert_unknown_error_message)))
        val buttons = error.findViewById<ViewGroup>(R.id.buttonContainer)
        assertEquals(setOf(app.getString(R.string.ti_rbrwizError_view_retry_button), app.getString(R.string.ti_shared_alert_close_button)),
            texts(buttons).toSet())
        (0 until buttons.childCount).map { buttons.getChildAt(it) as TextView }
            .first { it.text == app.getString(R.string.ti_shared_alert_close_button) }.performClick()
        // The clicked button comes back as a key in the result's extras, here CLOSE_WIZARD for
        // close.
        assertEquals("CLOSE_WIZARD", shadowOf(error).resultIntent.getStringExtra("EXTRA_USER_CLICKED_BUTTON_KEY"))

        // the assistant closes: back to the launcher's home
        shadowOf(activity).receiveResult(started.intent, shadowOf(error).resultCode, shadowOf(error).resultIntent)
        waitFor { shadowOf(activity).peekNextStartedActivity()?.component?.className == MainNavigationActivity::class.java.name }
        // Closing the wizard also clears the running flag.
        assertFalse(BaseApplication.appState.assistantRunning)
    }

    @Test
    fun onboardingErrorScreenRetriesAndCloses() {
        // Builds a fresh error screen each time, since each click finishes it.
        fun errorScreen() = Robolectric.buildActivity(OnboardingErrorActivity::class.java,
            Intent(app, OnboardingErrorActivity::class.java)
                .putExtra(OnboardingErrorActivity.EXTRA_TITLE, "Registration failed")
                .putExtra(OnboardingErrorActivity.EXTRA_MESSAGE, "The device could not be registered.")
                .putExtra(OnboardingErrorActivity.EXTRA_SHOW_RETRY, R.string.ti_rbrwizError_view_retry_button)
                .putExtra(OnboardingErrorActivity.EXTRA_SHOW_CLOSE, R.string.ti_shared_alert_close_button)
                .putExtra(OnboardingErrorActivity.EXTRA_HANDLE_CLICK, OnboardingErrorActivity.HANDLE_CLICK_OC_REGISTER_FAILED)
        ).setup().get()

        val retried = errorScreen()
        // Empty texts are dropped; the rest must be the title, the message, then the retry and
        // close labels, in view order.
        assertEquals(listOf("Registration failed", "The device could not be registered.", app.getString(R.string.ti_rbrwizError_view_retry_button),
            app.getString(R.string.ti_shared_alert_close_button)), texts(retried.window.decorView).filter { it.isNotEmpty() })
        // Retry answers RESULT_OK, and close answers RESULT_CANCELED.
        retried.findViewById<View>(R.id.btnRetry).performClick()
        assertTrue(retried.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(retried).resultCode)

        val closed = errorScreen()
        closed.findViewById<View>(R.id.btnClose).performClick()
        assertTrue(closed.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).resultCode)
    }
}
