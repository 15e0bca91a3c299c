package com.elvafen.remotecontrol.api.services

import callbacks.RequestCallback
import com.elvafen.android.mobildialog3.api.AuthenticationServiceInterface
import com.elvafen.android.mobildialog3.model.HttpError
import com.elvafen.remotecontrol.api.model.ApiNameChangeRequest
import com.elvafen.remotecontrol.api.services.retrofit.FacilityRestInterface
import com.elvafen.remotecontrol.api.services.retrofit.GeneralRestInterface
import com.elvafen.remotecontrol.api.services.retrofit.MultiMaticSystemControlRestInterface
import com.elvafen.remotecontrol.api.services.retrofit.SensoSystemControlRestInterface
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.enums.SystemcontrollerType
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.model.app.Facility
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.utils.LogTags
import com.elvafen.remotecontrol.utils.Logger
import okhttp3.Interceptor
import okhttp3.OkHttpClient

/**
 * Class to initialize the HTTP REST API service. Additionally manages calls to the API.
 */
class HttpRestApiService private constructor() {
    companion object {
        /**
         * Instance of the service to be used in an application.
         */
        @JvmField
        val instance = HttpRestApiService()

        /**
         * Must stay below "instance": companion properties initialise top to bottom, so moving it
         * above would hand null to LogTags.forClass.
         */
        private val logTag = LogTags.forClass(instance)

        /**
         * Interceptors of the request chain.
         */
        private val interceptors: MutableList<Interceptor> = ArrayList()

        /**
         * The facility id for which the service was configured.
         */
        private var serialNumber: String? = null

        /**
         * The type of the system controller of the facility for which the service was configured.
         */
        private var systemControllerType: SystemcontrollerType? = null

        /**
         * The base url of the API to which the requests are sent.
         */
        private var baseUrl: String? = null

        /**
         * Interface for managing the general calls to the API.
         */
        private lateinit var generalRestInterface: GeneralRestInterface

        /**
         * Interface for managing the auth calls to the API.
         */
        private lateinit var authenticationInterface: AuthenticationServiceInterface

        /**
         * Interface for managing the facility configuration calls to the API.
         */
        private var facilityRestInterface: FacilityRestInterface? = null

        /**
         * Interface for managing the multi matic calls to the API.
         */
        private var multiMaticRestInterface: MultiMaticSystemControlRestInterface? = null

        /**
         * Interface for managing the senso calls to the API.
         */
        private var sensoRestInterface: SensoSystemControlRestInterface? = null

        /**
         * The default ok http client used in this service.
         */
        private var defaultClient: OkHttpClient? = null

        /**
         * The ok http client used in this service based on the default client with additional
         * interceptors.
         */
        private var okHttpClient: OkHttpClient? = null
    }

    /**
     * Sends the module's current name to the API that owns its type. Every outcome is reported
     * through the optional callback.
     */
    suspend fun writeModuleName(
        module: FacilityModule,
        callback: RequestCallback<Unit, WriteSystemControlError>?,
    ) {
        // Module types not listed here reach the empty else branch, and the callback is never
        // invoked for them.
        when (module.type) {
            FacilityModuleType.MULTIMATIC_HEATING_ZONE, FacilityModuleType.MULTIMATIC_COOLING_ZONE -> {
                // The lambda parameter shadows the mutable property, so the null check and the
                // call use one captured reference even if the property is reassigned meanwhile.
                multiMaticRestInterface?.let { multiMaticRestInterface ->
                    try {
                        val response = multiMaticRestInterface.setZoneName(
                            module.id,
                            ApiNameChangeRequest(module.name)
                        )

                        handleWriteResponse(this, response, callback)
                    } catch (t: Exception) {
                        // Any exception from the request is logged and reduced to UNKNOWN, so the
                        // caller never sees the cause.
                        Logger.error(
                            logTag,
                            "callWrite ran into an error",
                            t
                        )

                        callback?.onError(WriteSystemControlError.UNKNOWN)
                    }
                } ?: run {
                    // The interface is only set once the service has been configured, so a write
                    // before that ends here without a request.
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

                        handleWriteResponse(this, response, callback)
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

                        handleWriteResponse(this, response, callback)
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

                // A null error marks a type whose name cannot be changed, as opposed to a failed
                // request, so callers must accept a null error.
                callback?.onError(null)
            }

            else -> {
            }
        }
    }

    suspend fun authenticate(
        username: String,
        password: String,
        deviceId: String,
        onSuccess: () -> Any,
        onError: (HttpError) -> Any,
    ) {
        // The call's result is discarded, and onSuccess only signals completion.
        executeApiCall(
            authenticationInterface,
            { onSuccess() },
            onError,
            { authenticate(username, password, deviceId) },
        )
    }

    /**
     * Loads the facilities from the API and passes them on appended to the given ones. For
     * example, known [A] and loaded [B, C] give [A, B, C]. Duplicates are kept.
     */
    suspend fun requestAvailableFacilities(
        onSuccess: (List<Facility>) -> Any,
        facilities: List<Facility>,
    ) {
        // Hands the known facilities together with the loaded ones to the caller
        val innerSuccessHandler = { availableFacilities: List<Facility> ->
            onSuccess(facilities + availableFacilities)
        }
        // Errors are dropped, so on failure onSuccess is not called and the caller receives
        // nothing.
        val errorHandler = { _: HttpError -> }

        executeApiResponseCallWithUnwrappedResult(
            generalRestInterface,
            innerSuccessHandler,
            errorHandler,
            { getFacilityList() },
        )
    }

}
