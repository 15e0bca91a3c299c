/*
 * Declares the account-level HTTP endpoints: credentials and registration, user details, locale
 * and settings, push notifications, per-user storage, feedback, and the list of facilities.
 * Retrofit resolves the relative paths against its base URL. Each suspend method issues one
 * request. A few calls under facilities/{serialNumber}/public reach a particular facility by
 * serial number. The methods share no state. Response-wrapped returns expose the HTTP status,
 * while bare-body returns throw on a non-2xx reply.
 */
package com.elvafen.remotecontrol.api.services.retrofit

import com.elvafen.remotecontrol.api.model.AccountSettings
import com.elvafen.remotecontrol.api.model.AccountSettingsResponse
import com.elvafen.remotecontrol.api.model.ApiAccountDetails
import com.elvafen.remotecontrol.api.model.ApiAccountDetailsResponse
import com.elvafen.remotecontrol.api.model.ApiAccountLocale
import com.elvafen.remotecontrol.api.model.ApiAccountLocaleResponse
import com.elvafen.remotecontrol.api.model.ApiAvailableCountries
import com.elvafen.remotecontrol.api.model.ApiChangePasswordRequest
import com.elvafen.remotecontrol.api.model.ApiFacilityArray
import com.elvafen.remotecontrol.api.model.ApiFacilityRegistrationData
import com.elvafen.remotecontrol.api.model.ApiFacilityStatus
import com.elvafen.remotecontrol.api.model.ApiFeedback
import com.elvafen.remotecontrol.api.model.ApiGatewayTypeResponse
import com.elvafen.remotecontrol.api.model.ApiPushNotificationSettingsArray
import com.elvafen.remotecontrol.api.model.ApiPushToken
import com.elvafen.remotecontrol.api.model.ApiResetTokenRequest
import com.elvafen.remotecontrol.api.model.ApiResetUsernameRequest
import com.elvafen.remotecontrol.api.model.ApiResponse
import com.elvafen.remotecontrol.api.model.ApiSettingsItem
import com.elvafen.remotecontrol.api.model.ApiSettingsValue
import com.elvafen.remotecontrol.api.model.RegistrationRequest
import com.elvafen.remotecontrol.api.model.TestPushNotificationRequest

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface GeneralRestInterface {

    @POST("account/user/v1/password/new")
    suspend fun changePassword(@Body changePasswordRequest: ApiChangePasswordRequest): Response<Unit>

    /**
     * The reply body is not parsed, so availability can only be read from the HTTP status. The
     * username is sent as a URL-encoded query parameter.
     */
    @GET("common/username/v1/availability")
    suspend fun checkUsernameAvailability(@Query("username") username: String): Response<Unit>

    /**
     * Takes no token argument and sends no body, unlike setPushToken on the same path.
     */
    @DELETE("account/pushservice/v1/token")
    suspend fun deletePushToken(): Response<Unit>

    /**
     * This call and the next two return bare bodies, so a non-2xx reply throws HttpException
     * instead of giving the caller a status to inspect.
     */
    @GET("account/user/v1/details")
    suspend fun getAccountDetails(): ApiResponse<ApiAccountDetailsResponse>

    @GET("account/user/v1/locale")
    suspend fun getAccountLocale(): ApiResponse<ApiAccountLocaleResponse>

    @GET("account/user/v1/accountsettings")
    suspend fun getAccountSettings(): ApiResponse<AccountSettingsResponse>

    @GET("common/i18n/v1/countries")
    suspend fun getCountryCodes(): Response<ApiResponse<ApiAvailableCountries>>

    @GET("facilities")
    suspend fun getFacilities(): Response<ApiResponse<ApiFacilityArray>>

    /**
     * The serial number is placed in the path, so these public calls address a facility directly
     * instead of going through the facility list.
     */
    @GET("facilities/{serialNumber}/public/v1/gatewayType")
    suspend fun getGatewayType(
        @Path("serialNumber") serialNumber: String
    ): Response<ApiResponse<ApiGatewayTypeResponse>>

    @GET("facilities/{serialNumber}/public/v1/status")
    suspend fun getPublicStatus(
        @Path("serialNumber") serialNumber: String
    ): Response<ApiResponse<ApiFacilityStatus>>

    /**
     * Returns a bare body, so it throws on failure. It yields the same array type that
     * setPushNotificationSettings posts, allowing a fetch-edit-send round trip.
     */
    @GET("account/pushservice/v1/settings")
    suspend fun getPushNotificationSettings(): ApiResponse<ApiPushNotificationSettingsArray>

    /**
     * Shares the storage/{name} path with setUserSetting, where name acts as the key. Here the
     * result is wrapped in Response, so a missing key shows up as a status and not as an
     * exception.
     */
    @GET("account/user/v1/storage/{name}")
    suspend fun getUserSetting(@Path("name") name: String): Response<ApiSettingsItem>

    @POST("account/authentication/v1/logout")
    suspend fun logout(): Response<Unit>

    @POST("account/user/v1/new")
    suspend fun registerAccount(
        @Body registrationRequest: RegistrationRequest
    ): Response<Unit>

    @POST("facilities/registration/v1/new")
    suspend fun registerFacility(
        @Body facility: ApiFacilityRegistrationData
    ): Response<Unit>

    @POST("account/user/v1/password/resetTokenRequest")
    suspend fun requestResetToken(
        @Body resetTokenRequest: ApiResetTokenRequest
    ): Response<Unit>

    @POST("account/pushservice/v1/sendTest")
    suspend fun requestTestPushNotification(
        @Body pushNotificationRequest: TestPushNotificationRequest
    ): Response<Unit>

    @POST("account/user/v1/username/request")
    suspend fun requestUsername(
        @Body resetUsernameRequest: ApiResetUsernameRequest
    ): Response<Unit>

    @POST("common/feedback/v2")
    suspend fun sendFeedback(@Body feedback: ApiFeedback): Response<Unit>

    @POST("account/user/v1/details")
    suspend fun setAccountDetails(
        @Body accountDetails: ApiAccountDetails
    ): Response<Unit>

    @POST("account/user/v1/locale")
    suspend fun setAccountLocale(
        @Body locale: ApiAccountLocale
    ): Response<Unit>

    @POST("account/user/v1/accountsettings")
    suspend fun setAccountSettings(
        @Body accountSettings: AccountSettings
    ): Response<Unit>

    @POST("account/pushservice/v1/settings")
    suspend fun setPushNotificationSettings(
        @Body pushNotificationSettings: ApiPushNotificationSettingsArray
    ): Response<Unit>

    @POST("account/pushservice/v1/token")
    suspend fun setPushToken(
        @Body pushToken: ApiPushToken
    ): Response<Unit>

    @POST("account/user/v1/storage/{name}")
    suspend fun setUserSetting(
        @Path("name") name: String,
        @Body value: ApiSettingsValue
    ): Response<Unit>
}
