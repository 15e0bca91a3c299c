/*
 * Declares the Retrofit endpoints for one heating-system controller: reading its configuration,
 * status, parameters, hot water, ventilation and zones, and changing modes, setpoints, time
 * programs and away settings. Every call is a suspend function, so Retrofit runs it on a coroutine
 * and the caller receives either the decoded body or a Response wrapper. Paths have no leading
 * slash, so they resolve under the path of the base URL set on the Retrofit instance. Many
 * settings come as PUT and DELETE pairs on the same path, where PUT switches a mode on and DELETE
 * clears it.
 */
package com.elvafen.remotecontrol.api.services.retrofit

import com.elvafen.remotecontrol.api.model.ApiNameChangeRequest
import com.elvafen.remotecontrol.api.model.ApiResponse
import com.elvafen.remotecontrol.api.model.ApiTliTimeprogramObject
import com.elvafen.remotecontrol.api.model.ApiWeekSchedule
import com.elvafen.remotecontrol.api.model.systemcontrol.ApiDateTimeRequest
import com.elvafen.remotecontrol.api.model.systemcontrol.ApiParameterConfiguration
import com.elvafen.remotecontrol.api.model.systemcontrol.ApiSystemcontrolStatus
import com.elvafen.remotecontrol.api.model.systemcontrol.senso.ApiTliConfiguration
import com.elvafen.remotecontrol.api.model.systemcontrol.senso.ApiTliConfigurationAway
import com.elvafen.remotecontrol.api.model.systemcontrol.senso.ApiTliConfigurationManualCooling
import com.elvafen.remotecontrol.api.model.systemcontrol.senso.ApiTliDhw
import com.elvafen.remotecontrol.api.model.systemcontrol.senso.ApiTliDhwCirculationConfiguration
import com.elvafen.remotecontrol.api.model.systemcontrol.senso.ApiTliDhwConfiguration
import com.elvafen.remotecontrol.api.model.systemcontrol.senso.ApiTliDhwHotwaterConfiguration
import com.elvafen.remotecontrol.api.model.systemcontrol.senso.ApiTliResponse
import com.elvafen.remotecontrol.api.model.systemcontrol.senso.ApiTliVentilation
import com.elvafen.remotecontrol.api.model.systemcontrol.senso.ApiTliVentilationConfiguration
import com.elvafen.remotecontrol.api.model.systemcontrol.senso.ApiTliZone
import com.elvafen.remotecontrol.api.model.systemcontrol.senso.ApiTliZonesIDConfigurationQuickVetoPUT
import com.elvafen.remotecontrol.api.model.systemcontrol.senso.ApiTliZonesIDCoolingConfiguration
import com.elvafen.remotecontrol.api.model.systemcontrol.senso.ApiTliZonesIDHeatingConfiguration

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * Retrofit builds the implementation from the annotations. Methods returning ApiResponse directly
 * throw on a non-2xx status, while methods returning Response leave callers to check isSuccessful
 * themselves.
 */
interface SensoSystemControlRestInterface {
    /**
     * Returns the decoded body only, so an HTTP error surfaces as an exception rather than a
     * value.
     */
    @GET("v1/configuration")
    suspend fun getSystemcontrolConfiguration(): ApiResponse<ApiTliConfiguration>

    /**
     * Wrapped in Response so the caller can read the status code and headers before using the
     * body.
     */
    @GET("v1/status")
    suspend fun getSystemcontrolStatus(): Response<ApiResponse<ApiSystemcontrolStatus>>

    /**
     * The nullable Response forces callers to null-check the result. Unit means the response body
     * is not decoded into any model.
     */
    @PUT("v1/configuration/away")
    suspend fun setSystemHoliday(@Body away: ApiTliConfigurationAway): Response<Unit>?

    @DELETE("v1/configuration/system_off")
    suspend fun clearSystemOff(): Response<Unit>?

    @PUT("v1/configuration/system_off")
    suspend fun setSystemOff(): Response<Unit>?

    @PUT("v1/status/datetime")
    suspend fun setSystemcontrolStatusDatetime(@Body datetime: ApiDateTimeRequest): Response<Unit>?

    @GET("v1")
    suspend fun getCompleteSystemcontrol(): Response<ApiResponse<ApiTliResponse>>

    /**
     * Returns a list, which may be empty if the server sends an empty array.
     */
    @GET("v1/parameters")
    suspend fun getSystemcontrolParameters(): ApiResponse<List<ApiParameterConfiguration>>

    /**
     * Fetches the whole hot-water subtree in one call; the getters below fetch single parts of it.
     */
    @GET("v1/dhw")
    suspend fun getAllDhw(): ApiResponse<ApiTliDhw>

    /**
     * Covers the hot-water configuration as a whole; away and boost are changed through the
     * sub-paths that follow.
     */
    @GET("v1/dhw/configuration")
    suspend fun getDhwConfiguration(): ApiResponse<ApiTliDhwConfiguration>

    /**
     * Reuses the same away model as the system-wide and ventilation away calls; only the path
     * selects the hot-water scope.
     */
    @PUT("v1/dhw/configuration/away")
    suspend fun setDhwHoliday(@Body quickActionHoliday: ApiTliConfigurationAway): Response<Unit>

    /**
     * Starts a boost with no request body; clearHotwaterBoost deletes the same path to end it.
     */
    @PUT("v1/dhw/configuration/hotwater_boost")
    suspend fun setHotwaterBoost(): Response<Unit>

    /**
     * Pairs with setHotwaterBoost on the same path.
     */
    @DELETE("v1/dhw/configuration/hotwater_boost")
    suspend fun clearHotwaterBoost(): Response<Unit>

    /**
     * Read-only here; there is no matching PUT for circulation configuration.
     */
    @GET("v1/dhw/circulation/configuration")
    suspend fun getCirculationConfiguration(): ApiResponse<ApiTliDhwCirculationConfiguration>

    /**
     * Its model is also the request body for the two hot-water setters below.
     */
    @GET("v1/dhw/hotwater/configuration")
    suspend fun getHotwaterConfiguration(): ApiResponse<ApiTliDhwHotwaterConfiguration>

    /**
     * Schedules are generic week models of time-program entries, shared by hot water, circulation,
     * ventilation and zones.
     */
    @GET("v1/dhw/hotwater/timeprogram")
    suspend fun getHotwaterTimeprogram(): ApiResponse<ApiWeekSchedule<ApiTliTimeprogramObject>>

    /**
     * Sends the same model type as setHotwaterSetpoint; the path decides which field the server
     * applies.
     */
    @PUT("v1/dhw/hotwater/configuration/operation_mode")
    suspend fun setHotwaterOperationMode(@Body mode: ApiTliDhwHotwaterConfiguration): Response<Unit>

    /**
     * The path, not the body type, tells this apart from setHotwaterOperationMode.
     */
    @PUT("v1/dhw/hotwater/configuration/hotwater_temperature_setpoint")
    suspend fun setHotwaterSetpoint(@Body level: ApiTliDhwHotwaterConfiguration): Response<Unit>

    /**
     * Replaces the hot-water schedule with the supplied week; the same type is returned by
     * getHotwaterTimeprogram.
     */
    @PUT("v1/dhw/hotwater/timeprogram")
    suspend fun setHotwaterTimeprogram(@Body timeProgram: ApiWeekSchedule<ApiTliTimeprogramObject>): Response<Unit>

    /**
     * Same schedule shape as the hot-water program, under the circulation path.
     */
    @GET("v1/dhw/circulation/timeprogram")
    suspend fun getCirculationTimeprogram(): ApiResponse<ApiWeekSchedule<ApiTliTimeprogramObject>>

    /**
     * PUT counterpart of getCirculationTimeprogram on the same path.
     */
    @PUT("v1/dhw/circulation/timeprogram")
    suspend fun setCirculationTimeprogram(@Body timeProgram: ApiWeekSchedule<ApiTliTimeprogramObject>): Response<Unit>

    /**
     * Retrofit substitutes and URL-encodes zoneIdentifier into the path by default, so reserved
     * characters in an ID do not split the segment.
     */
    @PUT("v1/zones/{zoneIdentifier}/configuration/name")
    suspend fun setZoneName(
        @Path("zoneIdentifier") zoneIdentifier: String,
        @Body name: ApiNameChangeRequest
    ): Response<Unit>

    /**
     * Lists every zone; getZone fetches one by the same identifier used in the zone paths below.
     */
    @GET("v1/zones")
    suspend fun getAllZones(): ApiResponse<List<ApiTliZone>>

    /**
     * Returns a single zone; a non-2xx status, such as an unknown ID, throws rather than returning
     * null.
     */
    @GET("v1/zones/{zoneIdentifier}")
    suspend fun getZone(@Path("zoneIdentifier") zoneIdentifier: String): ApiResponse<ApiTliZone>

    /**
     * Zone-level boost; compare setVentilationBoost and setSystemVentilationBoost, which act at
     * ventilation and system scope.
     */
    @PUT("v1/zones/{zoneIdentifier}/configuration/ventilation_boost")
    suspend fun setZoneVentilationBoost(@Path("zoneIdentifier") zoneIdentifier: String): Response<Unit>

    /**
     * Pairs with setZoneVentilationBoost on the same path.
     */
    @DELETE("v1/zones/{zoneIdentifier}/configuration/ventilation_boost")
    suspend fun clearZoneVentilationBoost(@Path("zoneIdentifier") zoneIdentifier: String): Response<Unit>

    /**
     * Its model is reused as the body of the level and operation-mode setters below.
     */
    @GET("v1/ventilation/configuration")
    suspend fun getVentilationConfiguration(): ApiResponse<ApiTliVentilationConfiguration>

    /**
     * Night and day levels share one body type; only the final path segment differs.
     */
    @PUT("v1/ventilation/configuration/max_night_level")
    suspend fun setVentilationNightLevel(@Body level: ApiTliVentilationConfiguration): Response<Unit>

    /**
     * Differs from setVentilationNightLevel only in its final path segment.
     */
    @PUT("v1/ventilation/configuration/max_day_level")
    suspend fun setVentilationDayLevel(@Body level: ApiTliVentilationConfiguration): Response<Unit>

    /**
     * Away settings for ventilation only, using the shared away model.
     */
    @PUT("v1/ventilation/configuration/away")
    suspend fun setVentilationHoliday(@Body away: ApiTliConfigurationAway): Response<Unit>

    /**
     * Fetches the whole ventilation subtree in one call.
     */
    @GET("v1/ventilation")
    suspend fun getVentilation(): ApiResponse<ApiTliVentilation>

    /**
     * Same week-schedule shape as the other time programs.
     */
    @GET("v1/ventilation/timeprogram")
    suspend fun getVentilationTimeprogram(): ApiResponse<ApiWeekSchedule<ApiTliTimeprogramObject>>

    /**
     * PUT counterpart of getVentilationTimeprogram on the same path.
     */
    @PUT("v1/ventilation/timeprogram")
    suspend fun setVentilationTimeprogram(@Body timeProgram: ApiWeekSchedule<ApiTliTimeprogramObject>): Response<Unit>

    /**
     * Reuses the ventilation configuration model; the path picks the operation-mode field.
     */
    @PUT("v1/ventilation/configuration/operation_mode")
    suspend fun setVentilationOperationMode(@Body mode: ApiTliVentilationConfiguration): Response<Unit>

    /**
     * Ends a boost at ventilation scope; setVentilationBoost starts it on the same path.
     */
    @DELETE("v1/ventilation/configuration/ventilation_boost")
    suspend fun clearVentilationBoost(): Response<Unit>

    /**
     * Starts a ventilation-scope boost; the request has no body.
     */
    @PUT("v1/ventilation/configuration/ventilation_boost")
    suspend fun setVentilationBoost(): Response<Unit>

    /**
     * Boost at the top configuration level rather than under ventilation or a zone.
     */
    @PUT("v1/configuration/ventilation_boost")
    suspend fun setSystemVentilationBoost(): Response<Unit>

    /**
     * Pairs with setSystemVentilationBoost.
     */
    @DELETE("v1/configuration/ventilation_boost")
    suspend fun clearSystemVentilationBoost(): Response<Unit>

    @PUT("v1/zones/{zoneIdentifier}/heating/configuration/operation_mode")
    suspend fun setHeatingOperationMode(
        @Path("zoneIdentifier") zoneId: String,
        @Body mode: ApiTliZonesIDHeatingConfiguration
    ): Response<Unit>

    /**
     * Shares its body type with the other heating setters; the path selects the manual-mode
     * setpoint.
     */
    @PUT("v1/zones/{zoneIdentifier}/heating/configuration/manual_mode_temperature_setpoint")
    suspend fun setHeatingSetpoint(
        @Path("zoneIdentifier") zoneIdentifier: String,
        @Body setpoint: ApiTliZonesIDHeatingConfiguration
    ): Response<Unit>

    /**
     * Same body type as setHeatingSetpoint, aimed at the setback setpoint.
     */
    @PUT("v1/zones/{zoneIdentifier}/heating/configuration/setback_temperature_setpoint")
    suspend fun setHeatingSetback(
        @Path("zoneIdentifier") zoneIdentifier: String,
        @Body setback: ApiTliZonesIDHeatingConfiguration
    ): Response<Unit>

    /**
     * Replaces the heating schedule of one zone.
     */
    @PUT("v1/zones/{zoneIdentifier}/heating/timeprogram")
    suspend fun setHeatingTimeProgram(
        @Path("zoneIdentifier") zoneIdentifier: String,
        @Body timeProgram: ApiWeekSchedule<ApiTliTimeprogramObject>
    ): Response<Unit>

    /**
     * PUT sets a quick veto on the zone; cancelQuickVeto deletes it.
     */
    @PUT("v1/zones/{zoneIdentifier}/configuration/quick_veto")
    suspend fun setQuickVeto(
        @Path("zoneIdentifier") zoneIdentifier: String,
        @Body quickVeto: ApiTliZonesIDConfigurationQuickVetoPUT
    ): Response<Unit>

    /**
     * Takes no body; the zone in the path is all the server needs to clear the veto.
     */
    @DELETE("v1/zones/{zoneIdentifier}/configuration/quick_veto")
    suspend fun cancelQuickVeto(
        @Path("zoneIdentifier") zoneIdentifier: String
    ): Response<Unit>

    /**
     * Cooling setters share one body type, told apart by their paths.
     */
    @PUT("v1/zones/{zoneIdentifier}/cooling/configuration/operation_mode")
    suspend fun setCoolingOperationMode(
        @Path("zoneIdentifier") zoneIdentifier: String,
        @Body mode: ApiTliZonesIDCoolingConfiguration
    ): Response<Unit>

    /**
     * Manual-mode cooling setpoint, distinct from the cooling_temperature_setpoint path below.
     */
    @PUT("v1/zones/{zoneIdentifier}/cooling/configuration/manual_mode_cooling_temperature_setpoint")
    suspend fun setManualCoolingSetpoint(
        @Path("zoneIdentifier") zoneIdentifier: String,
        @Body setpoint: ApiTliZonesIDCoolingConfiguration
    ): Response<Unit>

    /**
     * Same body type as setManualCoolingSetpoint but a different configuration field in the path.
     */
    @PUT("v1/zones/{zoneIdentifier}/cooling/configuration/cooling_temperature_setpoint")
    suspend fun setCoolingSetpoint(
        @Path("zoneIdentifier") zoneIdentifier: String,
        @Body setpoint: ApiTliZonesIDCoolingConfiguration
    ): Response<Unit>

    /**
     * Cooling counterpart of setHeatingTimeProgram.
     */
    @PUT("v1/zones/{zoneIdentifier}/cooling/timeprogram")
    suspend fun setCoolingTimeProgram(
        @Path("zoneIdentifier") zoneIdentifier: String,
        @Body timeProgram: ApiWeekSchedule<ApiTliTimeprogramObject>
    ): Response<Unit>

    /**
     * System-wide manual cooling; clearManualCooling deletes the same path.
     */
    @PUT("v1/configuration/manual_cooling")
    suspend fun setManualCooling(@Body manualCooling: ApiTliConfigurationManualCooling): Response<Unit>

    @DELETE("v1/configuration/manual_cooling")
    suspend fun clearManualCooling(): Response<Unit>

    /**
     * Zone-scoped away setting, using the same model as the system, hot-water and ventilation away
     * calls.
     */
    @PUT("v1/zones/{zoneIdentifier}/configuration/away")
    suspend fun setZoneHoliday(
        @Path("zoneIdentifier") zoneIdentifier: String,
        @Body quickActionHoliday: ApiTliConfigurationAway
    ): Response<Unit>
}
