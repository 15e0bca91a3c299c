/*
 * These Robolectric tests drive the account screens from a fresh launch and check each outcome on
 * the screen, in the stored authentication and user, and in the `backend` object. That object
 * records what the app sent and can be edited, taken down or have its sessions ended. Screens are
 * chained by hand: each helper reads the intent the previous activity started from its shadow,
 * then builds and sets up the next activity. Work finishes asynchronously, so every outcome is
 * polled with waitFor rather than asserted at once.
 */
package com.elvafen.android.mobildialog3.ui.account

import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.navigation.Navigation
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.api.TokenAuthenticator
import com.elvafen.android.mobildialog3.utils.ApiUrlPreferences
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.remotecontrol.LauncherTest
import com.elvafen.remotecontrol.MainNavigationActivity
import com.elvafen.remotecontrol.api.services.RequestCallback
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.model.app.User
import com.elvafen.remotecontrol.repository.DefaultRepository
import com.elvafen.remotecontrol.repository.UserRepository
import com.elvafen.remotecontrol.settings.AccountSettingsFragment
import com.google.gson.JsonNull
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The account jobs, from the launcher: log in, the forgotten username / password requests, log out and the account
 * settings from the setup tab, and the renewal of an expired session.
 */
@RunWith(RobolectricTestRunner::class)
class AccountTest : LauncherTest() {

    /**
     * Runs before each test, so every spinner the test builds afterwards sees the property.
     */
    @Before
    fun spinnersSelectAsAndroidDoes() {
        // Robolectric's spinner otherwise reports setSelection(-1) (no such item) to onItemSelected, which Android never does
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
    }

    /**
     * Opens the login screen from the welcome screen of a launch with no session. Robolectric
     * starts no activity by itself, so LoginActivity is built from the intent the button click
     * recorded.
     */
    private fun openLogin(): LoginActivity {
        val welcome = launch()
        // The click waits until the button shows, so nextStartedActivity below is not read before
        // the welcome screen has started anything.
        waitFor { welcome.findViewById<View>(R.id.loginButton).isShown }
        welcome.findViewById<View>(R.id.loginButton).performClick()
        return Robolectric.buildActivity(LoginActivity::class.java, shadowOf(welcome).nextStartedActivity).setup().get()
    }

    /**
     * Fills both fields and clicks the login button without waiting. Callers poll for the dialog
     * or activity that results.
     */
    private fun LoginActivity.logInAs(username: String, password: String) {
        findViewById<EditText>(R.id.etx_username).setText(username)
        findViewById<EditText>(R.id.etx_password).setText(password)
        findViewById<View>(R.id.btn_rounded_corner).performClick()
    }

    @Test
    fun loginChecksTheInputThenTheBackendAndEndsOnTheDashboard() {
        val login = openLogin()

        // A username of spaces alone counts as no text, so the empty-input alert shows.
        login.logInAs("   ", "secret")
        waitFor { dialogShows(R.string.ti_shared_alert_noTextContent_title) }

        login.logInAs("test.user", "wrong")
        waitFor { dialogShows(R.string.ti_login_alert_requestUnauthorized_message) }
        // The unauthorized alert is closed before the next try, so it is not still the last shown
        // dialog while that try runs.
        clickDialogButton(R.string.ti_shared_alert_ok_button)

        login.logInAs("test.user", "Test-Password-1")
        // Each poll takes the next recorded intent off the shadow's list. Intents started before
        // the main activity are used up while waiting.
        waitFor { shadowOf(login).nextStartedActivity?.component?.className == MainNavigationActivity::class.java.name }
        assertNotNull(ApiUrlPreferences.getAuthentication()?.authToken)
        // The recorded intent is not built. A second launch with the stored token must land on the
        // dashboard destination instead.
        val main = launch() as FragmentActivity
        val navController = Navigation.findNavController(main, R.id.navigation_main)
        waitFor { navController.currentDestination?.id == R.id.controlFragment }
    }

    @Test
    fun forgottenUsernameAndPasswordAreRequestedAtTheBackend() {
        val login = openLogin()
        login.findViewById<View>(R.id.btn_forgot_password).performClick()
        val forgot = Robolectric.buildActivity(ForgotUsernamePasswordActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()

        // Both pages sit in the same fragment manager and differ only in their "fragmentType"
        // argument. requireView throws if the page has no view yet.
        fun page(type: String): View = forgot.supportFragmentManager.fragments
            .first { it is FortgotUsernamePasswordFragment && it.requireArguments().getString("fragmentType") == type }.requireView()

        page(FortgotUsernamePasswordFragment.usernameType).apply {
            findViewById<EditText>(R.id.inputEditText).setText("test.user@example.com")
            findViewById<View>(R.id.sendButton).performClick()
        }
        waitFor { dialogShows(R.string.ti_accountReset_alert_requestSentSuccess_title) }
        // The backend keeps the request body under its path. The quotes check that the address
        // went out as a JSON string.
        assertTrue(backend.get("account/user/v1/username/request").toString().contains("\"test.user@example.com\""))

        page(FortgotUsernamePasswordFragment.passwordType).apply {
            findViewById<EditText>(R.id.inputEditText).setText("test.user")
            findViewById<View>(R.id.sendButton).performClick()
        }
        // No success dialog is checked for the password request; the recorded body appearing is
        // the sign that it was sent.
        waitFor { backend.get("account/user/v1/password/resetTokenRequest") != null }
        assertTrue(backend.get("account/user/v1/password/resetTokenRequest").toString().contains("\"test.user\""))
    }

    /**
     * Logs in, relaunches, waits for the dashboard and switches to the setup tab. It returns once
     * the logout button shows, which the logout and settings tests rely on.
     */
    private fun openSetupTab(): FragmentActivity {
        logIn()
        val main = launch() as FragmentActivity
        val navController = Navigation.findNavController(main, R.id.navigation_main)
        waitFor { navController.currentDestination?.id == R.id.controlFragment }
        main.findViewById<View>(R.id.imgTabSetup).performClick()
        waitFor { main.findViewById<View>(R.id.btnLogout)?.isShown == true }
        return main
    }

    private fun clickDialogButton(text: Int) {
        // getShownDialogs also keeps dialogs already closed, so the last one still showing is
        // taken.
        val dialog = ShadowDialog.getShownDialogs().last { it.isShowing }
        dialog.window!!.decorView.findViewWithText(app.getString(text)).performClick()
    }

    /**
     * The framework's text search matches a TextView whose text contains the given text, ignoring
     * case. first takes the first shown Button among the matches and throws if there is none.
     */
    private fun View.findViewWithText(text: String): View =
        ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.first { it is Button && it.isShown }

    @Test
    fun logoutFromTheSetupTabEndsTheSessionClearsTheDatabaseAndShowsWelcome() {
        val main = openSetupTab()
        // The user must be stored first, so the null check after logout shows that the data was
        // cleared rather than never loaded.
        waitFor { runBlocking { UserRepository.getCurrentUser() } != null }

        main.findViewById<View>(R.id.btnLogout).performClick()
        waitFor { dialogShows(R.string.ti_shared_alert_logout_message) }
        clickDialogButton(R.string.ti_setup_view_logout_button)

        // Both conditions are needed: the backend session closed and the local user removed.
        waitFor { backend.openSessions() == 0 && runBlocking { UserRepository.getCurrentUser() } == null }
        // peek leaves the intent in place so the wait can poll repeatedly; nextStartedActivity
        // then takes it.
        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        val restart = shadowOf(main).nextStartedActivity
        assertEquals(MainNavigationActivity::class.java.name, restart.component!!.className)
        val welcome = Robolectric.buildActivity(MainNavigationActivity::class.java, restart).setup().get()
        waitFor { welcome.findViewById<View>(R.id.loginButton)?.isShown == true }
    }

    @Test
    fun accountSettingsAreSavedAfterThePasswordConfirmationAndThePasswordIsChanged() {
        val main = openSetupTab()
        main.findViewById<View>(R.id.layoutOverview).performClick()
        // Opening the overview shows the account settings loaded with the first name "Alex" from
        // the backend.
        waitFor { main.findViewById<EditText>(R.id.editFirstName)?.text.toString() == "Alex" }

        main.findViewById<EditText>(R.id.editFirstName).setText("Kim")
        main.findViewById<View>(R.id.editPassword).performClick()
        val request = shadowOf(main).nextStartedActivityForResult.intent
        val change = Robolectric.buildActivity(ChangePasswordActivity::class.java, request).setup().get()
        // a valid password typed and then cleared again is no new password
        change.findViewById<EditText>(R.id.newPassword).setText("New-Password-2")
        // After clearing, finishing with an empty new password must leave the screen open, as the
        // next assertion checks.
        change.findViewById<EditText>(R.id.newPassword).setText("")
        shadowOf(change).clickMenuItem(R.id.action_finish)
        assertFalse(change.isFinishing)
        change.findViewById<EditText>(R.id.newPassword).setText("New-Password-2")
        change.findViewById<EditText>(R.id.confirmPassword).setText("New-Password-2")
        shadowOf(change).clickMenuItem(R.id.action_finish)
        // Robolectric does not deliver activity results by itself, so the change screen's result
        // is handed to the main activity here.
        shadowOf(main).receiveResult(request, shadowOf(change).resultCode, shadowOf(change).resultIntent)

        // Saving first asks for the current password in a dialog, whose field is edit_text.
        shadowOf(main).clickMenuItem(R.id.action_nav_bar_button)
        waitFor { dialogShows(R.string.ti_shared_alert_passwordEmpty_title) }
        ShadowDialog.getShownDialogs().last { it.isShowing }.findViewById<EditText>(R.id.edit_text).setText("Test-Password-1")
        clickDialogButton(R.string.ti_shared_alert_ok_button)

        // The cast assumes the nav host's first child fragment is the settings screen opened
        // above.
        val settings = main.supportFragmentManager.findFragmentById(R.id.navigation_main)!!.childFragmentManager.fragments[0] as AccountSettingsFragment
        // saved once the app has the answers of both requests: neither progress nor done shows
        waitFor {
            // The wait needs both the stored password and both menu items hidden. Checking only
            // the password could pass while the details request is still running.
            backend.get("account/user/v1/accountsettings/password")?.asString == "New-Password-2" &&
                settings.progressMenuItem?.isVisible == false && settings.doneMenuItem?.isVisible == false
        }
        assertEquals("Kim", backend.get("account/user/v1/details/firstName").asString)
        // Going back and reopening reloads the screen, which must now show the saved "Kim".
        main.onBackPressedDispatcher.onBackPressed()
        waitFor { main.findViewById<View>(R.id.layoutOverview)?.isShown == true }
        main.findViewById<View>(R.id.layoutOverview).performClick()
        waitFor { main.findViewById<EditText>(R.id.editFirstName)?.text.toString() == "Kim" }

        // a refresh whose answer lacks the personal data, or that fails, is an error and keeps the stored user
        val details = backend.get("account/user/v1/details")
        // A JsonNull details answer stands for a reply without personal data. The original value
        // is put back before the next case.
        backend.put("account/user/v1/details", JsonNull.INSTANCE)
        assertFalse(refreshUser())
        backend.put("account/user/v1/details", details)
        backend.setDown(true)
        assertFalse(refreshUser())
        backend.setDown(false)
        // After both failed refreshes, the user in the local database still has the saved first
        // name.
        assertEquals("Kim", runBlocking { DefaultRepository.userDao.getUser()?.firstName })
    }

    /** Whether the repository's refresh of the user's data reports success. */
    private fun refreshUser(): Boolean {
        // Turns the callback into a blocking result. get throws TimeoutException if neither
        // callback runs within 10 seconds.
        val outcome = CompletableFuture<Boolean>()
        BaseApplication.repository.requestUpdateOfUserData(object : RequestCallback<User, WriteSystemControlError>() {
            override fun onSuccess(result: User) { outcome.complete(true) }
            override fun onError(error: WriteSystemControlError) { outcome.complete(false) }
        })
        return outcome.get(10, TimeUnit.SECONDS)
    }

    @Test
    fun anExpiredSessionIsRenewedWithTheStoredTokenAndARefusedTokenLogsOut() {
        logIn()
        // a renewal that fails while the backend is out of service logs out; it does not hold up the next one
        backend.setDown(true)
        // A 401 response built by hand, whose request targets the backend's base URL. By the
        // OkHttp contract, a null from authenticate means the request is not retried.
        val refused = Response.Builder().request(Request.Builder().url(backend.baseUrl()).build())
            .protocol(Protocol.HTTP_1_1).code(401).message("Unauthorized").build()
        assertNull(TokenAuthenticator().authenticate(null, refused))
        backend.setDown(false)
        // The second login runs after setDown(false). The null result above is checked not to
        // block this login or the renewal below.
        logIn()
        // After endSessions(false), the launch must still reach the dashboard, and the assertion
        // below finds at least one session opened again.
        backend.endSessions(false)
        val main = launch() as FragmentActivity
        val navController = Navigation.findNavController(main, R.id.navigation_main)
        waitFor { navController.currentDestination?.id == R.id.controlFragment }
        // requests refused at the same time may each renew the session
        assertTrue(backend.openSessions() >= 1)

        // After endSessions(true), the launch must end on the welcome screen, and no
        // authentication may remain stored.
        backend.endSessions(true)
        val again = launch()
        waitFor { again.findViewById<View>(R.id.loginButton)?.isShown == true }
        assertNull(ApiUrlPreferences.getAuthentication())
    }
}
