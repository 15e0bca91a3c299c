package com.elvafen.remotecontrol.api.services

import callback.RequestCallback
import com.elvafen.android.mobildialog3.model.HttpError
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.remotecontrol.api.converter.ConverterUtils
import com.elvafen.remotecontrol.api.model.ApiFacilitiesStorageDefault
import com.elvafen.remotecontrol.api.model.MigrationTokenWrapper
import com.elvafen.remotecontrol.api.model.systemcontrol.ApiDateTimeRequest
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.MultiMaticHeatingOperationMode
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.MultiMaticLevelChangeRequest
import com.elvafen.remotecontrol.api.model.systemcontrol.senso.ApiTliVentilationConfiguration
import com.elvafen.remotecontrol.api.model.systemcontrol.senso.ApiTliZonesIDHeatingConfiguration
import com.elvafen.remotecontrol.api.services.retrofit.FacilityRestInterface
import com.elvafen.remotecontrol.api.services.retrofit.MultiMaticSystemControlRestInterface
import com.elvafen.remotecontrol.api.services.retrofit.SensoSystemControlRestInterface
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.enums.SystemcontrollerType
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.model.app.Facility
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.model.app.HmipInstallationStatus
import com.elvafen.remotecontrol.utils.Logger
import com.elvafen.remotecontrol.utils.getLogTag

/**
 * Holds the http retrofit interfaces and performs the api calls
 *
 */
object HttpRestApiService {

    /**
     * This tag is shared by every log call in this object.
     */
    private val logTag: String = getLogTag()

    /**
     * The rest interfaces stay null until set. Each write checks its interface and reports
     * API_NOT_INITIALIZED instead of calling through null.
     */
    private var facilityRestInterface: FacilityRestInterface? = null

    private var sensoRestInterface: SensoSystemControlRestInterface? = null
    private var multiMaticRestInterface: MultiMaticSystemControlRestInterface? = null

    suspend fun writeSetbackSetpoint(facilityModule: FacilityModule, callback : RequestCallback<Unit, WriteSystemControlError>?) {
        // A missing setback setpoint returns silently without calling the callback, so callers
        // waiting on it get neither success nor error.
        val deviceValue = facilityModule.setbackSetPoint ?: return

        when (facilityModule.type) {
            FacilityModuleType.MULTIMATIC_HEATING_ZONE -> {
                // The field is read into a local once so that the null check and the call use the
                // same reference, which lets the compiler smart-cast it.
                val multimaticClient = multiMaticRestInterface
                if (multimaticClient == null) {
                    callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                    return
                }
                try {
                    val heatingOperationMode = MultiMaticHeatingOperationMode(
                        setCurrentSetbackTemperatureSetpoint = deviceValue.toFloat()
                    )
                    val response = multimaticClient.setHeatingSetback(
                        facilityModule.id,
                        heatingOperationMode
                    )
                    handleWriteResponse(this@HttpRestApiService, response, callback)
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
                        setpoint = deviceValue.toFloat()
                    )
                    val response = sensoClient.setHeatingSetback(
                        facilityModule.id,
                        heatingOperationMode
                    )
                    handleWriteResponse(this@HttpRestApiService, response, callback)
                } catch (ex: Exception) {
                    Logger.error(logTag, "callWrite ran into an error", ex)
                    callback?.onError(WriteSystemControlError.UNKNOWN)
                }
            }
            FacilityModuleType.VENTILATION -> {
                // Ventilation picks its client from the repository's selected facility, not from
                // facilityModule. A module belonging to another facility would therefore be
                // written through that facility's controller type.
                val selectedFacility = BaseApplication.getRepository().getSelectedFacility()
                when (selectedFacility?.type) {
                    SystemcontrollerType.SENSO -> {
                        val sensoClient = sensoRestInterface
                        if (sensoClient == null) {
                            callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                            return
                        }
                        try {
                            // For ventilation on Senso, the setback value is sent as the night
                            // shutdown brightness setpoint. No module id is passed, unlike the
                            // heating zone writes.
                            val ventilationOperationMode = ApiTliVentilationConfiguration(
                                nightShutdownBrightnessSetpoint = deviceValue.toFloat()
                            )
                            val response =
                                sensoClient.setVentilationNightLevel(ventilationOperationMode)
                            handleWriteResponse(this@HttpRestApiService, response, callback)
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
                            // The MultiMatic level is an Int, so the value is truncated toward
                            // zero. For example, 2.7 is sent as level 2.
                            val level = MultiMaticLevelChangeRequest(level = deviceValue.toFloat().toInt())
                            val response = multiMaticClient.setVentilationNightLevel(
                                facilityModule.id,
                                level
                            )
                            handleWriteResponse(this@HttpRestApiService, response, callback)
                        } catch (ex: Exception) {
                            Logger.error(logTag, "callWrite ran into an error", ex)
                            callback?.onError(WriteSystemControlError.UNKNOWN)
                        }
                    }
                    else -> {
                        // Unsupported controller types throw instead of reporting through the
                        // callback. The throw sits outside every try block, so it reaches the
                        // caller of this suspend function.
                        throw IllegalArgumentException("write setback setpoint not supported for facilityModule.type ${facilityModule.type}")
                    }
                }
            }
            else -> {
                // Any module type other than the two heating zones and ventilation throws here
                // rather than calling callback.onError.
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
        executeApiResponseCallWithUnwrappedResult(
            facilityRestInterface,
            callback,
            errorCallback,
            { restInterface -> restInterface.createNewMigrationToken() }
        )
    }

    /**
     * @param  callback return the requested facility-storage
     */
    suspend fun requestFacilityStorage(
        callback: (ApiFacilitiesStorageDefault) -> Any,
        errorCallback: (HttpError) -> Any
    ) {
        executeApiCallWithUnwrappedResult(
            facilityRestInterface,
            callback,
            errorCallback,
            { restInterface -> restInterface.getFacilitiesStorageDefault() }
        )
    }

    /**
     * sends the system controller time stored in the facility to the system controller
     */
    suspend fun writeSystemControllerTime(facility: Facility, callback: RequestCallback<Unit, WriteSystemControlError>?) {
        val systemControllerTime = facility.systemControlStatus?.systemControllerTime
        // A missing controller time is reported as INVALID_PARAMS before the client is checked, so
        // this error takes precedence over API_NOT_INITIALIZED.
        if (systemControllerTime == null) {
            callback?.onError(WriteSystemControlError.INVALID_PARAMS)
            return
        }
        // The Senso and MultiMatic branches build the same ApiDateTimeRequest from the converted
        // time and differ only in which client sends it.
        when (facility.type) {
            SystemcontrollerType.SENSO -> {
                val sensoClient = sensoRestInterface
                if (sensoClient == null) {
                    callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                    return
                }
                try {
                    val systemDateTimeSensoRequest =
                        ApiDateTimeRequest(ConverterUtils.getInstance().convertDateTime(systemControllerTime))
                    val response =
                        sensoClient.setSystemcontrolStatusDatetime(systemDateTimeSensoRequest)
                    handleWriteResponse(this@HttpRestApiService, response, callback)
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
                        ConverterUtils.getInstance().convertDateTime(systemControllerTime)
                    )
                    val response =
                        multiMaticClient.setSystemcontrolStatusDatetime(systemDateTimeRequest)
                    handleWriteResponse(this@HttpRestApiService, response, callback)
                } catch (ex: Exception) {
                    Logger.error(logTag, "callWrite ran into an error", ex)
                    callback?.onError(WriteSystemControlError.UNKNOWN)
                }
            }
            else -> {
                // Unlike writeSetbackSetpoint, an unsupported controller type is reported through
                // the callback as INVALID_SYSTEM_CONTROLLER_TYPE instead of throwing.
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
        // The success action is wrapped in a lambda so that its result is ignored and only the
        // completion of deleteFacility triggers it.
        executeApiCall(
            facilityRestInterface,
            { action() },
            errorCallback,
            { restInterface -> restInterface.deleteFacility() }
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
        executeApiResponseCallWithUnwrappedResult(
            facilityRestInterface,
            { result ->
                val installationStatus = result.status
                // A response without a status goes to errorCallback with a default HttpError. The
                // success callback is only invoked with a non-null status together with the device
                // count.
                if (installationStatus == null) {
                    errorCallback(HttpError())
                } else {
                    callback(installationStatus, result.numberOfDevices)
                }
            },
            errorCallback,
            { restInterface -> restInterface.getHmipInstallationStatus() }
        )
    }
}
