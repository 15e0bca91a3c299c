package com.elvafen.remotecontrol.api.services

import callback.RequestCallback
import com.elvafen.android.mobildialog3.model.HttpError
import com.elvafen.remotecontrol.api.model.ApiChangePasswordRequest
import com.elvafen.remotecontrol.api.model.ApiEventWithErrorNotification
import com.elvafen.remotecontrol.api.model.ApiFacilityDetailsResponse
import com.elvafen.remotecontrol.api.model.ApiQuickVetoChangeRequest
import com.elvafen.remotecontrol.api.model.ApiSyncState
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.MultiMaticQuickVetoTemperatureChangeRequest
import com.elvafen.remotecontrol.api.model.systemcontrol.senso.ApiTliZonesIDConfigurationQuickVetoPUT
import com.elvafen.remotecontrol.api.services.retrofit.FacilityRestInterface
import com.elvafen.remotecontrol.api.services.retrofit.GeneralRestInterface
import com.elvafen.remotecontrol.api.services.retrofit.MultiMaticSystemControlRestInterface
import com.elvafen.remotecontrol.api.services.retrofit.SensoSystemControlRestInterface
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.enums.SystemcontrollerType
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.utils.Logger
import com.elvafen.remotecontrol.utils.asLogTag
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Response

/**
 * Service class for requests and data exchange via an HTTP REST API interface.
 * The main responsibility of this class is the data exchange with the REST
 * webservices.
 */
class HttpRestApiService private constructor() {

    companion object {
        /**
         * The instance must be declared before logTag, because companion properties initialize in
         * order and logTag is derived from it.
         */
        val instance = HttpRestApiService()

        private val logTag = instance.asLogTag()

        private var systemcontrollerId: String? = null
        private var systemcontrollerType: SystemcontrollerType? = null
        private var baseUrl: String? = null
        /**
         * Reading this before it is assigned throws UninitializedPropertyAccessException, so
         * changePassword depends on it being set first.
         */
        private lateinit var generalRestInterface: GeneralRestInterface
        private var facilityRestInterface: FacilityRestInterface? = null
        private var multiMaticRestInterface: MultiMaticSystemControlRestInterface? = null
        private var sensoRestInterface: SensoSystemControlRestInterface? = null
        private var okHttpClient: OkHttpClient? = null
        private val interceptors: MutableList<Interceptor> = ArrayList()
    }

    /**
     * Requests the events and passes the response to [onSuccess] or the error to [onError].
     */
    suspend fun requestEvents(
        onSuccess: (response: Response<List<ApiEventWithErrorNotification>>) -> Any,
        onError: (HttpError) -> Any
    ) {
        facilityRestInterface.executeApiCall(
            onSuccess = onSuccess,
            onError = onError,
            body = {
                this.requestEvents()
            }
        )
    }

    /**
     * Sends the module's quick veto to the REST interface that matches its type, and reports the
     * outcome or a WriteSystemControlError through the optional callback.
     */
    suspend fun writeQuickVeto(module: FacilityModule, callback: RequestCallback<Unit, WriteSystemControlError>?) {
        when (module.type) {
            FacilityModuleType.ROOM -> {
                // If the setpoint or duration is missing, this returns without sending anything
                // and without calling the callback.
                val setpoint = module.quickMode?.setpoint?.toFloat() ?: return
                // Example: 0.05 h gives 3 minutes, which is raised to 5. 30 h gives 1800, which is
                // cut to 1440. toInt truncates, so 1.01 h becomes 60 minutes.
                val durationInHours = module.quickMode?.durationInHours?.toFloat() ?: return
                // duration is sent in minutes, limited to 5 minutes .. 24 hours
                val durationInMinutes = (durationInHours * 60).toInt()
                    .coerceAtMost(1440)
                    .coerceAtLeast(5)
                // A missing interface is reported as API_NOT_INITIALIZED before any request is
                // attempted.
                val restInterface = facilityRestInterface ?: run {
                    callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED); return
                }
                try {
                    // A non-numeric module id makes toInt throw, and the catch below turns that
                    // into UNKNOWN.
                    restInterface.setRoomQuickVeto(
                        module.id.toInt(),
                        ApiQuickVetoChangeRequest(
                            durationInMinutes,
                            setpoint
                        )
                    ).handleWriteResponse(instance, callback)
                }
                catch (e: Exception)
                {
                    Logger.e(getLogTag(), "callWrite ran into an error", e)
                    callback?.onError(WriteSystemControlError.UNKNOWN)
                }
            }
            // This endpoint takes only the setpoint, so any quick mode duration is ignored.
            FacilityModuleType.MULTIMATIC_HEATING_ZONE -> {
                val setpoint = module.quickMode?.setpoint?.toFloat() ?: return
                val restInterface = multiMaticRestInterface ?: run {
                    callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED); return
                }
                try {
                    restInterface.setQuickVeto(
                        module.id,
                        MultiMaticQuickVetoTemperatureChangeRequest(
                            setpoint
                        )
                    ).handleWriteResponse(instance, callback)
                }
                catch (e: Exception)
                {
                    Logger.e(getLogTag(), "callWrite ran into an error", e)
                    callback?.onError(WriteSystemControlError.UNKNOWN)
                }
            }
            FacilityModuleType.SENSO_HEATING_ZONE -> {
                val setpoint = module.quickMode?.setpoint?.toFloat() ?: return
                // Unlike the room case, the duration is sent in hours and is not clamped.
                val durationInHours = module.quickMode?.durationInHours?.toFloat() ?: return
                val restInterface = sensoRestInterface ?: run {
                    callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED); return
                }
                try {
                    restInterface.setQuickVeto(
                        module.id,
                        ApiTliZonesIDConfigurationQuickVetoPUT(
                            setpoint = setpoint,
                            duration = durationInHours
                        )
                    ).handleWriteResponse(instance, callback)
                }
                catch (e: Exception)
                {
                    Logger.e(getLogTag(), "callWrite ran into an error", e)
                    callback?.onError(WriteSystemControlError.UNKNOWN)
                }
            }
            else -> {
                // Module types without a quick veto endpoint are reported as UNKNOWN.
                Logger.w(logTag, "can't write QuickVeto for facility module type ${module.type}")
                callback?.onError(WriteSystemControlError.UNKNOWN)
            }
        }
    }

    /**
     * The result of action is discarded, and success only triggers it once.
     */
    suspend fun changePassword(currentPassword: String, newPassword: String, action: () -> Any, onError: (HttpError) -> Any) {
        generalRestInterface.executeApiCall(
            onSuccess = { action() },
            onError = onError,
            body = {
                this.changePassword(body = ApiChangePasswordRequest(
                    password_current = currentPassword,
                    password_new = newPassword
                ))
            }
        )
    }

    /**
     * Passes the facility details together with their sync states to onDetails, which may suspend.
     */
    suspend fun requestFacilityDetails(
        onDetails: suspend (ApiFacilityDetailsResponse, List<ApiSyncState>) -> Any,
        onError: (HttpError) -> Any
    ) {
        facilityRestInterface.executeApiResponseCallWithUnwrappedResultAndSyncStates(
            onDetails = onDetails,
            onError = onError,
            body = {
                this.getFacilityDetails()
            }
        )
    }
}
