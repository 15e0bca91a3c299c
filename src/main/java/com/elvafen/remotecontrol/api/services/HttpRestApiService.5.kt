package com.elvafen.remotecontrol.api.services

import callbacks.RequestCallback
import com.elvafen.android.mobildialog3.model.HttpError
import com.elvafen.android.mobildialog3.utils.StringResources
import com.elvafen.remotecontrol.api.model.AccountSettings
import com.elvafen.remotecontrol.api.model.ApiAccountLocale
import com.elvafen.remotecontrol.api.model.ApiFacilitiesStorageDefault
import com.elvafen.remotecontrol.api.model.ApiFacilityDetails
import com.elvafen.remotecontrol.api.model.ApiFacilityRegistrationData
import com.elvafen.remotecontrol.api.model.ApiInstallerInfo
import com.elvafen.remotecontrol.api.services.retrofit.FacilityRestInterface
import com.elvafen.remotecontrol.api.services.retrofit.GeneralRestInterface
import com.elvafen.remotecontrol.api.services.retrofit.MultiMaticSystemControlRestInterface
import com.elvafen.remotecontrol.enums.SystemcontrollerType
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.model.app.Facility
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.model.app.HmipDevice
import com.elvafen.remotecontrol.model.app.InstallerInformation
import com.elvafen.remotecontrol.utils.LogTags
import com.elvafen.remotecontrol.utils.Logger
import okhttp3.Interceptor
import okhttp3.OkHttpClient

/**
 * One instance per process; these fields are shared by every caller.
 */
object HttpRestApiService {

    private var baseUrl: String? = null

    private var serialNumber: String? = null

    private var systemControllerType: SystemcontrollerType? = null

    private lateinit var generalRestInterface: GeneralRestInterface

    private var facilityRestInterface: FacilityRestInterface? = null

    private var multiMaticRestInterface: MultiMaticSystemControlRestInterface? = null

    private var okHttpClient: OkHttpClient? = null

    private val logTag: String = LogTags.forClass(this)

    private val interceptors: MutableList<Interceptor> = mutableListOf()

    suspend fun isUsernameAvailable(username: String, onSuccess: () -> Any?, onError: (HttpError) -> Unit) {
        // generalRestInterface is lateinit, so calling this before it is assigned throws
        // UninitializedPropertyAccessException.
        generalRestInterface.executeApiCallWithUnwrappedResult(
            { onSuccess() },
            onError,
            { isUsernameAvailable(username) }
        )
    }

    suspend fun writeFacilityDetails(facility: Facility, callback: RequestCallback<Unit, WriteSystemControlError>?) {
        // Copied into a local so the null check smart-casts; the property is a var and could be
        // reassigned between the check and the call.
        val facilityRestInterface = facilityRestInterface
        if (facilityRestInterface == null) {
            callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
            return
        }
        try {
            val apiFacilityDetails = ApiFacilityDetails(facility.name, timeZone = facility.timeZoneStr)
            val response = facilityRestInterface.setFacilityDetails(apiFacilityDetails)
            response.handleWriteResponse(callback)
        } catch (exception: Exception) {
            Logger.error(logTag, "callWrite ran into an error", exception)
            callback?.onError(WriteSystemControlError.UNKNOWN)
        }
    }

    suspend fun postponeMigration(onSuccess: () -> Any?, onError: (HttpError) -> Any?) {
        facilityRestInterface.executeApiCall(
            { onSuccess() },
            onError,
            { postponeMigration() }
        )
    }

    suspend fun writeInstallerInfo(information: InstallerInformation, callback: RequestCallback<Unit, WriteSystemControlError>?) {
        // Local copy for the same smart-cast reason; a null interface reports API_NOT_INITIALIZED
        // and sends no request.
        val facilityRestInterface = facilityRestInterface
        if (facilityRestInterface == null) {
            callback?.onError(WriteSystemControlError.API_NOT_INITIALIZED)
            return
        }
        try {
            // Null or blank fields are sent as null rather than as strings, so a phone of "  "
            // goes out as null.
            val apiInstallerInfo = ApiInstallerInfo(
                companyName = information.companyName.takeIf { !it.isNullOrBlank() },
                firstName = information.firstName.takeIf { !it.isNullOrBlank() },
                lastName = information.lastName.takeIf { !it.isNullOrBlank() },
                phone = information.phone.takeIf { !it.isNullOrBlank() },
                mobile = information.mobile.takeIf { !it.isNullOrBlank() },
                email = information.email.takeIf { !it.isNullOrBlank() }
            )
            val response = facilityRestInterface.setInstallerInfo(apiInstallerInfo)
            response.handleWriteResponse(callback)
        } catch (exception: Exception) {
            Logger.error(logTag, "callWrite ran into an error", exception)
            callback?.onError(WriteSystemControlError.UNKNOWN)
        }
    }

    suspend fun registerAccount(
        facility: Facility,
        username: String,
        password: String,
        email: String,
        marketingAllowed: Boolean,
        timeZone: String,
        onSuccess: () -> Any?,
        onError: (HttpError) -> Any?
    ) {
        val accountSettings = AccountSettings(username, password, email, marketingAllowed, true)
        val locale = ApiAccountLocale(StringResources.language(), StringResources.country())
        // The !! throws NullPointerException when installedCountry is unset, before any request is
        // sent and without onError being called.
        val facilityData = ApiFacilityRegistrationData(
            facility.serialNumber,
            true,
            ApiFacilityDetails(facility.name, null, timeZone),
            facility.installedCountry!!
        )

        generalRestInterface.executeApiCall(
            { onSuccess() },
            onError,
            { registerAccount(accountSettings, locale, facilityData) }
        )
    }

    suspend fun writeIsCirculationAvailable(facility: Facility) {
        // With no facility interface this returns silently; there is no callback to report it.
        val facilityRestInterface = facilityRestInterface ?: return
        try {
            val afsd = ApiFacilitiesStorageDefault(null, if (facility.isCirculationAvailable) "YES" else "NO")
            val response = facilityRestInterface.setCirculationPumpAvailable(afsd)
            // With a null callback the result is reported to no one; failures only reach the log.
            response.handleWriteResponse(null)
        } catch (exception: Exception) {
            Logger.error(logTag, "callWrite ran into an error", exception)
        }
    }

    suspend fun requestAddDeviceToRoom(
        device: HmipDevice,
        module: FacilityModule,
        onSuccess: () -> Any?,
        onError: (HttpError) -> Any?
    ) {
        facilityRestInterface.executeApiCallWithUnwrappedResult(
            { onSuccess() },
            onError,
            { addDeviceToRoom(module, device) }
        )
    }

    suspend fun writeIsDhwAvailable(facility: Facility) {
        val facilityRestInterface = facilityRestInterface ?: return
        try {
            // DHW availability goes in the first field and the second stays null;
            // writeIsCirculationAvailable fills the opposite field.
            val afsd = ApiFacilitiesStorageDefault(if (facility.isDhwAvailable) "YES" else "NO", null)
            val response = facilityRestInterface.setDhwPumpAvailable(afsd)
            response.handleWriteResponse(null)
        } catch (exception: Exception) {
            Logger.error(logTag, "callWrite ran into an error", exception)
        }
    }

    suspend fun requestAvailableCountries(onSuccess: (List<String>) -> Unit, onError: (HttpError) -> Any?) {
        val successHandler = { countries: List<String> -> onSuccess(countries) }
        generalRestInterface.executeApiResponseCallWithUnwrappedResult(
            successHandler,
            onError,
            { getAvailableCountries() }
        )
    }
}
