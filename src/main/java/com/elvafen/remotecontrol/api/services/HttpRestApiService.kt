/*
 * Builds the OkHttp clients and Retrofit interfaces for the backend, then turns each app request
 * into a call on one of them and reports the result through callbacks or return values.
 * initialize() sets up the interceptor chain and two clients, then rebuildRetrofitServices() fixes
 * the base URL and the account-level interfaces. setFacility() and changeFacility() then build the
 * facility interface and, depending on the controller type, at most one of the two system-control
 * interfaces for the chosen serial. Read requests go through executeApiCall and its wrappers,
 * which turn a Retrofit Response into onSuccess or onError and swallow some handled errors; write
 * requests call an interface directly and map the outcome onto a RequestCallback with a
 * WriteSystemControlError through handleWriteResponse. The serial, controller type and interfaces
 * are fields shared by all methods, so initialize() has to run before any call and setFacility()
 * before any facility or system-control call.
 */
package com.elvafen.remotecontrol.api.services

import android.os.Build
import android.util.Log
import com.chuckerteam.chucker.api.ChuckerCollector
import com.chuckerteam.chucker.api.ChuckerInterceptor
import com.elvafen.android.mobildialog3.api.AuthenticationServiceInterface
import com.elvafen.android.mobildialog3.api.EmfServiceInterface
import com.elvafen.android.mobildialog3.api.TokenAuthenticator
import com.elvafen.android.mobildialog3.api.polling.PollingBackgroundManager
import com.elvafen.android.mobildialog3.model.HttpError
import com.elvafen.android.mobildialog3.model.account.AdditionalUser
import com.elvafen.android.mobildialog3.model.help.feedback.Feedback
import com.elvafen.android.mobildialog3.model.location.EEBusShipNode
import com.elvafen.android.mobildialog3.utils.AlertUtil
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.android.mobildialog3.utils.StringResources
import com.elvafen.remotecontrol.BuildConfig
import com.elvafen.remotecontrol.api.converter.ConverterUtils
import com.elvafen.remotecontrol.api.model.AccountSettings
import com.elvafen.remotecontrol.api.model.AccountSettingsResponse
import com.elvafen.remotecontrol.api.model.ApiAccountDetails
import com.elvafen.remotecontrol.api.model.ApiAccountLocale
import com.elvafen.remotecontrol.api.model.ApiAddress
import com.elvafen.remotecontrol.api.model.ApiAppInfo
import com.elvafen.remotecontrol.api.model.ApiChangePasswordRequest
import com.elvafen.remotecontrol.api.model.ApiChildLockChangeRequest
import com.elvafen.remotecontrol.api.model.ApiEMStrategiesResponse
import com.elvafen.remotecontrol.api.model.ApiEMStrategyWithOffsets
import com.elvafen.remotecontrol.api.model.ApiEventWithErrorNotification
import com.elvafen.remotecontrol.api.model.ApiFacilitiesStorageDefault
import com.elvafen.remotecontrol.api.model.ApiFacilityArray
import com.elvafen.remotecontrol.api.model.ApiFacilityDetails
import com.elvafen.remotecontrol.api.model.ApiFacilityDetailsResponse
import com.elvafen.remotecontrol.api.model.ApiFacilityRegistrationData
import com.elvafen.remotecontrol.api.model.ApiFacilityStatus
import com.elvafen.remotecontrol.api.model.ApiHmipDevice
import com.elvafen.remotecontrol.api.model.ApiIconChangeRequest
import com.elvafen.remotecontrol.api.model.ApiInstallerInfo
import com.elvafen.remotecontrol.api.model.ApiInstallerInfoResponse
import com.elvafen.remotecontrol.api.model.ApiNameChangeRequest
import com.elvafen.remotecontrol.api.model.ApiOperationModeChangeRequest
import com.elvafen.remotecontrol.api.model.ApiPushNotificationSetting
import com.elvafen.remotecontrol.api.model.ApiPushNotificationSettingsArray
import com.elvafen.remotecontrol.api.model.ApiQuickVetoChangeRequest
import com.elvafen.remotecontrol.api.model.ApiResponse
import com.elvafen.remotecontrol.api.model.ApiRoomInfoArray
import com.elvafen.remotecontrol.api.model.ApiSettingsItem
import com.elvafen.remotecontrol.api.model.ApiSettingsValue
import com.elvafen.remotecontrol.api.model.ApiSyncState
import com.elvafen.remotecontrol.api.model.ApiTemperatureSetpointChangeRequest
import com.elvafen.remotecontrol.api.model.ApiTokenAuthenticationRequest
import com.elvafen.remotecontrol.api.model.ApiTokenResponse
import com.elvafen.remotecontrol.api.model.FacilityConsent
import com.elvafen.remotecontrol.api.model.MigrationStatusWrapper
import com.elvafen.remotecontrol.api.model.MigrationTokenWrapper
import com.elvafen.remotecontrol.api.model.systemcontrol.ApiDateTimeRequest
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.ApiMultiMaticHolidayMode
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.ApiMultiMaticHotwater
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.ApiMultiMaticQuickMode
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.ApiMultiMaticQuickModeRequest
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.ApiMultiMaticQuickModeZones
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.ApiMultiMaticQuickModeZonesRequest
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.ApiMultiMaticSystemcontrolResponse
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.MultiMaticCoolingOperationMode
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.MultiMaticHeatingOperationMode
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.MultiMaticLevelChangeRequest
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.MultiMaticModeChangeRequest
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.MultiMaticQuickVetoTemperatureChangeRequest
import com.elvafen.remotecontrol.api.model.systemcontrol.senso.ApiTliConfigurationAway
import com.elvafen.remotecontrol.api.model.systemcontrol.senso.ApiTliConfigurationManualCooling
import com.elvafen.remotecontrol.api.model.systemcontrol.senso.ApiTliDhwHotwaterConfiguration
import com.elvafen.remotecontrol.api.model.systemcontrol.senso.ApiTliResponse
import com.elvafen.remotecontrol.api.model.systemcontrol.senso.ApiTliVentilationConfiguration
import com.elvafen.remotecontrol.api.model.systemcontrol.senso.ApiTliZonesIDConfigurationQuickVetoPUT
import com.elvafen.remotecontrol.api.model.systemcontrol.senso.ApiTliZonesIDCoolingConfiguration
import com.elvafen.remotecontrol.api.model.systemcontrol.senso.ApiTliZonesIDHeatingConfiguration
import com.elvafen.remotecontrol.api.services.retrofit.FacilityRestInterface
import com.elvafen.remotecontrol.api.services.retrofit.GeneralRestInterface
import com.elvafen.remotecontrol.api.services.retrofit.MultiMaticSystemControlRestInterface
import com.elvafen.remotecontrol.api.services.retrofit.SensoSystemControlRestInterface
import com.elvafen.remotecontrol.assistants.tpa.TpaConfiguration
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.enums.FacilityModuleType.MULTIMATIC_COOLING_ZONE
import com.elvafen.remotecontrol.enums.FacilityModuleType.ROOM
import com.elvafen.remotecontrol.enums.FacilityModuleType.SENSO_COOLING_ZONE
import com.elvafen.remotecontrol.enums.FacilityModuleType.SENSO_HEATING_ZONE
import com.elvafen.remotecontrol.enums.GatewayType
import com.elvafen.remotecontrol.enums.HmipDeviceType
import com.elvafen.remotecontrol.enums.SyncState
import com.elvafen.remotecontrol.enums.SystemcontrollerType
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.enums.WriteSystemControlError.API_NOT_INITIALIZED
import com.elvafen.remotecontrol.enums.WriteSystemControlError.HTTP_EXCEPTION
import com.elvafen.remotecontrol.enums.WriteSystemControlError.UNKNOWN
import com.elvafen.remotecontrol.enums.systemcontrol.QuickModeValue
import com.elvafen.remotecontrol.model.app.Facility
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.model.app.FacilityModuleReference
import com.elvafen.remotecontrol.model.app.HmipDevice
import com.elvafen.remotecontrol.model.app.HmipInstallationStatus
import com.elvafen.remotecontrol.model.app.HvacMessage
import com.elvafen.remotecontrol.model.app.InstallerInformation
import com.elvafen.remotecontrol.model.app.QuickMode
import com.elvafen.remotecontrol.model.app.User
import com.elvafen.remotecontrol.model.app.report.ReportItem
import com.elvafen.remotecontrol.repository.DefaultRepository
import com.elvafen.remotecontrol.utils.AnalyticsTracker
import com.elvafen.remotecontrol.utils.LogTags
import com.elvafen.remotecontrol.utils.Logger
import com.elvafen.remotecontrol.utils.DateFormatter
import java.io.IOException
import java.net.HttpURLConnection
import java.net.UnknownHostException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.Dispatcher
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import org.threeten.bp.LocalDateTime
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Class to initialize the HTTP REST API service. Additionally manages calls to the API.
 */
/**
 * HTTP API service class implementing http rest
 */
/**
 * Service class for requests and data exchange via an HTTP REST API interface.
 * The main responsibility of this class is the data exchange with the REST
 * webservices.
 */
/**
 * Holds the http retrofit interfaces and performs the api calls
 *
 */
@Suppress("TooManyFunctions", "LargeClass")
object HttpRestApiService {

    /**
     * The base url of the API to which the requests are sent.
     */
    private var baseUrl: String? = null
    /**
     * The facility id for which the service was configured.
     */
    internal var serialNumber: String? = null
    /**
     * The type of the system controller of the facility for which the service was configured.
     */
    private var systemControllerType: SystemcontrollerType? = null
    /**
     * The default ok http client used in this service.
     */
    private lateinit var defaultClient: OkHttpClient
    /**
     * Interceptors of the request chain.
     */
    private val interceptors: MutableList<Interceptor> = mutableListOf()

    /**
     * Interface for managing the auth calls to the API.
     */
    internal lateinit var authenticationInterface: AuthenticationServiceInterface
    /**
     * Interface for the EMF report data of the report detail chart.
     */
    internal lateinit var emfServiceInterface: EmfServiceInterface
    /**
     * Interface for managing the general calls to the API.
     */
    private lateinit var generalRestInterface: GeneralRestInterface
    /**
     * Interface for managing the facility configuration calls to the API.
     */
    internal var facilityRestInterface: FacilityRestInterface? = null
    /**
     * Interface for managing the multi matic calls to the API.
     */
    private var multiMaticRestInterface: MultiMaticSystemControlRestInterface? = null
    /**
     * Interface for managing the senso calls to the API.
     */
    private var sensoRestInterface: SensoSystemControlRestInterface? = null

    /**
     * The ok http client used in this service based on the default client with additional
     * interceptors.
     */
    private var okHttpClient: OkHttpClient? = null

    /**
     * Runs callFunction on a non-null interface and returns the response body directly instead of
     * through a success callback, for callers that want a value. The result is null for null
     * arguments, a non-2xx status, an exception, or a 2xx answer without a body, so a null return
     * alone does not tell failure from an empty answer. onError gets an HttpError only for
     * unhandled HTTP errors and null in the other failure cases.
     */
    @Suppress("TooGenericExceptionCaught")
    private suspend fun <A : Any, T : Any?> executeSyncedApiCall(
        arguments: A?,
        onError: ((error: HttpError?) -> Any?)? = null,
        callFunction: (suspend (A) -> Response<T>)
    ): T? {
        // A null interface means initialize() or setFacility() has not built it yet; the request
        // is not sent and onError gets null rather than an HttpError.
        if (arguments == null) {
            onError?.invoke(null)
            return null
        }

        return try {
            val response = callFunction.invoke(arguments)
            // Retrofit counts status codes 200 to 299 as successful; body() can still be null, for
            // example on a 204 answer.
            if (response.isSuccessful) {
                response.body()
            } else {
                val httpError = HttpError.fromResponse(response)
                // Errors that isHandledError accepts (status 401 or the two reasons listed there)
                // return null without reaching onError.
                if (httpError.isHandledError().not()) {
                    onError?.invoke(httpError)
                }
                null
            }
        } catch (e: Exception) {
            // Any exception, including an IOException when offline, is logged under a tag derived
            // from the interface and becomes a null result; onError gets null, the same value it
            // gets for missing arguments.
            Log.e(LogTags.getTag(arguments), "synced API call ran into an error: ${e.message}", e)
            onError?.invoke(null)
            null
        }
    }

    /**
     * Shows the backend's message for a failed write as an alert. It extends a nullable Response:
     * a null receiver yields no HttpError and therefore no alert, and an error whose reason code
     * maps to no message shows nothing either.
     */
    private fun Response<Unit>?.showRequestError() {
        val error = this?.let { HttpError.fromResponse(it) }
        val errorMessage = error?.errorMessageForReasonCode

        if (errorMessage != null) {
            // The dialog is posted to the UI thread of the current alert host because write calls
            // run on coroutine threads; without a host the message is dropped.
            BaseApplication.alertHost?.runOnUiThread {
                showAlert(errorMessage)
            }
        }
    }

    /**
     * Decides which HTTP errors the generic call helpers swallow instead of passing them to
     * onError. A null HttpError is not handled: its status and reason both read as null and fall
     * to the else branch.
     */
    private fun HttpError?.isHandledError(): Boolean {
        @Suppress("MagicNumber")
        if (this?.statusCode == 401) {
            return true
        }

        // The reason is compared exactly and case-sensitively; the two listed reasons are only
        // logged, so the caller hears nothing about them.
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

    /**
     * The title comes from a shared string resource key; the body is the backend's message passed
     * in.
     */
    private fun showAlert(message: String) {
        AlertUtil.showDialogWithOkButton(
            StringResources.getStringForTi("ti_shared_alert_requestError_title"),
            message
        )
    }

    /**
     * Maps the raw result of each direct write onto the callback, and only a 2xx response counts
     * as success. Any other outcome, including a null response, first tries to show the backend's
     * error message and then reports UNKNOWN, so the callback does not learn the HTTP status.
     * Example: a 400 whose reason code has a message shows that message in a dialog, and the
     * callback gets UNKNOWN.
     */
    private fun handleWriteResponse(
        response: Response<Unit>?,
        callback: RequestCallback<Unit, WriteSystemControlError>?
    ) {
        if (response?.isSuccessful == true) {
            callback?.onSuccess(Unit)
        } else {
            response.showRequestError()
            callback?.onError(WriteSystemControlError.UNKNOWN)
        }
    }

    /**
     * Rebuilds the request with a JSON Content-Type and an app-name header. header() replaces any
     * existing Content-Type, while addHeader() appends the app name even if one is present.
     * Passing the request's own method and body to method() keeps both unchanged.
     */
    private fun addAppHeaders(headerAppName: String, chain: Interceptor.Chain): okhttp3.Response {
        val request = chain.request()
        val builderWithHeaders = request.newBuilder()
            .header("Content-Type", "application/json")
            .addHeader("Elvafen-Mobile-App", headerAppName)
            .method(request.method, request.body)

        return chain.proceed(builderWithHeaders.build())
    }

    /**
     * Passes each request on and reports the outcome to the application object: backend
     * availability comes from the status code, and the phone's online state from whether any
     * answer arrived.
     */
    private fun interceptConnectionStatus(chain: Interceptor.Chain): okhttp3.Response {
        return try {
            // Any answer, even a 4xx or 5xx, proves the phone is online; only status 503 marks the
            // backend unavailable. Example: a 500 sets backend availability to true and the online
            // state to true.
            chain.proceed(chain.request()).also { response ->
                BaseApplication.getInstance()
                    .updateBackendAvailability(response.code != HttpURLConnection.HTTP_UNAVAILABLE)
                BaseApplication.getInstance().updateSmartphoneOnlineStatus(true)
            }
        } catch (e: UnknownHostException) {
            BaseApplication.getInstance().updateSmartphoneOnlineStatus(false)
            Log.e(LOG_TAG, "IOException occurred: ${e.message}", e)
            // Rethrown so the call still fails and executeApiCall's IOException path reports an
            // empty HttpError.
            throw e
        }
    }

    /**
     * Matches the token path anywhere in the full URL, ignoring case, so the check also fires when
     * the path text appears elsewhere in the URL.
     */
    private fun isTokenRequest(request: Request): Boolean {
        return request.url.toUrl().toString().contains("/account/authentication/v1/token/new", true)
    }

    /**
     * Points the facility-scoped interfaces at a new serial. The facility interface is always
     * rebuilt, and a system-control interface is built only for SENSO or MULTIMATIC, each with its
     * own base path. The method needs apiBaseUrl and defaultClient from initialize(); reading
     * those lateinit fields earlier throws. It does not stop polling itself, which setFacility
     * does before calling it, and it restarts polling only for a non-blank serial.
     */
    internal fun changeFacility(serial: String, type: SystemcontrollerType?) {
        Log.d(LOG_TAG, "change facility internal to $serial with type $type")
        serialNumber = serial
        systemControllerType = type

        // Built even for a blank serial or a null type, which is why isLoggedIn() also checks the
        // serial. Example: serial AB12 gives a base URL of apiBaseUrl followed by
        // facilities/AB12/.
        facilityRestInterface = Retrofit.Builder()
            .baseUrl("${apiBaseUrl}facilities/$serial/")
            .client(defaultClient)
            .addConverterFactory(GsonConverterFactory.create(ApiHelperHolder.apiHelper.gson))
            .build()
            .create(FacilityRestInterface::class.java)

        // Example: serial AB12 with SENSO gives a base path ending in
        // facilities/AB12/systemcontrol/tli/, and with MULTIMATIC one ending in
        // facilities/AB12/systemcontrol/; any other type builds no system-control interface.
        val baseUrl = when (type) {
            SystemcontrollerType.SENSO -> "${apiBaseUrl}facilities/$serial/systemcontrol/tli/"
            SystemcontrollerType.MULTIMATIC -> "${apiBaseUrl}facilities/$serial/systemcontrol/"
            else -> null
        }

        // One Retrofit instance serves whichever controller interface is created below; it is null
        // when the type has no base path.
        val systemcontroller = baseUrl?.let { url ->
            Retrofit.Builder()
                .baseUrl(url)
                .client(defaultClient)
                .addConverterFactory(GsonConverterFactory.create(ApiHelperHolder.apiHelper.gson))
                .build()
        }

        // The controller interface that does not match the type is cleared. Calls through it then
        // hit the null-arguments path and get onError with an empty HttpError instead of using a
        // stale serial.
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
            Logger.info(LOG_TAG, "initialized Systemcontrol Retrofit Service for $type")
        }

        // A blank serial leaves polling stopped, since there is no facility to poll.
        if (serialNumber.isNullOrBlank().not()) {
            PollingBackgroundManager.startPolling()
        }
    }

    /**
     * Central helper for callback-style requests; it runs callFunction on the given interface. In
     * the normal case it calls at most one of three things: onSuccess with the whole Response for
     * a 2xx status, onError with the parsed HttpError for other statuses unless isHandledError
     * swallows it, or onError with an empty HttpError for a null interface or an exception.
     * onSuccess and the onError of the non-2xx branch both run inside the try, so an exception
     * they throw is caught here and leads to another onError call with an empty HttpError.
     */
    @Suppress("TooGenericExceptionCaught", "LongParameterList")
    private suspend fun <A : Any, T : Any?> executeApiCall(
        arguments: A?,
        onSuccess: (response: Response<T>) -> Any?,
        onError: ((error: HttpError) -> Any?)?,
        callFunction: (suspend (A) -> Response<T>)
    ) {
        // Without an interface the request is not sent, and the caller gets an empty HttpError,
        // the same value as for a network failure.
        if (arguments == null) {
            onError?.invoke(HttpError())
            return
        }

        try {
            val response = callFunction.invoke(arguments)
            // The whole Response goes to onSuccess, so the wrappers below decide whether to read
            // the body or ignore it.
            if (response.isSuccessful) {
                onSuccess(response)
            } else {
                val httpError = HttpError.fromResponse(response)

                // raw().request is the request as finally sent after the interceptors, so the
                // token check sees the real URL.
                val isTokenRequest = isTokenRequest(response.raw().request)

                // errors of token requests are always passed on, even if handled here
                if (isTokenRequest || httpError.isHandledError().not()) {
                    onError?.invoke(httpError)
                }
            }
        } catch (e: Exception) {
            // IOExceptions are expected when offline and only logged. Other exceptions are tracked
            // for analytics. Both end in onError with an empty HttpError.
            if (e is IOException) {
                Log.w(LOG_TAG, "API call ran into IOException. Looks like backend is not available")
            } else {
                // The event name ends with the exception's fully qualified class name, so each
                // exception class is counted separately.
                AnalyticsTracker.trackEvent("unknown_http_exception_${e.javaClass.name}")
                Logger.error(LOG_TAG, "executeApiCall ran into an error, call: ${callFunction.javaClass}", e)
            }
            onError?.invoke(HttpError())
        }
    }

    /**
     * Adapter that hands only response.body() to onSuccess. A 2xx answer without a body, such as a
     * 204, still counts as success and delivers null, so callers that only need the outcome ignore
     * the value.
     */
    @Suppress("LongParameterList")
    private suspend fun <A : Any, T : Any?> executeApiCallWithUnwrappedResult(
        arguments: A?,
        onSuccess: (result: T?) -> Any?,
        onError: ((error: HttpError) -> Any?)?,
        callFunction: suspend (A) -> Response<T>
    ) {
        val unwrapSuccessHandler: (response: Response<T>) -> Any? = { response ->
            onSuccess(response.body())
        }
        executeApiCall(arguments, unwrapSuccessHandler, onError, callFunction)
    }

    /**
     * Adapter for endpoints that wrap their payload in ApiResponse: onSuccess receives the
     * wrapper's body field. A 2xx answer with no wrapper at all becomes onError with an empty
     * HttpError, so onSuccess runs only when there is something to unwrap.
     */
    @Suppress("LongParameterList")
    private suspend fun <A : Any, T : Any?> executeApiResponseCallWithUnwrappedResult(
        arguments: A?,
        onSuccess: (result: T) -> Any?,
        onError: ((error: HttpError) -> Any?)?,
        callFunction: suspend (A) -> Response<ApiResponse<T>>
    ) {
        val unwrapSuccessHandler: (apiResponse: ApiResponse<T>?) -> Any? = { apiResponse ->
            if (apiResponse != null) {
                onSuccess(apiResponse.body)
            } else {
                onError?.invoke(HttpError())
            }
        }
        executeApiCallWithUnwrappedResult(arguments, unwrapSuccessHandler, onError, callFunction)
    }

    /**
     * Like the adapter above, but it also passes the sync states from the response's meta data and
     * accepts a suspending onSuccess. onError defaults to null, so callers that leave it out get
     * no report of any failure.
     */
    @Suppress("LongParameterList")
    private suspend fun <A : Any, T : Any?> executeApiResponseCallWithUnwrappedResultAndSyncStates(
        arguments: A?,
        onSuccess: suspend (result: T, syncStates: List<ApiSyncState>) -> Any?,
        onError: ((error: HttpError) -> Any?)? = null,
        callFunction: suspend (A) -> Response<ApiResponse<T>>
    ) {
        val unwrapSuccessHandler: (response: Response<ApiResponse<T>>) -> Any? = { response ->
            val apiResponse = response.body()
            if (apiResponse != null) {
                // The success handler of executeApiCall cannot suspend, so runBlocking blocks the
                // current thread until onSuccess has finished. A missing meta block or sync-state
                // list becomes an empty list rather than null.
                runBlocking { onSuccess(apiResponse.body, apiResponse.meta?.syncState.orEmpty()) }
            } else {
                onError?.invoke(HttpError())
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
     * Same tag value as logTag. The private helpers and writeQuickMode log under this name, and
     * most other methods use logTag.
     */
    private val LOG_TAG = LogTags.getTag(this)

    /**
     * Requests a test push notification from the backend. The response body is ignored, and only
     * success or failure is reported.
     */
    suspend fun requestTestPushNotification(
        onSuccess: () -> Any?,
        onError: ((error: HttpError?) -> Any?)? = null
    ) {
        executeApiCall(
            arguments = generalRestInterface,
            onSuccess = { onSuccess() },
            onError = onError,
            callFunction = { it.sendTestPushNotification() }
        )
    }

    /**
     * Before setFacility() has built the facility interface, this call ends in onError with an
     * empty HttpError.
     */
    suspend fun requestUpdateAllRooms(
        syncList: List<FacilityModule>,
        onSuccess: (syncList: List<FacilityModule>?) -> Any?,
        onError: ((error: HttpError?) -> Any?)? = null
    ) {
        // The caller gets the rooms of the answer, each converted onto its module in syncList.
        executeApiResponseCallWithUnwrappedResultAndSyncStates(
            arguments = facilityRestInterface,
            onSuccess = { rooms: ApiRoomInfoArray, syncStates -> RequestUpdateAllRoomsSuccessHandler(onSuccess, syncList).invokeWithRoomInfo(rooms, syncStates) },
            onError = onError,
            callFunction = { it.requestAllRooms() }
        )
    }

    /**
     * Loads the complete MULTIMATIC system-control state. onError is a no-op, so failures are
     * silent; for a facility of another type the interface is null and the call ends there without
     * a request.
     */
    suspend fun requestUpdateSystemControlMultiMatic(
        onSuccess: suspend (
            systemcontrol: ApiMultiMaticSystemcontrolResponse?,
            syncStates: List<ApiSyncState>
        ) -> Any?
    ) {
        executeApiResponseCallWithUnwrappedResultAndSyncStates(
            arguments = multiMaticRestInterface,
            onSuccess = onSuccess,
            onError = { },
            callFunction = { it.requestCompleteSystemControl() }
        )
    }

    /**
     * Calls the interface directly, without the error helpers: HTTP or network failures surface as
     * exceptions to the caller, and generalRestInterface must already be built by initialize().
     */
    suspend fun getAccountPersonalData(): ApiAccountDetails? {
        return generalRestInterface.getAccountDetails().body.accountDetails
    }

    /**
     * SENSO counterpart of requestUpdateSystemControlMultiMatic, with the same silent error
     * handling and the same no-op when the other controller type is set.
     */
    suspend fun requestUpdateSystemControlSenso(
        onSuccess: suspend (systemcontrol: ApiTliResponse?, syncStates: List<ApiSyncState>) -> Any?
    ) {
        executeApiResponseCallWithUnwrappedResultAndSyncStates(
            arguments = sensoRestInterface,
            onSuccess = onSuccess,
            onError = { },
            callFunction = { it.requestCompleteSystemControl() }
        )
    }

    internal val logTag = LogTags.getTag(this)

    /**
     * Set only by rebuildRetrofitServices(). Reading it before initialize() has run throws, and so
     * do the endpoint checks below.
     */
    lateinit var apiBaseUrl: String
        private set

    fun getSerialNumber(): String? = serialNumber

    fun getSystemControllerType(): SystemcontrollerType? = systemControllerType

    /**
     * Loads the additional users of the current facility; success receives the unwrapped list, and
     * an empty 2xx answer goes to error.
     */
    suspend fun getAdditionalUsers(
        success: (List<AdditionalUser>) -> Unit,
        error: (HttpError) -> Unit
    ) {
        executeApiResponseCallWithUnwrappedResult(
            facilityRestInterface,
            success,
            error
        ) { getAdditionalUsers(it) }
    }

    /**
     * Direct call like getAccountPersonalData: failures throw to the caller instead of being
     * reported.
     */
    suspend fun getPushNotificationSetting(): List<ApiPushNotificationSetting>? {
        val result: ApiResponse<ApiPushNotificationSettingsArray> =
            generalRestInterface.getPushNotificationSettings()

        return result.body.notificationSettings
    }

    /**
     * Both callbacks are empty, so the caller learns neither the success nor the failure of the
     * token upload.
     */
    suspend fun sendPushToken(pushToken: String) {
        executeApiCall(generalRestInterface, {}, {}) { SendPushTokenCall(pushToken)(it) }
    }

    /**
     * Writes the child-lock flag of a room. Other module types are only logged, and the callback
     * is not called for them.
     */
    suspend fun setModuleChildLock(
        module: FacilityModule,
        callback: RequestCallback<Unit, WriteSystemControlError>?
    ) {
        when (module.type) {

            FacilityModuleType.ROOM -> {
                // Copied into a local so the null check smart-casts, and a concurrent
                // setFacility() cannot null the field between the check and the call.
                val facilityRestInterface = facilityRestInterface
                if (facilityRestInterface == null) {
                    callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                    return
                }

                try {
                    // module.id is converted to Int inside the try, so a non-numeric id ends in
                    // UNKNOWN instead of escaping.
                    val response = facilityRestInterface.setRoomChildLock(
                        module.id.toInt(),
                        ApiChildLockChangeRequest(module.isChildLockActive)
                    )
                    handleWriteResponse(response, callback)
                } catch (ex: Exception) {
                    Logger.error(
                        logTag,
                        "callWrite ran into an error",
                        ex
                    )
                    callback?.onError(WriteSystemControlError.UNKNOWN)
                }
            }

            else -> {
                Logger.warn(
                    logTag,
                    "cannot set child lock for module of type ${module.type}"
                )
            }
        }
    }

    /**
     * The call object is passed as callFunction and receives the facility interface; success
     * ignores the response body.
     */
    suspend fun setHmipDeviceName(
        module: FacilityModule,
        device: HmipDevice,
        success: () -> Any?,
        error: (HttpError) -> Any?
    ) {
        executeApiCall(facilityRestInterface, { success() }, error, SetHmipDeviceNameCall(module, device))
    }

    /**
     * Renames a repeater; unlike setHmipDeviceName it needs no module.
     */
    suspend fun setRepeaterName(
        device: HmipDevice,
        success: () -> Any?,
        error: (HttpError) -> Any?
    ) {
        executeApiCall(
            facilityRestInterface,
            { success() },
            error,
            SetRepeaterNameCall(device)
        )
    }

    /**
     * Fire-and-forget: the result is discarded and no onError is passed, so failures only reach
     * the log.
     */
    suspend fun sendUserSetting(settingUid: String, settingValue: ApiSettingsValue) {
        executeSyncedApiCall(generalRestInterface) { SendUserSettingCall(settingUid, settingValue)(it) }
    }

    /**
     * Returns the setting or null; null covers both failures and an empty body.
     */
    suspend fun requestUserSetting(settingUid: String): ApiSettingsItem? {
        return executeSyncedApiCall(generalRestInterface) { it.requestUserSetting(settingUid) }
    }

    /**
     * The call object takes the locale before the user uid, the reverse of this method's
     * parameters; failures are silent because both callbacks are empty.
     */
    suspend fun sendUserLocale(userUid: String, userLocale: String) {
        executeApiCall(generalRestInterface, {}, {}) { SendUserLocaleCall(userLocale, userUid)(it) }
    }

    /**
     * Uses the general interface, so it works without a selected facility. A null gateway serial
     * returns at once without calling either callback.
     */
    suspend fun getPublicGatewayStatus(
        gatewaySerialNumber: String?,
        success: (ApiFacilityStatus) -> Any?,
        error: (HttpError) -> Any?
    ) {
        gatewaySerialNumber ?: return
        executeApiResponseCallWithUnwrappedResult(generalRestInterface, success, error) {
            it.loadPublicGatewayStatus(gatewaySerialNumber)
        }
    }

    /**
     * The unwrapped answer passes through GatewayTypeSuccessHandler, which calls success with a
     * nullable GatewayType.
     */
    suspend fun getPublicGatewayType(
        publicGatewayId: String,
        success: (GatewayType?) -> Any?,
        error: (HttpError) -> Unit
    ) {
        executeApiResponseCallWithUnwrappedResult(
            generalRestInterface,
            GatewayTypeSuccessHandler(success),
            error
        ) { it.loadGatewayType(publicGatewayId) }
    }

    /**
     * Same status request as the public one but through the facility interface, so it needs a
     * selected facility; without one the caller gets an empty HttpError.
     */
    suspend fun getAuthenticatedGatewayStatus(
        success: (ApiFacilityStatus) -> Any?,
        error: (HttpError) -> Any?
    ) {
        executeApiResponseCallWithUnwrappedResult(
            facilityRestInterface,
            success,
            error
        ) { getAuthenticatedGatewayStatus(it) }
    }

    /**
     * To change facility, call this setter.
     */
    @Synchronized
    fun setFacility(
        serialnumber: String,
        type: SystemcontrollerType?,
        facilityChanged: ((Boolean) -> Any?)?
    ) {
        // @Synchronized locks on the service object, so concurrent facility changes run one after
        // another. When serial and type are unchanged nothing is rebuilt, and the callback only
        // reports whether a facility is set. Example: repeating a call with a blank serial and
        // null type gives false, and repeating one with AB12 and SENSO gives true.
        if (serialNumber == serialnumber && systemControllerType == type) {
            if (serialnumber.isBlank())
                facilityChanged?.invoke(false)
            else
                facilityChanged?.invoke(true)
            Logger.info(logTag, "facility is still $serialNumber ($systemControllerType)")
        } else {
            // Polling is stopped before the interfaces change so no poll runs against the old
            // serial; changeFacility() starts it again for a non-blank serial.
            PollingBackgroundManager.stopPolling()
            changeFacility(serialnumber, type)
            // A blank serial still rebuilds the facility interface with an empty path segment and
            // clears both controller interfaces; isLoggedIn() then returns false.
            if (serialnumber.isBlank()) {
                // Facility is now empty
                Logger.info(logTag, "facility cleared")
                facilityChanged?.invoke(false)
            } else {
                // changeFacility has already restarted polling when the callback runs.
                facilityChanged?.invoke(true)
                Logger.info(logTag, "facility changed: $serialnumber ($type)")
            }
        }
    }

    /**
     * Sends a request to obtain an Authentication Token
     */
    suspend fun getAuthenticationToken(
        username: String,
        password: String,
        hashAlgorithm: String,
        success: (String) -> Unit,
        error: (HttpError) -> Any?
    ) {
        // success runs only when the answer carries a token; a null token calls neither success
        // nor error.
        val innerSuccessHandler = { response: ApiTokenResponse -> response.authToken?.let(success) }
        // The service object itself is the argument, so the null-interface path of the helpers is
        // not taken here.
        executeApiResponseCallWithUnwrappedResult(
            this,
            innerSuccessHandler,
            error
        ) { getAuthenticationToken(it, username, password, hashAlgorithm) }
    }

    /**
     * Loads the facility's strategy settings; success receives the unwrapped response, and an
     * empty 2xx answer goes to error.
     */
    suspend fun getEebusSettingsInfo(
        success: (ApiEMStrategiesResponse) -> Unit,
        error: (HttpError) -> Unit
    ) {
        executeApiResponseCallWithUnwrappedResult(
            facilityRestInterface,
            success,
            error
        ) { it.getEebusSettingsInfo() }
    }

    /**
     * Only the outcome matters here: the unwrapped body is ignored and success takes no value.
     */
    suspend fun setEebusEnabledStatus(
        eebusEnabled: Boolean,
        success: () -> Unit,
        error: (HttpError) -> Unit
    ) {
        executeApiCallWithUnwrappedResult(
            facilityRestInterface,
            { success() },
            error
        ) { SetEebusEnabledStatusCall(eebusEnabled)(it) }
    }

    /**
     * Success is a no-op, so the caller only hears about failures; saveEebusHotwaterStrategy below
     * behaves the same way.
     */
    suspend fun saveEebusHeatingStrategy(
        strategy: ApiEMStrategyWithOffsets,
        errorHandler: (HttpError) -> Unit
    ) {
        executeApiCall(facilityRestInterface, {}, errorHandler) { SaveEebusHeatingStrategyCall(strategy)(it) }
    }

    suspend fun saveEebusHotwaterStrategy(
        strategy: ApiEMStrategyWithOffsets,
        errorHandler: (HttpError) -> Unit
    ) {
        executeApiCall(facilityRestInterface, {}, errorHandler) { SaveEebusHotwaterStrategyCall(strategy)(it) }
    }

    suspend fun sendFeedback(
        feedback: Feedback,
        success: (Unit) -> Unit,
        error: (HttpError) -> Unit
    ) {
        // Copies the feedback's app info into the API type; languageCode contributes its enum
        // name, or null when it is unset.
        val appInfo = with(feedback) {
            ApiAppInfo(appInfo.version, appInfo.name, appInfo.mobileOS, appInfo.languageCode?.name)
        }
        // The response body is ignored, and success receives Unit.
        executeApiCallWithUnwrappedResult(generalRestInterface, { success(Unit) }, error) { SendFeedbackCall(feedback, appInfo)(it) }
    }

    suspend fun getOwnShipNodeInfo(
        success: (EEBusShipNode) -> Unit,
        error: (HttpError) -> Unit
    ) {
        // OwnShipNodeSuccessHandler sits between the unwrapped answer and success and calls it
        // with an EEBusShipNode.
        val successHandler = { node: EEBusShipNode -> success(node) }
        executeApiResponseCallWithUnwrappedResult(
            facilityRestInterface,
            OwnShipNodeSuccessHandler(successHandler),
            error
        ) { it.loadOwnShipNode() }
    }

    suspend fun getFacilityConsentList(
        success: (List<FacilityConsent>) -> Any?,
        error: (HttpError) -> Any?
    ) {
        // A null consent list reaches success as an empty list.
        val innerSuccessHandler = FacilityConsentListSuccessHandler { consents -> success(consents.orEmpty()) }
        executeApiResponseCallWithUnwrappedResult(facilityRestInterface, innerSuccessHandler, error) { it.loadFacilityConsentList() }
    }

    /**
     * Direct call: failures throw to the caller.
     */
    suspend fun getAccountSettings(): AccountSettings? {
        val result: ApiResponse<AccountSettingsResponse> = generalRestInterface.getAccountSettings()
        return result.body.accountSettings
    }

    /**
     * Client without the token authenticator; initialize() builds it, and only the authentication
     * interface uses it.
     */
    private lateinit var authenticationClient: OkHttpClient

    /**
     * Builds both OkHttp clients and the account-level interfaces, so it has to run before any
     * request. Interceptors are first collected in the list and then added to one builder. That
     * builder yields authenticationClient and, after a fresh dispatcher and the authenticator are
     * added, defaultClient.
     */
    fun initialize() {
        val context = BaseApplication.context
        Logger.info(logTag, "initializing Api using context $context")

        // A second call starts the interceptor list from scratch and drops stored cookies, so no
        // interceptor is registered twice and no session of the old clients carries over.
        if (interceptors.isNotEmpty()) {
            Logger.warn(logTag, "interceptors already exist, reinitialisation could cause issues")
            interceptors.clear()
            CookieHandler.clearCookies()
        }
        // The HTTP inspector runs only in debug and staging builds. It is added first, so it is
        // the outermost interceptor and records requests before the headers that later
        // interceptors add.
        if (BuildConfig.BUILD_TYPE.contentEquals("debug") || BuildConfig.BUILD_TYPE.contentEquals("staging")) {
            interceptors.add(ChuckerInterceptor.Builder(context).collector(ChuckerCollector(context, false)).build())
        }

        var version: String?
        var build: Long
        try {
            // Flags 0 asks for no extra package data; only the version name and code are read.
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            version = packageInfo.versionName
            // longVersionCode exists from API 28 on; older devices fall back to the int
            // versionCode.
            build = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                packageInfo.versionCode.toLong()
            }
        } catch (e: Exception) {
            version = "-"
            build = 0L
        }
        val userAgent = "multimatic v$version b$build (Android)"

        // Adds the user agent to every request sent through either client.
        interceptors.add(
            Interceptor { chain ->
                val chainResponse = chain.proceed(
                    chain.request().newBuilder().addHeader(HttpHeaderFields.USER_AGENT, userAgent).build()
                )
                chainResponse
            })
        // Every response tells whether the backend and the phone's connection are up.
        interceptors.add(Interceptor { chain -> interceptConnectionStatus(chain) })
        // Passes the socket-error response header to the login connectivity detector, but only
        // when the state changes. A header of "true" moves the state to ERROR; anything else,
        // including a missing header, moves it to NO_ERROR. The response is returned unchanged.
        interceptors.add(
            Interceptor { chain ->
                val response = chain.proceed(chain.request())
                if (response.headers[HttpHeaderFields.X_SOCKET_ERROR] == "true") {
                    if (LoginConnectivityStatusDetector.loginSocketConnectivityStatus.value != StateErrorVariant.ERROR) {
                        LoginConnectivityStatusDetector.handleSocketResponse(StateErrorVariant.ERROR)
                    }
                } else if (LoginConnectivityStatusDetector.loginSocketConnectivityStatus.value != StateErrorVariant.NO_ERROR) {
                    LoginConnectivityStatusDetector.handleSocketResponse(StateErrorVariant.NO_ERROR)
                }
                response
            })

        // Interceptors run in list order for each call, each one wrapping those added after it.
        val builder = OkHttpClient.Builder()
        for (interceptor in interceptors) {
            builder.addInterceptor(interceptor)
        }

        // Both clients share this cookie jar, so cookies set by authentication requests are also
        // sent by the default client.
        builder.cookieJar(CookieHandler.cookieJar)

        val apiHelper = ApiHelperHolder.apiHelper
        // Certificate pinning, hostname verification and the socket factory with its trust manager
        // come from the api helper and apply to both clients.
        builder.certificatePinner(apiHelper.certificatePinner)
        builder.hostnameVerifier(apiHelper.hostnameVerifier)
        builder.sslSocketFactory(TLSOnlySocketFactory(apiHelper.defaultTrustManager), apiHelper.defaultTrustManager)

        // the authentication client is built before the token authenticator is added
        authenticationClient = builder.build()

        // The default client reuses the builder, so it keeps every setting above and adds only the
        // authenticator, with a dispatcher of its own: calls waiting in the authenticator would
        // otherwise hold every slot the re-authentication call needs.
        builder.dispatcher(Dispatcher()).authenticator(TokenAuthenticator())
        defaultClient = builder.build()

        // Runs last because the interfaces need both clients.
        rebuildRetrofitServices()
    }

    /**
     * Sets apiBaseUrl from the api helper's current reference and rebuilds the general,
     * authentication and EMF interfaces. Only these three are rebuilt: the facility and controller
     * interfaces keep the URL from the last changeFacility() call until it runs again.
     */
    fun rebuildRetrofitServices() {
        fun recreateRetrofitServices() {
            val apiHelper = ApiHelperHolder.apiHelper
            var builder = Retrofit.Builder()
                .baseUrl(apiBaseUrl)

            // General and EMF requests use the default client, which carries the token
            // authenticator.
            generalRestInterface = builder.client(defaultClient)
                .addConverterFactory(GsonConverterFactory.create(apiHelper.gson))
                .build()
                .create(GeneralRestInterface::class.java)

            builder = Retrofit.Builder()
                .baseUrl(apiBaseUrl)

            // The authentication interface uses the client without the token authenticator, so a
            // 401 on these calls comes back to the caller as a plain error response.
            authenticationInterface = builder.client(authenticationClient)
                .addConverterFactory(GsonConverterFactory.create(apiHelper.gson))
                .build()
                .create(AuthenticationServiceInterface::class.java)

            emfServiceInterface = Retrofit.Builder()
                .baseUrl(apiBaseUrl)
                .client(defaultClient)
                .addConverterFactory(GsonConverterFactory.create(apiHelper.gson))
                .build()
                .create(EmfServiceInterface::class.java)
        }

        // The first call only sets the URL; later calls compare it with the helper's current one.
        if (::apiBaseUrl.isInitialized) {
            Logger.info(logTag, "current baseUrl: $apiBaseUrl")

            // An unchanged URL keeps the existing interfaces and cookies.
            if (apiBaseUrl == ApiHelperHolder.apiHelper.apiReference.url) {
                Logger.info(logTag, "baseUrl unchanged")
                return
            }
            // Release builds refuse a change of endpoint with NotImplementedError, an Error that a
            // catch of Exception does not stop.
            if (BuildConfig.BUILD_TYPE == "release") {
                throw NotImplementedError("API Endpoint can not be changed in release builds")
            }
            apiBaseUrl = ApiHelperHolder.apiHelper.apiReference.url
            Logger.info(logTag, "changing to baseUrl: $apiBaseUrl")

            // Cookies from the previous backend are dropped when switching.
            CookieHandler.clearCookies()
        } else {
            apiBaseUrl = ApiHelperHolder.apiHelper.apiReference.url
            Logger.info(logTag, "initializing with baseUrl: $apiBaseUrl")
        }

        recreateRetrofitServices()
    }

    /**
     * True only when a facility interface exists and the serial is non-blank. setFacility with a
     * blank serial still builds the interface, so the serial check decides.
     */
    fun isLoggedIn(): Boolean {
        return facilityRestInterface != null && !serialNumber.isNullOrBlank()
    }

    /**
     * Exact comparison against a fixed base URL, trailing slash included; the two checks below
     * work the same way.
     */
    fun isT1Endpoint(): Boolean {
        return apiBaseUrl == "https://smart-t1.heating.example/mobile/api/v4/"
    }

    fun isProductionEndpoint(): Boolean {
        return apiBaseUrl == "https://smart.heating.example/mobile/api/v4/"
    }

    fun isStagingEndpoint(): Boolean {
        return apiBaseUrl == "https://smart-s.heating.example/mobile/api/v4/"
    }

    /**
     * ShipNodesSuccessHandler sits between the unwrapped answer and onSuccess and calls it with a
     * list of EEBusShipNode.
     */
    suspend fun getShipNodes(onSuccess: (List<EEBusShipNode>) -> Any?, onError: (HttpError) -> Unit) {
        val successHandler = { shipNodes: List<EEBusShipNode> -> onSuccess(shipNodes) }
        executeApiResponseCallWithUnwrappedResult(
            facilityRestInterface, ShipNodesSuccessHandler(successHandler), onError
        ) {
            // The lambda reads the field again instead of using its argument. The helper has
            // already checked the argument for null: a null field there ends in onError with an
            // empty HttpError before this runs.
            return@executeApiResponseCallWithUnwrappedResult facilityRestInterface!!.loadShipNodes()
        }
    }

    /**
     * Stores TpaConfiguration data for the facility; only success or failure is reported.
     */
    suspend fun storeTpaData(tpaData: TpaConfiguration, onSuccess: () -> Any?, onError: (HttpError) -> Any?) {
        executeApiCall(facilityRestInterface, { onSuccess() }, onError) {
            return@executeApiCall StoreTpaDataCall(tpaData).invoke(facilityRestInterface!!)
        }
    }

    /**
     * Sends the migration trigger for the facility; the response body is ignored.
     */
    suspend fun triggerMigration(onSuccess: () -> Any?, onError: (HttpError) -> Unit) {
        executeApiCall(facilityRestInterface, { onSuccess() }, onError) {
            return@executeApiCall facilityRestInterface!!.triggerMigration()
        }
    }

    suspend fun inviteUserToFacility(email: String, onSuccess: () -> Unit, onError: (HttpError) -> Unit) {
        executeApiCall(facilityRestInterface, { onSuccess() }, onError) {
            return@executeApiCall facilityRestInterface!!.inviteUser(email)
        }
    }

    /**
     * Starts HmipInstallationStatusPoller in the polling manager's scope and returns at once. The
     * caller has to await the Deferred to get the result, and the work belongs to that scope
     * rather than to the caller's.
     */
    suspend fun waitForHmipInstallationResult(): Deferred<Any?> {
        return PollingBackgroundManager.scope.async {
            HmipInstallationStatusPoller().invoke()
        }
    }

    /**
     * The serialNumber parameter shadows the field of the same name. The facility itself comes
     * from the interface that setFacility() built; untrustDevice works the same way.
     */
    suspend fun trustDevice(serialNumber: String, onSuccess: () -> Unit, onError: (HttpError) -> Unit) {
        executeApiCallWithUnwrappedResult(facilityRestInterface, { onSuccess() }, onError) {
            return@executeApiCallWithUnwrappedResult facilityRestInterface!!.trustDevice(serialNumber)
        }
    }

    suspend fun untrustDevice(serialNumber: String, onSuccess: () -> Unit, onError: (HttpError) -> Unit) {
        executeApiCallWithUnwrappedResult(facilityRestInterface, { onSuccess() }, onError) {
            return@executeApiCallWithUnwrappedResult facilityRestInterface!!.untrustDevice(serialNumber)
        }
    }

    /**
     * Reads the system-control status through the interface of the current controller type and
     * hands it to the repository's sync handler. No onError is given, so failures are silent; an
     * unknown or null type only logs a warning.
     */
    suspend fun updateSystemcontrolStatus() {
        when (systemControllerType) {
            SystemcontrollerType.SENSO -> executeApiResponseCallWithUnwrappedResultAndSyncStates(
                sensoRestInterface,
                DefaultRepository.getSystemControlStatusSyncHandler()
            ) {
                sensoRestInterface!!.getSystemcontrolStatus()
            }
            SystemcontrollerType.MULTIMATIC -> executeApiResponseCallWithUnwrappedResultAndSyncStates(
                multiMaticRestInterface,
                DefaultRepository.getSystemControlStatusSyncHandler()
            ) {
                multiMaticRestInterface!!.getSystemcontrolStatus()
            }
            else -> Logger.warn(
                logTag,
                "getSystemcontrolStatus not implemented for "
                        + systemControllerType
            )
        }
    }

    /**
     * Writes the user's personal data. A user without an address still sends an ApiAddress, with
     * all four fields null.
     */
    suspend fun writeAccountPersonalData(user: User, callback: RequestCallback<Unit, WriteSystemControlError>?) {
        // read outside the try block: an uninitialized interface is not reported as a write error
        val restInterface = generalRestInterface
        try {
            val response = restInterface.setAccountDetails(
                ApiAccountDetails(
                    user.salutationId,
                    user.firstName,
                    user.lastName,
                    ApiAddress(
                        user.address?.street,
                        user.address?.zipCode,
                        user.address?.city,
                        user.address?.country
                    ),
                    user.mobilePhone
                )
            )
            handleWriteResponse(response, callback)
        } catch (e: Exception) {
            Logger.error(logTag, "callWrite ran into an error", e)
            callback?.onError(WriteSystemControlError.UNKNOWN)
        }
    }

    /**
     * Writes the account settings with the given password; the last AccountSettings flag is fixed
     * to true here, as in registerAccount.
     */
    suspend fun writeAccountSettings(user: User, password: String, callback: RequestCallback<Unit, WriteSystemControlError>?) {
        // read outside the try block: an uninitialized interface is not reported as a write error
        val restInterface = generalRestInterface
        try {
            val response = restInterface.setAccountSettings(
                AccountSettings(
                    user.username,
                    user.email,
                    password,
                    user.allowMarketingInformation,
                    true
                )
            )
            handleWriteResponse(response, callback)
        } catch (e: Exception) {
            Logger.error(logTag, "callWrite ran into an error", e)
            callback?.onError(WriteSystemControlError.UNKNOWN)
        }
    }

    // Sends the module's day setpoint through the API that fits its type and reports failures to the callback.
    suspend fun writeDaySetpoint(facilityModule: FacilityModule,
                                 callback: RequestCallback<Unit, WriteSystemControlError>?) {
        // A missing day setpoint reports UNKNOWN before any API is chosen.
        val value = facilityModule.daySetPoint?.toFloat()
        if (value == null) {
            callback!!.onError(WriteSystemControlError.UNKNOWN)
            Logger.info(logTag, "write day setpoint with null data")
            return
        }

        // Module types not listed here, among them ROOM, SENSO_HEATING_ZONE and CIRCULATION, end
        // in the else branch with UNKNOWN.
        when (facilityModule.type) {

            FacilityModuleType.MULTIMATIC_HEATING_ZONE -> {
                val multiMaticRestInterface = multiMaticRestInterface
                if (multiMaticRestInterface == null) {
                    callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                } else {
                    try {
                        // Zone ids are passed as strings; only the room endpoints convert the id
                        // to Int.
                        val response = multiMaticRestInterface.setHeatingSetpoint(facilityModule.id, MultiMaticHeatingOperationMode(setpoint_temperature = value))
                        handleWriteResponse(response, callback)
                    } catch (e: Exception) {
                        Logger.error(logTag, "callWrite ran into an error", e)
                        callback?.onError(WriteSystemControlError.UNKNOWN)
                    }
                }
            }

            FacilityModuleType.MULTIMATIC_COOLING_ZONE -> {
                val multiMaticRestInterface = multiMaticRestInterface
                if (multiMaticRestInterface == null) {
                    callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                } else {
                    try {
                        val response = multiMaticRestInterface.setCoolingSetpoint(facilityModule.id, MultiMaticCoolingOperationMode(setpoint_temperature = value))
                        handleWriteResponse(response, callback)
                    } catch (e: Exception) {
                        Logger.error(logTag, "callWrite ran into an error", e)
                        callback?.onError(WriteSystemControlError.UNKNOWN)
                    }
                }
            }

            FacilityModuleType.SENSO_COOLING_ZONE -> {
                val sensoRestInterface = sensoRestInterface
                if (sensoRestInterface == null) {
                    callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                } else {
                    try {
                        // SENSO cooling zones take the day value as cooling_temperature_setpoint,
                        // while writeManualSetpoint fills a different field of the same request
                        // type.
                        val response = sensoRestInterface.setCoolingSetpoint(facilityModule.id, ApiTliZonesIDCoolingConfiguration(cooling_temperature_setpoint = value))
                        handleWriteResponse(response, callback)
                    } catch (e: Exception) {
                        Logger.error(logTag, "callWrite ran into an error", e)
                        callback?.onError(WriteSystemControlError.UNKNOWN)
                    }
                }
            }

            FacilityModuleType.DHW -> {
                // DHW picks its API from the type of the repository's selected facility, while
                // VENTILATION below uses the service's own systemControllerType, so the two
                // branches read the type from different sources.
                val activeFacility = BaseApplication.repository.getSelectedFacility()

                when (activeFacility?.type) {

                    SystemcontrollerType.MULTIMATIC -> {
                        val multiMaticRestInterface = multiMaticRestInterface
                        if (multiMaticRestInterface == null) {
                            callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                        } else {
                            try {
                                val response = multiMaticRestInterface.setHotwaterSetpoint(facilityModule.id, ApiMultiMaticHotwater(temperature_setpoint = value))
                                handleWriteResponse(response, callback)
                            } catch (e: Exception) {
                                Logger.error(logTag, "callWrite ran into an error", e)
                                callback?.onError(WriteSystemControlError.UNKNOWN)
                            }
                        }
                    }

                    SystemcontrollerType.SENSO -> {
                        val sensoRestInterface = sensoRestInterface
                        if (sensoRestInterface == null) {
                            callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                        } else {
                            try {
                                // The SENSO hot-water endpoint takes no module id.
                                val response = sensoRestInterface.setHotwaterSetpoint(ApiTliDhwHotwaterConfiguration(hotwater_temperature_setpoint = value))
                                handleWriteResponse(response, callback)
                            } catch (e: Exception) {
                                Logger.error(logTag, "callWrite ran into an error", e)
                                callback?.onError(WriteSystemControlError.UNKNOWN)
                            }
                        }
                    }

                    else -> {
                        // A selected facility without a SENSO or MULTIMATIC type reports UNKNOWN
                        // for DHW.
                        Logger.warn(logTag, "facility has unknown or no system controller type")
                        callback!!.onError(WriteSystemControlError.UNKNOWN)
                    }
                }
            }

            FacilityModuleType.VENTILATION -> {
                when (systemControllerType) {
                    SystemcontrollerType.MULTIMATIC -> {
                        val multiMaticRestInterface = multiMaticRestInterface
                        if (multiMaticRestInterface == null) {
                            callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                        } else {
                            try {
                                // The level is sent as an Int, truncated toward zero: a value of
                                // 3.7 is sent as 3, while the SENSO branch below sends the float
                                // unchanged.
                                val response = multiMaticRestInterface.setVentilationDayLevel(facilityModule.id, MultiMaticLevelChangeRequest(value.toInt()))
                                handleWriteResponse(response, callback)
                            } catch (e: Exception) {
                                Logger.error(logTag, "callWrite ran into an error", e)
                                callback?.onError(WriteSystemControlError.UNKNOWN)
                            }
                        }
                    }

                    SystemcontrollerType.SENSO -> {
                        val sensoRestInterface = sensoRestInterface
                        if (sensoRestInterface == null) {
                            callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                        } else {
                            try {
                                // SENSO takes the ventilation day level as a float and no module
                                // id.
                                val response = sensoRestInterface.setVentilationDayLevel(ApiTliVentilationConfiguration(max_day_level = value))
                                handleWriteResponse(response, callback)
                            } catch (e: Exception) {
                                Logger.error(logTag, "callWrite ran into an error", e)
                                callback?.onError(WriteSystemControlError.UNKNOWN)
                            }
                        }
                    }

                    else -> {
                        // A service without a SENSO or MULTIMATIC type reports UNKNOWN for
                        // ventilation.
                        callback!!.onError(WriteSystemControlError.UNKNOWN)
                        Logger.warn(logTag, "write day setpoint for VENTILATION not supported for facility.type $systemControllerType")
                    }
                }
            }

            else -> {
                callback!!.onError(WriteSystemControlError.UNKNOWN)
                Logger.warn(logTag, "write day setpoint not supported for facilityModule.type ${facilityModule.type}")
            }
        }

    }

    /**
     * A 2xx answer goes to onSuccess and anything else to onError; the body is ignored.
     */
    suspend fun isUsernameAvailable(username: String, onSuccess: () -> Any?, onError: (HttpError) -> Unit) {
        executeApiCallWithUnwrappedResult(generalRestInterface,
            { onSuccess() },
            onError,
            { usernameAvailabilityRequest(it, username) }
        )
    }

    /**
     * Writes the facility's name and time zone; the fields of ApiFacilityDetails that are not
     * named here keep their defaults.
     */
    suspend fun writeFacilityDetails(facility: Facility, callback: RequestCallback<Unit, WriteSystemControlError>?) {
        val facilityRestInterface = facilityRestInterface
        if (facilityRestInterface == null) {
            callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
            return
        }
        try {
            val apiFacilityDetails = ApiFacilityDetails(facility.name, facilityTimeZone = facility.timeZoneStr)
            val response = facilityRestInterface.setFacilityDetails(apiFacilityDetails)
            handleWriteResponse(response, callback)
        } catch (exception: Exception) {
            Logger.error(logTag, "callWrite ran into an error", exception)
            callback?.onError(WriteSystemControlError.UNKNOWN)
        }
    }

    /**
     * Postpones the migration; the outcome goes to the callbacks, and the body is ignored.
     */
    suspend fun postponeMigration(onSuccess: () -> Any?, onError: (HttpError) -> Any?) {
        executeApiCall(facilityRestInterface,
            { onSuccess() },
            onError,
            { postponeMigrationRequest(it) }
        )
    }

    suspend fun writeInstallerInfo(information: InstallerInformation, callback: RequestCallback<Unit, WriteSystemControlError>?) {
        val facilityRestInterface = facilityRestInterface
        if (facilityRestInterface == null) {
            callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
            return
        }
        try {
            // Blank or null fields are sent as null rather than as empty strings; for example, an
            // empty phone number becomes null.
            val apiInstallerInfo = ApiInstallerInfo(
                companyName = information.companyName.takeIf { !it.isNullOrBlank() },
                firstName = information.firstName.takeIf { !it.isNullOrBlank() },
                name = information.lastName.takeIf { !it.isNullOrBlank() },
                phone = information.phone.takeIf { !it.isNullOrBlank() },
                mobile = information.mobile.takeIf { !it.isNullOrBlank() },
                email = information.email.takeIf { !it.isNullOrBlank() }
            )
            val response = facilityRestInterface.setInstallerInfo(apiInstallerInfo)
            handleWriteResponse(response, callback)
        } catch (exception: Exception) {
            Logger.error(logTag, "callWrite ran into an error", exception)
            callback?.onError(WriteSystemControlError.UNKNOWN)
        }
    }

    /**
     * Registers an account together with its first facility in one request to the general
     * interface, so it works without a selected facility.
     */
    suspend fun registerAccount(
        facility: Facility,
        username: String,
        password: String,
        email: String,
        marketingAllowed: Boolean,
        timeZone: String,
        onSuccess: () -> Any?,
        onError: (HttpError) -> Any?
    ) {
        val accountSettings = AccountSettings(username, email, password, marketingAllowed, true)
        // Language and country come from the phone's settings.
        val locale = ApiAccountLocale(StringResources.getPhoneLanguageCode(), StringResources.getPhoneCountryCode())
        // facility.installedCountry must be set: the !! throws before any request is sent, and
        // that throw does not reach onError.
        val facilityData = ApiFacilityRegistrationData(
            facility.serialNumber,
            true,
            ApiFacilityDetails(facility.name, null, timeZone),
            facility.installedCountry!!
        )

        executeApiCall(generalRestInterface,
            { onSuccess() },
            onError,
            { registerAccountRequest(it, accountSettings, locale, facilityData) }
        )
    }

    /**
     * Stores the circulation flag as YES or NO. Without a facility interface it returns silently,
     * and with the null callback only the alert in handleWriteResponse can report a failed answer.
     */
    suspend fun writeIsCirculationAvailable(facility: Facility) {
        val facilityRestInterface = facilityRestInterface ?: return
        try {
            // The circulation value goes into the second field and the first stays null;
            // writeIsDhwAvailable uses the opposite position.
            val storageValue = ApiFacilitiesStorageDefault(null, if (facility.isCirculationAvailable) "YES" else "NO")
            val response = facilityRestInterface.setCirculationPumpAvailable(storageValue)
            handleWriteResponse(response, null)
        } catch (exception: Exception) {
            Logger.error(logTag, "callWrite ran into an error", exception)
        }
    }

    /**
     * Adds an HmipDevice to an existing room module; requestCreateRoom is the variant that creates
     * the room.
     */
    suspend fun requestAddDeviceToRoom(
        device: HmipDevice,
        module: FacilityModule,
        onSuccess: () -> Any?,
        onError: (HttpError) -> Any?
    ) {
        executeApiCallWithUnwrappedResult(facilityRestInterface,
            { onSuccess() },
            onError,
            { installDeviceRequest(it, module, device) }
        )
    }

    suspend fun writeIsDhwAvailable(facility: Facility) {
        val facilityRestInterface = facilityRestInterface ?: return
        try {
            val storageValue = ApiFacilitiesStorageDefault(if (facility.isDhwAvailable) "YES" else "NO", null)
            val response = facilityRestInterface.setDhwPumpAvailable(storageValue)
            handleWriteResponse(response, null)
        } catch (exception: Exception) {
            Logger.error(logTag, "callWrite ran into an error", exception)
        }
    }

    /**
     * CountryCodesHandler sits between the unwrapped answer and onSuccess and calls it with a list
     * of country strings.
     */
    suspend fun requestAvailableCountries(onSuccess: (List<String>) -> Unit, onError: (HttpError) -> Any?) {
        val successHandler = { countries: List<String> -> onSuccess(countries) }
        executeApiResponseCallWithUnwrappedResult(generalRestInterface,
            CountryCodesHandler(successHandler),
            onError,
            { countryCodesRequest(it) }
        )
    }

    /**
     * Writes a manual setpoint through the endpoint of the module's type. A module without a
     * manual setpoint returns without calling the callback.
     */
    suspend fun writeManualSetpoint(
        module: FacilityModule,
        callback: RequestCallback<Unit, WriteSystemControlError>?
    ) {
        val temperature = module.manualSetpoint?.toFloat() ?: return

        try {
            // Each branch except SENSO_COOLING_ZONE has its own try that maps exceptions to
            // UNKNOWN. The outer catches therefore only see exceptions from that branch and the
            // IllegalArgumentException thrown for unsupported types.
            when (module.type) {
                MULTIMATIC_COOLING_ZONE -> {
                    val multiMaticApi = multiMaticRestInterface
                    if (multiMaticApi == null) {
                        callback?.onError(API_NOT_INITIALIZED)
                        return
                    }

                    try {
                        val response = multiMaticApi.setCoolingSetpoint(
                            module.id,
                            MultiMaticCoolingOperationMode(setpoint_temperature = temperature)
                        )
                        handleWriteResponse(response, callback)
                    } catch (err: Exception) {
                        Logger.error(logTag, "callWrite ran into an error", err)
                        callback?.onError(UNKNOWN)
                    }
                }
                ROOM -> {
                    val facilityRestApi = facilityRestInterface
                    if (facilityRestApi == null) {
                        callback?.onError(API_NOT_INITIALIZED)
                        return
                    }

                    try {
                        val response = facilityRestApi.setRoomTemperatureSetpoint(
                            module.id.toInt(),
                            ApiTemperatureSetpointChangeRequest(temperature)
                        )
                        handleWriteResponse(response, callback)
                    } catch (err: Exception) {
                        Logger.error(logTag, "callWrite ran into an error", err)
                        callback?.onError(UNKNOWN)
                    }
                }
                SENSO_HEATING_ZONE -> {
                    val sensoApi = sensoRestInterface
                    if (sensoApi == null) {
                        callback?.onError(API_NOT_INITIALIZED)
                        return
                    }

                    try {
                        val response = sensoApi.setHeatingSetpoint(
                            module.id,
                            ApiTliZonesIDHeatingConfiguration(manual_mode_temperature_setpoint = temperature)
                        )
                        handleWriteResponse(response, callback)
                    } catch (err: Exception) {
                        Logger.error(logTag, "callWrite ran into an error", err)
                        callback?.onError(UNKNOWN)
                    }
                }
                SENSO_COOLING_ZONE -> {
                    // Exceptions from this request are reported through the outer catch blocks.
                    val sensoApi = sensoRestInterface
                    if (sensoApi == null) {
                        callback?.onError(API_NOT_INITIALIZED)
                        return
                    }

                    val response = sensoApi.setCoolingSetpoint(
                        module.id,
                        ApiTliZonesIDCoolingConfiguration(manual_mode_cooling_temperature_setpoint = temperature)
                    )
                    handleWriteResponse(response, callback)
                }
                else -> throw IllegalArgumentException(
                    "write manual setpoint not supported for facilityModule.type ${module.type}"
                )
            }
        } catch (errHtp: HttpException) {
            // An HttpException reports HTTP_EXCEPTION; only the SENSO_COOLING_ZONE branch can
            // reach this catch with one.
            Logger.warn(logTag, "could not write day setpoint: ${errHtp.code()}, ${errHtp.message()}")
            callback?.onError(HTTP_EXCEPTION)
        } catch (t: Throwable) {
            // Any other Throwable, including the IllegalArgumentException for unsupported types,
            // reports UNKNOWN.
            Logger.error(logTag, "could not write day setpoint", t)
            callback?.onError(UNKNOWN)
        }
    }

    /**
     * Writes the icon id of a room as a string. Other module types only log and leave the callback
     * uncalled; a non-numeric room id ends in UNKNOWN through the outer catch.
     */
    suspend fun writeModuleIcon(
        module: FacilityModule,
        callback: RequestCallback<Unit, WriteSystemControlError>?
    ) {
        try {
            when (module.type) {
                ROOM -> {
                    val facilityRestApi = facilityRestInterface
                    if (facilityRestApi == null) {
                        callback?.onError(API_NOT_INITIALIZED)
                        return
                    }

                    val response = facilityRestApi.setRoomIconId(
                        module.id.toInt(),
                        ApiIconChangeRequest(module.iconId.toString())
                    )
                    handleWriteResponse(response, callback)
                }
                else -> Logger.warn(logTag, "cannot write module icon for module of type ${module.type}")
            }
        } catch (err: Exception) {
            Logger.error(logTag, "callWrite ran into an error", err)
            callback?.onError(UNKNOWN)
        }
    }

    /**
     * Adds the facility, with its name and time zone, to the account through the general
     * interface; the body is ignored.
     */
    suspend fun addFacilityToAccount(
        facility: Facility,
        onSuccess: () -> Any,
        onError: (error: HttpError) -> Unit,
    ) {
        val facilityDetails = ApiFacilityDetails(
            facility.name,
            null,
            facility.timeZoneStr
        )

        executeApiCall(
            generalRestInterface,
            { onSuccess() },
            onError
        ) {
            AddFacilityToAccountRequest(facility, facilityDetails)(it)
        }
    }

    /**
     * Loads the list of available EMF reports and delivers it through onReports; on any failure
     * onReports receives an empty list.
     */
    suspend fun requestAvailableEmfReports(
        onReports: suspend (List<ReportItem>) -> Any
    ) {
        val innerSuccessHandler: suspend (List<ReportItem>) -> Unit = { reports ->
            onReports(reports)
        }
        // on error an empty report list is handed to the success handler
        val innerErrorHandler: (HttpError) -> Unit = {
            GlobalScope.launch { innerSuccessHandler(emptyList()) }
        }

        // The error handler launches in GlobalScope, so on failure the empty list may arrive after
        // this method has returned. Success data arrives before it returns, through the
        // runBlocking in the sync-state helper.
        executeApiResponseCallWithUnwrappedResultAndSyncStates(
            facilityRestInterface,
            RequestAvailableEmfReportsSuccessHandler(innerSuccessHandler)::invokeWithDevices,
            innerErrorHandler
        ) {
            emfReportsRequest(it)
        }
    }

    /**
     * Renames a zone or room. The id stays a string for zone endpoints and is converted to Int for
     * rooms, and module types outside the listed ones fall through without calling the callback.
     */
    suspend fun writeModuleName(
        module: FacilityModule,
        callback: RequestCallback<Unit, WriteSystemControlError>?,
    ) {
        when (module.type) {
            FacilityModuleType.MULTIMATIC_HEATING_ZONE, FacilityModuleType.MULTIMATIC_COOLING_ZONE -> {
                multiMaticRestInterface?.let { multiMaticRestInterface ->
                    try {
                        val response = multiMaticRestInterface.setZoneName(
                            module.id,
                            ApiNameChangeRequest(module.name)
                        )

                        handleWriteResponse(response, callback)
                    } catch (t: Exception) {
                        Logger.error(
                            logTag,
                            "callWrite ran into an error",
                            t
                        )

                        callback?.onError(WriteSystemControlError.UNKNOWN)
                    }
                } ?: run {
                    callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                }
            }

            FacilityModuleType.ROOM -> {
                facilityRestInterface?.let { facilityRestInterface ->
                    try {
                        val response = facilityRestInterface.setRoomName(
                            module.id.toInt(),
                            ApiNameChangeRequest(module.name)
                        )

                        handleWriteResponse(response, callback)
                    } catch (t: Exception) {
                        Logger.error(
                            logTag,
                            "callWrite ran into an error",
                            t
                        )

                        callback?.onError(WriteSystemControlError.UNKNOWN)
                    }
                } ?: run {
                    callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                }
            }

            FacilityModuleType.SENSO_HEATING_ZONE, FacilityModuleType.SENSO_COOLING_ZONE -> {
                sensoRestInterface?.let { sensoRestInterface ->
                    try {
                        val response = sensoRestInterface.setZoneName(
                            module.id,
                            ApiNameChangeRequest(module.name)
                        )

                        handleWriteResponse(response, callback)
                    } catch (t: Exception) {
                        Logger.error(
                            logTag,
                            "callWrite ran into an error",
                            t
                        )

                        callback?.onError(WriteSystemControlError.UNKNOWN)
                    }
                } ?: callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
            }

            FacilityModuleType.DHW, FacilityModuleType.CIRCULATION, FacilityModuleType.VENTILATION -> {
                Logger.info(
                    logTag,
                    "cannot change name for module of type ${module.type}"
                )

                // INVALID_PARAMS marks a type whose name cannot be changed, as opposed to a failed
                // request.
                callback?.onError(WriteSystemControlError.INVALID_PARAMS)
            }

            else -> {
            }
        }
    }

    /**
     * The call lambda invokes the three-argument authenticate overload below, which sends deviceId
     * as its token; this variant adds the callback handling. authenticationInterface must be set
     * by initialize(), and reading it earlier throws instead of reaching onError.
     */
    suspend fun authenticate(
        username: String,
        password: String,
        deviceId: String,
        onSuccess: () -> Any,
        onError: (HttpError) -> Any,
    ) {
        executeApiCall(
            authenticationInterface,
            { onSuccess() },
            onError,
            { authenticate(username, password, deviceId) },
        )
    }

    suspend fun requestAvailableFacilities(
        onSuccess: (List<Facility>) -> Any,
        facilities: suspend () -> List<Facility>,
    ) {
        // Hands the loaded facilities to the caller: the backend's list replaces the known one
        val innerSuccessHandler = { availableFacilities: List<Facility> ->
            onSuccess(availableFacilities)
        }
        // Failures are ignored: onSuccess is simply not called.
        val errorHandler = { _: HttpError -> }

        executeApiResponseCallWithUnwrappedResult(
            generalRestInterface,
            // merged into the facilities stored when the answer comes, so that what changed meanwhile (selection, states) stays
            { result: ApiFacilityArray? -> RequestAvailableFacilitiesSuccessHandler(innerSuccessHandler, runBlocking { facilities() })(result) },
            errorHandler,
            { RequestAvailableFacilitiesRequest()(it) },
        )
    }

    /**
     * Sets the operation mode of the given module via the appropriate REST interface,
     * routing by module type (multimatic / senso / facility / DHW / ventilation).
     */
    suspend fun writeOperationMode(module: FacilityModule, callback: RequestCallback<Unit, WriteSystemControlError>) {
        // operationMode!! is evaluated inside each try, so a module without an operation mode
        // reports UNKNOWN rather than throwing.
        when (module.type) {
            FacilityModuleType.MULTIMATIC_HEATING_ZONE -> {
                multiMaticRestInterface?.let { rest ->
                    try {
                        handleWriteResponse(rest.setHeatingOperationMode(module.id, MultiMaticHeatingOperationMode(module.operationMode!!.name)), callback)
                    } catch (e: Exception) {
                        Logger.error(logTag, "callWrite ran into an error", e)
                        callback?.onError(WriteSystemControlError.UNKNOWN)
                    }
                } ?: callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
            }
            FacilityModuleType.MULTIMATIC_COOLING_ZONE -> {
                multiMaticRestInterface?.let { rest ->
                    try {
                        handleWriteResponse(rest.setCoolingOperationMode(module.id, MultiMaticCoolingOperationMode(module.operationMode!!.name)), callback)
                    } catch (e: Exception) {
                        Logger.error(logTag, "callWrite ran into an error", e)
                        callback?.onError(WriteSystemControlError.UNKNOWN)
                    }
                } ?: callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
            }
            FacilityModuleType.ROOM -> {
                facilityRestInterface?.let { rest ->
                    try {
                        handleWriteResponse(rest.setRoomOperationMode(module.id.toInt(), ApiOperationModeChangeRequest(module.operationMode!!.name)), callback)
                    } catch (e: Exception) {
                        Logger.error(logTag, "callWrite ran into an error", e)
                        callback?.onError(WriteSystemControlError.UNKNOWN)
                    }
                } ?: callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
            }
            FacilityModuleType.SENSO_HEATING_ZONE -> {
                sensoRestInterface?.let { rest ->
                    try {
                        handleWriteResponse(rest.setHeatingOperationMode(module.id, ApiTliZonesIDHeatingConfiguration(module.operationMode!!.name)), callback)
                    } catch (e: Exception) {
                        Logger.error(logTag, "callWrite ran into an error", e)
                        callback?.onError(WriteSystemControlError.UNKNOWN)
                    }
                } ?: callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
            }
            FacilityModuleType.SENSO_COOLING_ZONE -> {
                sensoRestInterface?.let { rest ->
                    try {
                        handleWriteResponse(rest.setCoolingOperationMode(module.id, ApiTliZonesIDCoolingConfiguration(module.operationMode!!.name)), callback)
                    } catch (e: Exception) {
                        Logger.error(logTag, "callWrite ran into an error", e)
                        callback?.onError(WriteSystemControlError.UNKNOWN)
                    }
                } ?: callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
            }
            FacilityModuleType.DHW -> {
                // DHW and VENTILATION choose their API from the service's systemControllerType;
                // without a SENSO or MULTIMATIC type the callback gets API_NOT_INITIALIZED.
                when (getSystemControllerType()) {
                    SystemcontrollerType.MULTIMATIC -> {
                        multiMaticRestInterface?.let { rest ->
                            try {
                                handleWriteResponse(rest.setHotwaterOperationMode(module.id, ApiMultiMaticHotwater(module.operationMode!!.name)), callback)
                            } catch (e: Exception) {
                                Logger.error(logTag, "callWrite ran into an error", e)
                                callback?.onError(WriteSystemControlError.UNKNOWN)
                            }
                        } ?: callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                    }
                    SystemcontrollerType.SENSO -> {
                        sensoRestInterface?.let { rest ->
                            try {
                                handleWriteResponse(rest.setHotwaterOperationMode(ApiTliDhwHotwaterConfiguration(module.operationMode!!.name)), callback)
                            } catch (e: Exception) {
                                Logger.error(logTag, "callWrite ran into an error", e)
                                callback?.onError(WriteSystemControlError.UNKNOWN)
                            }
                        } ?: callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                    }
                    else -> {
                        callback.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                    }
                }
            }
            FacilityModuleType.CIRCULATION -> {
                // Circulation has no operation-mode endpoint here and always reports UNKNOWN.
                callback.onError(WriteSystemControlError.UNKNOWN)
            }
            FacilityModuleType.VENTILATION -> {
                when (getSystemControllerType()) {
                    SystemcontrollerType.MULTIMATIC -> {
                        multiMaticRestInterface?.let { rest ->
                            try {
                                handleWriteResponse(rest.setVentilationOperationMode(module.id, MultiMaticModeChangeRequest(module.operationMode!!.name)), callback)
                            } catch (e: Exception) {
                                Logger.error(logTag, "callWrite ran into an error", e)
                                callback?.onError(WriteSystemControlError.UNKNOWN)
                            }
                        } ?: callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                    }
                    SystemcontrollerType.SENSO -> {
                        sensoRestInterface?.let { rest ->
                            try {
                                handleWriteResponse(rest.setVentilationOperationMode(ApiTliVentilationConfiguration(module.operationMode!!.name)), callback)
                            } catch (e: Exception) {
                                Logger.error(logTag, "callWrite ran into an error", e)
                                callback?.onError(WriteSystemControlError.UNKNOWN)
                            }
                        } ?: callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                    }
                    else -> {
                        callback.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * Returns the raw Retrofit response of the authentication call: HTTP errors stay in the
     * response, and network failures throw to the caller.
     */
    suspend fun authenticate(username: String, password: String, token: String) = authenticationInterface.authenticate(
        ApiTokenAuthenticationRequest(username, password, token)
    )

    /**
     * Failures are ignored through the empty error handler. The handler object passes the messages
     * and a SyncState to onSuccess, building them from the answer and its sync states.
     */
    suspend fun requestAvailableHvacMessages(onSuccess: (List<HvacMessage>, SyncState) -> Any?) {
        val errorHandler: (HttpError) -> Unit = { }
        executeApiResponseCallWithUnwrappedResultAndSyncStates(
            facilityRestInterface,
            RequestAvailableHvacMessagesSuccessHandler(onSuccess)::invokeWithMessages,
            errorHandler
        ) { restInterface: FacilityRestInterface -> RequestAvailableHvacMessagesRequest()(restInterface) }
    }

    /**
     * Sends a single push setting keyed FAILURE with the given flag; no other settings are part of
     * this request.
     */
    suspend fun writePushNotifcationSetting(allow: Boolean, callback: RequestCallback<Unit, WriteSystemControlError>?) {
        // Read outside the try block: an uninitialized interface is not reported through the callback
        val restInterface = generalRestInterface
        try {
            val request = ApiPushNotificationSettingsArray(
                notificationSettings = listOf(ApiPushNotificationSetting("FAILURE", allow)))
            val response: Response<Unit> = restInterface.setPushNotificationSettings(request)
            handleWriteResponse(response, callback)
        } catch (e: Exception) {
            Logger.error(logTag, "callWrite ran into an error", e)
            callback?.onError(WriteSystemControlError.UNKNOWN)
        }
    }

    /**
     * Ends an active quick mode. The branch is picked by the index SwitchMapHolder gives the
     * reference's module type, with -1 when no index is found, as for a null reference; -1 cancels
     * the mode for the whole facility. An index with no branch here does nothing and leaves the
     * callback uncalled.
     */
    suspend fun cancelQuickMode(quickMode: QuickModeValue, facilityModuleReference: FacilityModuleReference?, callback: RequestCallback<Unit, WriteSystemControlError>?) {
        when (facilityModuleReference?.type?.let { SwitchMapHolder.facilityModuleTypeMap[it.ordinal] } ?: -1) {
            -1 -> {
                val sysC = getSystemControllerType()
                // Facility-wide cancelling depends on the controller index: one branch uses the
                // SENSO interface, the other the MULTIMATIC one, and any other value reports
                // API_NOT_INITIALIZED.
                when (sysC?.let { SwitchMapHolder.systemControllerTypeMap[it.ordinal] } ?: -1) {
                    1 -> {
                        val restInterface: SensoSystemControlRestInterface = sensoRestInterface
                            ?: run {
                                callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                                return
                            }
                        try {
                            // Modes not listed throw IllegalArgumentException inside the try, and
                            // the catch below turns it into UNKNOWN.
                            val response: Response<Unit>? = when (quickMode) {
                                (QuickModeValue.AWAY) -> {
                                    // For AWAY no clear call is made. Instead, a holiday is
                                    // written with a fixed one-day window that ends at a constant
                                    // timestamp and has setpoint 5.0.
                                    val endDate: LocalDateTime = LocalDateTime.of(2020, 1, 1, 0, 0)
                                    val startDate: LocalDateTime = endDate.minusDays(1)
                                    val form = ApiTliConfigurationAway(DateFormatter.formatTimestamp(startDate), DateFormatter.formatTimestamp(endDate), 5.0F)
                                    restInterface.setSystemHoliday(form)
                                }
                                (QuickModeValue.HOTWATER_BOOST) -> restInterface.clearHotwaterBoost()
                                (QuickModeValue.VENTILATION_BOOST) -> restInterface.clearSystemVentilationBoost()
                                (QuickModeValue.COOLING_FOR_X_DAYS) -> restInterface.clearManualCooling()
                                (QuickModeValue.SYSTEM_OFF) -> restInterface.clearSystemOff()
                                else -> throw IllegalArgumentException("cancelQuickMode (facility) with QuickMode $quickMode")
                            }
                            handleWriteResponse(response, callback)
                        } catch (e: Exception) {
                            Logger.error(logTag, "callWrite ran into an error", e)
                            callback?.onError(WriteSystemControlError.UNKNOWN)
                        }
                    }
                    2 -> {
                        val restInterface: MultiMaticSystemControlRestInterface = multiMaticRestInterface
                            ?: run {
                                callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                                return
                            }
                        try {
                            // AWAY writes the same fixed window, formatted with formatDate and
                            // with a false flag in the last field; every other mode, QUICK_VETO
                            // included, is ended with the generic remove call.
                            val response: Response<Unit>? = when (quickMode) {
                                (QuickModeValue.AWAY) -> {
                                    val endDate: LocalDateTime = LocalDateTime.of(2020, 1, 1, 0, 0)
                                    val startDate: LocalDateTime = endDate.minusDays(1)
                                    val form = ApiMultiMaticHolidayMode(DateFormatter.formatDate(startDate), DateFormatter.formatDate(endDate), 5.0F, false)
                                    restInterface.setSystemcontrolHolidayMode(form)
                                }
                                else -> restInterface.removeSystemcontrolQuickAction()
                            }
                            handleWriteResponse(response, callback)

                        } catch (e: Exception) {
                            Logger.error(logTag, "callWrite ran into an error", e)
                            callback?.onError(WriteSystemControlError.UNKNOWN)
                        }
                    }
                    else -> callback!!.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                }
            }
            // Both indices of this branch use the MULTIMATIC interface to end a zone's quick mode.
            1,2 -> {
                val restInterface = multiMaticRestInterface
                    ?: run {
                        callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                        return
                    }
                try {
                    // The !! cannot throw here because a null reference maps to -1. A zone's
                    // quick veto and its other quick modes are ended under their own paths.
                    val response: Response<Unit>? = if (quickMode == QuickModeValue.QUICK_VETO) restInterface.cancelQuickVeto(facilityModuleReference!!.id)
                        else restInterface.removeActiveZoneQuickAction(facilityModuleReference!!.id)
                    handleWriteResponse(response, callback)

                } catch (e: Exception) {
                    Logger.error(logTag, "callWrite ran into an error", e)
                    callback?.onError(WriteSystemControlError.UNKNOWN)
                }
            }
            // This branch cancels a room quick veto through the facility interface, whatever
            // quickMode is.
            3 -> {
                val restInterface = facilityRestInterface
                    ?: run {
                        callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                        return
                    }
                try {
                    val response: Response<Unit>? = restInterface.cancelRoomQuickVeto(facilityModuleReference!!.id.toInt())
                    handleWriteResponse(response, callback)
                } catch (e: Exception) {
                    Logger.error(logTag, "callWrite ran into an error", e)
                    callback?.onError(WriteSystemControlError.UNKNOWN)
                }
            }
            4,5 -> {
                // unsupported modes are rejected before the API is checked
                when (quickMode) {
                    QuickModeValue.AWAY, QuickModeValue.VENTILATION_BOOST, QuickModeValue.SYSTEM_OFF, QuickModeValue.QUICK_VETO -> Unit
                    else -> {
                        Logger.warn(logTag, "quick mode ${quickMode.name} not expected for facility module of type ${facilityModuleReference?.type}")
                        callback!!.onError(WriteSystemControlError.UNKNOWN)
                        return
                    }
                }
                val restInterface: SensoSystemControlRestInterface = sensoRestInterface
                    ?: run {
                        callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                        return
                    }
                try {
                    val response: Response<Unit>? = when (quickMode) {
                        (QuickModeValue.AWAY) -> {
                            // The zone holiday uses a fixed window written as literal timestamps,
                            // with setpoint 20.0 instead of the 5.0 used facility-wide.
                            val formData = ApiTliConfigurationAway("2020-01-01T00:00:00.000Z", "2020-01-02T00:00:00.000Z", 20.0F)
                            restInterface.setZoneHoliday(facilityModuleReference!!.id, formData)
                        }
                        (QuickModeValue.VENTILATION_BOOST) -> {
                            restInterface.clearZoneVentilationBoost(facilityModuleReference!!.id)
                        }
                        QuickModeValue.SYSTEM_OFF -> {
                            restInterface.clearSystemOff()
                        }
                        // only QUICK_VETO is left here
                        else -> restInterface.cancelQuickVeto(facilityModuleReference!!.id)
                    }
                    handleWriteResponse(response, callback)

                } catch (e: Exception) {
                    Logger.error(logTag, "callWrite ran into an error", e)
                    callback?.onError(WriteSystemControlError.UNKNOWN)
                }
            }
            // These indices use the type of the repository's selected facility, not the service's
            // field. Only one controller index is handled, and any other reports UNKNOWN.
            6,7 -> {
                val facility = BaseApplication.repository.getSelectedFacility()
                val systemControllerType = facility?.type
                when (systemControllerType?.let { SwitchMapHolder.systemControllerTypeMap[it.ordinal] } ?: -1) {
                    1 -> {
                        // unsupported modes are rejected before the API is checked
                        when (quickMode) {
                            QuickModeValue.AWAY, QuickModeValue.HOTWATER_BOOST, QuickModeValue.SYSTEM_OFF -> Unit
                            else -> {
                                Logger.warn(logTag, "quick mode ${quickMode.name} not expected for facility module of type ${facilityModuleReference?.type}")
                                callback!!.onError(WriteSystemControlError.UNKNOWN)
                                return
                            }
                        }
                        val restInterface: SensoSystemControlRestInterface = sensoRestInterface
                            ?: run {
                                callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                                return
                            }
                        try {
                            val response: Response<Unit>? = when (quickMode) {
                                (QuickModeValue.AWAY) -> {
                                    // The hot-water holiday is sent with a null setpoint.
                                    val formData = ApiTliConfigurationAway("2020-01-01T00:00:00.000Z", "2020-01-02T00:00:00.000Z", null)
                                    restInterface.setDhwHoliday(formData)
                                }
                                (QuickModeValue.HOTWATER_BOOST) -> restInterface.clearHotwaterBoost()
                                // only SYSTEM_OFF is left here
                                else -> restInterface.clearSystemOff()
                            }
                            handleWriteResponse(response, callback)
                        } catch (e: Exception) {
                            Logger.error(logTag, "callWrite ran into an error", e)
                            callback?.onError(WriteSystemControlError.UNKNOWN)
                        }
                    }
                    else -> {
                        Logger.warn(logTag, "system controller of type $systemControllerType not expected for cancel module quick mode")
                        callback!!.onError(WriteSystemControlError.UNKNOWN)
                    }
                }
            }
            8 -> {
                val facility = BaseApplication.repository.getSelectedFacility()
                val systemControllerType = facility?.type
                // Any controller index other than 1, including the case with no selected facility,
                // returns here without calling the callback.
                if (systemControllerType?.let { SwitchMapHolder.systemControllerTypeMap[it.ordinal] } ?: -1 != 1) return

                // unsupported modes are rejected before the API is checked
                when (quickMode) {
                    QuickModeValue.AWAY, QuickModeValue.VENTILATION_BOOST, QuickModeValue.SYSTEM_OFF -> Unit
                    else -> {
                        Logger.warn(logTag, "system controller of type $systemControllerType not expected for cancel module quick mode")
                        callback!!.onError(WriteSystemControlError.UNKNOWN)
                        return
                    }
                }
                val restInterface: SensoSystemControlRestInterface = sensoRestInterface
                    ?: run {
                        callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                        return
                    }
                try {
                        // The ventilation holiday also uses a null setpoint.
                        val response: Response<Unit>? = when (quickMode) {
                            (QuickModeValue.AWAY) -> {
                                val formData = ApiTliConfigurationAway("2020-01-01T00:00:00.000Z", "2020-01-02T00:00:00.000Z", null)
                                restInterface.setVentilationHoliday(formData)
                            }
                            (QuickModeValue.VENTILATION_BOOST) -> restInterface.clearVentilationBoost()
                            // only SYSTEM_OFF is left here
                            else -> restInterface.clearSystemOff()
                        }
                    handleWriteResponse(response, callback)

                    } catch (e: Exception) {
                        Logger.error(logTag, "callWrite ran into an error", e)
                        callback?.onError(WriteSystemControlError.UNKNOWN)
                    }
            }
        }
    }
    /**
     * Creates a new room for the device; the request object receives both the device and the room,
     * and the body is ignored.
     */
    suspend fun requestCreateRoom(deviceToAdd: HmipDevice, roomToCreate: FacilityModule, onSuccess: () -> Any, onError: (HttpError) -> Unit) {
        executeApiCallWithUnwrappedResult(facilityRestInterface, { onSuccess() }, onError, { restInterface -> RequestCreateRoomRequest(deviceToAdd, roomToCreate)(restInterface) })
    }

    /**
     * Starts a quick mode and picks the endpoint by quick mode, controller type and, for some
     * modes, the referenced module type. Most modes require SENSO or MULTIMATIC and report
     * API_NOT_INITIALIZED otherwise. Module types that a mode does not support report UNKNOWN.
     */
    suspend fun writeQuickMode(
        quickModeObject: QuickMode,
        facilityModuleReference: FacilityModuleReference?,
        requestCallback: RequestCallback<Unit, WriteSystemControlError>
    ) {
        when (quickModeObject.quickMode) {
            QuickModeValue.AWAY -> {
                // The reference is only logged here. On MULTIMATIC it is then ignored, while on
                // SENSO its type still picks the endpoint below.
                facilityModuleReference?.let {
                    Logger.warn(
                        LOG_TAG,
                        "QuickMode AWAY (Holiday) for specific FacilityModule ($it)!?! - setting it for whole facility instead"
                    )
                }
                when (systemControllerType) {
                    SystemcontrollerType.SENSO, SystemcontrollerType.MULTIMATIC -> {}
                    else -> {
                        requestCallback.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                        return
                    }
                }

                if (systemControllerType == SystemcontrollerType.MULTIMATIC) {
                    multiMaticRestInterface?.let {
                        try {
                            // MULTIMATIC takes the dates through DateFormatter.format and a true
                            // flag in the last field; a missing start or end is sent as null.
                            val response = it.setSystemcontrolHolidayMode(
                                ApiMultiMaticHolidayMode(
                                    quickModeObject.start?.let {
                                        DateFormatter.format(it)
                                    },
                                    quickModeObject.end?.let {
                                        DateFormatter.format(it)
                                    },
                                    quickModeObject.setpoint,
                                    true
                                )
                            )
                            handleWriteResponse(response, requestCallback)
                        } catch (e: Exception) {
                            Logger.error(LOG_TAG, "callWrite ran into an error", e)
                            requestCallback.onError(WriteSystemControlError.UNKNOWN)
                        }
                    } ?: run {
                        requestCallback.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                    }
                    return
                }

                // SENSO dates use formatForAway, a different formatter from the MULTIMATIC branch;
                // this one object serves all four SENSO endpoints below.
                val configurationAway = ApiTliConfigurationAway(
                    quickModeObject.start?.let { DateFormatter.formatForAway(it) },
                    quickModeObject.end?.let { DateFormatter.formatForAway(it) },
                    quickModeObject.setpoint
                )

                when (facilityModuleReference?.type) {
                    null -> {
                        sensoRestInterface?.let {
                            try {
                                val response = it.setSystemHoliday(configurationAway)
                                handleWriteResponse(response, requestCallback)
                            } catch (e: Exception) {
                                Logger.error(LOG_TAG, "callWrite ran into an error", e)
                                requestCallback.onError(WriteSystemControlError.UNKNOWN)
                            }
                        } ?: run {
                            requestCallback.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                        }
                        return
                    }

                    FacilityModuleType.VENTILATION -> {
                        sensoRestInterface?.let {
                            try {
                                val response = it.setVentilationHoliday(configurationAway)
                                handleWriteResponse(response, requestCallback)
                            } catch (e: Exception) {
                                Logger.error(LOG_TAG, "callWrite ran into an error", e)
                                requestCallback.onError(WriteSystemControlError.UNKNOWN)
                            }
                        } ?: run {
                            requestCallback.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                        }
                        return
                    }

                    FacilityModuleType.SENSO_HEATING_ZONE, FacilityModuleType.SENSO_COOLING_ZONE -> {
                        sensoRestInterface?.let {
                            try {
                                // The !! holds because this branch is reached only when the
                                // reference's type matched a value.
                                val response = it.setZoneHoliday(
                                    facilityModuleReference!!.id,
                                    configurationAway
                                )
                                handleWriteResponse(response, requestCallback)
                            } catch (e: Exception) {
                                Logger.error(LOG_TAG, "callWrite ran into an error", e)
                                requestCallback.onError(WriteSystemControlError.UNKNOWN)
                            }
                        } ?: run {
                            requestCallback.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                        }
                        return
                    }

                    FacilityModuleType.DHW -> {
                        sensoRestInterface?.let {
                            try {
                                val response = it.setDhwHoliday(configurationAway)
                                handleWriteResponse(response, requestCallback)
                            } catch (e: Exception) {
                                Logger.error(LOG_TAG, "callWrite ran into an error", e)
                                requestCallback.onError(WriteSystemControlError.UNKNOWN)
                            }
                        } ?: run {
                            requestCallback.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                        }
                        return
                    }

                    else -> {
                        requestCallback.onError(WriteSystemControlError.UNKNOWN)
                        return
                    }
                }
            }

            QuickModeValue.HOTWATER_BOOST -> {
                when (systemControllerType) {
                    SystemcontrollerType.SENSO, SystemcontrollerType.MULTIMATIC -> {}
                    else -> {
                        requestCallback.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                        return
                    }
                }

                // On MULTIMATIC the boost is facility-wide. SENSO below also ignores the reference
                // and only warns when it is not a DHW module.
                if (systemControllerType == SystemcontrollerType.MULTIMATIC) {
                    facilityModuleReference?.let {
                        Logger.warn(
                            LOG_TAG,
                            "QuickMode HOTWATER_BOOST for specific FacilityModule ($it)!?! - setting it for whole facility instead"
                        )
                    }

                    multiMaticRestInterface?.let {
                        try {
                            val response = it.setSystemcontrolQuickMode(
                                ApiMultiMaticQuickModeRequest(
                                    ApiMultiMaticQuickMode("QM_HOTWATER_BOOST", null)
                                )
                            )
                            handleWriteResponse(response, requestCallback)
                        } catch (e: Exception) {
                            Logger.error(LOG_TAG, "callWrite ran into an error", e)
                            requestCallback.onError(WriteSystemControlError.UNKNOWN)
                        }
                    } ?: run {
                        requestCallback.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                    }
                } else {
                    facilityModuleReference?.let {
                        if (it.type != FacilityModuleType.DHW) {
                            Logger.warn(
                                LOG_TAG,
                                "QuickMode HOTWATER_BOOST for specific FacilityModule ($it)!?! - setting it for whole facility/DHW instead"
                            )
                        }
                    }

                    sensoRestInterface?.let {
                        try {
                            val response = it.setHotwaterBoost()
                            handleWriteResponse(response, requestCallback)
                        } catch (e: Exception) {
                            Logger.error(LOG_TAG, "callWrite ran into an error", e)
                            requestCallback.onError(WriteSystemControlError.UNKNOWN)
                        }
                    } ?: run {
                        requestCallback.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                    }
                }
            }

            QuickModeValue.VENTILATION_BOOST -> {
                when (systemControllerType) {
                    SystemcontrollerType.SENSO, SystemcontrollerType.MULTIMATIC -> {}
                    else -> {
                        requestCallback.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                        return
                    }
                }

                // Without a reference the boost is facility-wide, a zone reference selects the
                // zone endpoint, and any other type reports UNKNOWN.
                if (systemControllerType == SystemcontrollerType.MULTIMATIC) {
                    when (facilityModuleReference?.type) {
                        null -> {
                            multiMaticRestInterface?.let {
                                try {
                                    val response = it.setSystemcontrolQuickMode(
                                        ApiMultiMaticQuickModeRequest(
                                            ApiMultiMaticQuickMode("QM_VENTILATION_BOOST", null)
                                        )
                                    )
                                    handleWriteResponse(response, requestCallback)
                                } catch (e: Exception) {
                                    Logger.error(LOG_TAG, "callWrite ran into an error", e)
                                    requestCallback.onError(WriteSystemControlError.UNKNOWN)
                                }
                            } ?: run {
                                requestCallback.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                            }
                        }

                        FacilityModuleType.MULTIMATIC_HEATING_ZONE, FacilityModuleType.MULTIMATIC_COOLING_ZONE -> multiMaticRestInterface?.let {
                            try {
                                val response = it.setActiveZoneQuickAction(
                                    facilityModuleReference!!.id,
                                    ApiMultiMaticQuickModeZonesRequest(
                                        ApiMultiMaticQuickModeZones("QM_VENTILATION_BOOST", null)
                                    )
                                )
                                handleWriteResponse(response, requestCallback)
                            } catch (e: Exception) {
                                Logger.error(LOG_TAG, "callWrite ran into an error", e)
                                requestCallback.onError(WriteSystemControlError.UNKNOWN)
                            }
                        } ?: run {
                            requestCallback.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                        }

                        else -> {
                            requestCallback.onError(WriteSystemControlError.UNKNOWN)
                            return
                        }
                    }
                } else {
                    // SENSO distinguishes three targets: the whole facility, the ventilation unit
                    // and single zones.
                    when (facilityModuleReference?.type) {
                        null -> sensoRestInterface?.let {
                            try {
                                val response = it.setSystemVentilationBoost()
                                handleWriteResponse(response, requestCallback)
                            } catch (e: Exception) {
                                Logger.error(LOG_TAG, "callWrite ran into an error", e)
                                requestCallback.onError(WriteSystemControlError.UNKNOWN)
                            }
                        } ?: run {
                            requestCallback.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                        }

                        FacilityModuleType.VENTILATION -> sensoRestInterface?.let {
                            try {
                                val response = it.setVentilationBoost()
                                handleWriteResponse(response, requestCallback)
                            } catch (e: Exception) {
                                Logger.error(LOG_TAG, "callWrite ran into an error", e)
                                requestCallback.onError(WriteSystemControlError.UNKNOWN)
                            }
                        } ?: run {
                            requestCallback.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                        }

                        FacilityModuleType.SENSO_HEATING_ZONE, FacilityModuleType.SENSO_COOLING_ZONE -> sensoRestInterface?.let {
                            try {
                                val response =
                                    it.setZoneVentilationBoost(facilityModuleReference!!.id)
                                handleWriteResponse(response, requestCallback)
                            } catch (e: Exception) {
                                Logger.error(LOG_TAG, "callWrite ran into an error", e)
                                requestCallback.onError(WriteSystemControlError.UNKNOWN)
                            }
                        } ?: run {
                            requestCallback.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                        }

                        else -> {
                            requestCallback.onError(WriteSystemControlError.UNKNOWN)
                            return
                        }
                    }
                }
            }

            QuickModeValue.COOLING_FOR_X_DAYS -> {
                when (systemControllerType) {
                    SystemcontrollerType.SENSO, SystemcontrollerType.MULTIMATIC -> {}
                    else -> {
                        requestCallback.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                        return
                    }
                }

                if (systemControllerType == SystemcontrollerType.MULTIMATIC) {
                    multiMaticRestInterface?.let {
                        try {
                            // MULTIMATIC takes a duration computed by DateFormatter.daysUntil from
                            // the end date, while SENSO below takes formatted start and end dates.
                            val response = it.setSystemcontrolQuickMode(
                                ApiMultiMaticQuickModeRequest(
                                    ApiMultiMaticQuickMode(
                                        "QM_COOLING_FOR_X_DAYS",
                                        DateFormatter.daysUntil(quickModeObject.end)
                                    )
                                )
                            )
                            handleWriteResponse(response, requestCallback)
                        } catch (e: Exception) {
                            Logger.error(LOG_TAG, "callWrite ran into an error", e)
                            requestCallback.onError(WriteSystemControlError.UNKNOWN)
                        }
                    } ?: run {
                        requestCallback.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                    }
                } else {
                    sensoRestInterface?.let {
                        try {
                            val response = it.setManualCooling(
                                ApiTliConfigurationManualCooling(
                                    quickModeObject.start?.let {
                                        DateFormatter.format(it)
                                    },
                                    quickModeObject.end?.let {
                                        DateFormatter.format(it)
                                    }
                                )
                            )
                            handleWriteResponse(response, requestCallback)
                        } catch (e: Exception) {
                            Logger.error(LOG_TAG, "callWrite ran into an error", e)
                            requestCallback.onError(WriteSystemControlError.UNKNOWN)
                        }
                    } ?: run {
                        requestCallback.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                    }
                }
            }

            QuickModeValue.ONE_DAY_AWAY,
            QuickModeValue.ONE_DAY_AT_HOME,
            QuickModeValue.PARTY -> {
                if (systemControllerType == SystemcontrollerType.MULTIMATIC) {
                    // The mode name is built from the enum name; for example, PARTY becomes
                    // QM_PARTY.
                    val quickMode = "QM_${quickModeObject.quickMode.name}"

                    when (facilityModuleReference?.type) {
                        null -> multiMaticRestInterface?.let {
                            try {
                                val response = it.setSystemcontrolQuickMode(
                                    ApiMultiMaticQuickModeRequest(
                                        ApiMultiMaticQuickMode(
                                            quickMode,
                                            null
                                        )
                                    )
                                )
                                handleWriteResponse(response, requestCallback)
                            } catch (e: Exception) {
                                Logger.error(LOG_TAG, "callWrite ran into an error", e)
                                requestCallback.onError(WriteSystemControlError.UNKNOWN)
                            }
                        } ?: run {
                            requestCallback.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                        }

                        FacilityModuleType.MULTIMATIC_HEATING_ZONE, FacilityModuleType.MULTIMATIC_COOLING_ZONE -> multiMaticRestInterface?.let {
                            try {
                                val response = it.setActiveZoneQuickAction(
                                    facilityModuleReference!!.id,
                                    ApiMultiMaticQuickModeZonesRequest(
                                        ApiMultiMaticQuickModeZones(
                                            quickMode,
                                            null
                                        )
                                    )
                                )
                                handleWriteResponse(response, requestCallback)
                            } catch (e: Exception) {
                                Logger.error(LOG_TAG, "callWrite ran into an error", e)
                                requestCallback.onError(WriteSystemControlError.UNKNOWN)
                            }
                        } ?: run {
                            requestCallback.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                        }

                        else -> {
                            requestCallback.onError(WriteSystemControlError.UNKNOWN)
                            return
                        }
                    }
                } else {
                    // These three modes are written only for MULTIMATIC; SENSO reports
                    // API_NOT_INITIALIZED.
                    requestCallback.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                    return
                }
            }

            QuickModeValue.SYSTEM_OFF -> {
                facilityModuleReference?.let {
                    Logger.warn(
                        LOG_TAG,
                        "QuickMode SYSTEM_OFF for specific FacilityModule ($it)!?! - setting it for whole facility instead"
                    )
                }
                when (systemControllerType) {
                    SystemcontrollerType.SENSO, SystemcontrollerType.MULTIMATIC -> {}
                    else -> {
                        requestCallback.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                        return
                    }
                }

                if (systemControllerType == SystemcontrollerType.MULTIMATIC) {
                    multiMaticRestInterface?.let {
                        try {
                            val response = it.setSystemcontrolQuickMode(
                                ApiMultiMaticQuickModeRequest(
                                    ApiMultiMaticQuickMode("QM_SYSTEM_OFF", null)
                                )
                            )
                            handleWriteResponse(response, requestCallback)
                        } catch (e: Exception) {
                            Logger.error(LOG_TAG, "callWrite ran into an error", e)
                            requestCallback.onError(WriteSystemControlError.UNKNOWN)
                        }
                    } ?: run {
                        requestCallback.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                    }
                } else {
                    sensoRestInterface?.let {
                        try {
                            val response = it.setSystemOff()
                            handleWriteResponse(response, requestCallback)
                        } catch (e: Exception) {
                            Logger.error(LOG_TAG, "callWrite ran into an error", e)
                            requestCallback.onError(WriteSystemControlError.UNKNOWN)
                        }
                    } ?: run {
                        requestCallback.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                    }
                }
            }

            // Quick vetos go through writeQuickVeto; this path only logs and reports
            // API_NOT_INITIALIZED.
            QuickModeValue.QUICK_VETO -> {
                Logger.error(
                    LOG_TAG,
                    "QUICK_VETO should not be used in setQuickMode"
                )
                requestCallback.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                return
            }
        }
    }

    private var systemcontrollerId: String? = null
    private var systemcontrollerType: SystemcontrollerType? = null

    /**
     * Requests the events and passes the response to [onSuccess] or the error to [onError].
     */
    suspend fun requestEvents(
        onSuccess: (response: Response<List<ApiEventWithErrorNotification>>) -> Any,
        onError: (HttpError) -> Any
    ) {
        // Passes the whole Response to onSuccess, so the caller reads the event list itself.
        executeApiCall(facilityRestInterface,
            onSuccess = onSuccess,
            onError = onError,
            callFunction = {
                it.getEvents()
            }
        )
    }

    /**
     * Writes a temporary setpoint for a room or a heating zone. A missing setpoint, or a missing
     * duration where one is used, returns without calling the callback; other module types report
     * UNKNOWN.
     */
    suspend fun writeQuickVeto(module: FacilityModule, callback: RequestCallback<Unit, WriteSystemControlError>?) {
        when (module.type) {
            FacilityModuleType.ROOM -> {
                val setpoint = module.quickMode?.setpoint?.toFloat() ?: return
                // The hours are converted and clamped on the next lines. Examples: 2.5 hours gives
                // 150 minutes; 0.05 hours gives 3, which is raised to 5; 30 hours gives 1800,
                // which is lowered to 1440.
                val durationInHours = module.quickMode?.durationInHours?.toFloat() ?: return
                // duration is sent in minutes, limited to 5 minutes .. 24 hours
                val durationInMinutes = (durationInHours * 60).toInt()
                    .coerceAtMost(1440)
                    .coerceAtLeast(5)
                val restInterface = facilityRestInterface ?: run {
                    callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED); return
                }
                try {
                    handleWriteResponse(restInterface.setRoomQuickVeto(
                        module.id.toInt(),
                        ApiQuickVetoChangeRequest(
                            durationInMinutes,
                            setpoint
                        )
                    ), callback)
                }
                catch (e: Exception)
                {
                    Logger.error(logTag, "callWrite ran into an error", e)
                    callback?.onError(WriteSystemControlError.UNKNOWN)
                }
            }
            // MULTIMATIC zones get only the setpoint; no duration is read or sent.
            FacilityModuleType.MULTIMATIC_HEATING_ZONE -> {
                val setpoint = module.quickMode?.setpoint?.toFloat() ?: return
                val restInterface = multiMaticRestInterface ?: run {
                    callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED); return
                }
                try {
                    handleWriteResponse(restInterface.setQuickVeto(
                        module.id,
                        MultiMaticQuickVetoTemperatureChangeRequest(
                            setpoint
                        )
                    ), callback)
                }
                catch (e: Exception)
                {
                    Logger.error(logTag, "callWrite ran into an error", e)
                    callback?.onError(WriteSystemControlError.UNKNOWN)
                }
            }
            FacilityModuleType.SENSO_HEATING_ZONE -> {
                val setpoint = module.quickMode?.setpoint?.toFloat() ?: return
                // SENSO zones get the duration in hours as a float, without the clamping applied
                // to rooms.
                val durationInHours = module.quickMode?.durationInHours?.toFloat() ?: return
                val restInterface = sensoRestInterface ?: run {
                    callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED); return
                }
                try {
                    handleWriteResponse(restInterface.setQuickVeto(
                        module.id,
                        ApiTliZonesIDConfigurationQuickVetoPUT(
                            temperature_setpoint = setpoint,
                            duration = durationInHours
                        )
                    ), callback)
                }
                catch (e: Exception)
                {
                    Logger.error(logTag, "callWrite ran into an error", e)
                    callback?.onError(WriteSystemControlError.UNKNOWN)
                }
            }
            else -> {
                Logger.warn(logTag, "can't write QuickVeto for facility module type ${module.type}")
                callback?.onError(WriteSystemControlError.UNKNOWN)
            }
        }
    }

    /**
     * Changes the password, sending the current one along with the new one; the body is ignored.
     */
    suspend fun changePassword(currentPassword: String, newPassword: String, action: () -> Any, onError: (HttpError) -> Any) {
        executeApiCall(generalRestInterface,
            onSuccess = { action() },
            onError = onError,
            callFunction = {
                it.changePassword(ApiChangePasswordRequest(
                    oldPassword = currentPassword,
                    newPassword = newPassword
                ))
            }
        )
    }

    /**
     * Facility details arrive with their sync states; onDetails may suspend and runs while the
     * helper blocks in runBlocking.
     */
    suspend fun requestFacilityDetails(
        onDetails: suspend (ApiFacilityDetailsResponse, List<ApiSyncState>) -> Any,
        onError: (HttpError) -> Any
    ) {
        executeApiResponseCallWithUnwrappedResultAndSyncStates(facilityRestInterface,
            onSuccess = onDetails,
            onError = onError,
            callFunction = {
                it.getFacilityDetails()
            }
        )
    }

    /**
     * Writes the setback value of a heating zone or a ventilation unit through the endpoint of its
     * type.
     */
    suspend fun writeSetbackSetpoint(facilityModule: FacilityModule, callback : RequestCallback<Unit, WriteSystemControlError>?) {
        // A module without a setback value returns without calling the callback.
        val deviceValue = facilityModule.setbackSetPoint ?: return

        when (facilityModule.type) {
            FacilityModuleType.MULTIMATIC_HEATING_ZONE -> {
                val multimaticClient = multiMaticRestInterface
                if (multimaticClient == null) {
                    callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                    return
                }
                try {
                    val heatingOperationMode = MultiMaticHeatingOperationMode(
                        setback_temperature = deviceValue.toFloat()
                    )
                    val response = multimaticClient.setHeatingSetback(
                        facilityModule.id,
                        heatingOperationMode
                    )
                    handleWriteResponse(response, callback)
                } catch (ex: Exception) {
                    Logger.error(logTag, "callWrite ran into an error", ex)
                    callback?.onError(WriteSystemControlError.UNKNOWN)
                }
            }
            FacilityModuleType.SENSO_HEATING_ZONE -> {
                val sensoClient = sensoRestInterface
                if (sensoClient == null) {
                    callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                    return
                }
                try {
                    val heatingOperationMode = ApiTliZonesIDHeatingConfiguration(
                        setback_temperature_setpoint = deviceValue.toFloat()
                    )
                    val response = sensoClient.setHeatingSetback(
                        facilityModule.id,
                        heatingOperationMode
                    )
                    handleWriteResponse(response, callback)
                } catch (ex: Exception) {
                    Logger.error(logTag, "callWrite ran into an error", ex)
                    callback?.onError(WriteSystemControlError.UNKNOWN)
                }
            }
            FacilityModuleType.VENTILATION -> {
                // Ventilation picks its API from the repository's selected facility.
                val selectedFacility = BaseApplication.repository.getSelectedFacility()
                when (selectedFacility?.type) {
                    SystemcontrollerType.SENSO -> {
                        val sensoClient = sensoRestInterface
                        if (sensoClient == null) {
                            callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                            return
                        }
                        try {
                            val ventilationOperationMode = ApiTliVentilationConfiguration(
                                max_night_level = deviceValue.toFloat()
                            )
                            val response =
                                sensoClient.setVentilationNightLevel(ventilationOperationMode)
                            handleWriteResponse(response, callback)
                        } catch (ex: Exception) {
                            Logger.error(logTag, "callWrite ran into an error", ex)
                            callback?.onError(WriteSystemControlError.UNKNOWN)
                        }
                    }
                    SystemcontrollerType.MULTIMATIC -> {
                        val multiMaticClient = multiMaticRestInterface
                        if (multiMaticClient == null) {
                            callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                            return
                        }
                        try {
                            // The value is converted to Float and then truncated to Int: 2.9 is
                            // sent as 2.
                            val level = MultiMaticLevelChangeRequest(level = deviceValue.toFloat().toInt())
                            val response = multiMaticClient.setVentilationNightLevel(
                                facilityModule.id,
                                level
                            )
                            handleWriteResponse(response, callback)
                        } catch (ex: Exception) {
                            Logger.error(logTag, "callWrite ran into an error", ex)
                            callback?.onError(WriteSystemControlError.UNKNOWN)
                        }
                    }
                    else -> {
                        // Unsupported types throw to the caller instead of being reported through
                        // the callback.
                        throw IllegalArgumentException("write setback setpoint not supported for facilityModule.type ${facilityModule.type}")
                    }
                }
            }
            else -> {
                throw IllegalArgumentException("write setback setpoint not supported for facilityModule.type ${facilityModule.type}")
            }
        }
    }

    /**
     * @param callback return newly created migration Token
     */
    suspend fun createNewMigrationToken(
        callback: (MigrationTokenWrapper) -> Any,
        errorCallback: (HttpError) -> Any
    ) {
        // callback receives the unwrapped token wrapper; an empty 2xx answer ends in
        // errorCallback.
        executeApiResponseCallWithUnwrappedResult(
            facilityRestInterface,
            callback,
            errorCallback,
            { restInterface -> restInterface.getNewMigrationToken() }
        )
    }

    /**
     * @param  callback return the requested facility-storage
     */
    suspend fun requestFacilityStorage(
        callback: (ApiFacilitiesStorageDefault) -> Any,
        errorCallback: (HttpError) -> Any
    ) {
        // Here an empty 2xx answer calls neither callback, because the result is passed on only
        // when it is non-null.
        executeApiCallWithUnwrappedResult(
            facilityRestInterface,
            { result -> result?.let(callback) },
            errorCallback,
            { restInterface -> restInterface.getFacilitySettings() }
        )
    }

    /**
     * sends the system controller time stored in the facility to the system controller
     */
    suspend fun writeSystemControllerTime(facility: Facility, callback: RequestCallback<Unit, WriteSystemControlError>?) {
        // Without a stored controller time the request is not sent, and INVALID_PARAMS is
        // reported.
        val systemControllerTime = facility.systemControlStatus?.systemControllerTime
        if (systemControllerTime == null) {
            callback?.onError(WriteSystemControlError.INVALID_PARAMS)
            return
        }
        // The API is chosen by the type of the facility passed in, not by the service's field;
        // both branches send the same converted date-time request.
        when (facility.type) {
            SystemcontrollerType.SENSO -> {
                val sensoClient = sensoRestInterface
                if (sensoClient == null) {
                    callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                    return
                }
                try {
                    val systemDateTimeSensoRequest =
                        ApiDateTimeRequest(ConverterUtils.convertDateTime(systemControllerTime))
                    val response =
                        sensoClient.setSystemcontrolStatusDatetime(systemDateTimeSensoRequest)
                    handleWriteResponse(response, callback)
                } catch (ex: Exception) {
                    Logger.error(logTag, "callWrite ran into an error", ex)
                    callback?.onError(WriteSystemControlError.UNKNOWN)
                }
            }
            SystemcontrollerType.MULTIMATIC -> {
                val multiMaticClient = multiMaticRestInterface
                if (multiMaticClient == null) {
                    callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                    return
                }
                try {
                    val systemDateTimeRequest = ApiDateTimeRequest(
                        ConverterUtils.convertDateTime(systemControllerTime)
                    )
                    val response =
                        multiMaticClient.setSystemcontrolStatusDatetime(systemDateTimeRequest)
                    handleWriteResponse(response, callback)
                } catch (ex: Exception) {
                    Logger.error(logTag, "callWrite ran into an error", ex)
                    callback?.onError(WriteSystemControlError.UNKNOWN)
                }
            }
            else -> {
                Logger.warn(logTag, "cannot write system controller time for system controller type ${facility.type}")
                callback?.onError(WriteSystemControlError.INVALID_SYSTEM_CONTROLLER_TYPE)
            }
        }
    }

    /**
     * deletes the facility
     *
     * @param action success callback
     */
    suspend fun deleteFacility(action: () -> Any, errorCallback: (HttpError) -> Any) {
        // Uninstalls the facility through the facility interface; the body is ignored.
        executeApiCall(
            facilityRestInterface,
            { action() },
            errorCallback,
            { restInterface -> restInterface.uninstallFacility() }
        )
    }

    /**
     * retrieves HMIP installation status
     *
     * @param callback receives the HMIP installation status
     * @param errorCallback error callback
     */
    suspend fun requestHmipInstallationStatus(
        callback: (HmipInstallationStatus, Int) -> Any,
        errorCallback: (HttpError) -> Any
    ) {
        // A 2xx answer without a last-process status is reported to errorCallback with an empty
        // HttpError; a missing room index becomes 0.
        executeApiResponseCallWithUnwrappedResult(
            facilityRestInterface,
            { result ->
                val installationStatus = result.lastProcess?.status
                if (installationStatus == null) {
                    errorCallback(HttpError())
                } else {
                    callback(installationStatus, result.lastProcess?.roomIndex ?: 0)
                }
            },
            errorCallback,
            { restInterface -> restInterface.getInstallationStatus() }
        )
    }

    private var facilityId: String? = null
    private var controllerType: SystemcontrollerType? = null

    /**
     * Writes the time program of a module. Circulation, DHW and ventilation pick their API from
     * the selected facility's type, while zones and rooms go straight to their own interface. An
     * unknown controller type or module type returns without calling either callback.
     */
    suspend fun writeTimePrograms(
        module: FacilityModule,
        onSuccess: () -> Any,
        onError: (HttpError) -> Unit
    ) {
        val repository = BaseApplication.repository
        val facility = repository.getSelectedFacility()
        when (module.type) {
            FacilityModuleType.CIRCULATION -> {
                // The endpoint depends on the controller type: MULTIMATIC and SENSO each take the
                // schedule in their own format.
                when (facility?.type) {
                    SystemcontrollerType.MULTIMATIC -> {
                        executeApiCall(multiMaticRestInterface,
                            { onSuccess() },
                            onError) { WriteTimeProgramsCirculationMultiMatic(module)(it) }
                    }
                    SystemcontrollerType.SENSO -> {
                        executeApiCall(sensoRestInterface,
                            { onSuccess() },
                            onError) { WriteTimeProgramsCirculationSenso(module)(it) }
                    }
                    else -> {
                        Logger.info(logTag, "facility has unknown or no system controller type")
                        return
                    }
                }
            }
            FacilityModuleType.DHW -> {
                when (facility?.type) {
                    SystemcontrollerType.SENSO -> {
                        executeApiCall(sensoRestInterface,
                            { onSuccess() },
                            onError) { WriteTimeProgramsHotwaterSenso(module)(it) }
                    }
                    SystemcontrollerType.MULTIMATIC -> {
                        executeApiCall(multiMaticRestInterface,
                            { onSuccess() },
                            onError) { WriteTimeProgramsHotwaterMultiMatic(module)(it) }
                    }
                    else -> {
                        Logger.info(logTag, "facility has unknown or no system controller type")
                        return
                    }
                }
            }
            // Room programs go through the facility interface, which exists for every controller
            // type.
            FacilityModuleType.ROOM -> {
                executeApiCall(facilityRestInterface,
                    { onSuccess() },
                    onError) {
                    it.writeRoomTimeProgram(module)
                }
            }
            FacilityModuleType.VENTILATION -> {
                when (facility?.type) {
                    SystemcontrollerType.SENSO -> {
                        executeApiCall(sensoRestInterface,
                            { onSuccess() },
                            onError) { it.writeVentilationTimeProgramSenso(module) }
                    }
                    SystemcontrollerType.MULTIMATIC -> {
                        executeApiCall(multiMaticRestInterface,
                            { onSuccess() },
                            onError) { it.writeVentilationTimeProgramMultiMatic(module) }
                    }
                    else -> {
                        Logger.info(logTag, "facility has unknown or no system controller type")
                        return
                    }
                }
            }
            FacilityModuleType.MULTIMATIC_HEATING_ZONE -> {
                executeApiCall(multiMaticRestInterface,
                    { onSuccess() },
                    onError) { it.writeHeatingTimeProgramMultiMatic(module) }
            }
            FacilityModuleType.MULTIMATIC_COOLING_ZONE -> {
                executeApiCall(multiMaticRestInterface,
                    { onSuccess() },
                    onError) { it.writeCoolingTimeProgramMultiMatic(module) }
            }
            FacilityModuleType.SENSO_HEATING_ZONE -> {
                executeApiCall(sensoRestInterface, { onSuccess() }, onError) {
                    it.writeHeatingTimeProgramSenso(module)
                }
            }
            FacilityModuleType.SENSO_COOLING_ZONE -> {
                executeApiCall(sensoRestInterface, { onSuccess() }, onError) {
                    WriteTimeProgramsCoolingSenso(module)(it)
                }
            }
            else -> return
        }
    }

    /**
     * Removes an HmipDevice: repeaters by their SGTIN alone, other devices within their room
     * module. The wrapper handler only forwards to callback.
     */
    suspend fun deleteHmipDevice(
        module: FacilityModule?,
        device: HmipDevice,
        callback: RequestCallback<Unit, WriteSystemControlError>
    ) {

        val deleteRequestAcceptedHandler = object : RequestCallback<Unit, WriteSystemControlError>() {
            override fun onSuccess(result: Unit) {
                callback.onSuccess(result)
            }

            override fun onError(error: WriteSystemControlError) {
                callback.onError(error)
            }
        }
        val rest = facilityRestInterface

        if (rest != null) {
            try {
                // Repeaters are removed by their SGTIN alone, other devices through their module
                val call = when (device.deviceType) {
                    HmipDeviceType.REPEATER -> {
                        rest.removeRepeater(device.sgtin)
                    }
                    else -> {
                        // A null module or id yields a null call, which the check below turns into
                        // an IllegalArgumentException and thus into UNKNOWN; a non-numeric id
                        // fails the same way through toInt().
                        module?.id?.toInt()?.let {
                            rest.removeDevice(it, device.sgtin)
                        }
                    }
                }
                if (call != null) {
                    handleWriteResponse(call, deleteRequestAcceptedHandler)

                } else {
                    throw IllegalArgumentException("Require module ID for deleting HMIP device")
                }
            } catch (e: Exception) {
                Logger.error(logTag, "callWrite ran into an error", e)
                deleteRequestAcceptedHandler.onError(WriteSystemControlError.UNKNOWN)
            }
        } else {
            deleteRequestAcceptedHandler.onError(WriteSystemControlError.API_NOT_INITIALIZED)
        }
    }

    /**
     * Sends the diagnosis update request for the facility; only the outcome is reported.
     */
    suspend fun requestHvacMessageUpdate(
        onSuccess: () -> Unit,
        onError: (HttpError) -> Unit
    ) {
        executeApiCall(facilityRestInterface,
            { onSuccess() },
            onError) {
            it.diagnosisUpdate()
        }
    }

    /**
     * Sends the logout request for the session to the backend; the body is ignored.
     */
    suspend fun deleteHttpSessionOnBackend(
        onSuccess: () -> Unit,
        onError: (HttpError) -> Unit
    ) {
        executeApiCall(generalRestInterface,
            { onSuccess() },
            onError)
        {
            it.logout()
        }
    }

    /**
     * The unwrapped result is only logged before onSuccess runs.
     */
    suspend fun requestInstallRepeater(
        device: HmipDevice,
        onSuccess: () -> Unit,
        onError: (HttpError) -> Unit
    ) {
        executeApiCallWithUnwrappedResult(facilityRestInterface,
            {
                Logger.info(logTag, "Result for requestInstallRepeater: $it")
                onSuccess()
            },
            onError) { RequestInstallRepeaterCall(device)(it) }
    }

    private var facilitySerialNumber: String? = null

    /**
     * Removes a room module. Other types only log and leave the callback uncalled, and a
     * non-numeric id reports UNKNOWN.
     */
    suspend fun deleteModule(
        module: FacilityModule,
        callback: RequestCallback<Unit, WriteSystemControlError>?
    ) {
        when (module.type) {
            FacilityModuleType.ROOM -> {
                val facilityRest = facilityRestInterface
                if (facilityRest == null) {
                    callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                    return
                }
                try {
                    handleWriteResponse(facilityRest.removeRoom(
                        module.id.toInt()
                    ), callback)
                } catch (e: Exception) {
                    Logger.error(logTag, "callWrite ran into an error", e)
                    callback?.onError(WriteSystemControlError.UNKNOWN)
                }
            }

            else -> Logger.warn(logTag, "cannot delete module of type ${module.type}")
        }
    }

    /**
     * Expression body that returns whatever the helper returns; the method reference serves as
     * callFunction.
     */
    suspend fun requestInstallerInfo(
        onSuccess: (ApiInstallerInfoResponse) -> Any,
        onError: (HttpError) -> Any
    ) =
        executeApiResponseCallWithUnwrappedResult(facilityRestInterface,
            onSuccess,
            onError,
            FacilityRestInterface::getInstallerInfo
        )

    /**
     * Deletes the stored push token; the body is ignored.
     */
    suspend fun deletePushToken(callback: () -> Unit, onError: (HttpError) -> Unit) {
        executeApiCall(generalRestInterface,
            { callback() },
            onError,
            GeneralRestInterface::deletePushToken
        )
    }

    /**
     * Loads the live report and delivers it as report items; on any failure onReport receives an
     * empty list.
     */
    suspend fun requestLiveReportData(onReport: suspend (List<ReportItem>) -> Any) {
        val innerSuccessHandler: suspend (List<ReportItem>) -> Unit = { reportItems ->
            onReport(reportItems)
        }
        // Unlike requestAvailableEmfReports, the empty list is delivered inside runBlocking, so it
        // arrives before this method returns.
        val innerErrorHandler: (HttpError) -> Unit = {
            runBlocking { onReport(emptyList()) }
        }
        // The success lambda hands the report and its sync states to liveReportSuccessHandler,
        // which calls innerSuccessHandler with the report items.
        executeApiResponseCallWithUnwrappedResultAndSyncStates(facilityRestInterface,
            { report, syncStates -> liveReportSuccessHandler(report, syncStates, innerSuccessHandler) },
            innerErrorHandler,
            FacilityRestInterface::getLiveReports
        )
    }

    /**
     * Removes a user, identified by name, from the facility; the body is ignored.
     */
    suspend fun deleteUserFromFacility(
        userName: String,
        callback: () -> Unit,
        onError: (HttpError) -> Unit
    ) =
        executeApiCall(facilityRestInterface,
            { callback() },
            onError
        ) { facilityRest ->
            facilityRest.removeFacilityUser(
                userName
            )
        }

    /**
     * Reads the migration status; success receives the unwrapped wrapper, and an empty 2xx answer
     * goes to onError.
     */
    suspend fun requestMigrationStatus(
        onSuccess: (MigrationStatusWrapper) -> Any,
        onError: (HttpError) -> Any
    ) = executeApiResponseCallWithUnwrappedResult(facilityRestInterface,
        onSuccess,
        onError,
        FacilityRestInterface::migrationStatus
    )

    /**
     * repeatersSuccessHandler sits between the API devices and onSuccess and calls it with a list
     * of HmipDevice.
     */
    suspend fun requestRepeaters(
        onSuccess: (List<HmipDevice>) -> Any,
        onError: (HttpError) -> Any
    ) {
        val innerSuccessHandler: (List<HmipDevice>) -> Any = { repeaters ->
            onSuccess(repeaters)
        }
        executeApiResponseCallWithUnwrappedResult(facilityRestInterface,
            { apiDevices: List<ApiHmipDevice> -> repeatersSuccessHandler(apiDevices, innerSuccessHandler) },
            onError,
            FacilityRestInterface::getAllRepeaters
        )
    }

    suspend fun requestResetPassword(
        userName: String,
        callback: () -> Any,
        onError: (HttpError) -> Unit
    ) {
        // Country and language come from the phone and are lowercased before sending; for example,
        // DE becomes de.
        val countryCode = StringResources.getPhoneCountryCode().lowercase()
        val language = StringResources.getPhoneLanguageCode().lowercase()

        // requestResetPassword takes language before countryCode, the reverse of the order they are read
        // above.
        executeApiCall(generalRestInterface,
            { callback() },
            onError
        ) { generalRest ->
            requestResetPassword(
                generalRest,
                userName,
                language,
                countryCode
            )
        }
    }

    suspend fun requestSendUsernamesForMailAddress(
        mailAddress: String,
        callback: () -> Any,
        onError: (HttpError) -> Unit
    ) {
        // Uses the same phone-derived, lowercased values as requestResetPassword.
        val countryCode = StringResources.getPhoneCountryCode().lowercase()
        val language = StringResources.getPhoneLanguageCode().lowercase()

        // requestSendUsernames takes language before countryCode, the same order as requestResetPassword.
        executeApiCall(generalRestInterface,
            { callback() },
            onError
        ) { generalRest ->
            requestSendUsernames(
                generalRest,
                mailAddress,
                language,
                countryCode
            )
        }
    }

    /**
     * Loads the photovoltaics report through RequestSpineReportSuccessHandler. On any failure
     * onSuccess receives an empty list synchronously, from inside the error handler.
     */
    suspend fun requestSpineReportData(onSuccess: (List<ReportItem>) -> Unit) {
        val innerErrorHandler: (HttpError) -> Unit = {
            onSuccess(emptyList())
        }
        executeApiResponseCallWithUnwrappedResultAndSyncStates(facilityRestInterface,
            RequestSpineReportSuccessHandler(onSuccess)::invokeWithResponse,
            innerErrorHandler,
            FacilityRestInterface::getPhotovoltaics
        )
    }
}
