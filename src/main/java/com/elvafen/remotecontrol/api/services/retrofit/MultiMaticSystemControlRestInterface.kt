/*
 * Declares the HTTP calls that one remote control system exposes, grouped into whole-system data,
 * general settings, zones, hot water and ventilation, and Retrofit generates the client from the
 * annotations. Every method is a suspend function, so callers run it from a coroutine. The paths
 * have no leading slash, so Retrofit appends them to the base URL of whichever Retrofit instance
 * builds this interface and keeps that URL's path prefix. Reads mostly return ApiResponse directly
 * and writes return Response<Unit>, which changes how a failed request reaches the caller.
 */
package com.elvafen.remotecontrol.api.services.retrofit

import com.elvafen.remotecontrol.api.model.ApiNameChangeRequest
import com.elvafen.remotecontrol.api.model.ApiResponse
import com.elvafen.remotecontrol.api.model.ApiTimeProgramModeEntry
import com.elvafen.remotecontrol.api.model.ApiTimeProgramSettingEntry
import com.elvafen.remotecontrol.api.model.ApiWeekSchedule
import com.elvafen.remotecontrol.api.model.systemcontrol.ApiDateTimeRequest
import com.elvafen.remotecontrol.api.model.systemcontrol.ApiParameterConfiguration
import com.elvafen.remotecontrol.api.model.systemcontrol.ApiSystemcontrolStatus
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.ApiMultiMaticCirculation
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.ApiMultiMaticCirculationContainer
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.ApiMultiMaticDHW
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.ApiMultiMaticHolidayMode
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.ApiMultiMaticHotwater
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.ApiMultiMaticHotwaterContainer
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.ApiMultiMaticQuickMode
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.ApiMultiMaticQuickModeRequest
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.ApiMultiMaticQuickModeZonesRequest
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.ApiMultiMaticSystemcontrolConfiguration
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.ApiMultiMaticSystemcontrolResponse
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.ApiMultiMaticVentilation
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.ApiMultiMaticZone
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.MultiMaticCoolingContainer
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.MultiMaticCoolingOperationMode
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.MultiMaticFan
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.MultiMaticFanConfiguration
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.MultiMaticHeatingContainer
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.MultiMaticHeatingOperationMode
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.MultiMaticLevelChangeRequest
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.MultiMaticModeChangeRequest
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.MultiMaticQuickVetoTemperatureChangeRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * The methods share no state and may be called in any order. Each write addresses only the
 * resource its path names and returns no new state, so a caller that needs the result calls the
 * matching getter afterwards.
 */
interface MultiMaticSystemControlRestInterface {

    /**
     * Common
     */

    @GET("v1")
    suspend fun getCompleteSystemcontrol(): Response<ApiResponse<ApiMultiMaticSystemcontrolResponse>>

    /**
     * General
     */

    @GET("v1/configuration")
    suspend fun getSystemcontrolConfiguration(): ApiResponse<ApiMultiMaticSystemcontrolConfiguration>

    /**
     * Because the result is wrapped in Response, a non-2xx status does not throw. The caller must
     * check isSuccessful and read body(), which may be null. A network failure still throws.
     */
    @GET("v1/status")
    suspend fun getSystemcontrolStatus(): Response<ApiResponse<ApiSystemcontrolStatus>>

    /**
     * With Response<Unit> the caller gets the status and headers only. Retrofit does not convert
     * the response body for Unit, so any payload the server returns is discarded.
     */
    @PUT("v1/status/datetime")
    suspend fun setSystemcontrolStatusDatetime(@Body datetime: ApiDateTimeRequest): Response<Unit>

    /**
     * A bare ApiResponse return type makes Retrofit throw HttpException on any non-2xx status.
     * Callers of this and the other unwrapped getters must catch that exception instead of testing
     * a status code.
     */
    @GET("v1/parameters")
    suspend fun getSystemcontrolParameters(): ApiResponse<List<ApiParameterConfiguration>>

    @GET("v1/configuration/holidaymode")
    suspend fun getSystemcontrolHolidayMode(): ApiResponse<ApiMultiMaticHolidayMode>

    /**
     * This call takes the same model type that the GET above returns, so a holiday mode that was
     * read can be edited and sent back in one request.
     */
    @PUT("v1/configuration/holidaymode")
    suspend fun setSystemcontrolHolidayMode(@Body holidayMode: ApiMultiMaticHolidayMode): Response<Unit>

    /**
     * Three verbs share this path. GET reads the system quick mode, PUT sets one from a request
     * type that differs from the read model, and DELETE removes it with no body.
     */
    @GET("v1/configuration/quickmode")
    suspend fun getSystemcontrolQuickMode(): ApiResponse<ApiMultiMaticQuickMode>

    @DELETE("v1/configuration/quickmode")
    suspend fun removeSystemcontrolQuickAction(): Response<Unit>

    @PUT("v1/configuration/quickmode")
    suspend fun setSystemcontrolQuickMode(@Body quickMode: ApiMultiMaticQuickModeRequest): Response<Unit>

    /**
     * Zones
     */
    @GET("v1/zones")
    suspend fun getAllZones(): ApiResponse<List<ApiMultiMaticZone>>

    /**
     * The identifier fills one path segment. The Path annotation is not marked encoded, so
     * Retrofit URL-encodes the value and a slash in it cannot reach another route.
     */
    @GET("v1/zones/{zoneIdentifier}")
    suspend fun getZone(@Path("zoneIdentifier") zoneIdentifier: String): ApiResponse<ApiMultiMaticZone>

    /**
     * The new name goes inside its own request type rather than as a raw string, so the converter
     * serializes it as an object.
     */
    @PUT("v1/zones/{zoneIdentifier}/configuration/name")
    suspend fun setZoneName(
        @Path("zoneIdentifier") zoneIdentifier: String,
        @Body name: ApiNameChangeRequest
    ): Response<Unit>

    /**
     * Together with the PUT below, this pairs with the system quick mode calls but acts on one
     * zone. DELETE clears the zone's quick action and PUT sets it from a zone-specific request
     * type.
     */
    @DELETE("v1/zones/{zoneIdentifier}/configuration/quickmode")
    suspend fun removeActiveZoneQuickAction(@Path("zoneIdentifier") zoneIdentifier: String): Response<Unit>

    @PUT("v1/zones/{zoneIdentifier}/configuration/quickmode")
    suspend fun setActiveZoneQuickAction(
        @Path("zoneIdentifier") zoneIdentifier: String,
        @Body zoneQuickMode: ApiMultiMaticQuickModeZonesRequest
    ): Response<Unit>

    /**
     * The quick veto path uses an underscore, while the quickmode path does not. Path strings must
     * match the server exactly, so changing either spelling breaks the call.
     */
    @DELETE("v1/zones/{zoneIdentifier}/configuration/quick_veto")
    suspend fun cancelQuickVeto(@Path("zoneIdentifier") zoneIdentifier: String): Response<Unit>

    /**
     * Sets a quick veto for the zone from a temperature request. cancelQuickVeto above clears it
     * with a DELETE to the same path.
     */
    @PUT("v1/zones/{zoneIdentifier}/configuration/quick_veto")
    suspend fun setQuickVeto(
        @Path("zoneIdentifier") zoneIdentifier: String,
        @Body quickVeto: MultiMaticQuickVetoTemperatureChangeRequest
    ): Response<Unit>

    /**
     * Reads the zone's cooling container. The three setters that follow write to sub-paths of the
     * same zone's cooling resource, one setting per path.
     */
    @GET("v1/zones/{zoneIdentifier}/cooling")
    suspend fun getCooling(
        @Path("zoneIdentifier") zoneIdentifier: String
    ): ApiResponse<MultiMaticCoolingContainer>

    @PUT("v1/zones/{zoneIdentifier}/cooling/configuration/mode")
    suspend fun setCoolingOperationMode(
        @Path("zoneIdentifier") zoneIdentifier: String,
        @Body mode: MultiMaticCoolingOperationMode
    ): Response<Unit>

    /**
     * Kotlin parameter names such as setpoint_temperature have no effect on the request. Retrofit
     * serializes only the body object, and the path segment is what names the setting.
     */
    @PUT("v1/zones/{zoneIdentifier}/cooling/configuration/setpoint_temperature")
    suspend fun setCoolingSetpoint(
        @Path("zoneIdentifier") zoneIdentifier: String,
        @Body setpoint_temperature: MultiMaticCoolingOperationMode
    ): Response<Unit>

    /**
     * The schedule uses ApiTimeProgramSettingEntry, the same entry type as the heating,
     * circulation and ventilation programs. Hot water programs use ApiTimeProgramModeEntry
     * instead.
     */
    @PUT("v1/zones/{zoneIdentifier}/cooling/timeprogram")
    suspend fun setCoolingTimeProgram(
        @Path("zoneIdentifier") zoneIdentifier: String,
        @Body timeProgram: ApiWeekSchedule<ApiTimeProgramSettingEntry>
    ): Response<Unit>

    /**
     * Heating has the same shape as cooling above, plus one extra setter for the setback
     * temperature.
     */
    @GET("v1/zones/{zoneIdentifier}/heating")
    suspend fun getHeating(
        @Path("zoneIdentifier") zoneIdentifier: String
    ): ApiResponse<MultiMaticHeatingContainer>

    @PUT("v1/zones/{zoneIdentifier}/heating/configuration/mode")
    suspend fun setHeatingOperationMode(
        @Path("zoneIdentifier") zoneIdentifier: String,
        @Body mode: MultiMaticHeatingOperationMode
    ): Response<Unit>

    @PUT("v1/zones/{zoneIdentifier}/heating/configuration/setpoint_temperature")
    suspend fun setHeatingSetpoint(
        @Path("zoneIdentifier") zoneIdentifier: String,
        @Body setpoint_temperature: MultiMaticHeatingOperationMode
    ): Response<Unit>

    /**
     * The setpoint and setback setters send the same body type and differ only in their path.
     */
    @PUT("v1/zones/{zoneIdentifier}/heating/configuration/setback_temperature")
    suspend fun setHeatingSetback(
        @Path("zoneIdentifier") zoneIdentifier: String,
        @Body setback_temperature: MultiMaticHeatingOperationMode
    ): Response<Unit>

    @PUT("v1/zones/{zoneIdentifier}/heating/timeprogram")
    suspend fun setHeatingTimeProgram(
        @Path("zoneIdentifier") zoneIdentifier: String,
        @Body timeProgram: ApiWeekSchedule<ApiTimeProgramSettingEntry>
    ): Response<Unit>

    /**
     * Hot Water
     */

    @GET("v1/dhw")
    suspend fun getAllDhw(): ApiResponse<List<ApiMultiMaticDHW>>

    /**
     * Hot water calls are keyed by the dhwIdentifier path value, not by a zone identifier, so the
     * two kinds of identifier are not interchangeable.
     */
    @GET("v1/dhw/{dhwIdentifier}/hotwater")
    suspend fun getHotwater(@Path("dhwIdentifier") dhwIdentifier: String): ApiResponse<ApiMultiMaticHotwaterContainer>

    /**
     * The schedule read here has the same type that setHotwaterTimeprogram sends, so a schedule
     * that was read can be edited and written back unchanged in shape.
     */
    @GET("v1/dhw/{dhwIdentifier}/hotwater/timeprogram")
    suspend fun getHotwaterTimeprogram(@Path("dhwIdentifier") dhwIdentifier: String): ApiResponse<ApiWeekSchedule<ApiTimeProgramModeEntry>>

    @GET("v1/dhw/{dhwIdentifier}/hotwater/configuration")
    suspend fun getHotwaterConfiguration(@Path("dhwIdentifier") dhwIdentifier: String): ApiResponse<ApiMultiMaticHotwater>

    @PUT("v1/dhw/{dhwIdentifier}/hotwater/timeprogram")
    suspend fun setHotwaterTimeprogram(
        @Path("dhwIdentifier") dhwIdentifier: String,
        @Body timeProgram: ApiWeekSchedule<ApiTimeProgramModeEntry>
    ): Response<Unit>

    /**
     * The operation mode and setpoint setters both send ApiMultiMaticHotwater, the type that
     * getHotwaterConfiguration returns, and they differ only in their path.
     */
    @PUT("v1/dhw/{dhwIdentifier}/hotwater/configuration/operation_mode")
    suspend fun setHotwaterOperationMode(
        @Path("dhwIdentifier") dhwIdentifier: String,
        @Body operation_mode: ApiMultiMaticHotwater
    ): Response<Unit>

    @PUT("v1/dhw/{dhwIdentifier}/hotwater/configuration/temperature_setpoint")
    suspend fun setHotwaterSetpoint(
        @Path("dhwIdentifier") dhwIdentifier: String,
        @Body temperature_setpoint: ApiMultiMaticHotwater
    ): Response<Unit>

    /**
     * Circulation offers reads and a time program write in this interface. It has no operation
     * mode or setpoint setter, unlike hot water.
     */
    @GET("v1/dhw/{dhwIdentifier}/circulation")
    suspend fun getCirculation(@Path("dhwIdentifier") dhwIdentifier: String): ApiResponse<ApiMultiMaticCirculationContainer>

    @GET("v1/dhw/{dhwIdentifier}/circulation/timeprogram")
    suspend fun getCirculationTimeprogram(@Path("dhwIdentifier") dhwIdentifier: String): ApiResponse<ApiWeekSchedule<ApiTimeProgramSettingEntry>>

    @GET("v1/dhw/{dhwIdentifier}/circulation/configuration")
    suspend fun getCirculationConfiguration(@Path("dhwIdentifier") dhwIdentifier: String): ApiResponse<ApiMultiMaticCirculation>

    @PUT("v1/dhw/{dhwIdentifier}/circulation/timeprogram")
    suspend fun setCirculationTimeprogram(
        @Path("dhwIdentifier") dhwIdentifier: String,
        @Body timeProgram: ApiWeekSchedule<ApiTimeProgramSettingEntry>
    ): Response<Unit>

    /**
     * Ventilation
     */

    @GET("v1/ventilation")
    suspend fun getAllVentilation(): ApiResponse<List<ApiMultiMaticVentilation>>

    /**
     * Ventilation data is read as a fan resource under the ventilation identifier. The
     * configuration and time program calls below are sub-paths of that fan.
     */
    @GET("v1/ventilation/{ventilationIdentifier}/fan")
    suspend fun getVentilation(@Path("ventilationIdentifier") ventilationIdentifier: String): ApiResponse<MultiMaticFan>

    @GET("v1/ventilation/{ventilationIdentifier}/fan/timeprogram")
    suspend fun getVentilationTimeprogram(@Path("ventilationIdentifier") ventilationIdentifier: String): ApiResponse<ApiWeekSchedule<ApiTimeProgramSettingEntry>>

    @GET("v1/ventilation/{ventilationIdentifier}/fan/configuration")
    suspend fun getVentilationConfiguration(@Path("ventilationIdentifier") ventilationIdentifier: String): ApiResponse<MultiMaticFanConfiguration>

    @PUT("v1/ventilation/{ventilationIdentifier}/fan/configuration/operation_mode")
    suspend fun setVentilationOperationMode(
        @Path("ventilationIdentifier") ventilationIdentifier: String,
        @Body mode: MultiMaticModeChangeRequest
    ): Response<Unit>

    /**
     * The night level and day level setters share MultiMaticLevelChangeRequest and differ only in
     * their path. Passing a request to the wrong method changes the other level without any error.
     */
    @PUT("v1/ventilation/{ventilationIdentifier}/fan/configuration/night_level")
    suspend fun setVentilationNightLevel(
        @Path("ventilationIdentifier") ventilationIdentifier: String,
        @Body level: MultiMaticLevelChangeRequest
    ): Response<Unit>

    @PUT("v1/ventilation/{ventilationIdentifier}/fan/configuration/day_level")
    suspend fun setVentilationDayLevel(
        @Path("ventilationIdentifier") ventilationIdentifier: String,
        @Body level: MultiMaticLevelChangeRequest
    ): Response<Unit>

    /**
     * This uses the same week schedule type that getVentilationTimeprogram returns, so a schedule
     * that was read can be written back in the same shape.
     */
    @PUT("v1/ventilation/{ventilationIdentifier}/fan/timeprogram")
    suspend fun setVentilationTimeprogram(
        @Path("ventilationIdentifier") ventilationIdentifier: String,
        @Body timeProgram: ApiWeekSchedule<ApiTimeProgramSettingEntry>
    ): Response<Unit>
}
