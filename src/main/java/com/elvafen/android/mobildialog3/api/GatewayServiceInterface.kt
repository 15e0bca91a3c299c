/*
 * Declares Retrofit suspend calls for onboarding a gateway device onto Wi-Fi through relative
 * paths, so the base URL comes from wherever the interface is built. Calls typed ResponseBody hand
 * back the raw reply undecoded.
 */
package com.elvafen.android.mobildialog3.api

import com.elvafen.android.mobildialog3.model.ApiBody
import com.elvafen.android.mobildialog3.model.onboarding.DeviceSerialNumber
import com.elvafen.android.mobildialog3.model.onboarding.GatewayConnectionStatus
import com.elvafen.android.mobildialog3.model.onboarding.WifiNetwork
import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * API endpoint definition for Gateway API calls.
 *
 */
interface GatewayServiceInterface {
    @GET("getDeviceSerialNumber")
    suspend fun readSerialNumber(): DeviceSerialNumber

    @GET("getAvailableWifiNetworks")
    suspend fun networks(): ApiBody<List<WifiNetwork>>

    /**
     * Sends ssid and passphrase as form fields, not as a JSON body.
     */
    @FormUrlEncoded
    @POST("setWifiConfiguration")
    suspend fun setConfiguration(@Field("ssid")ssid: String, @Field("passphrase")passphrase: String): ResponseBody

    /**
     * Timeout defaults to 1 unless a caller passes another value.
     */
    @GET("stopAccessPointMode")
    suspend fun stopAccessPoint(@Query("timeout") timeout: Int = 1): ResponseBody

    /**
     * Timeout defaults to 120 when omitted.
     */
    @GET("activateWpsPbc")
    suspend fun activateWps(@Query("timeout") timeout: Int = 120): ResponseBody

    @GET("getConnectionStatus")
    suspend fun connectionStatus(): GatewayConnectionStatus
}
