/*
 * Declares the HTTP endpoints the app calls for a single heating facility: rooms and their
 * devices, repeaters, energy-management strategies, ship trust, reports, migration, users and
 * key-value storage. Retrofit turns each suspend method into one request. The paths have no
 * leading slash, so Retrofit resolves them relative to the base URL of whichever instance builds
 * this interface. No facility identifier appears in any path here, so which facility a call
 * reaches is set outside these declarations. The methods share no state and none of them requires
 * another to be called first.
 */
package com.elvafen.remotecontrol.api.services.retrofit

import com.elvafen.android.mobildialog3.model.account.AdditionalUser
import com.elvafen.remotecontrol.api.model.ApiAddDeviceRequest
import com.elvafen.remotecontrol.api.model.ApiChildLockChangeRequest
import com.elvafen.remotecontrol.api.model.ApiCreateRoomRequest
import com.elvafen.remotecontrol.api.model.ApiDeviceRegisterRequest
import com.elvafen.remotecontrol.api.model.ApiEMStrategiesResponse
import com.elvafen.remotecontrol.api.model.ApiEMStrategyWithOffset
import com.elvafen.remotecontrol.api.model.ApiEmfCapableDevice
import com.elvafen.remotecontrol.api.model.ApiEmfReport
import com.elvafen.remotecontrol.api.model.ApiEventWithErrorNotification
import com.elvafen.remotecontrol.api.model.ApiFacilitiesStorageDefault
import com.elvafen.remotecontrol.api.model.ApiFacilityDetails
import com.elvafen.remotecontrol.api.model.ApiFacilityDetailsResponse
import com.elvafen.remotecontrol.api.model.ApiFacilityStatus
import com.elvafen.remotecontrol.api.model.ApiFacilityUserInvite
import com.elvafen.remotecontrol.api.model.ApiHmipDevice
import com.elvafen.remotecontrol.api.model.ApiHmipDeviceProcessTokenResponse
import com.elvafen.remotecontrol.api.model.ApiHvacErrorMessageResponse
import com.elvafen.remotecontrol.api.model.ApiIconChangeRequest
import com.elvafen.remotecontrol.api.model.ApiInstallerInfo
import com.elvafen.remotecontrol.api.model.ApiInstallerInfoResponse
import com.elvafen.remotecontrol.api.model.ApiLiveReportDeviceArray
import com.elvafen.remotecontrol.api.model.ApiNameChangeRequest
import com.elvafen.remotecontrol.api.model.ApiOperationModeChangeRequest
import com.elvafen.remotecontrol.api.model.ApiOwnShipDevice
import com.elvafen.remotecontrol.api.model.ApiQuickVetoChangeRequest
import com.elvafen.remotecontrol.api.model.ApiResponse
import com.elvafen.remotecontrol.api.model.ApiRoomConfiguration
import com.elvafen.remotecontrol.api.model.ApiRoomInfo
import com.elvafen.remotecontrol.api.model.ApiRoomInfoArray
import com.elvafen.remotecontrol.api.model.ApiRoomTimeprogramWeekScheduleResponse
import com.elvafen.remotecontrol.api.model.ApiSetEebusEnabledRequest
import com.elvafen.remotecontrol.api.model.ApiSettingsItem
import com.elvafen.remotecontrol.api.model.ApiSettingsValue
import com.elvafen.remotecontrol.api.model.ApiShipDevice
import com.elvafen.remotecontrol.api.model.ApiSpineTransientPvMeteringInfoResponse
import com.elvafen.remotecontrol.api.model.ApiTemperatureSetpointChangeRequest
import com.elvafen.remotecontrol.api.model.ApiTimeProgramTemperatureSetpointEntry
import com.elvafen.remotecontrol.api.model.ApiWeekSchedule
import com.elvafen.remotecontrol.api.model.FacilityConsentResponse
import com.elvafen.remotecontrol.api.model.MigrationStatusWrapper
import com.elvafen.remotecontrol.api.model.MigrationTokenWrapper

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Return types fall into two groups, and callers must handle them differently. Methods returning
 * Response<...> give the caller the HTTP status and never throw on a 4xx or 5xx reply. Methods
 * returning a bare body type make Retrofit throw HttpException on any non-2xx status.
 * Response<Unit> means the reply body is not parsed, so success can only be read from the status
 * code.
 */
interface FacilityRestInterface {

    @POST("registration/v1/users")
    suspend fun addNewFacilityUser(@Body user: ApiFacilityUserInvite): Response<Unit>

    /**
     * Same path as setRoomQuickVeto; the verb alone decides whether a quick veto is cleared
     * (DELETE) or set (PUT).
     */
    @DELETE("rbr/v1/rooms/{roomIndex}/configuration/quickVeto")
    suspend fun cancelRoomQuickVeto(@Path("roomIndex") roomIndex: Int): Response<Unit>

    /**
     * Shares the storage/custom/{item} path with getCustomSetting and setCustomSetting, so the
     * item string is the storage key for all three. Retrofit URL-encodes it as a path segment, so
     * a "/" in the key does not create extra segments.
     */
    @DELETE("storage/custom/{item}")
    suspend fun deleteCustomSetting(@Path("item") item: String): Response<Unit>

    @GET("hvacstate/v1/overview")
    suspend fun diagnosisState(): Response<ApiResponse<ApiHvacErrorMessageResponse>>

    @PUT("hvacstate/v1/hvacMessages/update")
    suspend fun diagnosisUpdate(): Response<Unit>

    @GET("registration/v1/users")
    suspend fun getAllFacilityUsers(): Response<ApiResponse<List<AdditionalUser>>>

    @GET("rbr/v1/repeaters")
    suspend fun getAllRepeaters(): Response<ApiResponse<List<ApiHmipDevice>>>

    @GET("rbr/v1/rooms")
    suspend fun getAllRooms(): Response<ApiResponse<ApiRoomInfoArray>>

    @GET("spine/v1/ship/devices")
    suspend fun getAvailableShipNodes(): Response<ApiResponse<List<ApiShipDevice>>>

    @GET("consent")
    suspend fun getConsentList(): Response<ApiResponse<FacilityConsentResponse>>

    /**
     * Unlike the other two custom-storage calls, this returns the body directly. A non-2xx reply,
     * such as one for a key that is not stored, therefore throws instead of returning a status.
     */
    @GET("storage/custom/{item}")
    suspend fun getCustomSetting(@Path("item") item: String): ApiSettingsItem

    @GET("spine/v1/em/strategies")
    suspend fun getEnergyManagementComplete(): Response<ApiResponse<ApiEMStrategiesResponse>>

    /**
     * The reply body is parsed straight into a list, without the ApiResponse envelope that most
     * other reads here expect.
     */
    @GET("events/v1")
    suspend fun getEvents(): Response<List<ApiEventWithErrorNotification>>

    @GET("system/v1/details")
    suspend fun getFacilityDetails(): Response<ApiResponse<ApiFacilityDetailsResponse>>

    /**
     * Returns the same type that setCirculationPumpAvailable and setDhwPumpAvailable post, so a
     * caller can fetch it, change a flag and send it back.
     */
    @GET("storage/default")
    suspend fun getFacilitySettings(): Response<ApiFacilitiesStorageDefault>

    @GET("system/v1/status")
    suspend fun getFacilityStatus(): Response<ApiResponse<ApiFacilityStatus>>

    @GET("rbr/v1/installationStatus")
    suspend fun getInstallationStatus(): Response<ApiResponse<ApiHmipDeviceProcessTokenResponse>>

    @GET("system/v1/installerinfo")
    suspend fun getInstallerInfo(): Response<ApiResponse<ApiInstallerInfoResponse>>

    @GET("livereport/v1")
    suspend fun getLiveReports(): Response<ApiResponse<ApiLiveReportDeviceArray>>

    @GET("migration/token")
    suspend fun getMigrationToken(): Response<ApiResponse<MigrationTokenWrapper>>

    /**
     * Despite its name, this is a PUT with no payload. The reply uses the same wrapper type as
     * getMigrationToken.
     */
    @PUT("migration/token/new")
    suspend fun getNewMigrationToken(): Response<ApiResponse<MigrationTokenWrapper>>

    @GET("spine/v1/ship/self")
    suspend fun getOwnShipNode(): Response<ApiResponse<ApiOwnShipDevice>>

    @GET("spine/v1/currentPVMeteringInfo")
    suspend fun getPhotovoltaics(): Response<ApiResponse<ApiSpineTransientPvMeteringInfoResponse>>

    /**
     * Sends deviceId as a path segment and the other arguments as query parameters. Retrofit
     * leaves out a query parameter whose value is null, so offset = null yields
     * "...?timeRange=a&function=b&energyType=c&start=d" with no offset key. Every other argument
     * is non-null and always sent. The bare return type means a non-2xx reply throws.
     */
    @GET("emf/v1/devices/{deviceId}")
    suspend fun getReportData(
        @Path("deviceId") deviceId: String,
        @Query("timeRange") timeRange: String,
        @Query("function") function: String,
        @Query("energyType") energyType: String,
        @Query("start") start: String,
        @Query("offset") offset: Int?
    ): ApiResponse<List<ApiEmfReport>>

    @GET("emf/v1/devices")
    suspend fun getReports(): Response<ApiResponse<List<ApiEmfCapableDevice>>>

    /**
     * This call and the next two return bare bodies, so a missing room index or a server error
     * surfaces as a thrown HttpException rather than as a status the caller checks.
     */
    @GET("rbr/v1/rooms/{roomIndex}/configuration")
    suspend fun getRoomConfigurationForIndex(@Path("roomIndex") roomIndex: Int): ApiResponse<ApiRoomConfiguration>

    @GET("rbr/v1/rooms/{roomIndex}")
    suspend fun getRoomForIndex(@Path("roomIndex") roomIndex: Int): ApiResponse<ApiRoomInfo>

    @GET("rbr/v1/rooms/{roomIndex}/timeprogram")
    suspend fun getRoomTimeProgram(@Path("roomIndex") roomIndex: Int): ApiResponse<ApiRoomTimeprogramWeekScheduleResponse>

    /**
     * The target room comes only from the path index; the request body describes the device being
     * added to it.
     */
    @PUT("rbr/v1/rooms/{roomIndex}/devices/new")
    suspend fun installDevice(
        @Path("roomIndex") roomIndex: Int,
        @Body device: ApiAddDeviceRequest
    ): Response<Unit>

    @PUT("rbr/v1/repeaters/new")
    suspend fun installRepeater(@Body repeaterData: ApiDeviceRegisterRequest): Response<Unit>

    @PUT("rbr/v1/rooms/new")
    suspend fun installRoom(@Body room: ApiCreateRoomRequest): Response<Unit>

    @GET("migration/status")
    suspend fun migrationStatus(): Response<ApiResponse<MigrationStatusWrapper>>

    @POST("migration/status/postpone")
    suspend fun postponeMigration(): Response<Unit>

    /**
     * A device is addressed by its room index plus its sgtin, so both must match for the delete to
     * reach it.
     */
    @DELETE("rbr/v1/rooms/{roomIndex}/devices/{sgtin}")
    suspend fun removeDevice(
        @Path("roomIndex") roomIndex: Int,
        @Path("sgtin") sgtin: String
    ): Response<Unit>

    @DELETE("registration/v1/users/{userId}")
    suspend fun removeFacilityUser(@Path("userId") userId: String): Response<Unit>

    @DELETE("rbr/v1/repeaters/{sgtin}")
    suspend fun removeRepeater(@Path("sgtin") sgtin: String): Response<Unit>

    @DELETE("rbr/v1/rooms/{roomIndex}")
    suspend fun removeRoom(@Path("roomIndex") roomIndex: Int): Response<Unit>

    /**
     * Posts the whole storage-default object to a path named after a single key;
     * setDhwPumpAvailable follows the same pattern for a different key.
     */
    @POST("storage/default/is_circulation_pump_available")
    suspend fun setCirculationPumpAvailable(
        @Body settings: ApiFacilitiesStorageDefault
    ): Response<Unit>

    @POST("storage/custom/{item}")
    suspend fun setCustomSetting(
        @Path("item") item: String,
        @Body value: ApiSettingsValue
    ): Response<Unit>

    @PUT("rbr/v1/rooms/{roomIndex}/configuration/devices/{sgtin}/name")
    suspend fun setDeviceName(
        @Path("roomIndex") roomIndex: Int,
        @Path("sgtin") sgtin: String,
        @Body name: ApiNameChangeRequest
    ): Response<Unit>

    @POST("storage/default/is_dhw_available")
    suspend fun setDhwPumpAvailable(
        @Body settings: ApiFacilitiesStorageDefault
    ): Response<Unit>

    @PUT("spine/v1/ship/self/spine_enabled")
    suspend fun setEEBusEnabledStatus(
        @Body status: ApiSetEebusEnabledRequest
    ): Response<Unit>

    @POST("system/v1/details")
    suspend fun setFacilityDetails(@Body details: ApiFacilityDetails): Response<Unit>

    /**
     * setHotwaterStrategy uses the same body type; the two paths differ only in the strategy
     * segment.
     */
    @PUT("spine/v1/em/strategies/heating_buffer/current")
    suspend fun setHeatingStrategy(@Body strategy: ApiEMStrategyWithOffset): Response<Unit>

    @PUT("spine/v1/em/strategies/dhw/current")
    suspend fun setHotwaterStrategy(@Body strategy: ApiEMStrategyWithOffset): Response<Unit>

    @POST("system/v1/installerinfo")
    suspend fun setInstallerInfo(@Body installerInfo: ApiInstallerInfo): Response<Unit>

    @PUT("rbr/v1/repeaters/{sgtin}/name")
    suspend fun setRepeaterName(
        @Path("sgtin") sgtin: String,
        @Body nameChange: ApiNameChangeRequest
    ): Response<Unit>

    @PUT("rbr/v1/rooms/{roomIndex}/configuration/childLock")
    suspend fun setRoomChildLock(
        @Path("roomIndex") roomIndex: Int,
        @Body childLock: ApiChildLockChangeRequest
    ): Response<Unit>

    @POST("rbr/v1/rooms/{roomIndex}/configuration/iconId")
    suspend fun setRoomIconId(
        @Path("roomIndex") roomIndex: Int,
        @Body iconId: ApiIconChangeRequest
    ): Response<Unit>

    @PUT("rbr/v1/rooms/{roomIndex}/configuration/name")
    suspend fun setRoomName(
        @Path("roomIndex") roomIndex: Int,
        @Body name: ApiNameChangeRequest
    ): Response<Unit>

    @PUT("rbr/v1/rooms/{roomIndex}/configuration/operationMode")
    suspend fun setRoomOperationMode(
        @Path("roomIndex") roomIndex: Int,
        @Body mode: ApiOperationModeChangeRequest
    ): Response<Unit>

    @PUT("rbr/v1/rooms/{roomIndex}/configuration/quickVeto")
    suspend fun setRoomQuickVeto(
        @Path("roomIndex") roomIndex: Int,
        @Body quickVeto: ApiQuickVetoChangeRequest
    ): Response<Unit>

    @PUT("rbr/v1/rooms/{roomIndex}/configuration/temperatureSetpoint")
    suspend fun setRoomTemperatureSetpoint(
        @Path("roomIndex") roomIndex: Int,
        @Body temperatureSetpoint: ApiTemperatureSetpointChangeRequest
    ): Response<Unit>

    /**
     * The counterpart of getRoomTimeProgram, although it sends a week schedule typed with
     * temperature-setpoint entries and not the response type that the read returns.
     */
    @PUT("rbr/v1/rooms/{roomIndex}/timeprogram")
    suspend fun setRoomTimeProgram(
        @Path("roomIndex") roomIndex: Int,
        @Body timeProgram: ApiWeekSchedule<ApiTimeProgramTemperatureSetpointEntry>
    ): Response<Unit>

    @POST("migration/trigger")
    suspend fun triggerMigration(): Response<Unit>

    /**
     * Same path as untrustDevice; PUT grants trust and DELETE withdraws it for the device whose
     * ski fills the path segment.
     */
    @PUT("spine/v1/ship/devices/{ski}/trust")
    suspend fun trustDevice(@Path("ski") ski: String): Response<Unit>

    /**
     * Sent with no body; only the returned status reports whether the uninstall was accepted.
     */
    @POST("registration/v1/uninstall")
    suspend fun uninstallFacility(): Response<Unit>

    @DELETE("spine/v1/ship/devices/{ski}/trust")
    suspend fun untrustDevice(@Path("ski") ski: String): Response<Unit>
}
