/*
 * Most tests here start the app through LauncherTest.launch, after the @Before there has pointed
 * the API at the BackendStandIn. They then read the screen through texts and dialogShows. The
 * API-switch test instead builds ChangeApiTypeActivity from the intent the welcome screen
 * recorded, and it drives the dialog's positive button by hand. The backend-down test toggles the
 * backend's availability and waits with waitFor, because the app's reaction to a request and its
 * recovery come from background work that runs in real time.
 */
package com.elvafen.remotecontrol

import android.app.Dialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.model.ApiType
import com.elvafen.android.mobildialog3.model.ApiTypeReference
import com.elvafen.android.mobildialog3.ui.ChangeApiTypeActivity
import com.elvafen.android.mobildialog3.utils.ApiUrlPreferences
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.remotecontrol.api.services.ApiHelperHolder
import com.elvafen.remotecontrol.api.services.HttpRestApiService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog

/**
 * The start, from the launcher: the application, the welcome screen with no session, the
 * root-device warning, the API-environment switch and the backend-down alert.
 */
@RunWith(RobolectricTestRunner::class)
class MainNavigationActivityTest : LauncherTest() {

    /**
     * The last dialog Robolectric recorded, kept only while it is still showing; null when none
     * was shown or it was dismissed.
     */
    private fun shownDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    @Test
    fun launcherStartsTheApplicationInMainNavigation() {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The manifest's launcher entry must resolve to MainNavigationActivity; the next check
        // confirms the application class as well.
        assertEquals(MainNavigationActivity::class.java.name, intent.component!!.className)
        assertTrue(app is BaseApplication)

        val activity = launch()

        assertEquals(activity, BaseApplication.currentActivity)
        // The base URL set in LauncherTest's @Before is the one the service uses once the activity
        // is up.
        assertEquals(backend.baseUrl(), HttpRestApiService.apiBaseUrl)
    }

    @Test
    fun withoutSessionTheWelcomeScreenOffersLoginSetupAndDemo() {
        val activity = launch()

        waitFor { activity.findViewById<View>(R.id.buttonContainer).isShown }
        val shown = texts(activity.window.decorView)
        listOf(R.string.ti_welcome_view_login_button, R.string.ti_welcome_view_setup_button, R.string.ti_welcome_view_demo_button)
            .forEach { assertTrue(shown.contains(app.getString(it))) }
    }

    @Test
    fun rootedDeviceGetsTheSecurityWarning() {
        // Build tags set to test-keys are what this test expects the root check to flag. The flag
        // is cleared so this launch does not see the check as done by an earlier test.
        ShadowBuild.setTags("test-keys")
        BaseApplication.isRootCheckDone = false

        launch()

        waitFor { dialogShows(R.string.ti_welcome_alert_security_title) }
    }

    @Test
    fun customApiUrlIsStoredAndTheNextRequestGoesThere() {
        // Clears the stored custom URL and points the API at an address other than the backend, so
        // the request at the end can only reach it through the URL typed into the dialog.
        ApiUrlPreferences.setCustomUrl("")
        ApiHelperHolder.switchApiType(ApiTypeReference(ApiType.CUSTOM, "http://127.0.0.1:9/mobile/api/v4/"))
        val welcome = launch()
        waitFor { welcome.findViewById<View>(R.id.apiTypeButton).isShown }
        welcome.findViewById<View>(R.id.apiTypeButton).performClick()
        // The button only records an intent under Robolectric, so the switch screen is built from
        // that recorded intent.
        val started = shadowOf(welcome).nextStartedActivity
        val switch = Robolectric.buildActivity(ChangeApiTypeActivity::class.java, started).setup().get()

        val rows = switch.findViewById<RecyclerView>(R.id.recyclerView)
        // Adapter position 3 is the row whose tap opens the URL dialog that the next line expects
        // as the showing dialog.
        rows.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        val urlDialog = shownDialog() as AlertDialog
        urlDialog.findViewById<EditText>(R.id.edit_text)!!.setText(backend.baseUrl())
        urlDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs what the positive button queued on the main looper before the stored preference and
        // current API are checked.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(backend.baseUrl(), ApiUrlPreferences.getCustomUrl())
        assertEquals(ApiTypeReference(ApiType.CUSTOM, backend.baseUrl()), ApiHelperHolder.getCurrentApi())
        var countries: List<String>? = null
        // A real request through the service: if it gets no answer, countries stays null and the
        // !! below fails.
        runBlocking { HttpRestApiService.requestAvailableCountries({ countries = it }, {}) }
        assertTrue(countries!!.isNotEmpty())
    }

    @Test
    fun backendDownShowsTheAlertAndTheAppRecovers() {
        val activity = launch()
        waitFor { activity.findViewById<View>(R.id.buttonContainer).isShown }
        // The app is not told that the backend is down; the request below is what makes it notice.
        backend.setDown(true)

        runBlocking { HttpRestApiService.requestAvailableCountries({}, {}) }
        waitFor { dialogShows(R.string.ti_shared_alert_backendDown_title) }
        assertFalse(BaseApplication.getInstance().backendOnline)

        backend.setDown(false)
        // No further request is made here, so the app itself must find the backend up again and
        // close the alert within waitFor's 20 s.
        waitFor { BaseApplication.getInstance().backendOnline && !dialogShows(R.string.ti_shared_alert_backendDown_title) }
    }
}
