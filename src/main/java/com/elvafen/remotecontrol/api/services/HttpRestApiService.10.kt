package com.elvafen.remotecontrol.api.services

import com.elvafen.android.mobildialog3.model.HttpError
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.ApiMultiMaticHolidayMode
import com.elvafen.remotecontrol.api.model.systemcontrol.senso.ApiTliConfigurationAway
import com.elvafen.remotecontrol.api.services.retrofit.FacilityRestInterface
import com.elvafen.remotecontrol.api.services.retrofit.GeneralRestInterface
import com.elvafen.remotecontrol.api.services.retrofit.MultiMaticSystemControlRestInterface
import com.elvafen.remotecontrol.api.services.retrofit.SensoSystemControlRestInterface
import com.elvafen.remotecontrol.enums.SystemcontrollerType
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.enums.systemcontrol.QuickModeValue
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.model.app.FacilityModuleReference
import com.elvafen.remotecontrol.model.app.HmipDevice
import com.elvafen.remotecontrol.utils.LogTags
import com.elvafen.remotecontrol.utils.Logger
import callback.RequestCallback
import dates.DateFormatter
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.threeten.bp.LocalDateTime
import retrofit2.Response

/**
 * Single shared instance, so all callers share these fields. Each REST interface may be null, and
 * cancelQuickMode reports API_NOT_INITIALIZED instead of sending when the one it needs is null.
 */
object HttpRestApiService {
    private val logTag: String = LogTags.forClass(this)
    private var serialNumber: String? = null
    private var systemControllerType: SystemcontrollerType? = null
    private val interceptors: MutableList<Interceptor> = mutableListOf(
    )
    private var baseUrl: String? = null
    private var generalRestInterface: GeneralRestInterface? = null
    private var facilityRestInterface: FacilityRestInterface? = null
    private var multiMaticRestInterface: MultiMaticSystemControlRestInterface? = null
    private var sensoRestInterface: SensoSystemControlRestInterface? = null
    private var okHttpClient: OkHttpClient? = null

    /**
     * Cancels a quick mode either for the whole system (no module reference) or for one module,
     * choosing the endpoint from the module type. Errors thrown by the REST calls are caught here
     * and reported to the callback as UNKNOWN.
     */
    suspend fun cancelQuickMode(quickMode: QuickModeValue, facilityModuleReference: FacilityModuleReference?, callback: RequestCallback<Unit, WriteSystemControlError>?) {
        // A null reference or null type gives -1, which selects the system-level branch, so every
        // branch below -1 can rely on facilityModuleReference being non-null.
        when (facilityModuleReference?.type?.let { SwitchMapHolder.facilityModuleTypeMap[it.ordinal] } ?: -1) {
            -1 -> {
                val sysC = getSystemControllerType()
                // The system-level branch keys on getSystemControllerType(), while the module
                // branches for 6, 7 and 8 key on the current facility's type from the repository.
                when (sysC?.let { SwitchMapHolder.systemControllerTypeMap[it.ordinal] } ?: -1) {
                    1 -> {
                        val restInterface: SensoSystemControlRestInterface = sensoRestInterface
                            ?: run {
                                callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                                return
                            }
                        try {
                            // The IllegalArgumentException for an unhandled mode is thrown inside
                            // this try, so it reaches the callback as UNKNOWN rather than
                            // propagating.
                            val response: Response<*> = when (quickMode) {
                                (QuickModeValue.AWAY) -> {
                                    // AWAY is cancelled by writing a holiday with a fixed one-day
                                    // window rather than by a clear call; the start is one day
                                    // before the end.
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
                            handleWriteResponse(this, response, callback)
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
                            val response: Response<*> = when (quickMode) {
                                (QuickModeValue.AWAY) -> {
                                    val endDate: LocalDateTime = LocalDateTime.of(2020, 1, 1, 0, 0)
                                    val startDate: LocalDateTime = endDate.minusDays(1)
                                    // Unlike the Senso branch, this form is built with formatDate
                                    // rather than formatTimestamp, and it takes an extra boolean.
                                    val form = ApiMultiMaticHolidayMode(DateFormatter.formatDate(startDate), DateFormatter.formatDate(endDate), 5.0F, false)
                                    restInterface.setSystemcontrolHolidayMode(form)
                                }
                                else -> restInterface.removeSystemcontrolQuickAction()
                            }
                            handleWriteResponse(this, response, callback)

                        } catch (e: Exception) {
                            Logger.error(logTag, "callWrite ran into an error", e)
                            callback?.onError(WriteSystemControlError.UNKNOWN)
                        }
                    }
                    else -> callback!!.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                }
            }
            1,2 -> {
                val restInterface = multiMaticRestInterface
                    ?: run {
                        callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                        return
                    }
                try {
                    // The !! cannot throw here because a null reference maps to -1.
                    val response: Response<*> = restInterface.cancelQuickVeto(facilityModuleReference!!.id)
                    handleWriteResponse(this, response, callback)

                } catch (e: Exception) {
                    Logger.error(logTag, "callWrite ran into an error", e)
                    callback?.onError(WriteSystemControlError.UNKNOWN)
                }
            }
            3 -> {
                val restInterface = facilityRestInterface
                    ?: run {
                        callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                        return
                    }
                try {
                    // The room endpoint takes the id as Int, so it is converted; the other module
                    // endpoints receive it unchanged.
                    val response: Response<*> = restInterface.cancelRoomQuickVeto(facilityModuleReference!!.id.toInt())
                    handleWriteResponse(this, response, callback)
                } catch (e: Exception) {
                    Logger.error(logTag, "callWrite ran into an error", e)
                    callback?.onError(WriteSystemControlError.UNKNOWN)
                }
            }
            4,5 -> {
                // unsupported modes are rejected before the API is checked
                when (quickMode) {
                    // Modes listed here fall through to the request. This list must stay in step
                    // with the when below, whose else branch sends every remaining mode as
                    // cancelQuickVeto.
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
                    val response: Response<*> = when (quickMode) {
                        (QuickModeValue.AWAY) -> {
                            // The zone holiday uses fixed literal timestamps, not the
                            // DateFormatter output used at system level.
                            val formData = ApiTliConfigurationAway("2020-01-01T00:00:00.000Z", "2020-01-02T00:00:00.000Z", 20.0F)
                            restInterface.setZoneHoliday(facilityModuleReference!!.id, formData)
                        }
                        (QuickModeValue.VENTILATION_BOOST) -> {
                            restInterface.clearZoneVentilationBoost(facilityModuleReference!!.id)
                        }
                        QuickModeValue.SYSTEM_OFF -> {
                            // SYSTEM_OFF is cleared system-wide even when a zone is given; the
                            // module id is not sent.
                            restInterface.clearSystemOff()
                        }
                        // only QUICK_VETO is left here
                        else -> restInterface.cancelQuickVeto(facilityModuleReference!!.id)
                    }
                    handleWriteResponse(this, response, callback)

                } catch (e: Exception) {
                    Logger.error(logTag, "callWrite ran into an error", e)
                    callback?.onError(WriteSystemControlError.UNKNOWN)
                }
            }
            6,7 -> {
                // Module types 6 and 7 are only handled for controller type 1; any other type or a
                // missing facility goes to the else branch.
                val facility = BaseApplication.getRepository().getCurrentFacility()
                val systemControllerType = facility?.type
                when (systemControllerType?.let { SwitchMapHolder.systemControllerTypeMap[it.ordinal] } ?: -1) {
                    1 -> {
                        // unsupported modes are rejected before the API is checked
                        when (quickMode) {
                            // Adding a mode here also needs a branch below, otherwise it would be
                            // sent as clearSystemOff.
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
                            val response: Response<*> = when (quickMode) {
                                (QuickModeValue.AWAY) -> {
                                    // Passes null where the zone form passes a number.
                                    val formData = ApiTliConfigurationAway("2020-01-01T00:00:00.000Z", "2020-01-02T00:00:00.000Z", null)
                                    restInterface.setDhwHoliday(formData)
                                }
                                (QuickModeValue.HOTWATER_BOOST) -> restInterface.clearHotwaterBoost()
                                // only SYSTEM_OFF is left here
                                else -> restInterface.clearSystemOff()
                            }
                            handleWriteResponse(this, response, callback)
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
                val facility = BaseApplication.getRepository().getCurrentFacility()
                val systemControllerType = facility?.type
                // Parsed as (type lookup ?: -1) != 1, so a missing facility or type also returns
                // here.
                if (systemControllerType?.let { SwitchMapHolder.systemControllerTypeMap[it.ordinal] } ?: -1 != 1) return

                // unsupported modes are rejected before the API is checked
                when (quickMode) {
                    // As with the list above, any new mode needs its own branch below or it falls
                    // into clearSystemOff.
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
                        val response: Response<*> = when (quickMode) {
                            (QuickModeValue.AWAY) -> {
                                val formData = ApiTliConfigurationAway("2020-01-01T00:00:00.000Z", "2020-01-02T00:00:00.000Z", null)
                                restInterface.setVentilationHoliday(formData)
                            }
                            (QuickModeValue.VENTILATION_BOOST) -> restInterface.clearVentilationBoost()
                            // only SYSTEM_OFF is left here
                            else -> restInterface.clearSystemOff()
                        }
                    handleWriteResponse(this, response, callback)

                    } catch (e: Exception) {
                        Logger.error(logTag, "callWrite ran into an error", e)
                        callback?.onError(WriteSystemControlError.UNKNOWN)
                    }
            }
        }
    }
    /**
     * onSuccess takes no arguments, so the unwrapped result of createRoom is not passed on to it.
     */
    suspend fun requestCreateRoom(deviceToAdd: HmipDevice, roomToCreate: FacilityModule, onSuccess: () -> Any, onError: (HttpError) -> Unit) {
        executeApiCallWithUnwrappedResult(facilityRestInterface, { onSuccess() }, onError, { restInterface -> restInterface.createRoom(deviceToAdd, roomToCreate) })
    }
}
