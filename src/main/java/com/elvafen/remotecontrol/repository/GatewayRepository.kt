/*
 * Wraps the gateway's local HTTP API in a singleton that turns each call into success and error
 * callbacks. The init block builds one OkHttpClient with the helper's certificate pinner, hostname
 * verifier, TLS socket factory and a failure-counting interceptor, then creates the Retrofit
 * service against the HTTPS URL. createHttpsService and createHttpService swap that service
 * between the two base URLs while reusing the same client, so every request method after a swap
 * goes to the new URL. Each request method hands one service call and its handlers to
 * executeSimpleApiCall.
 */
package com.elvafen.remotecontrol.repository

import android.util.Log
import com.elvafen.android.mobildialog3.api.GatewayServiceInterface
import com.elvafen.android.mobildialog3.model.onboarding.GatewayConnectionStatus
import com.elvafen.android.mobildialog3.model.onboarding.WifiNetwork
import com.elvafen.remotecontrol.api.services.ApiHelperHolder
import com.elvafen.remotecontrol.api.services.TLSOnlySocketFactory
import com.elvafen.remotecontrol.api.services.executeSimpleApiCall
import com.elvafen.remotecontrol.utils.LogTags
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object GatewayRepository {
    private val TAG = LogTags.getTag(this)

    // Number of consecutive requests that failed to reach the gateway
    private var failureCounter = 0

    /**
     * Assigned once in init and shared by both Retrofit services, so the pinning, socket factory
     * and interceptor apply to HTTPS and HTTP requests alike.
     */
    private val httpClient: OkHttpClient

    /**
     * Where the gateway's local service answers, over HTTPS and (VR900) over HTTP; the next
     * createHttpsService/createHttpService uses them. Tests point them at a stand-in.
     */
    var httpsServiceUrl = "https://gateway.example/"
    var httpServiceUrl = "http://gateway.example/"

    init {
        val clientBuilder = OkHttpClient.Builder().apply {
            ApiHelperHolder.apiHelper.run {
                certificatePinner(this.certificatePinner)
                hostnameVerifier(this.permissiveHostnameVerifier)
                sslSocketFactory(TLSOnlySocketFactory(this.gatewayTrustManager), this.gatewayTrustManager)
            }

            // Any response that proceed returns counts as reaching the gateway, even one with an
            // HTTP error status; only an IOException counts as a failure.
            addInterceptor(object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    try {
                        val response = chain.proceed(chain.request())
                        // For example, two timeouts bring the counter to 2, and the next answered
                        // request, even a 500, resets it to 0.
                        failureCounter = 0
                        return response
                    } catch (ioe: IOException) {
                        failureCounter++
                        Log.d(TAG, "could not communicate with gateway, counter: $failureCounter")
                        // Rethrown so the caller's error path still runs; the interceptor only
                        // counts and logs.
                        throw ioe
                    }
                }
            })
        }

        httpClient = clientBuilder.build()
        // Must come after httpClient is assigned, since the Retrofit builder reads it; it also
        // initialises gatewayService, so request methods work right after the object loads.
        createHttpsService()
    }

    /**
     * A lateinit property has no initializer, so declaring it after init does not undo the
     * assignment that createHttpsService makes there.
     */
    private lateinit var gatewayService: GatewayServiceInterface

    fun activateWps(successHandler: () -> Any, errorHandler: () -> Any) {
        gatewayService.run {
            // The parsed response is dropped here, because successHandler takes no arguments.
            executeSimpleApiCall(this, {
                successHandler()
            }, errorHandler) {
                activateWps()
            }
        }
    }

    fun getAvailableNetworks(successHandler: (networks: List<WifiNetwork>) -> Any,
                             errorHandler: () -> Any) {
        gatewayService.run {
            executeSimpleApiCall(this, {
                successHandler(it.data)
            }, errorHandler) {
                networks()
            }
        }
    }

    fun getSerialNumber(successHandler: (serialNumber: String) -> Any,
                        errorHandler: () -> Any) {
        gatewayService.run {
            executeSimpleApiCall(this, {
                successHandler(it.serialNumber)
            }, errorHandler) {
                readSerialNumber()
            }
        }
    }

    fun createHttpsService() {
        val retrofitBuilder = Retrofit.Builder()
            .baseUrl(httpsServiceUrl)
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create(ApiHelperHolder.apiHelper.gson))
        // Replaces the service that every request method reads through gatewayService.run.
        gatewayService = retrofitBuilder.build().create(GatewayServiceInterface::class.java)
    }

    /**
     * Same steps as createHttpsService but with httpServiceUrl; the shared client keeps the same
     * interceptor and TLS settings.
     */
    fun createHttpService() {
        val retrofitBuilder = Retrofit.Builder()
            .baseUrl(httpServiceUrl)
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create(ApiHelperHolder.apiHelper.gson))
        gatewayService = retrofitBuilder.build().create(GatewayServiceInterface::class.java)
    }

    fun requestCloseAccessPoint(successHandler: () -> Any,
                                errorHandler: () -> Any) {
        gatewayService.run {
            executeSimpleApiCall(this, {
                successHandler()
            }, errorHandler) {
                stopAccessPoint()
            }
        }
    }

    fun requestConnectionStatus(successHandler: (status: GatewayConnectionStatus) -> Any,
                                errorHandler: (() -> Any)? = null) {
        gatewayService.run {
            // successHandler is passed straight through and receives the parsed
            // GatewayConnectionStatus.
            executeSimpleApiCall(this, successHandler, errorHandler) {
                connectionStatus()
            }
        }
    }

    fun sendWlanCredentials(ssid: String,
                            passphrase: String,
                            successHandler: () -> Any,
                            errorHandler: () -> Any) {
        gatewayService.run {
            executeSimpleApiCall(this, {
                successHandler()
            }, errorHandler) {
                // ssid and passphrase are passed by name, so a change in the order of
                // setConfiguration's parameters cannot swap them.
                setConfiguration(
                    ssid = ssid,
                    passphrase = passphrase
                )
            }
        }
    }
}
