package com.elvafen.android.mobildialog3.api

import android.os.Bundle
import android.os.ConditionVariable
import android.util.Log
import com.elvafen.android.mobildialog3.model.account.Authentication
import com.elvafen.remotecontrol.api.services.HttpRestApiService
import com.elvafen.remotecontrol.repository.UserRepository
import com.elvafen.remotecontrol.utils.AnalyticsTracker
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.runBlocking
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import com.elvafen.android.mobildialog3.utils.ApiUrlPreferences

/**
 * Token authenticator for okHttp network calls, refreshing the expired session token using the
 * stored auth token.
 *
 */
class TokenAuthenticator: Authenticator {
    /**
     * This state lives in the companion, so every instance and every OkHttp thread shares one
     * refresh at a time.
     */
    companion object {
        // flag set by the authenticate function triggered from okHttp, when refresh was/was not successful
        // depends also on the reauthInProgress lock
        private var reauthSuccessful: Boolean = false
        // lock/flag set when reauth locked by one thread
        private val reauthLock = ConditionVariable(true)
        // lock flag that is set to true, when reauth was triggered by one thread already
        private val reauthInProgress = AtomicBoolean(false)
        private val logTag = TokenAuthenticator::class.java.canonicalName
    }

    /**
     * With null authentication, only the event name is tracked, with an empty bundle.
     */
    private fun broadcastReauthResult(authentication: Authentication?, event: String) {
        val params = Bundle()
        authentication?.let {
            // At most the first 99 characters of the device id are tracked.
            val cutted = it.deviceId.take(99)
            params.putString("relogin_deviceid", cutted)
            params.putString("relogin_username", it.username)
        }
        AnalyticsTracker.trackEvent(event, params)
    }

    @Throws(IOException::class)
    override fun authenticate(route: Route?, response: Response): Request? {
        Log.d(logTag, "token authenticator called, route: $route, url: ${response.request.url}")
        // Only the thread that flips the flag from false to true refreshes the session; the others
        // wait below.
        if (reauthInProgress.compareAndSet(false, true)) {
            // lock reauth: reauth locked
            reauthLock.close()
            Log.d(logTag, "LOCK was open, try to reauthenticate")
            return reauthenticate(response)
        } else {
            Log.d(logTag, "LOCK is not open, wait for timeout and check again")
            // Waits at most 10000 ms and returns true only if the refreshing thread opened the
            // lock in time.
            if (reauthLock.block(10000)) {
                // was released
                Log.d(logTag, "LOCK was opened by other thread")
                // A non-null request makes OkHttp retry the original call, now with the refreshed
                // session.
                if (reauthSuccessful) return response.request.newBuilder().build()
            }
        }
        // Reached on timeout or when the refresh failed. Returning null makes OkHttp stop retrying
        // and deliver the 401 response.
        broadcastReauthResult(null, "ta_reauth_refresh_timeout")
        return null
    }

    private fun reauthenticate(response: Response): Request? {
        // get access data from preferences
        val authentication = ApiUrlPreferences.getAuthentication()
        return authentication?.let {
            Log.d(logTag, "request session with auth token")
            // The device id is replaced with the current preference value before the call.
            authentication.deviceId = ApiUrlPreferences.getDeviceId()

            // reauth call
            runBlocking {
                Log.d(logTag, "try to get new session now")
                try {
                    val authResponse =
                            HttpRestApiService.authenticate(authentication.username, authentication.deviceId, authentication.authToken)

                    when  {
                        authResponse.isSuccessful -> {
                            Log.d(logTag, "authentication success")
                            broadcastReauthResult(authentication, "ta_reauth_successful")
                            // The result is set before the lock opens, so woken waiters read the
                            // new value.
                            reauthSuccessful = true
                            reauthLock.open() // reauth lock false
                            reauthInProgress.set(false)
                        }

                        // 401 means the stored auth token was rejected, so the user is logged out
                        // after the waiters are released.
                        authResponse.code() == 401 -> {
                            broadcastReauthResult(authentication, "ta_reauth_unsuccessful")
                            reauthSuccessful = false
                            reauthLock.open() // reauth lock false
                            reauthInProgress.set(false)
                            UserRepository.logout(true)
                        }

                        else -> {
                            Log.w(logTag, "token authenticator ran into an unexpected return code: ${authResponse.code()}, body: ${authResponse.errorBody()}")
                            reauthSuccessful = false
                            reauthLock.open() // reauth lock false
                            reauthInProgress.set(false)
                        }
                    }


                } catch (e: Exception) {
                    Log.e(logTag, "token authenticator ran into an exception during reauthentication", e)
                    reauthSuccessful = false
                    reauthLock.open() // reauth lock false
                    reauthInProgress.set(false)
                }
            }

            // The shared flag decides the outcome, so a failed or thrown call returns null.
            if (reauthSuccessful) {
                Log.d(logTag, "reauthentication successful")
                val request = response.request.newBuilder()
                request.build()
            } else {
                Log.d(logTag, "reauthentication NOT successful")
                null
            }

        } ?: run {
            // no auth info or no new request available
            broadcastReauthResult(null, "ta_reauth_info_not_available")
            // With no stored authentication, the user is logged out and waiters are released with
            // a failed result.
            UserRepository.logout(true)
            reauthSuccessful = false
            reauthLock.open() // reauth lock false
            reauthInProgress.set(false)
            null
        }
    }
}
