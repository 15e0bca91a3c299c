package com.elvafen.remotecontrol.api.services

import callbacks.RequestCallback
import com.elvafen.android.mobildialog3.model.HttpError
import com.elvafen.android.mobildialog3.utils.StringResources
import com.elvafen.remotecontrol.api.model.ApiInstallerInfoResponse
import com.elvafen.remotecontrol.api.model.MigrationStatusWrapper
import com.elvafen.remotecontrol.api.services.retrofit.FacilityRestInterface
import com.elvafen.remotecontrol.api.services.retrofit.GeneralRestInterface
import com.elvafen.remotecontrol.api.services.retrofit.MultiMaticSystemControlRestInterface
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.enums.SystemcontrollerType
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.model.app.HmipDevice
import com.elvafen.remotecontrol.model.app.report.ReportItem
import com.elvafen.remotecontrol.utils.LogTags
import com.elvafen.remotecontrol.utils.Logger
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.OkHttpClient

object HttpRestApiService {
    private var facilitySerialNumber: String? = null
    private var systemControllerType: SystemcontrollerType? = null
    private var baseUrl: String? = null

    private lateinit var generalRestInterface: GeneralRestInterface
    private var facilityRestInterface: FacilityRestInterface? = null
    private lateinit var multiMaticRestInterface: MultiMaticSystemControlRestInterface

    private lateinit var okHttpClient: OkHttpClient

    private val logTag = LogTags.logTagFor(this)
    private val interceptors = mutableListOf<Interceptor>()

    suspend fun deleteModule(
        module: FacilityModule,
        callback: RequestCallback<Unit, WriteSystemControlError>?
    ) {
        // Only ROOM modules can be deleted. Any other type is just logged, and the callback is
        // never invoked.
        when (module.type) {
            FacilityModuleType.ROOM -> {
                val facilityRest = facilityRestInterface
                // With no facility interface, the request is not sent. The caller gets
                // API_NOT_INITIALIZED instead.
                if (facilityRest == null) {
                    callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
                    return
                }
                // Any exception, whether from converting module.id, the request or the response
                // handling, is logged and reported as UNKNOWN.
                try {
                    facilityRest.removeRoom(
                        module.id.toInt()
                    ).handleWriteResponse(callback)
                } catch (e: Exception) {
                    Logger.error(logTag, "callWrite ran into an error", e)
                    callback?.onError(WriteSystemControlError.UNKNOWN)
                }
            }

            else -> Logger.warn(logTag, "cannot delete module of type ${module.type}")
        }
    }

    suspend fun requestInstallerInfo(
        onSuccess: (ApiInstallerInfoResponse) -> Any,
        onError: (HttpError) -> Any
    ) =
        facilityRestInterface.executeApiResponseCallWithUnwrappedResult(
            onSuccess,
            onError,
            FacilityRestInterface::requestInstallerInfo
        )

    suspend fun deletePushToken(callback: () -> Unit, onError: (HttpError) -> Unit) {
        generalRestInterface.executeApiCall(
            { callback() },
            onError,
            GeneralRestInterface::deletePushToken
        )
    }

    suspend fun requestLiveReportData(onReport: suspend (List<ReportItem>) -> Any) {
        val innerSuccessHandler: suspend (List<ReportItem>) -> Unit = { reportItems ->
            onReport(reportItems)
        }
        // A failed request still ends in onReport, with an empty list, so callers cannot tell an
        // error from a report with no items. runBlocking is needed because this handler is not
        // suspending while onReport is, and it blocks the calling thread until onReport returns.
        val innerErrorHandler: (HttpError) -> Unit = {
            runBlocking { onReport(emptyList()) }
        }
        facilityRestInterface.executeApiResponseCallWithUnwrappedResultAndSyncStates(
            innerSuccessHandler,
            innerErrorHandler,
            FacilityRestInterface::requestLiveReportData
        )
    }

    suspend fun deleteUserFromFacility(
        userName: String,
        callback: () -> Unit,
        onError: (HttpError) -> Unit
    ) =
        facilityRestInterface.executeApiCall(
            { callback() },
            onError
        ) { facilityRest ->
            facilityRest.deleteUserFromFacility(
                userName
            )
        }

    suspend fun requestMigrationStatus(
        onSuccess: (MigrationStatusWrapper) -> Any,
        onError: (HttpError) -> Any
    ) = facilityRestInterface.executeApiResponseCallWithUnwrappedResult(
        onSuccess,
        onError,
        FacilityRestInterface::requestMigrationStatus
    )

    suspend fun requestRepeaters(
        onSuccess: (List<HmipDevice>) -> Any,
        onError: (HttpError) -> Any
    ) {
        // The wrapper forwards the repeaters to onSuccess unchanged.
        val innerSuccessHandler: (List<HmipDevice>) -> Any = { repeaters ->
            onSuccess(repeaters)
        }
        facilityRestInterface.executeApiResponseCallWithUnwrappedResult(
            innerSuccessHandler,
            onError,
            FacilityRestInterface::requestRepeaters
        )
    }

    suspend fun requestResetPassword(
        userName: String,
        callback: () -> Any,
        onError: (HttpError) -> Unit
    ) {
        // Both codes are lowercased before sending, whatever case StringResources returns.
        val countryCode = StringResources.getPhoneCountryCode().lowercase()
        val language = StringResources.getPhoneLanguageCode().lowercase()

        // resetPassword takes language before countryCode, the reverse of the order they are read
        // above.
        generalRestInterface.executeApiCall(
            { callback() },
            onError
        ) { generalRest ->
            generalRest.resetPassword(
                userName,
                language,
                countryCode
            )
        }
    }

    suspend fun requestSendUsernamesForMailAddress(
        mailAddress: String,
        callback: () -> Any,
        onError: (HttpError) -> Unit
    ) {
        val countryCode = StringResources.getPhoneCountryCode().lowercase()
        val language = StringResources.getPhoneLanguageCode().lowercase()

        // sendUsernames takes language before countryCode, the same order as resetPassword.
        generalRestInterface.executeApiCall(
            { callback() },
            onError
        ) { generalRest ->
            generalRest.sendUsernames(
                mailAddress,
                language,
                countryCode
            )
        }
    }

    suspend fun requestSpineReportData(onSuccess: (List<ReportItem>) -> Unit) {
        val innerSuccessHandler: suspend (List<ReportItem>) -> Unit = { reportItems ->
            onSuccess(reportItems)
        }
        // As with the live report, an error reaches onSuccess as an empty list. The onError path
        // never reaches the caller.
        val innerErrorHandler: (HttpError) -> Unit = {
            onSuccess(emptyList())
        }
        facilityRestInterface.executeApiResponseCallWithUnwrappedResultAndSyncStates(
            innerSuccessHandler,
            innerErrorHandler,
            FacilityRestInterface::requestSpineReportData
        )
    }
}
