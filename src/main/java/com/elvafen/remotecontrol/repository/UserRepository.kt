/*
 * Manages the signed-in user's account against the backend. Login first fetches an auth token and
 * stores it, then opens an HTTP session with it. Logout stops polling and clears settings, then
 * either clears local state at once or first deletes the push token and then the backend session.
 * Each of those logout steps passes one handler for both success and failure, so a backend error
 * cannot halt the chain. Most network calls run on new IO coroutines and report through success
 * and error lambdas. Guided-tour progress is stored in a backend user setting as a JSON list of
 * 1-based step numbers and mirrored into the local user, which demo mode uses on its own.
 */
package com.elvafen.remotecontrol.repository

import android.content.Intent
import android.util.Log
import androidx.navigation.Navigation
import com.elvafen.remotecontrol.api.services.RequestCallback
import com.google.gson.reflect.TypeToken
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.api.polling.PollingBackgroundManager
import com.elvafen.android.mobildialog3.model.HttpError
import com.elvafen.android.mobildialog3.ui.setup.guide.GuideType
import com.elvafen.android.mobildialog3.utils.AlertUtil
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.android.mobildialog3.utils.StringResources.getStringForTi
import com.elvafen.android.mobildialog3.utils.resetLocalState
import com.elvafen.remotecontrol.MainNavigationActivity
import com.elvafen.remotecontrol.api.model.ApiSettingsValue
import com.elvafen.remotecontrol.api.services.CookieHandler
import com.elvafen.remotecontrol.api.services.HttpRestApiService
import com.elvafen.remotecontrol.database.AppDatabase
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.model.app.User
import com.elvafen.remotecontrol.utils.LogTags
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.elvafen.android.mobildialog3.utils.ApiUrlPreferences
import retrofit2.HttpException

object UserRepository {

    private var TAG = LogTags.getTag(this)
    /**
     * Resolved once, when the object is first accessed, so AppDatabase must be usable before any
     * UserRepository member is touched.
     */
    private val userDao = AppDatabase.getInstance().getUserDao()

    /**
     * Runs after the push-token deletion whether it succeeded or failed, so a backend error still
     * moves logout on to the session deletion.
     */
    private val pushTokenFinishedHandler: () -> Unit = {
        deleteHttpSessionOnBackend(logoutCallFinishedHandler, logoutCallFinishedHandler)
    }

    /**
     * Last link of the non-full logout chain; it is passed for both outcomes of the session
     * deletion, so local cleanup runs either way.
     */
    private val logoutCallFinishedHandler: () -> Unit = {
        logoutInternal()
    }

    /**
     * Builds an error callback that ignores the HttpError it receives and always shows the
     * unauthorized message, even for null or non-401 errors; errorHandler is attached to the OK
     * button and also passed as the dialog callback.
     */
    private fun authenticationErrorHandler(
        errorHandler: (() -> Any)
    ): (HttpError?) -> Unit =
        {
            AlertUtil.showDialogWithStringButtons(
                title = getStringForTi(R.string.ti_shared_alert_requestError_title),
                text = getStringForTi(R.string.ti_login_alert_requestUnauthorized_message),
                buttonMap = mapOf(
                    R.string.ti_shared_alert_ok_button to errorHandler
                ),

                callback = errorHandler
            )
        }

    private fun deleteHttpSessionOnBackend(successHandler: (() -> Unit), errorHandler: (() -> Unit)) {
        CoroutineScope(Dispatchers.IO).launch {
            // The error lambda discards whatever the service passes to it and calls the
            // argument-free errorHandler.
            HttpRestApiService.deleteHttpSessionOnBackend(
                successHandler,
                { errorHandler() }
            )
        }
    }

    private fun deletePushToken(successHandler: (() -> Unit), errorHandler: (() -> Unit)) {
        CoroutineScope(Dispatchers.IO).launch {
            // Like the session deletion, the error argument is dropped here so a single
            // no-argument handler can serve both outcomes.
            HttpRestApiService.deletePushToken(
                successHandler,
                { errorHandler() }
            )
        }
    }

    private fun getNewHttpSession(
        username: String,
        authToken: String,
        serverUrl: String,
        successHandler: (() -> Any),
        errorHandler: ((HttpError?) -> Unit)
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            HttpRestApiService.authenticate(username,
                serverUrl,
                authToken,
                { successHandler() },
                { error ->
                    // only try automatic logout when unauthorized request is send
                    if (error?.statusCode == 401) {
                        Log.w(TAG, "authentication failed, logout user")
                        logout()
                        errorHandler(null)
                    } else {
                        errorHandler(error)
                    }
                })
        }

    }


    /**
     * Performs the local teardown shared by both logout paths. It finishes by restarting
     * MainNavigationActivity unless the welcome screen is already showing.
     */
    private fun logoutInternal() {
        ApiUrlPreferences.resetApiUrl()

        GlobalScope.launch {
            // Launched without waiting, so the table clearing may still be running while the later
            // steps and the activity restart proceed.
            AppDatabase.clearAllTables()
        }

        PollingBackgroundManager.stopPolling()

        HttpRestApiService.changeFacility("", null)
        CookieHandler.clearCookies()

        resetLocalState()

        val mainActivity = BaseApplication.currentActivity as? MainNavigationActivity
        // When the current activity is not a MainNavigationActivity, this is false and the restart
        // below happens.
        val isWelcomeFragment = mainActivity?.let {
            Navigation.findNavController(it, R.id.navigation_main).currentDestination?.id == R.id.welcomeFragment
        } ?: false

        if (!isWelcomeFragment) {
            BaseApplication.currentActivity?.also { activity ->
                val intent = Intent(activity, MainNavigationActivity::class.java)
                // NEW_TASK together with CLEAR_TASK empties the back stack, so the user cannot
                // navigate back to a screen from the ended session.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                BaseApplication.currentActivity?.startActivity(intent)
            }
        }
    }

    fun changeMailAddress(newMailAddress: String,
                          password:String,
                          successHandler: () -> Any,
                          errorHandler: (() -> Any)?) {

        // Runs in the polling scope. If no user is stored locally, neither handler is ever called.
        PollingBackgroundManager.scope.launch {
            getCurrentUser()?.also { user ->
                user.email = newMailAddress

                var callback = object: RequestCallback<Unit, WriteSystemControlError>() {
                    override fun onSuccess(m: Unit) {
                        successHandler()
                    }

                    override fun onError(e: WriteSystemControlError) {
                        errorHandler?.invoke()
                    }
                }
                HttpRestApiService.writeAccountSettings(user, password, RequestCallback(callback))
            }
        }
    }

    /**
     * check if session from App is still valid (requesting user object)
     */
    suspend fun checkIfApiSessionIsAvailable(): Boolean? {

        // Returns true when personal data loads and false only for HTTP 401. Other HTTP codes and
        // IO failures give null, which lets callers tell "logged out" apart from "could not
        // check".
        return try {
            HttpRestApiService.getAccountPersonalData()
            Log.d(TAG, "session check successful")
            true
        } catch (e: HttpException) {
            if (e.code() == 401) {
                Log.d(TAG, "session is not available")
                false
            } else {
                Log.d(TAG, "could not check session", e)
                null
            }
        } catch (e: IOException) {
            Log.d(TAG, "could not check session", e)
            null
        }
    }

    suspend fun getCurrentUser(): User? {
        return userDao.getUser()
    }

    fun login(username: String, password: String, successHandler: (() -> Any), errorHandler: (() -> Any)) {
        CoroutineScope(Dispatchers.IO).launch {
            // The token request reads the server URL and the session request reads it again; both
            // failure paths show the unauthorized dialog and then call errorHandler.
            HttpRestApiService.getAuthenticationToken(username,
                ApiUrlPreferences.getServerUrl(),
                password,
                { authToken ->
                    Log.d(TAG, "received new auth token, store into local pref")

                    // The token is saved under the username before the session request, so it
                    // stays stored even if opening the session fails.
                    ApiUrlPreferences.saveAuthToken(username, authToken)
                    getNewHttpSession(
                        username = username,
                        authToken = authToken,
                        serverUrl = ApiUrlPreferences.getServerUrl(),
                        successHandler = successHandler,
                        errorHandler = authenticationErrorHandler(errorHandler)
                    )
                },
                authenticationErrorHandler(errorHandler = errorHandler)
            )


        }
    }

    /**
     * The default path deletes the push token, then the session, then runs logoutInternal;
     * fullLogout skips both backend calls. Polling and cached settings are cleared first on both
     * paths.
     */
    fun logout(fullLogout: Boolean = false) {
        // Stop polling if running
        PollingBackgroundManager.stopPolling()

        // Clear cached settings
        ApiUrlPreferences.clearSettings()

        if (fullLogout) {
            logoutInternal()
        } else {
            deletePushToken(pushTokenFinishedHandler, pushTokenFinishedHandler)
        }
    }


    suspend fun requestGuidedSteps_synced(): List<GuideType> {
        val guidedSteps: List<GuideType>

        // Demo mode returns the locally stored steps and skips the cache update below.
        if (BaseApplication.getInstance().demoModeActive) {
            val user = getCurrentUser()
            return user?.guidedStepsSeen ?: listOf()
        } else {
            val guidedStepsUserSetting =
                HttpRestApiService.requestUserSetting("guidedTourStepsVisited")
            guidedSteps = try {
                // Each number n maps to GuideType.values()[n - 1], so [1, 3] yields the first and
                // third constants. A null setting value gives null here and so an empty list; an
                // out-of-range number throws and is caught below.
                BaseApplication.gson.fromJson<ArrayList<Int>?>(guidedStepsUserSetting?.value,
                    object : TypeToken<ArrayList<Int>?>() {}.type)?.map { guideType ->
                    GuideType.values()[guideType - 1]
                } ?: listOf()
            } catch (e: Exception) {
                // fallback if something went wrong during parsing
                listOf()
            }
        }

        // An empty list from a parse failure also overwrites the cached steps.
        updateLocalCachedGuidedStepsSeen(guidedSteps)

        return guidedSteps
    }

    fun requestLogout() {
        if (BaseApplication.getInstance().demoModeActive) {
            // Both branches confirm through a dialog. The confirming button calls logout() without
            // fullLogout, so the backend deletion chain runs in demo mode too.
            AlertUtil.showDialogWithStringButtons(
                title = getStringForTi(R.string.ti_welcome_view_demo_button),
                text = getStringForTi(R.string.ti_demo_mode_alert_description),
                buttonMap = mapOf(
                    R.string.ti_demo_mode_close to {
                        logout()
                    }
                )
            )
        } else {
            AlertUtil.showDialogWithStringButtons(
                title = getStringForTi(R.string.ti_setup_view_logout_button),
                text = getStringForTi(R.string.ti_shared_alert_logout_message),
                buttonMap = mapOf(
                    R.string.ti_setup_view_logout_button to {
                        logout()
                    }
                )
            )
        }
    }

    suspend fun requestResetPassword(username: String, successHandler: (() -> Any), errorHandler: (() -> Any)) {
        // Suspends the caller for the request; the DefaultRepository wrapper converts HTTP errors
        // before errorHandler runs.
        HttpRestApiService.requestResetPassword(
            username,
            successHandler,
            DefaultRepository.createDefaultHttpErrorHandler(errorHandler)
        )
    }

    suspend fun requestSendUsernamesForMailAddress(email: String, successHandler: (() -> Any), errorHandler: (() -> Any)) {

       HttpRestApiService.requestSendUsernamesForMailAddress(
           email,
           successHandler,
           DefaultRepository.createDefaultHttpErrorHandler(errorHandler)
       )

    }

    fun requestTestPushNotification(successHandler: (() -> Any), errorHandler: (() -> Any)) {
        // Unlike the two suspend requests above, this one starts its own IO coroutine and returns
        // at once.
        CoroutineScope(Dispatchers.IO).launch {
            HttpRestApiService.requestTestPushNotification(
                successHandler,
                DefaultRepository.createDefaultHttpErrorHandler(errorHandler)
            )
        }
    }

    fun sendGuidedStepsSeen(newList: List<GuideType>) {
        // Demo mode has no session at the backend: the steps stay in the local user, where
        // requestGuidedSteps_synced reads them in demo mode.
        if (BaseApplication.getInstance().demoModeActive) return
        CoroutineScope(Dispatchers.IO).launch {
            // Inverse of the parsing in requestGuidedSteps_synced: ordinal 0 is sent as 1, so the
            // first and third constants become "[1,3]". The local user cache is not updated here.
            val guidedStepsArray = newList.map { guideType -> guideType.ordinal + 1 }
            val apiSettingsValue = ApiSettingsValue(BaseApplication.gson.toJson(guidedStepsArray))
            HttpRestApiService.sendUserSetting(
                "guidedTourStepsVisited",
                apiSettingsValue
            )
        }
    }

    /**
     * Send push token to backend for Push Notifications
     */
    fun sendPushToken(token: String) {
        // Fire-and-forget: no result or error is reported to the caller.
        CoroutineScope(Dispatchers.IO).launch {
            HttpRestApiService.sendPushToken(token)
        }
    }

    /**
     * Send users current locale
     */
    fun sendUserLocale(countryCode: String, languageCode: String) {
        // Also fire-and-forget, with no callback for success or failure.
        CoroutineScope(Dispatchers.IO).launch {
            HttpRestApiService.sendUserLocale(countryCode, languageCode)
        }
    }

    suspend fun updateLocalCachedGuidedStepsSeen(guidedStepsSeen: List<GuideType>) {
        // update local cache as well
        getCurrentUser()?.also { user ->
            user.guidedStepsSeen.clear()
            // The list is cleared and refilled in place, then the whole user is saved; if no user
            // is stored, nothing is written.
            user.guidedStepsSeen.addAll(guidedStepsSeen)
            userDao.save(user)
        }
    }


}
