package com.elvafen.remotecontrol.api.services

import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.ApiMultiMaticHotwater
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.MultiMaticCoolingOperationMode
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.MultiMaticHeatingOperationMode
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.MultiMaticLevelChangeRequest
import com.elvafen.remotecontrol.api.model.systemcontrol.senso.ApiTliDhwHotwaterConfiguration
import com.elvafen.remotecontrol.api.model.systemcontrol.senso.ApiTliVentilationConfiguration
import com.elvafen.remotecontrol.api.model.systemcontrol.senso.ApiTliZonesIDCoolingConfiguration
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
import callbacks.RequestCallback
import okhttp3.Interceptor
import okhttp3.OkHttpClient

/**
 * This is a process-wide singleton, so every caller shares the same rest interfaces. A write made
 * before they are assigned reports API_NOT_INITIALIZED.
 */
object HttpRestApiService {

    private val logTag = LogTags.forClass(this)

    private var baseUrl: String? = null
    private var serialNumber: String? = null

    /**
     * Only this object can assign the value. Other code can read it but not change it.
     */
    var systemControllerType: SystemcontrollerType? = null
        private set

    private var generalRestInterface: GeneralRestInterface? = null
    private var facilityRestInterface: FacilityRestInterface? = null
    private var multiMaticRestInterface: MultiMaticSystemControlRestInterface? = null
    private var sensoRestInterface: SensoSystemControlRestInterface? = null

    private var okHttpClient: OkHttpClient? = null
    private val interceptors: MutableList<Interceptor> = mutableListOf()

    // Sends the module's day setpoint through the API that fits its type and reports failures to the callback.
    suspend fun writeDaySetpoint(facilityModule: FacilityModule,
                                 callback: RequestCallback<Unit, WriteSystemControlError>?) {
        // The setpoint is converted to Float once and every branch reuses it. When it is null,
        // nothing is sent and the callback gets UNKNOWN. Here the callback must be non-null,
        // because `!!` throws if it is not.
        val value = facilityModule.daySetPoint?.toFloat()
        if (value == null) {
            callback!!.onError(WriteSystemControlError.UNKNOWN)
            Logger.info(logTag, "write day setpoint with null data")
            return
        }

        when (facilityModule.type) {

            FacilityModuleType.MULTIMATIC_HEATING_ZONE -> {
                // The property is copied into a local so the null check smart-casts it. The same
                // reference is then used for the call, even if the shared field changes during the
                // suspend.
                val multiMaticRestInterface = multiMaticRestInterface
                if (multiMaticRestInterface == null) {
                    callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                } else {
                    try {
                        // Any exception from the request is logged and reported as UNKNOWN. No
                        // exception reaches the caller, and each path reports to the callback at
                        // most once.
                        val response = multiMaticRestInterface.setHeatingSetpoint(facilityModule.id, MultiMaticHeatingOperationMode(setpoint = value))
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
                        val response = multiMaticRestInterface.setCoolingSetpoint(facilityModule.id, MultiMaticCoolingOperationMode(setpoint = value))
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
                        val response = sensoRestInterface.setCoolingSetpoint(facilityModule.id, ApiTliZonesIDCoolingConfiguration(setpoint = value))
                        handleWriteResponse(response, callback)
                    } catch (e: Exception) {
                        Logger.error(logTag, "callWrite ran into an error", e)
                        callback?.onError(WriteSystemControlError.UNKNOWN)
                    }
                }
            }

            FacilityModuleType.DHW -> {
                // The hotwater module type does not say which controller owns it. So the API is
                // chosen from the active facility's controller type, and a missing facility falls
                // into the else branch.
                val activeFacility = BaseApplication.repository.getActiveFacility()

                when (activeFacility?.type) {

                    SystemcontrollerType.MULTIMATIC -> {
                        val multiMaticRestInterface = multiMaticRestInterface
                        if (multiMaticRestInterface == null) {
                            callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                        } else {
                            try {
                                val response = multiMaticRestInterface.setHotwaterSetpoint(facilityModule.id, ApiMultiMaticHotwater(setpoint = value))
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
                                // The Senso hotwater call takes no module id, unlike the
                                // MultiMatic one.
                                val response = sensoRestInterface.setHotwaterSetpoint(ApiTliDhwHotwaterConfiguration(setpoint = value))
                                handleWriteResponse(response, callback)
                            } catch (e: Exception) {
                                Logger.error(logTag, "callWrite ran into an error", e)
                                callback?.onError(WriteSystemControlError.UNKNOWN)
                            }
                        }
                    }

                    else -> {
                        Logger.warn(logTag, "facility has unknown or no system controller type")
                        // A missing or unrecognised controller type is reported as UNKNOWN, not
                        // API_NOT_INITIALIZED. This path also requires a non-null callback.
                        callback!!.onError(WriteSystemControlError.UNKNOWN)
                    }
                }
            }

            FacilityModuleType.VENTILATION -> {
                // Ventilation picks its API from the controller type stored in this service. DHW
                // instead reads the active facility from the repository.
                when (systemControllerType) {
                    SystemcontrollerType.MULTIMATIC -> {
                        val multiMaticRestInterface = multiMaticRestInterface
                        if (multiMaticRestInterface == null) {
                            callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                        } else {
                            try {
                                // MultiMatic takes an integer level, so the fraction is cut toward
                                // zero. For example, 3.7 is sent as 3. The Senso branch sends the
                                // Float unchanged.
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
                                // The Senso ventilation call also takes no module id.
                                val response = sensoRestInterface.setVentilationDayLevel(ApiTliVentilationConfiguration(dayLevel = value))
                                handleWriteResponse(response, callback)
                            } catch (e: Exception) {
                                Logger.error(logTag, "callWrite ran into an error", e)
                                callback?.onError(WriteSystemControlError.UNKNOWN)
                            }
                        }
                    }

                    else -> {
                        // Ventilation writes are only routed for MULTIMATIC and SENSO. A null or
                        // other controller type ends here with a non-null callback required.
                        callback!!.onError(WriteSystemControlError.UNKNOWN)
                        Logger.warn(logTag, "write day setpoint for VENTILATION not supported for facility.type $systemControllerType")
                    }
                }
            }

            else -> {
                // Module types with no day-setpoint route get UNKNOWN without a request. The
                // callback must be non-null here too.
                callback!!.onError(WriteSystemControlError.UNKNOWN)
                Logger.warn(logTag, "write day setpoint not supported for facilityModule.type ${facilityModule.type}")
            }
        }

    }

}
