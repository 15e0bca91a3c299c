package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.model.ApiOperationModeChangeRequest
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.ApiMultiMaticHotwater
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.MultiMaticCoolingOperationMode
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.MultiMaticHeatingOperationMode
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.MultiMaticModeChangeRequest
import com.elvafen.remotecontrol.api.model.systemcontrol.senso.ApiTliDhwHotwaterConfiguration
import com.elvafen.remotecontrol.api.model.systemcontrol.senso.ApiTliVentilationConfiguration
import com.elvafen.remotecontrol.api.model.systemcontrol.senso.ApiTliZonesIDCoolingConfiguration
import com.elvafen.remotecontrol.api.model.systemcontrol.senso.ApiTliZonesIDHeatingConfiguration
import com.elvafen.remotecontrol.api.services.retrofit.FacilityRestInterface
import com.elvafen.remotecontrol.api.services.retrofit.GeneralRestInterface
import com.elvafen.remotecontrol.api.services.retrofit.MultiMaticSystemControlRestInterface
import com.elvafen.remotecontrol.api.services.retrofit.SensoSystemControlRestInterface
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.enums.SystemcontrollerType
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.utils.LogTags
import com.elvafen.remotecontrol.utils.Logger
import callback.RequestCallback
import okhttp3.Interceptor
import okhttp3.OkHttpClient

/**
 * Process-wide singleton. The serial number, controller type, base URL and REST interfaces are
 * shared by all callers, and any of the interfaces may be null until set up.
 */
object HttpRestApiService {

    private var serialNumber: String? = null
    private var systemControllerType: SystemcontrollerType? = null
    private var baseUrl: String? = null
    private var generalRestInterface: GeneralRestInterface? = null
    private var facilityRestInterface: FacilityRestInterface? = null
    private var multiMaticRestInterface: MultiMaticSystemControlRestInterface? = null
    private var sensoRestInterface: SensoSystemControlRestInterface? = null
    private var okHttpClient: OkHttpClient? = null
    private val logTag = LogTags.tagFor(this)
    /**
     * Interceptors kept for building the OkHttp client. This is a plain ArrayList with no
     * synchronization of its own.
     */
    private val interceptors: MutableList<Interceptor> = ArrayList()

    /**
     * Sets the operation mode of the given module via the appropriate REST interface,
     * routing by module type (multimatic / senso / facility / DHW / ventilation).
     */
    suspend fun writeOperationMode(module: FacilityModule, callback: RequestCallback<Unit, WriteSystemControlError>) {
        // Routes on module.type. Types with no branch here fall into the empty else, and the
        // callback is never called, so a caller waiting on it gets no answer.
        when (module.type) {
            FacilityModuleType.MULTIMATIC_HEATING_ZONE -> {
                multiMaticRestInterface?.let { rest ->
                    try {
                        // The `!!` on operationMode throws when no mode is set. The catch below
                        // turns that into UNKNOWN rather than letting it escape, and the same
                        // holds in every branch. The enum constant's name is the string sent, so
                        // renaming a constant changes the request body.
                        handleWriteResponse(rest.setHeatingOperationMode(module.id, MultiMaticHeatingOperationMode(module.operationMode!!.name)), callback)
                    } catch (e: Exception) {
                        Logger.logError(getLogTag(), "callWrite ran into an error", e)
                        // Any exception from building or sending the request ends up here and is
                        // reported only as UNKNOWN. The cause goes to the log alone.
                        callback?.onError(WriteSystemControlError.UNKNOWN)
                    }
                } ?: callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
            }
            FacilityModuleType.MULTIMATIC_COOLING_ZONE -> {
                multiMaticRestInterface?.let { rest ->
                    try {
                        handleWriteResponse(rest.setCoolingOperationMode(module.id, MultiMaticCoolingOperationMode(module.operationMode!!.name)), callback)
                    } catch (e: Exception) {
                        Logger.logError(getLogTag(), "callWrite ran into an error", e)
                        callback?.onError(WriteSystemControlError.UNKNOWN)
                    }
                } ?: callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
            }
            FacilityModuleType.ROOM -> {
                facilityRestInterface?.let { rest ->
                    try {
                        // Rooms go through the facility interface, not a system-control one, and
                        // this endpoint takes the id as an Int. A failing conversion is caught and
                        // reported as UNKNOWN.
                        handleWriteResponse(rest.setRoomOperationMode(module.id.toInt(), ApiOperationModeChangeRequest(module.operationMode!!.name)), callback)
                    } catch (e: Exception) {
                        Logger.logError(getLogTag(), "callWrite ran into an error", e)
                        callback?.onError(WriteSystemControlError.UNKNOWN)
                    }
                } ?: callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
            }
            FacilityModuleType.SENSO_HEATING_ZONE -> {
                sensoRestInterface?.let { rest ->
                    try {
                        handleWriteResponse(rest.setHeatingOperationMode(module.id, ApiTliZonesIDHeatingConfiguration(module.operationMode!!.name)), callback)
                    } catch (e: Exception) {
                        Logger.logError(getLogTag(), "callWrite ran into an error", e)
                        callback?.onError(WriteSystemControlError.UNKNOWN)
                    }
                } ?: callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
            }
            FacilityModuleType.SENSO_COOLING_ZONE -> {
                sensoRestInterface?.let { rest ->
                    try {
                        handleWriteResponse(rest.setCoolingOperationMode(module.id, ApiTliZonesIDCoolingConfiguration(module.operationMode!!.name)), callback)
                    } catch (e: Exception) {
                        Logger.logError(getLogTag(), "callWrite ran into an error", e)
                        callback?.onError(WriteSystemControlError.UNKNOWN)
                    }
                } ?: callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
            }
            FacilityModuleType.DHW -> {
                // Hot water uses the same module type for both controllers, so the endpoint is
                // chosen by the stored controller type, not by the module.
                when (getSystemControllerType()) {
                    SystemcontrollerType.MULTIMATIC -> {
                        multiMaticRestInterface?.let { rest ->
                            try {
                                handleWriteResponse(rest.setHotwaterOperationMode(module.id, ApiMultiMaticHotwater(module.operationMode!!.name)), callback)
                            } catch (e: Exception) {
                                Logger.logError(getLogTag(), "callWrite ran into an error", e)
                                callback?.onError(WriteSystemControlError.UNKNOWN)
                            }
                        } ?: callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                    }
                    SystemcontrollerType.SENSO -> {
                        sensoRestInterface?.let { rest ->
                            try {
                                // The Senso hot water call carries no module id, so module.id has
                                // no effect on this request.
                                handleWriteResponse(rest.setHotwaterOperationMode(ApiTliDhwHotwaterConfiguration(module.operationMode!!.name)), callback)
                            } catch (e: Exception) {
                                Logger.logError(getLogTag(), "callWrite ran into an error", e)
                                callback?.onError(WriteSystemControlError.UNKNOWN)
                            }
                        } ?: callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                    }
                    else -> {
                        // An unset or unhandled controller type is reported the same way as a
                        // missing REST interface.
                        callback.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                    }
                }
            }
            FacilityModuleType.CIRCULATION -> {
                // Circulation has no write endpoint here, so this type always fails with UNKNOWN
                // without making any request.
                callback.onError(WriteSystemControlError.UNKNOWN)
            }
            FacilityModuleType.VENTILATION -> {
                // Like hot water, ventilation is routed by the stored controller type. The Senso
                // call below also omits the module id.
                when (getSystemControllerType()) {
                    SystemcontrollerType.MULTIMATIC -> {
                        multiMaticRestInterface?.let { rest ->
                            try {
                                handleWriteResponse(rest.setVentilationOperationMode(module.id, MultiMaticModeChangeRequest(module.operationMode!!.name)), callback)
                            } catch (e: Exception) {
                                Logger.logError(getLogTag(), "callWrite ran into an error", e)
                                callback?.onError(WriteSystemControlError.UNKNOWN)
                            }
                        } ?: callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                    }
                    SystemcontrollerType.SENSO -> {
                        sensoRestInterface?.let { rest ->
                            try {
                                handleWriteResponse(rest.setVentilationOperationMode(ApiTliVentilationConfiguration(module.operationMode!!.name)), callback)
                            } catch (e: Exception) {
                                Logger.logError(getLogTag(), "callWrite ran into an error", e)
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
}
