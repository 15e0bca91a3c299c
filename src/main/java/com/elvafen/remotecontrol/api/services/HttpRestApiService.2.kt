package com.elvafen.remotecontrol.api.services

import callback.RequestCallback
import com.elvafen.android.mobildialog3.api.polling.PollingBackgroundManager
import com.elvafen.android.mobildialog3.model.HttpError
import com.elvafen.android.mobildialog3.model.account.AdditionalUser
import com.elvafen.android.mobildialog3.model.help.feedback.Feedback
import com.elvafen.android.mobildialog3.model.location.EEBusShipNode
import com.elvafen.remotecontrol.api.model.AccountSettings
import com.elvafen.remotecontrol.api.model.AccountSettingsResponse
import com.elvafen.remotecontrol.api.model.ApiAppInfo
import com.elvafen.remotecontrol.api.model.ApiChildLockChangeRequest
import com.elvafen.remotecontrol.api.model.ApiEMStrategiesResponse
import com.elvafen.remotecontrol.api.model.ApiEMStrategyWithOffsets
import com.elvafen.remotecontrol.api.model.ApiFacilityStatus
import com.elvafen.remotecontrol.api.model.ApiPushNotificationSetting
import com.elvafen.remotecontrol.api.model.ApiPushNotificationSettingsArray
import com.elvafen.remotecontrol.api.model.ApiResponse
import com.elvafen.remotecontrol.api.model.ApiSettingsItem
import com.elvafen.remotecontrol.api.model.ApiSettingsValue
import com.elvafen.remotecontrol.api.model.FacilityConsent
import com.elvafen.remotecontrol.api.services.retrofit.FacilityRestInterface
import com.elvafen.remotecontrol.api.services.retrofit.GeneralRestInterface
import com.elvafen.remotecontrol.api.services.retrofit.MultiMaticSystemControlRestInterface
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.enums.GatewayType
import com.elvafen.remotecontrol.enums.SystemcontrollerType
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.model.app.HmipDevice
import com.elvafen.remotecontrol.utils.Logger
import com.elvafen.remotecontrol.utils.LogTags
import okhttp3.Interceptor
import okhttp3.OkHttpClient

object HttpRestApiService {

    private lateinit var generalRestInterface: GeneralRestInterface
    /**
     * Facility-bound interfaces are nullable, and paths that read them must handle null.
     * setModuleChildLock reports API_NOT_INITIALIZED in that case.
     */
    private var facilityRestInterface: FacilityRestInterface? = null
    private var multiMaticRestInterface: MultiMaticSystemControlRestInterface? = null
    private val logTag = LogTags.getTag(this)
    private var serialNumber: String? = null
    private var systemControllerType: SystemcontrollerType? = null

    private lateinit var apiBaseUrl: String

    /**
     * Interceptors and the client are held here so they can be shared by the interfaces built from
     * them.
     */
    private val interceptors: MutableList<Interceptor> = arrayListOf()
    private var okHttpClient: OkHttpClient? = null

    /**
     * Throws UninitializedPropertyAccessException until apiBaseUrl has been assigned.
     */
    fun getApiBaseUrl(): String = HttpRestApiService.apiBaseUrl

    fun getSerialNumber(): String? = serialNumber

    fun getSystemControllerType(): SystemcontrollerType? = systemControllerType

    suspend fun getAdditionalUsers(
        success: (List<AdditionalUser>) -> Unit,
        error: (HttpError) -> Unit
    ) {
        executeApiResponseCallWithUnwrappedResult(
            facilityRestInterface,
            success,
            error
        ) { getAdditionalUsers() }
    }

    /**
     * There is no error handling here, so network or parse exceptions reach the caller. Reading
     * generalRestInterface before it is assigned throws UninitializedPropertyAccessException.
     */
    suspend fun getPushNotificationSetting(): List<ApiPushNotificationSetting> {
        val result: ApiResponse<ApiPushNotificationSettingsArray> =
            generalRestInterface.getPushNotificationSettings()

        return result.body.notificationSettings
    }

    suspend fun sendPushToken(pushToken: String) {
        // The empty success and error handlers mean the outcome is discarded.
        executeApiCall(generalRestInterface, {}, {}) { sendPushToken(pushToken) }
    }

    suspend fun setModuleChildLock(
        module: FacilityModule,
        callback: RequestCallback<Unit, WriteSystemControlError>?
    ) {
        when (module.type) {

            FacilityModuleType.ROOM -> {
                // The local copy lets the smart cast work on the mutable property and pins one
                // interface for the whole request.
                val facilityRestInterface = facilityRestInterface
                if (facilityRestInterface == null) {
                    callback?.onFailure(WriteSystemControlError.API_NOT_INITIALIZED)
                    return
                }

                try {
                    // toInt() throws NumberFormatException for a non-numeric id, which the catch
                    // below reports as UNKNOWN.
                    val response = facilityRestInterface.setRoomChildLock(
                        module.id.toInt(),
                        ApiChildLockChangeRequest(module.isChildLockActive)
                    )
                    handleWriteResponse(this, response, callback)
                } catch (ex: Exception) {
                    Logger.error(
                        getLogTag(),
                        "callWrite ran into an error",
                        ex
                    )
                    callback?.onFailure(WriteSystemControlError.UNKNOWN)
                }
            }

            else -> {
                // Module types other than ROOM only log a warning. The callback is never invoked
                // for them.
                Logger.warning(
                    logTag,
                    "cannot set child lock for module of type ${module.type}"
                )
            }
        }
    }

    suspend fun setHmipDeviceName(
        module: FacilityModule,
        device: HmipDevice,
        success: () -> Any?,
        error: (HttpError) -> Any?
    ) {
        executeApiCall(facilityRestInterface, { success() }, error) { setHmipDeviceName(module, device) }
    }

    suspend fun setRepeaterName(
        device: HmipDevice,
        success: () -> Any?,
        error: (HttpError) -> Any?
    ) {
        executeApiCall(
            facilityRestInterface,
            { success() },
            error
        ) { setRepeaterName(device) }
    }

    suspend fun sendUserSetting(settingUid: String, settingValue: ApiSettingsValue) {
        executeApiRequest(generalRestInterface) { sendUserSetting(settingUid, settingValue) }
    }

    suspend fun requestUserSetting(settingUid: String): ApiSettingsItem {
        return executeApiRequest(generalRestInterface) { requestUserSetting(settingUid) }
    }

    suspend fun sendUserLocale(userUid: String, userLocale: String) {
        executeApiCall(generalRestInterface, {}, {}) { sendUserLocale(userLocale, userUid) }
    }

    suspend fun getPublicGatewayStatus(
        gatewaySerialNumber: String?,
        success: (ApiFacilityStatus) -> Any?,
        error: (HttpError) -> Any?
    ) {
        // A null serial number returns without calling success or error.
        gatewaySerialNumber ?: return
        executeApiResponseCallWithUnwrappedResult(generalRestInterface, success, error) {
            getPublicGatewayStatus(gatewaySerialNumber)
        }
    }

    suspend fun getPublicGatewayType(
        publicGatewayId: String,
        success: (GatewayType) -> Any?,
        error: (HttpError) -> Unit
    ) {
        executeApiResponseCallWithUnwrappedResult(
            generalRestInterface,
            { gatewayType: GatewayType -> success(gatewayType) },
            error
        ) { getPublicGatewayType(publicGatewayId) }
    }

    suspend fun getAuthenticatedGatewayStatus(
        success: (ApiFacilityStatus) -> Any?,
        error: (HttpError) -> Any?
    ) {
        executeApiResponseCallWithUnwrappedResult(
            facilityRestInterface,
            success,
            error
        ) { getAuthenticatedGatewayStatus() }
    }

    /**
     * To change facility, call this setter.
     */
    @Synchronized
    fun setFacility(
        serialnumber: String,
        type: SystemcontrollerType,
        facilityChanged: ((Boolean) -> Any?)?
    ) {
        // Runs under the object's lock, so two callers cannot both pass this compare and swap the
        // facility concurrently. An unchanged facility still fires the callback, with false for a
        // blank serial number and true otherwise, but polling is left as it was.
        if (serialNumber == serialnumber && systemControllerType == type) {
            if (serialnumber.isBlank())
                facilityChanged?.invoke(false)
            else
                facilityChanged?.invoke(true)
            Logger.info(logTag, "facility is still $serialNumber ($systemControllerType)")
        } else {
            // Polling stops before the facility is replaced and restarts only for a non-blank
            // serial number, so a cleared facility never keeps polling.
            PollingBackgroundManager.stopPolling()
            changeFacility(serialnumber, type)
            if (serialnumber.isBlank()) {
                // Facility is now empty
                Logger.info(logTag, "facility cleared")
                facilityChanged?.invoke(false)
            } else {
                // The callback runs before polling restarts.
                facilityChanged?.invoke(true)
                PollingBackgroundManager.startPolling()
                Logger.info(logTag, "facility changed: $serialnumber ($type)")
            }
        }
    }

    /**
     * Sends a request to obtain an Authentication Token
     */
    suspend fun getAuthenticationToken(
        username: String,
        password: String,
        hashAlgorithm: String,
        success: (String) -> Unit,
        error: (HttpError) -> Any?
    ) {
        // The token may be null. A null token calls neither success nor error, so the caller gets
        // no answer.
        val innerSuccessHandler = { token: String? -> token?.let(success) }
        // The receiver is this object and the block reads generalRestInterface itself. A call
        // before generalRestInterface is assigned throws UninitializedPropertyAccessException
        // inside the block.
        executeApiResponseCallWithUnwrappedResult(
            this,
            innerSuccessHandler,
            error
        ) { generalRestInterface.getAuthenticationToken(username, password, hashAlgorithm) }
    }

    suspend fun getEebusSettingsInfo(
        success: (ApiEMStrategiesResponse) -> Unit,
        error: (HttpError) -> Unit
    ) {
        executeApiResponseCallWithUnwrappedResult(
            facilityRestInterface,
            success,
            error
        ) { getEebusSettingsInfo() }
    }

    suspend fun setEebusEnabledStatus(
        eebusEnabled: Boolean,
        success: () -> Unit,
        error: (HttpError) -> Unit
    ) {
        executeApiCallWithUnwrappedResult(
            facilityRestInterface,
            { success() },
            error
        ) { setEebusEnabledStatus(eebusEnabled) }
    }

    suspend fun saveEebusHeatingStrategy(
        strategy: ApiEMStrategyWithOffsets,
        errorHandler: (HttpError) -> Unit
    ) {
        executeApiCall(facilityRestInterface, {}, errorHandler) { saveEebusHeatingStrategy(strategy) }
    }

    suspend fun saveEebusHotwaterStrategy(
        strategy: ApiEMStrategyWithOffsets,
        errorHandler: (HttpError) -> Unit
    ) {
        executeApiCall(facilityRestInterface, {}, errorHandler) { saveEebusHotwaterStrategy(strategy) }
    }

    suspend fun sendFeedback(
        feedback: Feedback,
        success: (Unit) -> Unit,
        error: (HttpError) -> Unit
    ) {
        // languageCode is optional. When it is present its enum constant name is sent, otherwise
        // null is sent.
        val appInfo = with(feedback) {
            ApiAppInfo(appInfo.version, appInfo.name, appInfo.mobileOS, appInfo.languageCode?.name)
        }
        executeApiCallWithUnwrappedResult(generalRestInterface, success, error) { sendFeedback(feedback, appInfo) }
    }

    suspend fun getOwnShipNodeInfo(
        success: (EEBusShipNode) -> Unit,
        error: (HttpError) -> Unit
    ) {
        val successHandler = { node: EEBusShipNode -> success(node) }
        executeApiResponseCallWithUnwrappedResult(
            facilityRestInterface,
            successHandler,
            error
        ) { getOwnShipNodeInfo() }
    }

    suspend fun getFacilityConsentList(
        success: (List<FacilityConsent>) -> Any?,
        error: (HttpError) -> Any?
    ) {
        val innerSuccessHandler = { consents: List<FacilityConsent> -> success(consents) }
        executeApiResponseCallWithUnwrappedResult(facilityRestInterface, innerSuccessHandler, error) { getFacilityConsentList() }
    }

    suspend fun getAccountSettings(): AccountSettings {
        // Like getPushNotificationSetting, failures propagate to the caller instead of going to an
        // error callback.
        val result: ApiResponse<AccountSettingsResponse> = generalRestInterface.getAccountSettings()
        return result.body.accountSettings
    }
}
