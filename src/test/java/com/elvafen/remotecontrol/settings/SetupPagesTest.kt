package com.elvafen.remotecontrol.settings

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.webkit.WebView
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elvafen.android.mobildialog3.BuildConfig
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.ui.onboarding.WizWebviewActivity
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.remotecontrol.assistants.AssistantLauncherTest
import com.elvafen.remotecontrol.repository.UserRepository
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/**
 * The setup tab's pages, from the launcher with the stored session: device info, delete,
 * visibility, network status, access, messages, notifications, feedback, legal pages, logging.
 */
@RunWith(RobolectricTestRunner::class)
class SetupPagesTest : AssistantLauncherTest() {

    private fun shown(id: Int) = activity.findViewById<View>(id)?.isShown == true

    /** From the dashboard: the setup tab. */
    private fun showSetupTab() {
        view<View>(R.id.imgTabSetup).performClick()
        waitForScreen(R.id.setupFragment)
    }

    /** From the dashboard: the setup tab, then the page its [row] opens. */
    private fun showSetupPage(row: Int, destination: Int) {
        showSetupTab()
        waitFor { shown(row) }
        view<View>(row).performClick()
        waitForScreen(destination)
    }

    /** Logs in and opens the setup tab once the selected facility is known. */
    private fun openSetupTab() {
        openDashboard()
        showSetupTab()
    }

    private fun openSetupPage(row: Int, destination: Int) {
        openDashboard()
        showSetupPage(row, destination)
    }

    /** Deletes the facility its device-info page shows, confirmed in the dialog titled [title]. */
    private fun deleteFacility(title: Int) {
        view<View>(R.id.btnDelete).performClick()
        waitFor { dialogShows(title) }
        tapDialogButton()
    }

    private fun clickMenuButton() = shadowOf(activity).clickMenuItem(R.id.action_nav_bar_button)

    /** Taps a button of the app's dialog: the first action is btn_positive, the second btn_negative. */
    private fun tapDialogButton(button: Int = R.id.btn_positive) {
        ShadowDialog.getLatestDialog().findViewById<View>(button)!!.performClick()
    }

    @Test
    fun deviceInfoRenamesTheFacilityChangesItsTimeZoneAndShowsTheInstaller() {
        openSetupPage(R.id.layoutDeviceInfo, R.id.facilitySettingsFragment)
        waitFor { view<EditText>(R.id.etxCompany).text.toString() == "Example Heating Services" }
        waitFor { view<EditText>(R.id.etxName).text.toString() == "Home" }
        // the facility's details are loaded (the gateway's time shows): a later load would replace the time picked
        waitFor { view<TextView>(R.id.txvGatewayTime).text.isNotEmpty() }

        view<View>(R.id.btnSystemDate).performClick()
        waitFor { ShadowDialog.getLatestDialog() is DatePickerDialog }
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2025, 0, 2) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { ShadowDialog.getLatestDialog() is TimePickerDialog }
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(8, 30) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        view<EditText>(R.id.etxName).setText("Cottage")
        val locations = view<Spinner>(R.id.spnTimezoneLocation)
        locations.setSelection((0 until locations.count).first { locations.getItemAtPosition(it) == "Paris" })
        clickMenuButton()

        waitFor { backend.get("$home/system/v1/details")!!.asJsonObject["facilityName"].asString == "Cottage" }
        // the facilities list has the new name too: a refresh keeps it
        assertEquals("Cottage", backend.get("$home/name").asString)
        assertEquals("Europe/Paris", backend.get("$home/system/v1/details")!!.asJsonObject["facilityTimeZone"].asString)
        waitFor { backend.get("$home/systemcontrol/v1/status/datetime")!!.asString.startsWith("2025-01-02") }
        assertTrue(shown(R.id.btnCallMobile))

        // the seeded facility is installed in Germany
        view<View>(R.id.btnCallElvafenSupport).performClick()
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:" + app.getString(R.string.ti_shared_supportPhoneNumber_de), dial.dataString)
    }

    @Test
    fun deletingAFacilityRemovesItAtTheBackendAndGoesBackToTheDashboard() {
        openSetupPage(R.id.layoutDeviceInfo, R.id.facilitySettingsFragment)
        deleteFacility(R.string.ti_location_alert_delete_title)

        // the deleted facility ("Home") sorts after the one left: after each step of the main thread the dashboard's
        // picker counts as many facilities as its list holds, or its pending selection of the deleted row reads past the end
        val looper = shadowOf(Looper.getMainLooper())
        val deadline = System.currentTimeMillis() + 20_000
        var picker: Spinner? = null
        while (picker?.adapter?.count != 1 && System.currentTimeMillis() < deadline) {
            if (looper.isIdle) Thread.sleep(10).also { ShadowSystemClock.advanceBy(Duration.ofMillis(50)) } else looper.runOneTask()
            picker = activity.findViewById<Spinner?>(R.id.facilityPicker)?.also { assertEquals(it.adapter.count, it.count) }
        }
        waitFor { backend.get(home) == null }
        waitForScreen(R.id.controlFragment)
        // the app follows the backend's list: the other facility is left, and deleting it is deleting the last one
        waitFor { runBlocking { BaseApplication.repository.getSelectedFacility()?.serialNumber == "STANDIN00000000000000000002" } }
        // the dashboard shows the remaining facility's own tiles, none of the deleted one's
        waitFor { screenShows("Living area") && !screenShows("Ground floor") }
        showSetupPage(R.id.layoutDeviceInfo, R.id.facilitySettingsFragment)
        deleteFacility(R.string.ti_location_alert_deleteLast_title)

        waitFor { backend.get("facilities/STANDIN00000000000000000002") == null }
        waitFor { runBlocking { UserRepository.getCurrentUser() } == null }
    }

    @Test
    fun hidingHotWaterDisablesCirculationAndIsStored() {
        openSetupPage(R.id.layoutVisualizationOptions, R.id.facilityVisibilityOptionsFragment)
        val dhw = view<Switch>(R.id.dhwSwitch)
        waitFor { dhw.isChecked }

        dhw.performClick()

        // the settings the app was still reading when opening the page may set the switch back: switched off again then, as a user would
        waitFor {
            if (dhw.isChecked) dhw.performClick()
            runBlocking { BaseApplication.repository.getSelectedFacility()?.isDhwAvailable == false }
        }
        waitFor { backend.get("$home/storage/default/is_dhw_available")?.asString == "NO" }
        waitFor { !view<Switch>(R.id.circulationSwitch).isEnabled }

        // the dashboard follows the write's event and drops the hot-water tile
        view<View>(R.id.imgTabControl).performClick()
        waitForScreen(R.id.controlFragment)
        waitFor { screenShows("Ground floor") && !screenShows("Hot water") }
    }

    @Test
    fun networkStatusShowsTheGatewayAndConfigureOpensTheNetworkAssistant() {
        openSetupPage(R.id.layoutNetworkSettings, R.id.networkConnectionSettingsFragment)
        waitFor { screenShows("00:00:5E:00:53:11") }
        assertTrue(screenShows(app.getString(R.string.ti_networkConnectionSettings_view_boxStatus_label_online)))

        view<View>(R.id.btnConfigure).performClick()

        waitForScreen(R.id.startNetworkAssistantFragment)
    }

    @Test
    fun accessListsUsersAndConsentsInvitesAndRemoves() {
        openSetupPage(R.id.layoutFacilityAccessSettings, R.id.accessFragment)
        waitFor { screenShows("second.user") && screenShows("Example Energy Partner") }
        // the info button opens the help
        clickMenuButton()
        assertEquals("ti_access_help_message_text_html", shadowOf(activity).nextStartedActivity?.getStringExtra("webview_content_ti"))

        val list = view<ExpandableListView>(R.id.accessListView)
        list.performItemClick(list.getChildAt(0), 0, 0)
        waitForScreen(R.id.accessInvitationFragment)
        view<EditText>(R.id.emailEditText).setText("invited@example.com")
        view<View>(R.id.roundedButton).performClick()
        waitFor { backend.get("$home/registration/v1/users").toString().contains("invited@example.com") }
        waitForScreen(R.id.accessFragment)

        // the invitee, then the second user, are removed alone; the account left is the last user
        for ((user, removed) in listOf("invited@example.com" to "invited@example.com", "second.user" to "user-2")) {
            removeUser(user, R.string.ti_access_alert_removeUser_title)
            tapDialogButton()
            waitFor { !backend.get("$home/registration/v1/users").toString().contains(removed) }
            waitForScreen(R.id.accessFragment)
            // the list the next tap reads is the reloaded one
            waitFor { !screenShows(user) }
        }
        assertTrue(backend.get("$home/registration/v1/users").toString().contains("test.user"))
        removeUser("test.user", R.string.ti_access_alert_removeLastUser_title)
    }

    /** Opens [user]'s row of the access list and taps remove: the dialog titled [title] asks. */
    private fun removeUser(user: String, title: Int) {
        waitFor { screenShows(user) }
        val users = view<ExpandableListView>(R.id.accessListView)
        (0 until users.childCount).map { users.getChildAt(it) }.first { texts(it).contains(user) }.performClick()
        waitForScreen(R.id.accessAccountDetailFragment)
        view<View>(R.id.removeButton).performClick()
        waitFor { dialogShows(title) }
    }

    @Test
    fun messagesListTheBackendsErrorsAndMaintenanceAndRefreshAsksForAnUpdate() {
        // the installer's contact is fetched and stored by the device info page
        openSetupPage(R.id.layoutDeviceInfo, R.id.facilitySettingsFragment)
        waitFor { view<EditText>(R.id.etxPhone).text.isNotEmpty() }
        activity.onBackPressedDispatcher.onBackPressed()
        waitForScreen(R.id.setupFragment)
        view<View>(R.id.layoutNotifications).performClick()
        waitForScreen(R.id.diagnosisFragment)
        waitFor { screenShows("Low water pressure") && screenShows("Maintenance due") }

        clickMenuButton()
        waitFor { backend.get("$home/hvacstate/v1/hvacMessages/update") != null }

        val errors = view<RecyclerView>(R.id.rvErrors)
        errors.getChildAt(0).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val detail = ShadowDialog.getLatestDialog()
        assertTrue(texts(detail.window!!.decorView).contains("The water pressure in the heating circuit is too low."))
        detail.findViewById<View>(R.id.btnWifiHelp)!!.performClick()
        waitFor { shadowOf(activity).nextStartedActivity?.action == Intent.ACTION_DIAL }
    }

    @Test
    fun pushNotificationsSwitchAndTestPushReachTheBackend() {
        openSetupPage(R.id.layoutNotificationSettings, R.id.notificationSettingsFragment)
        val switch = view<Switch>(R.id.notificationSwitch)
        waitFor { switch.isEnabled && switch.isChecked }

        switch.performClick()
        waitFor { backend.get("account/pushservice/v1/settings").toString().contains("\"enabled\":false") }

        view<View>(R.id.testPushNotificationButton).performClick()
        waitFor { dialogShows(R.string.ti_test_push_button_name) }
        tapDialogButton(R.id.btn_negative)
        waitFor { backend.get("account/pushservice/v1/sendTest") != null }
    }

    @Test
    fun feedbackReachesTheBackendWithTheAppInfo() {
        openSetupPage(R.id.layoutFeedback, R.id.feedbackFragment)
        view<TextInputLayout>(R.id.summaryInputLayout).editText!!.setText("Great app")
        view<TextInputLayout>(R.id.descriptionInputLayout).editText!!.setText("Works well")

        clickMenuButton()

        waitFor { backend.get("common/feedback/v2") != null }
        val sent = backend.get("common/feedback/v2").toString()
        assertTrue(sent.contains("Great app"))
        assertTrue(sent.contains(BuildConfig.VERSION_NAME))
        waitFor { dialogShows(R.string.ti_feedback_alert_requestSentSuccess_title) }
    }

    @Test
    fun legalPagesOpenInTheWebViewOrTheBrowser() {
        openSetupTab()
        waitFor { shown(R.id.btnLicenses) }
        // every row shown is labelled
        val rows = view<View>(R.id.layoutOverview).parent as ViewGroup
        val labels = (0 until rows.childCount).map { rows.getChildAt(it) }.filter { it.isShown && it is TextView && it !is Button }
        assertTrue(labels.size >= 14)
        waitFor { labels.all { (it as TextView).text.isNotBlank() } }
        assertEquals(app.getString(R.string.ti_setup_view_deviceInfo_text), view<TextView>(R.id.layoutDeviceInfo).text)

        view<View>(R.id.btnLicenses).performClick()
        val licences = shadowOf(activity).nextStartedActivity
        assertEquals(WizWebviewActivity::class.java.name, licences.component!!.className)
        val page = Robolectric.buildActivity(WizWebviewActivity::class.java, licences).setup().get()
        assertEquals("file:///android_asset/html/license.html", shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)

        view<View>(R.id.btnTerms).performClick()
        val terms = shadowOf(activity).nextStartedActivity
        assertEquals(WizWebviewActivity::class.java.name, terms.component!!.className)
        assertEquals("ti_setupwizTermsCond_view_country_termscond_text_html_de", terms.getStringExtra("webview_content_ti"))

        view<View>(R.id.btnLegalNotice).performClick()
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)

        // the logging entry is only offered outside release builds, and the flavour is "release"
        assertFalse(shown(R.id.btnLogging))
    }
}
