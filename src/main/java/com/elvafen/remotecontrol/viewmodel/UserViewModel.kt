/*
 * Gives the UI one place to run user account actions by handing each call to UserRepository or to
 * BaseApplication.repository, with callers supplying success and error lambdas instead of reading
 * results. Several methods start a coroutine on the main dispatcher and call suspend repository
 * functions from it. A successful login sets off a fixed chain of follow-up requests: facilities,
 * the caller's handler, a user data refresh, a locale upload and push token registration. Guide
 * tracking reads the cached user first and asks the server only when the local data cannot settle
 * the answer.
 */
package com.elvafen.remotecontrol.viewmodel

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.elvafen.remotecontrol.api.services.RequestCallback
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.elvafen.android.mobildialog3.ui.setup.guide.GuideType
import com.elvafen.android.mobildialog3.utils.AlertUtil
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.android.mobildialog3.utils.StringResources
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.model.app.User
import com.elvafen.remotecontrol.repository.DefaultRepository
import com.elvafen.remotecontrol.repository.UserRepository
import com.elvafen.remotecontrol.utils.LogTags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UserViewModel : ViewModel() {
    private val repository: UserRepository = UserRepository
    private val tag = LogTags.getTag(this)
    private val currentUser: LiveData<User> = BaseApplication.repository.currentUser

    fun changeMailAddress(address: String, currentPassword: String, successHandler: () -> Any, errorHandler: (() -> Any)?) {
        repository.changeMailAddress(address, currentPassword, successHandler, errorHandler)
    }

    fun checkIfApiSessionIsAvailable(
        successHandler: () -> Unit,
        errorHandler: (shouldAttemptAgain: Boolean) -> Unit
    ) {
        // The handler runs inside the launched coroutine, so it is called only after this method
        // has already returned.
        CoroutineScope(Dispatchers.Main).launch {
            // true: session available, false: retry possible, null: no retry
            when (repository.checkIfApiSessionIsAvailable()) {
                true -> successHandler()
                false -> errorHandler(true)
                else -> errorHandler(false)
            }
        }
    }

    suspend fun loadUser(): User? {
        return repository.getCurrentUser()
    }

    fun getUser(): LiveData<User> {
        return currentUser
    }

    fun login(username: String, password: String, successHandler: () -> Any, errorHandler: () -> Any) {
        repository.login(
            username,
            password,
            {
                // Facilities are requested before the caller's handler runs, and the three updates
                // after it run only once that handler has returned.
                DefaultRepository.requestAvailableFacilities()
                successHandler()
                requestUpdateOfUserData()
                updateCountryAndLanguage()
                registerPushToken()
            },
            errorHandler
        )
    }

    fun requestPasswordReset(username: String, successHandler: (() -> Any)?, errorHandler: (() -> Any)?) {
        CoroutineScope(Dispatchers.Main).launch {
            // The elvis wrapping turns a null handler into a no-op that yields Unit, so the
            // repository always gets two callable lambdas.
            repository.requestResetPassword(username, { successHandler?.invoke() ?: Unit }, { errorHandler?.invoke() ?: Unit })
        }
    }

    /**
     * Request a remote call that triggers a (test) push notification.
     *
     * @param successHandler handler that is called, if request returns successfully
     * @param errorHandler handler that is called, if request fails
     */
    fun requestSendTestPushNotification(successHandler: (() -> Any)? = null, errorHandler: (() -> Any)? = null) {
        CoroutineScope(Dispatchers.Main).launch {
            repository.requestTestPushNotification({ successHandler?.invoke() ?: Unit }, { errorHandler?.invoke() ?: Unit })
        }
    }

    fun requestSendUsernamesForMailAddress(email: String, successHandler: (() -> Any)?, errorHandler: (() -> Any)?) {
        CoroutineScope(Dispatchers.Main).launch {
            repository.requestSendUsernamesForMailAddress(email, { successHandler?.invoke() ?: Unit }, { errorHandler?.invoke() ?: Unit })
        }
    }

    fun requestUpdateOfUserData(callback: RequestCallback<User, WriteSystemControlError>? = null) {
        BaseApplication.repository.requestUpdateOfUserData(callback)
    }

    fun registerPushToken() {
        // The token arrives asynchronously, and the listener runs once the task finishes, whether
        // it succeeded or failed.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task: Task<String> -> onInstanceIdComplete(task) }
    }

    /**
     * Handler that will be called by the asynchronous request of the Firebase token.
     */
    private fun onInstanceIdComplete(task: Task<String>) {
        // On failure the error is only logged, and no token is sent from this path.
        if (!task.isSuccessful) {
            Log.w(tag, "getInstanceId failed", task.exception)
            return
        }
        repository.sendPushToken(task.result)
    }

    fun updateCountryAndLanguage() {
        repository.sendUserLocale(StringResources.getPhoneCountryCode(), StringResources.getPhoneLanguageCode())
    }

    fun setGuideTypeSeen(type: GuideType) {
        CoroutineScope(Dispatchers.Main).launch {
            // If no user is cached, the guide is not recorded at all.
            val user = repository.getCurrentUser() ?: return@launch
            // This check stops a guide from being added twice, so a repeat call writes nothing
            // locally and sends nothing to the server.
            if (user.guidedStepsSeen.contains(type)) {
                return@launch
            }

            val updatedGuidedSteps = user.guidedStepsSeen.toMutableList()
            updatedGuidedSteps.add(type)
            // The local cache is updated before the online check, so the guide counts as seen on
            // this device even when offline.
            repository.updateLocalCachedGuidedStepsSeen(updatedGuidedSteps)
            if (BaseApplication.getInstance().smartphoneOnline) {
                repository.sendGuidedStepsSeen(updatedGuidedSteps)
            }
        }
    }

    suspend fun shallGuideBeShown(guideType: GuideType): Boolean {
        // Any message currently shown by AlertUtil blocks every guide, whatever the user's guide
        // state.
        if (AlertUtil.shownMessages.isNotEmpty()) return false

        val user = repository.getCurrentUser()
        var seenGuides = user?.guidedStepsSeen?.toList()
        // The server is asked only when the local list is missing or lacks the type. For example,
        // a cached list that contains the type returns false with no request, while a cached list
        // without it lets the synced server list decide.
        if (seenGuides == null || !seenGuides.contains(guideType)) {
            seenGuides = repository.requestGuidedSteps_synced()
        }
        return !seenGuides.contains(guideType)
    }

    fun setPushNotificationsEnabled(enabled: Boolean) {
        BaseApplication.repository.writePushNotificationSetting(enabled)
    }

    fun changePassword(
        newUser: User,
        oldPassword: String,
        newPassword: String,
        callback: RequestCallback<Unit, WriteSystemControlError>?
    ) {
        // Both the old and new passwords go to writeUserData together with the updated user, and
        // the result arrives through the callback.
        BaseApplication.repository.writeUserData(newUser, oldPassword, newPassword, callback)
    }
}
