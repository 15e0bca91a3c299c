package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.ApiMultiMaticHolidayMode
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.ApiMultiMaticQuickMode
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.ApiMultiMaticQuickModeRequest
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.ApiMultiMaticQuickModeZones
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.ApiMultiMaticQuickModeZonesRequest
import com.elvafen.remotecontrol.api.model.systemcontrol.senso.ApiTliConfigurationAway
import com.elvafen.remotecontrol.api.model.systemcontrol.senso.ApiTliConfigurationManualCooling
import com.elvafen.remotecontrol.api.services.retrofit.FacilityRestInterface
import com.elvafen.remotecontrol.api.services.retrofit.GeneralRestInterface
import com.elvafen.remotecontrol.api.services.retrofit.MultiMaticSystemControlRestInterface
import com.elvafen.remotecontrol.api.services.retrofit.SensoSystemControlRestInterface
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.enums.SystemcontrollerType
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.enums.systemcontrol.QuickModeValue
import com.elvafen.remotecontrol.model.app.FacilityModuleReference
import com.elvafen.remotecontrol.model.app.QuickMode
import com.elvafen.remotecontrol.utils.LogTags
import com.elvafen.remotecontrol.utils.Logger
import callbacks.RequestCallback
import dates.DateFormatter
import okhttp3.Interceptor
import okhttp3.OkHttpClient

/**
 * Holds one client per backend. A null interface means it has not been set up, and every write
 * then reports API_NOT_INITIALIZED instead of throwing.
 */
object HttpRestApiService {

    private var generalRestInterface: GeneralRestInterface? = null
    private var facilityRestInterface: FacilityRestInterface? = null
    private var multiMaticRestInterface: MultiMaticSystemControlRestInterface? = null
    private var sensoRestInterface: SensoSystemControlRestInterface? = null
    private val interceptors: MutableList<Interceptor> = arrayListOf()
    private var okHttpClient: OkHttpClient? = null

    /**
     * Sends one quick mode to the backend that matches systemControllerType. Each path calls
     * requestCallback exactly once, either through handleWriteResponse or through onError. Any
     * exception from the request is logged and reported as UNKNOWN, so nothing propagates to the
     * caller.
     */
    suspend fun writeQuickMode(
        quickModeObject: QuickMode,
        facilityModuleReference: FacilityModuleReference?,
        requestCallback: RequestCallback<Unit, WriteSystemControlError>
    ) {
        when (quickModeObject.quickMode) {
            QuickModeValue.AWAY -> {
                // This warning is logged for any non-null reference, before the controller type is
                // known. The Senso path below still uses the reference to pick a module-specific
                // endpoint.
                facilityModuleReference?.let {
                    Logger.warn(
                        LOG_TAG,
                        "QuickMode AWAY (Holiday) for specific FacilityModule ($it)!?! - setting it for whole facility instead"
                    )
                }
                // A controller type other than SENSO or MULTIMATIC, including null, is reported
                // the same way as a missing interface.
                when (systemControllerType) {
                    SystemcontrollerType.SENSO, SystemcontrollerType.MULTIMATIC -> {}
                    else -> {
                        requestCallback.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                        return
                    }
                }

                // MultiMatic sets holiday for the whole facility and never reads
                // facilityModuleReference. The return after this block keeps the Senso code below
                // for SENSO only.
                if (systemControllerType == SystemcontrollerType.MULTIMATIC) {
                    multiMaticRestInterface?.let {
                        try {
                            // Inside the date lambdas, `it` is the date and shadows the interface.
                            // A null start or end is sent as null rather than rejected.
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
                            Logger.logException(LOG_TAG, "callWrite ran into an error", e)
                            requestCallback.onError(WriteSystemControlError.UNKNOWN)
                        }
                    } ?: run {
                        requestCallback.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                    }
                    return
                }

                // Senso dates go through formatForAway, not the format used for MultiMatic holiday
                // and Senso cooling. Keep the two formatters apart when changing either backend.
                val configurationAway = ApiTliConfigurationAway(
                    quickModeObject.start?.let { DateFormatter.formatForAway(it) },
                    quickModeObject.end?.let { DateFormatter.formatForAway(it) },
                    quickModeObject.setpoint
                )

                // The type is null when no reference is given, and that case becomes a system-wide
                // holiday.
                when (facilityModuleReference?.type) {
                    null -> {
                        sensoRestInterface?.let {
                            try {
                                val response = it.setSystemHoliday(configurationAway)
                                handleWriteResponse(response, requestCallback)
                            } catch (e: Exception) {
                                Logger.logException(LOG_TAG, "callWrite ran into an error", e)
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
                                Logger.logException(LOG_TAG, "callWrite ran into an error", e)
                                requestCallback.onError(WriteSystemControlError.UNKNOWN)
                            }
                        } ?: run {
                            requestCallback.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                        }
                        return
                    }

                    FacilityModuleType.SENSO_ZONE, FacilityModuleType.SENSO_ROOM -> {
                        sensoRestInterface?.let {
                            try {
                                // The `!!` cannot fail here: a non-null type means
                                // facilityModuleReference was non-null. The compiler cannot
                                // smart-cast through `?.type`, so the assertion is needed.
                                val response = it.setZoneHoliday(
                                    facilityModuleReference!!.id,
                                    configurationAway
                                )
                                handleWriteResponse(response, requestCallback)
                            } catch (e: Exception) {
                                Logger.logException(LOG_TAG, "callWrite ran into an error", e)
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
                                Logger.logException(LOG_TAG, "callWrite ran into an error", e)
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

                // On MultiMatic the boost is always facility-wide, so any reference only produces
                // a warning.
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
                            Logger.logException(LOG_TAG, "callWrite ran into an error", e)
                            requestCallback.onError(WriteSystemControlError.UNKNOWN)
                        }
                    } ?: run {
                        requestCallback.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                    }
                } else {
                    // On Senso, a DHW reference is the expected target, so only other module types
                    // are warned about. The boost is sent system-wide either way.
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
                            Logger.logException(LOG_TAG, "callWrite ran into an error", e)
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

                // Only MultiMatic zones and rooms can take a zone-level boost. A null reference
                // boosts the whole system.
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
                                    Logger.logException(LOG_TAG, "callWrite ran into an error", e)
                                    requestCallback.onError(WriteSystemControlError.UNKNOWN)
                                }
                            } ?: run {
                                requestCallback.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                            }
                        }

                        // The `?: run` belongs to this branch's expression. It fires only when
                        // multiMaticRestInterface is null, not when another branch was taken.
                        FacilityModuleType.MULTIMATIC_ZONE, FacilityModuleType.MULTIMATIC_ROOM -> multiMaticRestInterface?.let {
                            try {
                                val response = it.setActiveZoneQuickAction(
                                    facilityModuleReference!!.id,
                                    ApiMultiMaticQuickModeZonesRequest(
                                        ApiMultiMaticQuickModeZones("QM_VENTILATION_BOOST", null)
                                    )
                                )
                                handleWriteResponse(response, requestCallback)
                            } catch (e: Exception) {
                                Logger.logException(LOG_TAG, "callWrite ran into an error", e)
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
                    // Senso maps each reference shape to its own endpoint. A null reference means
                    // system, VENTILATION means the ventilation unit, and zone or room use the
                    // reference id.
                    when (facilityModuleReference?.type) {
                        null -> sensoRestInterface?.let {
                            try {
                                val response = it.setSystemVentilationBoost()
                                handleWriteResponse(response, requestCallback)
                            } catch (e: Exception) {
                                Logger.logException(LOG_TAG, "callWrite ran into an error", e)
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
                                Logger.logException(LOG_TAG, "callWrite ran into an error", e)
                                requestCallback.onError(WriteSystemControlError.UNKNOWN)
                            }
                        } ?: run {
                            requestCallback.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                        }

                        FacilityModuleType.SENSO_ZONE, FacilityModuleType.SENSO_ROOM -> sensoRestInterface?.let {
                            try {
                                val response =
                                    it.setZoneVentilationBoost(facilityModuleReference!!.id)
                                handleWriteResponse(response, requestCallback)
                            } catch (e: Exception) {
                                Logger.logException(LOG_TAG, "callWrite ran into an error", e)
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

                // MultiMatic takes a day count instead of a date range. It is derived from end
                // only, so start is ignored on this backend.
                if (systemControllerType == SystemcontrollerType.MULTIMATIC) {
                    multiMaticRestInterface?.let {
                        try {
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
                            Logger.logException(LOG_TAG, "callWrite ran into an error", e)
                            requestCallback.onError(WriteSystemControlError.UNKNOWN)
                        }
                    } ?: run {
                        requestCallback.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                    }
                } else {
                    // Senso takes explicit start and end strings. Either one may be sent as null,
                    // and facilityModuleReference is ignored.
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
                            Logger.logException(LOG_TAG, "callWrite ran into an error", e)
                            requestCallback.onError(WriteSystemControlError.UNKNOWN)
                        }
                    } ?: run {
                        requestCallback.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                    }
                }
            }

            // These three modes exist only on MultiMatic. Unlike the other branches there is no
            // up-front controller check, so SENSO and a null type both reach the else below.
            QuickModeValue.ONE_DAY_AWAY,
            QuickModeValue.ONE_DAY_AT_HOME,
            QuickModeValue.PARTY -> {
                if (systemControllerType == SystemcontrollerType.MULTIMATIC) {
                    // The wire value is built from the enum constant name, so PARTY becomes
                    // "QM_PARTY". Renaming one of these constants changes what is sent to the
                    // server.
                    val quickMode = "QM_${quickModeObject.quickMode.name}"

                    // A null reference applies the mode to the whole system. A MultiMatic zone or
                    // room reference applies it to that zone only.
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
                                Logger.logException(LOG_TAG, "callWrite ran into an error", e)
                                requestCallback.onError(WriteSystemControlError.UNKNOWN)
                            }
                        } ?: run {
                            requestCallback.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                        }

                        FacilityModuleType.MULTIMATIC_ZONE, FacilityModuleType.MULTIMATIC_ROOM -> multiMaticRestInterface?.let {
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
                                Logger.logException(LOG_TAG, "callWrite ran into an error", e)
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
                    // Senso has no such modes. This is reported as API_NOT_INITIALIZED, the same
                    // code used for an unsupported controller.
                    requestCallback.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                    return
                }
            }

            QuickModeValue.SYSTEM_OFF -> {
                // SYSTEM_OFF always targets the whole facility on both backends, so a reference
                // only produces this warning.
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
                            Logger.logException(LOG_TAG, "callWrite ran into an error", e)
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
                            Logger.logException(LOG_TAG, "callWrite ran into an error", e)
                            requestCallback.onError(WriteSystemControlError.UNKNOWN)
                        }
                    } ?: run {
                        requestCallback.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                    }
                }
            }

            // Quick veto is not a quick mode for this call. It is rejected without any request and
            // reported as API_NOT_INITIALIZED rather than UNKNOWN.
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

    /**
     * Initialised with the object, before writeQuickMode can run, even though it is declared below
     * it.
     */
    private val LOG_TAG: String = LogTags.tagOf(this)

    private var baseUrl: String? = null
    /**
     * Readable from outside but only assignable inside this object. Its value decides which rest
     * interface every write uses.
     */
    var systemControllerType: SystemcontrollerType? = null
        private set
    private var serialNumber: String? = null
}
