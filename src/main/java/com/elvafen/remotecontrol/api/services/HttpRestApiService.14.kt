package com.elvafen.remotecontrol.api.services

import callback.RequestCallback
import com.elvafen.android.mobildialog3.model.HttpError
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.remotecontrol.api.services.retrofit.FacilityRestInterface
import com.elvafen.remotecontrol.api.services.retrofit.GeneralRestInterface
import com.elvafen.remotecontrol.api.services.retrofit.MultiMaticSystemControlRestInterface
import com.elvafen.remotecontrol.api.services.retrofit.SensoSystemControlRestInterface
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.enums.HmipDeviceType
import com.elvafen.remotecontrol.enums.SystemcontrollerType
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.model.app.HmipDevice
import com.elvafen.remotecontrol.utils.LogTags
import com.elvafen.remotecontrol.utils.Logger
import okhttp3.Interceptor
import okhttp3.OkHttpClient

object HttpRestApiService {

    private val logTag: String = LogTags.getTag(this)

    private var facilityId: String? = null
    private var controllerType: SystemcontrollerType? = null
    private var baseUrl: String? = null

    private var okHttpClient: OkHttpClient? = null

    private val interceptors: MutableList<Interceptor> = ArrayList()

    private lateinit var generalRestInterface: GeneralRestInterface
    private var facilityRestInterface: FacilityRestInterface? = null
    private var multiMaticRestInterface: MultiMaticSystemControlRestInterface? = null
    private var sensoRestInterface: SensoSystemControlRestInterface? = null

    suspend fun writeTimePrograms(
        module: FacilityModule,
        onSuccess: () -> Any,
        onError: (HttpError) -> Unit
    ) {
        val repository = BaseApplication.getRepository()
        val facility = repository.getFacility()
        // Module types without a branch here return without calling onSuccess or onError, so
        // callers get no callback for them.
        when (module.type) {
            FacilityModuleType.CIRCULATION -> {
                // The endpoint depends on the controller type: MULTI_MATIC sends only the time
                // programs, SENSO sends the whole module.
                when (facility?.type) {
                    SystemcontrollerType.MULTI_MATIC -> {
                        executeApiCall(multiMaticRestInterface,
                            { onSuccess() },
                            onError) { writeCirculateTimeProgramsWithParameter(module.timePrograms) }
                    }
                    SystemcontrollerType.SENSO -> {
                        executeApiCall(sensoRestInterface,
                            { onSuccess() },
                            onError) { writeCirculateTimeProgramsWithFacilityModule(module) }
                    }
                    else -> {
                        Logger.log(logTag, "facility has unknown or no system controller type")
                        // A missing facility or unrecognised controller type only logs and
                        // returns; neither callback is invoked.
                        return
                    }
                }
            }
            FacilityModuleType.DHW -> {
                when (facility?.type) {
                    SystemcontrollerType.SENSO -> {
                        executeApiCall(sensoRestInterface,
                            { onSuccess() },
                            onError) { writeDhwTimeProgramsWithFacilityModule(module) }
                    }
                    SystemcontrollerType.MULTI_MATIC -> {
                        executeApiCall(multiMaticRestInterface,
                            { onSuccess() },
                            onError) { writeDhwTimeProgramsWithParameter(module.timePrograms) }
                    }
                    else -> {
                        Logger.log(logTag, "facility has unknown or no system controller type")
                        return
                    }
                }
            }
            // Room time programs always go through the facility interface, whatever the controller
            // type.
            FacilityModuleType.ROOM -> {
                executeApiCall(facilityRestInterface,
                    { onSuccess() },
                    onError) {
                    writeRoomTimeProgramsWithParameter(module.timePrograms)
                }
            }
            FacilityModuleType.VENTILATION -> {
                when (facility?.type) {
                    SystemcontrollerType.SENSO -> {
                        executeApiCall(sensoRestInterface,
                            { onSuccess() },
                            onError) { writeVentilationTimeProgramsWithFacilityModule(module) }
                    }
                    SystemcontrollerType.MULTI_MATIC -> {
                        executeApiCall(multiMaticRestInterface,
                            { onSuccess() },
                            onError) { writeVentilationTimeProgramsWithParameter(module.timePrograms) }
                    }
                    else -> {
                        Logger.log(logTag, "facility has unknown or no system controller type")
                        return
                    }
                }
            }
            // Zone types carry their controller family in the module type, so no facility lookup
            // is needed to choose the interface.
            FacilityModuleType.MULTIMATIC_HEATING_ZONE -> {
                executeApiCall(multiMaticRestInterface,
                    { onSuccess() },
                    onError) { writeMultiMatticHeatingTimeProgramsWithParameter(module.timePrograms) }
            }
            FacilityModuleType.MULTIMATIC_COOLING_ZONE -> {
                executeApiCall(multiMaticRestInterface,
                    { onSuccess() },
                    onError) { writeMultiMaticCoolingTimeProgramsWithParameter(module.timePrograms) }
            }
            FacilityModuleType.SENSO_HEATING_ZONE -> {
                executeApiCall(sensoRestInterface, { onSuccess() }, onError) {
                    writeSensoHeatingTimeProgramsWithFacilityModule(module)
                }
            }
            FacilityModuleType.SENSO_COOLING_ZONE -> {
                executeApiCall(sensoRestInterface, { onSuccess() }, onError) {
                    writeSensoCoolingTimeProgramsWithFacilityModule(module)
                }
            }
            else -> return
        }
    }

    suspend fun deleteHmipDevice(
        module: FacilityModule?,
        device: HmipDevice,
        callback: RequestCallback<Unit, WriteSystemControlError>
    ) {

        val deleteRequestAcceptedHandler = object : RequestCallback<Unit, WriteSystemControlError> {
            override fun onSuccess(result: Unit) {
                callback.onSuccess(result)
            }

            override fun onError(error: WriteSystemControlError) {
                callback.onError(error)
            }
        }
        // Copied to a local because a mutable property cannot be smart-cast after the null check.
        val rest = facilityRestInterface

        if (rest != null) {
            try {
                // Repeaters are removed by their SGTIN alone, other devices through their module
                val call = when (device.deviceType) {
                    HmipDeviceType.REPEATER -> {
                        rest.removeRepeater(device.sgtin)
                    }
                    else -> {
                        // For non-repeaters a null module or module ID leaves the call null, which
                        // is turned into the exception below.
                        module?.id?.toInt()?.let {
                            rest.removeDevice(it, device.sgtin)
                        }
                    }
                }
                if (call != null) {
                    handleWriteResponse(call, deleteRequestAcceptedHandler)

                } else {
                    // Thrown so the catch below reports it as UNKNOWN through the same path as
                    // other failures.
                    throw IllegalArgumentException("Require module ID for deleting HMIP device")
                }
            } catch (e: Exception) {
                // Every exception from building or handling the call ends here, so the caller
                // always gets exactly one onError and never a propagated exception.
                Logger.logError(logTag, "callWrite ran into an error", e)
                deleteRequestAcceptedHandler.onError(WriteSystemControlError.UNKNOWN)
            }
        } else {
            // A null facility interface is reported as API_NOT_INITIALIZED rather than UNKNOWN, so
            // callers can tell the two apart.
            deleteRequestAcceptedHandler.onError(WriteSystemControlError.API_NOT_INITIALIZED)
        }
    }

    suspend fun requestHvacMessageUpdate(
        onSuccess: () -> Unit,
        onError: (HttpError) -> Unit
    ) {
        executeApiCall(facilityRestInterface,
            { onSuccess() },
            onError) {
            requestHvacMessageUpdate()
        }
    }

    suspend fun deleteHttpSessionOnBackend(
        onSuccess: () -> Unit,
        onError: (HttpError) -> Unit
    ) {
        // generalRestInterface is lateinit; reading it before it is assigned throws
        // UninitializedPropertyAccessException instead of reaching onError.
        executeApiCall(generalRestInterface,
            { onSuccess() },
            onError)
        {
            logout()
        }
    }

    suspend fun requestInstallRepeater(
        device: HmipDevice,
        onSuccess: () -> Unit,
        onError: (HttpError) -> Unit
    ) {
        executeApiCallWithUnwrappedResult(facilityRestInterface,
            {
                // The unwrapped result is only logged; onSuccess receives nothing from it.
                Logger.log(logTag, "Result for requestInstallRepeater: $it")
                onSuccess()
            },
            onError) { requestAddRepeater(device.sgtin) }
    }
}
