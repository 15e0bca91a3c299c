package com.elvafen.remotecontrol.api.services

import android.util.Log
import callback.RequestCallback
import com.elvafen.android.mobildialog3.api.AuthenticationServiceInterface
import com.elvafen.android.mobildialog3.api.polling.PollingBackgroundManager
import com.elvafen.android.mobildialog3.model.HttpError
import com.elvafen.android.mobildialog3.utils.AlertUtil
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.android.mobildialog3.utils.StringResources
import com.elvafen.remotecontrol.api.model.ApiAccountDetails
import com.elvafen.remotecontrol.api.model.ApiResponse
import com.elvafen.remotecontrol.api.model.ApiSyncState
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.ApiMultiMaticSystemcontrolResponse
import com.elvafen.remotecontrol.api.model.systemcontrol.senso.ApiTliResponse
import com.elvafen.remotecontrol.api.services.retrofit.FacilityRestInterface
import com.elvafen.remotecontrol.api.services.retrofit.GeneralRestInterface
import com.elvafen.remotecontrol.api.services.retrofit.MultiMaticSystemControlRestInterface
import com.elvafen.remotecontrol.api.services.retrofit.SensoSystemControlRestInterface
import com.elvafen.remotecontrol.enums.SystemcontrollerType
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.utils.AnalyticsTracker
import com.elvafen.remotecontrol.utils.LogTags
import com.elvafen.remotecontrol.utils.Logger
import java.io.IOException
import java.net.HttpURLConnection
import java.net.UnknownHostException
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Suppress("TooManyFunctions", "LargeClass")
object HttpRestApiService {

    private var baseUrl: String? = null
    private var serialNumber: String? = null
    private var systemControllerType: SystemcontrollerType? = null
    private lateinit var defaultClient: OkHttpClient
    private val interceptors: MutableList<Interceptor> = mutableListOf()

    private lateinit var authenticationInterface: AuthenticationServiceInterface
    private lateinit var generalRestInterface: GeneralRestInterface
    private var facilityRestInterface: FacilityRestInterface? = null
    private var multiMaticRestInterface: MultiMaticSystemControlRestInterface? = null
    private var sensoRestInterface: SensoSystemControlRestInterface? = null

    private lateinit var okHttpClient: OkHttpClient

    /**
     * Suspending variant that returns the body instead of calling back. Every failure path yields
     * null. Handled HTTP errors (401, FACILITY_OFFLINE, NO_FACILITY_FOR_SERIAL) return null
     * without invoking onError.
     */
    @Suppress("TooGenericExceptionCaught")
    private suspend fun <A : Any, T : Any?> executeSyncedApiCall(
        arguments: A?,
        onError: ((error: HttpError?) -> Any?)? = null,
        callFunction: (suspend (A) -> Response<T>)
    ): T? {
        // A null interface means no facility or controller is set up yet. It is reported as an
        // error with no HttpError.
        if (arguments == null) {
            onError?.invoke(null)
            return null
        }

        return try {
            val response = callFunction.invoke(arguments)
            if (response.isSuccessful) {
                response.body()
            } else {
                val httpError = HttpError.fromResponse(response)
                if (httpError.isHandledError().not()) {
                    onError?.invoke(httpError)
                }
                null
            }
        } catch (e: Exception) {
            Log.e(LogTags.getTag(arguments), "synced API call ran into an error: ${e.message}", e)
            onError?.invoke(null)
            null
        }
    }

    /**
     * Shows an alert only when the reason code maps to a message. A null response or an unmapped
     * code stays silent, as does having no current activity.
     */
    private fun Response<Unit>?.showRequestError() {
        val error = this?.let { HttpError.fromResponse(it) }
        val errorMessage = error?.getErrorMessageForReasonCode()

        if (errorMessage != null) {
            BaseApplication.getCurrentActivity()?.runOnUiThread {
                showAlert(errorMessage)
            }
        }
    }

    /**
     * A null receiver counts as unhandled. Callers then still get onError for errors that could
     * not be parsed.
     */
    private fun HttpError?.isHandledError(): Boolean {
        @Suppress("MagicNumber")
        if (this?.statusCode == 401) {
            return true
        }

        return when (this?.reason) {
            "FACILITY_OFFLINE" -> {
                Log.e(LOG_TAG, "facility offline not handled")
                true
            }

            "NO_FACILITY_FOR_SERIAL" -> {
                Log.e(LOG_TAG, "no facility not handled")
                true
            }

            else -> false
        }
    }

    private fun showAlert(message: String) {
        AlertUtil.showDialogWithOkButton(
            StringResources.getString("ti_shared_alert_requestError_title"),
            message,
            StringResources.getString("ti_shared_alert_ok_button")
        )
    }

    /**
     * A null response counts as a failure. Every failure reports UNKNOWN, whatever the HTTP status
     * was.
     */
    private fun handleWriteResponse(
        response: Response<Unit>?,
        callback: RequestCallback<Unit, WriteSystemControlError>?
    ) {
        if (response?.isSuccessful == true) {
            callback?.onSuccess(null)
        } else {
            response.showRequestError()
            callback?.onFailure(WriteSystemControlError.UNKNOWN)
        }
    }

    private fun addAppHeaders(headerAppName: String, chain: Interceptor.Chain): okhttp3.Response {
        val request = chain.request()
        // header() replaces any existing Content-Type. addHeader() appends the app header even if
        // one is already present.
        val builderWithHeaders = request.newBuilder()
            .header("Content-Type", "application/json")
            .addHeader("Elvafen-Mobile-App", headerAppName)
            .method(request.method, request.body)

        return chain.proceed(builderWithHeaders.build())
    }

    /**
     * Any completed response proves the network is up. The backend is marked down only on 503.
     */
    private fun interceptConnectionStatus(chain: Interceptor.Chain): okhttp3.Response {
        return try {
            chain.proceed(chain.request()).also { response ->
                BaseApplication.getConnectionState()
                    .setBackendAvailable(response.code != HttpURLConnection.HTTP_UNAVAILABLE)
                BaseApplication.getConnectionState().setNetworkAvailable(true)
            }
        } catch (e: UnknownHostException) {
            BaseApplication.getConnectionState().setNetworkAvailable(false)
            Log.e(LOG_TAG, "IOException occurred: ${e.message}", e)
            throw e
        }
    }

    private fun isTokenRequest(request: Request): Boolean {
        // Case-insensitive substring match on the full URL, so query strings or a different host
        // still match.
        return request.url.toUrl().toString().contains("/account/authentication/v1/token/new", true)
    }

    /**
     * Rebuilds the facility interface and at most one controller interface for the new serial.
     * Requires defaultClient to be initialised first.
     */
    private fun changeFacility(serial: String, type: SystemcontrollerType?) {
        Log.d(LOG_TAG, "change facility internal to $serial with type $type")
        serialNumber = serial
        systemControllerType = type

        // Retrofit requires a base URL ending in "/", hence the trailing slashes here and below.
        facilityRestInterface = Retrofit.Builder()
            .baseUrl("${getApiBaseUrl()}facilities/$serial/")
            .client(defaultClient)
            .addConverterFactory(GsonConverterFactory.create(ApiHelperHolder.apiHelper.gson))
            .build()
            .create(FacilityRestInterface::class.java)

        val baseUrl = when (type) {
            SystemcontrollerType.SENSO -> "${getApiBaseUrl()}facilities/$serial/systemcontrol/tli/"
            SystemcontrollerType.MULTIMATIC -> "${getApiBaseUrl()}facilities/$serial/systemcontrol/"
            else -> null
        }

        val systemcontroller = baseUrl?.let { url ->
            Retrofit.Builder()
                .baseUrl(url)
                .client(defaultClient)
                .addConverterFactory(GsonConverterFactory.create(ApiHelperHolder.apiHelper.gson))
                .build()
        }

        // The controller interface that does not match the type is cleared. Calls through it then
        // hit the null-arguments path and get onError(null) instead of using a stale serial.
        multiMaticRestInterface = if (type == SystemcontrollerType.MULTIMATIC) {
            systemcontroller?.create(MultiMaticSystemControlRestInterface::class.java)
        } else {
            null
        }

        sensoRestInterface = if (type == SystemcontrollerType.SENSO) {
            systemcontroller?.create(SensoSystemControlRestInterface::class.java)
        } else {
            null
        }

        if (systemcontroller != null) {
            Logger.log(LOG_TAG, "initialized Systemcontrol Retrofit Service for $type")
        }

        // A blank serial still rebuilds the interfaces but starts no polling.
        if (serialNumber.isNullOrBlank().not()) {
            PollingBackgroundManager.startPolling()
        }
    }

    @Suppress("TooGenericExceptionCaught", "LongParameterList")
    private suspend fun <A : Any, T : Any?> executeApiCall(
        arguments: A?,
        onSuccess: (response: Response<T>) -> Any?,
        onError: ((error: HttpError?) -> Any?)?,
        callFunction: (suspend (A) -> Response<T>)
    ) {
        if (arguments == null) {
            onError?.invoke(null)
            return
        }

        try {
            val response = callFunction.invoke(arguments)
            if (response.isSuccessful) {
                onSuccess(response)
            } else {
                val httpError = HttpError.fromResponse(response)

                // The token endpoint is checked separately so that a 401 during login still
                // reaches onError.
                val isTokenRequest = isTokenRequest(response.raw().request)

                // errors of token requests are always passed on, even if handled here
                if (isTokenRequest || httpError.isHandledError().not()) {
                    onError?.invoke(httpError)
                }
            }
        } catch (e: Exception) {
            // IOExceptions are expected when offline and only logged. Other exceptions are tracked
            // for analytics. Both end in onError(null).
            if (e is IOException) {
                Log.w(LOG_TAG, "API call ran into IOException. Looks like backend is not available")
            } else {
                AnalyticsTracker.trackEvent("unknown_http_exception_${e.javaClass.name}")
                Logger.logException(LOG_TAG, "executeApiCall ran into an error, call: ${callFunction.javaClass}", e)
            }
            onError?.invoke(null)
        }
    }

    @Suppress("LongParameterList")
    private suspend fun <A : Any, T : Any?> executeApiCallWithUnwrappedResult(
        arguments: A?,
        onSuccess: (result: T?) -> Any?,
        onError: ((error: HttpError?) -> Any?)?,
        callFunction: suspend (A) -> Response<T>
    ) {
        val unwrapSuccessHandler: (response: Response<T>) -> Any? = { response ->
            onSuccess(response.body())
        }
        executeApiCall(arguments, unwrapSuccessHandler, onError, callFunction)
    }

    @Suppress("LongParameterList")
    private suspend fun <A : Any, T : Any?> executeApiResponseCallWithUnwrappedResult(
        arguments: A?,
        onSuccess: (result: T?) -> Any?,
        onError: ((error: HttpError?) -> Any?)?,
        callFunction: suspend (A) -> Response<ApiResponse<T>>
    ) {
        // A successful response with an empty body is treated as an error.
        val unwrapSuccessHandler: (apiResponse: ApiResponse<T>?) -> Any? = { apiResponse ->
            if (apiResponse != null) {
                onSuccess(apiResponse.body)
            } else {
                onError?.invoke(null)
            }
        }
        executeApiCallWithUnwrappedResult(arguments, unwrapSuccessHandler, onError, callFunction)
    }

    @Suppress("LongParameterList")
    private suspend fun <A : Any, T : Any?> executeApiResponseCallWithUnwrappedResultAndSyncStates(
        arguments: A?,
        onSuccess: suspend (result: T?, syncStates: List<ApiSyncState>) -> Any?,
        onError: ((error: HttpError?) -> Any?)? = null,
        callFunction: suspend (A) -> Response<ApiResponse<T>>
    ) {
        val unwrapSuccessHandler: (response: Response<ApiResponse<T>>) -> Any? = { response ->
            val apiResponse = response.body()
            if (apiResponse != null) {
                // executeApiCall takes a non-suspending success handler, so the suspending
                // onSuccess is bridged with runBlocking. This blocks the calling thread until
                // onSuccess finishes. A missing meta block yields an empty sync list.
                runBlocking { onSuccess(apiResponse.body, apiResponse.meta?.syncState.orEmpty()) }
            } else {
                onError?.invoke(null)
            }
        }
        executeApiCall(
            arguments,
            unwrapSuccessHandler,
            onError,
            callFunction
        )
    }

    /**
     * Declared after the helpers but initialised with the object. The helpers run only after the
     * object is initialised.
     */
    private val LOG_TAG = LogTags.getTag(this)

    suspend fun requestTestPushNotification(
        onSuccess: () -> Any?,
        onError: ((error: HttpError?) -> Any?)? = null
    ) {
        executeApiCall(
            arguments = generalRestInterface,
            onSuccess = { onSuccess() },
            onError = onError,
            callFunction = { it.requestTestPushNotification() }
        )
    }

    suspend fun requestUpdateAllRooms(
        syncList: List<FacilityModule>,
        onSuccess: (syncList: List<FacilityModule>?) -> Any?,
        onError: ((error: HttpError?) -> Any?)? = null
    ) {
        // The response payload is ignored. The caller gets back the same syncList it passed in.
        val innerSuccessHandler: suspend (result: Any?, syncStates: List<ApiSyncState>) -> Any? = { _, _ ->
            onSuccess.invoke(syncList)
        }
        executeApiResponseCallWithUnwrappedResultAndSyncStates(
            arguments = facilityRestInterface,
            onSuccess = innerSuccessHandler,
            onError = onError,
            callFunction = { it.requestUpdateAllRooms() }
        )
    }

    suspend fun requestUpdateSystemControlMultiMatic(
        onSuccess: suspend (
            systemcontrol: ApiMultiMaticSystemcontrolResponse?,
            syncStates: List<ApiSyncState>
        ) -> Any?
    ) {
        // The empty onError drops all failures. A missing MultiMatic interface is a silent no-op.
        executeApiResponseCallWithUnwrappedResultAndSyncStates(
            arguments = multiMaticRestInterface,
            onSuccess = onSuccess,
            onError = { },
            callFunction = { it.requestUpdateSystemControl() }
        )
    }

    /**
     * Not wrapped in the error helpers, so network and parsing exceptions propagate to the caller.
     */
    suspend fun getAccountPersonalData(): ApiAccountDetails? {
        return generalRestInterface.getAccountDetails().body.accountDetails
    }

    suspend fun requestUpdateSystemControlSenso(
        onSuccess: suspend (systemcontrol: ApiTliResponse?, syncStates: List<ApiSyncState>) -> Any?
    ) {
        // Same silent-failure behaviour as the MultiMatic variant when no Senso interface exists.
        executeApiResponseCallWithUnwrappedResultAndSyncStates(
            arguments = sensoRestInterface,
            onSuccess = onSuccess,
            onError = { },
            callFunction = { it.requestUpdateSystemControl() }
        )
    }
}
