package com.elvafen.remotecontrol.api.services

import callbacks.RequestCallback
import com.elvafen.android.mobildialog3.model.HttpError
import com.elvafen.remotecontrol.api.model.ApiFacilityDetails
import com.elvafen.remotecontrol.api.model.ApiIconChangeRequest
import com.elvafen.remotecontrol.api.model.ApiTemperatureSetpointChangeRequest
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.MultiMaticCoolingOperationMode
import com.elvafen.remotecontrol.api.model.systemcontrol.senso.ApiTliZonesIDCoolingConfiguration
import com.elvafen.remotecontrol.api.model.systemcontrol.senso.ApiTliZonesIDHeatingConfiguration
import com.elvafen.remotecontrol.api.services.retrofit.FacilityRestInterface
import com.elvafen.remotecontrol.api.services.retrofit.GeneralRestInterface
import com.elvafen.remotecontrol.api.services.retrofit.MultiMaticSystemControlRestInterface
import com.elvafen.remotecontrol.api.services.retrofit.SensoSystemControlRestInterface
import com.elvafen.remotecontrol.enums.FacilityModuleType.MULTIMATIC_COOLING_ZONE
import com.elvafen.remotecontrol.enums.FacilityModuleType.ROOM
import com.elvafen.remotecontrol.enums.FacilityModuleType.SENSO_COOLING_ZONE
import com.elvafen.remotecontrol.enums.FacilityModuleType.SENSO_HEATING_ZONE
import com.elvafen.remotecontrol.enums.SystemcontrollerType
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.enums.WriteSystemControlError.API_NOT_INITIALIZED
import com.elvafen.remotecontrol.enums.WriteSystemControlError.HTTP_EXCEPTION
import com.elvafen.remotecontrol.enums.WriteSystemControlError.UNKNOWN
import com.elvafen.remotecontrol.model.app.Facility
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.model.app.report.ReportItem
import com.elvafen.remotecontrol.utils.Logger
import com.elvafen.remotecontrol.utils.LogTags
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.HttpException

/**
 * All API interfaces and connection state live in this single shared object. The nullable
 * interfaces stay null until they are assigned, and each write method checks them before use.
 */
object HttpRestApiService {
    private val logTag = LogTags.tagFor(this)

    private var serialNumber: String? = null
    private var systemControllerType: SystemcontrollerType? = null
    private var baseUrl: String? = null
    private lateinit var generalRestInterface: GeneralRestInterface
    private var facilityRestInterface: FacilityRestInterface? = null
    private var multiMaticRestInterface: MultiMaticSystemControlRestInterface? = null
    private var sensoRestInterface: SensoSystemControlRestInterface? = null
    private var okHttpClient: OkHttpClient? = null

    private val interceptors = mutableListOf<Interceptor>()

    suspend fun writeManualSetpoint(
        module: FacilityModule,
        callback: RequestCallback<Unit, WriteSystemControlError>?
    ) {
        // Without a manual setpoint the method returns before any request, and the callback is
        // never invoked.
        val temperature = module.manualSetpoint?.toFloat() ?: return

        try {
            // Only the SENSO_COOLING_ZONE branch lets an HttpException reach the outer catch. The
            // other branches catch Exception themselves, so their HTTP failures are reported as
            // UNKNOWN, not HTTP_EXCEPTION.
            when (module.type) {
                MULTIMATIC_COOLING_ZONE -> {
                    // Each branch copies the nullable property into a local so the null check and
                    // the call use the same value.
                    val multiMaticApi = multiMaticRestInterface
                    if (multiMaticApi == null) {
                        callback?.onError(API_NOT_INITIALIZED)
                        return
                    }

                    try {
                        val response = multiMaticApi.setCoolingSetpoint(
                            module.id,
                            MultiMaticCoolingOperationMode(comfortTemperature = temperature)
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
                        // A non-numeric module id makes toInt throw here, which the surrounding
                        // catch turns into UNKNOWN.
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
                            ApiTliZonesIDHeatingConfiguration(comfortTemperature = temperature)
                        )
                        handleWriteResponse(response, callback)
                    } catch (err: Exception) {
                        Logger.error(logTag, "callWrite ran into an error", err)
                        callback?.onError(UNKNOWN)
                    }
                }
                SENSO_COOLING_ZONE -> {
                    // This branch never invokes the callback on success or when the interface is
                    // null. The callback is reached only through the outer catch blocks.
                    val sensoApi = sensoRestInterface ?: return

                    // the response of this call is not evaluated
                    sensoApi.setCoolingSetpoint(
                        module.id,
                        ApiTliZonesIDCoolingConfiguration(comfortTemperature = temperature)
                    )
                }
                else -> throw IllegalArgumentException(
                    "write manual setpoint not supported for facilityModule.type ${module.type}"
                )
            }
        } catch (errHtp: HttpException) {
            Logger.warn(logTag, "could not write day setpoint: ${errHtp.code()}, ${errHtp.message()}")
            callback?.onError(HTTP_EXCEPTION)
        } catch (t: Throwable) {
            Logger.exception(logTag, "could not write day setpoint", t)
            callback?.onError(UNKNOWN)
        }
    }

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

                    // A non-numeric module id fails here and is reported as UNKNOWN by the outer
                    // catch.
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
            generalRestInterface.addFacilityToAccount(null, facilityDetails)
        }
    }

    suspend fun requestAvailableEmfReports(
        onReports: suspend (List<ReportItem>) -> Any
    ) {
        // This wraps onReports so its Any result is dropped, matching the Unit-returning suspend
        // handler the call expects.
        val innerSuccessHandler: suspend (List<ReportItem>) -> Unit = { reports ->
            onReports(reports)
        }
        // on error an empty report list is handed to the success handler
        val innerErrorHandler: (HttpError) -> Unit = {
            GlobalScope.launch { innerSuccessHandler(emptyList()) }
        }

        // If facilityRestInterface is null, this call receives null, and the request still goes
        // through the helper rather than returning early as the write methods do.
        executeApiResponseCallWithUnwrappedResultAndSyncStates(
            facilityRestInterface,
            innerSuccessHandler,
            innerErrorHandler
        ) {
            requestAvailableEmfReports()
        }
    }
}
