package com.elvafen.remotecontrol.api.services

import android.os.Build
import callbacks.RequestCallback
import com.chuckerteam.chucker.api.ChuckerCollector
import com.chuckerteam.chucker.api.ChuckerInterceptor
import com.elvafen.android.mobildialog3.api.AuthenticationServiceInterface
import com.elvafen.android.mobildialog3.api.TokenAuthenticator
import com.elvafen.android.mobildialog3.api.polling.PollingBackgroundManager
import com.elvafen.android.mobildialog3.model.HttpError
import com.elvafen.android.mobildialog3.model.location.EEBusShipNode
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.remotecontrol.BuildConfig
import com.elvafen.remotecontrol.api.model.AccountSettings
import com.elvafen.remotecontrol.api.model.ApiAccountDetails
import com.elvafen.remotecontrol.api.model.ApiAddress
import com.elvafen.remotecontrol.api.services.retrofit.FacilityRestInterface
import com.elvafen.remotecontrol.api.services.retrofit.GeneralRestInterface
import com.elvafen.remotecontrol.api.services.retrofit.MultiMaticSystemControlRestInterface
import com.elvafen.remotecontrol.api.services.retrofit.SensoSystemControlRestInterface
import com.elvafen.remotecontrol.assistants.tpa.TpaConfiguration
import com.elvafen.remotecontrol.enums.SystemcontrollerType
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.model.app.User
import com.elvafen.remotecontrol.repository.DefaultRepository
import com.elvafen.remotecontrol.utils.LogTags
import com.elvafen.remotecontrol.utils.Logger
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Process-wide singleton: clients, Retrofit services and the base URL are shared state, and
 * initialize() must run before any request so the lateinit clients exist.
 */
object HttpRestApiService {
    private val logTag = LogTags.tagOf(this)

    private val interceptors = mutableListOf<Interceptor>()

    private var serialNumber: String? = null

    var systemControllerType: SystemcontrollerType? = null
        private set

    lateinit var apiBaseUrl: String
        private set

    private lateinit var generalRestInterface: GeneralRestInterface
    private lateinit var authenticationInterface: AuthenticationServiceInterface
    private var facilityRestInterface: FacilityRestInterface? = null
    private var multiMaticRestInterface: MultiMaticSystemControlRestInterface? = null
    private var sensoRestInterface: SensoSystemControlRestInterface? = null

    private lateinit var defaultClient: OkHttpClient
    private lateinit var authenticationClient: OkHttpClient

    fun initialize() {
        val context = BaseApplication.appContext
        Logger.info(logTag, "initializing Api using context $context")

        // A repeat call clears the old interceptors and cookies first, or every interceptor would
        // be added twice to the new clients.
        if (interceptors.isNotEmpty()) {
            Logger.warn(logTag, "interceptors already exist, reinitialisation could cause issues")
            interceptors.clear()
            CookieHandler.clearCookies()
        }
        // Chucker is only added for debug and staging builds. As the first interceptor it is
        // outermost, so it records the request before the User-Agent header below is added.
        if (BuildConfig.BUILD_TYPE.contentEquals("debug") || BuildConfig.BUILD_TYPE.contentEquals("staging")) {
            interceptors.add(ChuckerInterceptor(context, ChuckerCollector(context, false)))
        }

        var version: String?
        var build: Long
        // If the package info lookup fails, the header falls back to "multimatic v- b0 (Android)"
        // and initialization carries on.
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            version = packageInfo.versionName
            // longVersionCode exists only from API 28 (P); older devices use the int versionCode,
            // widened to Long.
            build = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                packageInfo.versionCode.toLong()
            }
        } catch (e: Exception) {
            version = "-"
            build = 0L
        }
        // For example, versionName "2.1.0" and code 42 give "multimatic v2.1.0 b42 (Android)".
        val userAgent = "multimatic v$version b$build (Android)"

        interceptors.add(
            Interceptor { chain ->
                val chainResponse = chain.proceed(
                    chain.request().newBuilder().addHeader(HttpHeaderFields.USER_AGENT, userAgent).build()
                )
                chainResponse
            })
        interceptors.add(
            Interceptor { chain ->
                val response = chain.proceed(chain.request())
                // The socket-error header only changes the login connectivity status. The response
                // is returned unchanged either way, and the handler is called only when the status
                // actually differs.
                if (response.headers[HttpHeaderFields.X_SOCKET_ERROR] == "true") {
                    if (LoginConnectivityStatusDetector.loginSocketConnectivityStatus.value != StateErrorVariant.ERROR) {
                        LoginConnectivityStatusDetector.handleSocketResponse(StateErrorVariant.ERROR)
                    }
                } else if (LoginConnectivityStatusDetector.loginSocketConnectivityStatus.value != StateErrorVariant.NO_ERROR) {
                    LoginConnectivityStatusDetector.handleSocketResponse(StateErrorVariant.NO_ERROR)
                }
                response
            })

        val builder = OkHttpClient.Builder()
        // Interceptors run in the order they were added, so both clients get the same chain in the
        // same order.
        for (interceptor in interceptors) {
            builder.addInterceptor(interceptor)
        }

        builder.cookieJar(CookieHandler.getCookieJar())

        val apiHelper = ApiHelperHolder.apiHelper
        builder.certificatePinner(apiHelper.getCertificatePinner())
        builder.hostnameVerifier(apiHelper.getHostnameVerifier())
        // The same trust manager backs the TLS socket factory and certificate verification.
        builder.sslSocketFactory(TLSOnlySocketFactory(apiHelper.getDefaultTrustManager()), apiHelper.getDefaultTrustManager())

        // the authentication client is built before the token authenticator is added
        authenticationClient = builder.build()

        // The default client reuses the builder, so it keeps every setting above and adds only the
        // authenticator.
        builder.authenticator(TokenAuthenticator())
        defaultClient = builder.build()

        rebuildRetrofitServices()
    }

    /**
     * Does nothing if the base URL has not changed. It needs the clients built by initialize(),
     * except in that unchanged case.
     */
    fun rebuildRetrofitServices() {
        fun recreateRetrofitServices() {
            val apiHelper = ApiHelperHolder.apiHelper
            var builder = Retrofit.Builder()
                .baseUrl(apiBaseUrl)

            generalRestInterface = builder.client(defaultClient)
                .addConverterFactory(GsonConverterFactory.create(apiHelper.getGson()))
                .build()
                .create(GeneralRestInterface::class.java)

            // A fresh builder is used because Retrofit builders keep adding converter factories,
            // so reusing the first one would register Gson twice.
            builder = Retrofit.Builder()
                .baseUrl(apiBaseUrl)

            authenticationInterface = builder.client(authenticationClient)
                .addConverterFactory(GsonConverterFactory.create(apiHelper.getGson()))
                .build()
                .create(AuthenticationServiceInterface::class.java)
        }

        if (::apiBaseUrl.isInitialized) {
            Logger.info(logTag, "current baseUrl: $apiBaseUrl")

            if (apiBaseUrl == ApiHelperHolder.apiHelper.getApiReference().url) {
                Logger.info(logTag, "baseUrl unchanged")
                return
            }
            // Release builds may initialize the base URL once but never switch it; only an actual
            // change reaches this throw.
            if (BuildConfig.BUILD_TYPE == "release") {
                throw NotImplementedError("API Endpoint can not be changed in release builds")
            }
            apiBaseUrl = ApiHelperHolder.apiHelper.getApiReference().url
            Logger.info(logTag, "changing to baseUrl: $apiBaseUrl")

            // Cookies from the previous host are dropped before the services are recreated against
            // the new URL.
            CookieHandler.clearCookies()
        } else {
            apiBaseUrl = ApiHelperHolder.apiHelper.getApiReference().url
            Logger.info(logTag, "initializing with baseUrl: $apiBaseUrl")
        }

        recreateRetrofitServices()
    }

    fun isLoggedIn(): Boolean {
        // Both a facility interface and a non-blank serial number are required; an empty or
        // whitespace serial counts as logged out.
        return facilityRestInterface != null && !serialNumber.isNullOrBlank()
    }

    fun isT1Endpoint(): Boolean {
        // Exact string match, including the trailing slash, so a URL written slightly differently
        // is not recognised.
        return apiBaseUrl == "https://smart-t1.heating.example/mobile/api/v4/"
    }

    fun isProductionEndpoint(): Boolean {
        return apiBaseUrl == "https://smart.heating.example/mobile/api/v4/"
    }

    fun isStagingEndpoint(): Boolean {
        return apiBaseUrl == "https://smart-s.heating.example/mobile/api/v4/"
    }

    suspend fun getShipNodes(onSuccess: (List<EEBusShipNode>) -> Any?, onError: (HttpError) -> Unit) {
        val successHandler = { shipNodes: List<EEBusShipNode> -> onSuccess(shipNodes) }
        executeApiResponseCallWithUnwrappedResult(
            facilityRestInterface, successHandler, onError
        ) {
            return@executeApiResponseCallWithUnwrappedResult facilityRestInterface!!.getShipNodes()
        }
    }

    suspend fun storeTpaData(tpaData: TpaConfiguration, onSuccess: () -> Any?, onError: (HttpError) -> Any?) {
        executeApiCall(facilityRestInterface, { onSuccess() }, onError) {
            return@executeApiCall facilityRestInterface!!.storeTpaData(tpaData)
        }
    }

    suspend fun triggerMigration(onSuccess: () -> Any?, onError: (HttpError) -> Unit) {
        executeApiCall(facilityRestInterface, { onSuccess() }, onError) {
            return@executeApiCall facilityRestInterface!!.triggerMigration()
        }
    }

    suspend fun inviteUserToFacility(email: String, onSuccess: () -> Unit, onError: (HttpError) -> Unit) {
        executeApiCall(facilityRestInterface, { onSuccess() }, onError) {
            return@executeApiCall facilityRestInterface!!.inviteUserToFacility(email)
        }
    }

    suspend fun waitForHmipInstallationResult(): Deferred<Any?> {
        return PollingBackgroundManager.scope.async {
            null
        }
    }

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

    suspend fun updateSystemcontrolStatus() {
        // Any other controller type, including null, only logs a warning, and no status is
        // fetched.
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
            // Any failure, including one inside handleWriteResponse, is reported as UNKNOWN. With
            // a null callback it is only logged.
            Logger.error(logTag, "callWrite ran into an error", e)
            callback?.onError(WriteSystemControlError.UNKNOWN)
        }
    }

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
}
