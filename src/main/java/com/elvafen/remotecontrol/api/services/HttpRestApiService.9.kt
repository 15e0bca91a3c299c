package com.elvafen.remotecontrol.api.services

import callbacks.RequestCallback
import com.elvafen.android.mobildialog3.api.AuthenticationServiceInterface
import com.elvafen.remotecontrol.api.model.ApiPushNotificationSetting
import com.elvafen.remotecontrol.api.model.ApiPushNotificationSettingsArray
import com.elvafen.remotecontrol.api.model.ApiTokenAuthenticationRequest
import com.elvafen.remotecontrol.api.services.retrofit.FacilityRestInterface
import com.elvafen.remotecontrol.api.services.retrofit.GeneralRestInterface
import com.elvafen.remotecontrol.api.services.retrofit.MultiMaticSystemControlRestInterface
import com.elvafen.remotecontrol.enums.SyncState
import com.elvafen.remotecontrol.enums.SystemcontrollerType
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.model.app.HvacMessage
import com.elvafen.remotecontrol.utils.LogTags
import com.elvafen.remotecontrol.utils.Logger
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Response

/**
 * HTTP API service class implementing http rest
 */
object HttpRestApiService {
    private var serialNumber: String? = null
    private var systemControllerType: SystemcontrollerType? = null
    private var baseUrl: String? = null
    private lateinit var generalRestInterface: GeneralRestInterface
    private lateinit var authenticationInterface: AuthenticationServiceInterface
    private var facilityRestInterface: FacilityRestInterface? = null
    private var multiMaticRestInterface: MultiMaticSystemControlRestInterface? = null
    private var okHttpClient: OkHttpClient? = null
    private val logTag = LogTags.tagFor(this)
    private val interceptors = mutableListOf<Interceptor>()

    /**
     * Throws UninitializedPropertyAccessException if authenticationInterface has not been assigned
     * yet.
     */
    suspend fun authenticate(username: String, password: String, token: String) = authenticationInterface.authenticate(
        ApiTokenAuthenticationRequest(username, password, token)
    )

    suspend fun requestAvailableHvacMessages(onSuccess: (List<HvacMessage>, SyncState) -> Any?) {
        // Wraps onSuccess so its Any? result is dropped to fit the Unit-returning suspend handler.
        val successHandler: suspend (List<HvacMessage>, SyncState) -> Unit = { hvacMessages, syncState ->
            onSuccess(hvacMessages, syncState)
        }
        // HTTP errors for HVAC messages are discarded here, and onSuccess is passed only on the
        // success path, so a failed request never reaches the caller.
        val errorHandler: (HttpError) -> Unit = { }
        executeApiResponseCallWithUnwrappedResultAndSyncStates(
            facilityRestInterface,
            successHandler,
            errorHandler
        ) { restInterface: FacilityRestInterface -> restInterface.getHvacMessages() }
    }

    suspend fun writePushNotifcationSetting(allow: Boolean, callback: RequestCallback<Unit, WriteSystemControlError>?) {
        // Read outside the try block: an uninitialized interface is not reported through the callback
        val restInterface = generalRestInterface
        try {
            val request = ApiPushNotificationSettingsArray(
                notificationSettings = listOf(ApiPushNotificationSetting("FAILURE", allow)))
            val response: Response<Unit> = restInterface.setPushNotificationSettings(request)
            handleWriteResponse(this, response, callback)
        } catch (e: Exception) {
            Logger.error(logTag, "callWrite ran into an error", e)
            // Any exception from building the request, the call or handleWriteResponse maps to
            // UNKNOWN; with a null callback the failure is only logged.
            callback?.error(WriteSystemControlError.UNKNOWN)
        }
    }
}
