/*
 * Drives the phone-side steps of bringing a gateway onto a WLAN: joining the gateway's own access
 * point, checking its serial number, sending WLAN credentials or starting WPS, asking it to close
 * its access point, and polling until it shows up online at the backend. The singleton keeps
 * shared state: the gateway SSID used to filter Wi-Fi scan results, the active network callback
 * and the current polling job. Joining the access point follows one of two routes by API level: a
 * WifiNetworkSpecifier request on Android 10 and later, or a saved WifiConfiguration on older
 * releases. Scan results reach a broadcast receiver that is registered on first use of the object
 * and are published as LiveData. Callers learn the outcome of each step through success and error
 * callbacks.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.ConnectivityManager.NetworkCallback
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSpecifier
import android.os.Build
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.elvafen.android.mobildialog3.api.polling.PollingBackgroundManager
import com.elvafen.android.mobildialog3.model.onboarding.GatewayConnectionStatus
import com.elvafen.android.mobildialog3.model.onboarding.WifiNetwork
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.remotecontrol.assistants.networkmanagement.errors.ConnectGwToNetworkError
import com.elvafen.remotecontrol.assistants.networkmanagement.errors.ConnectToGwApError
import com.elvafen.remotecontrol.enums.GatewayType
import com.elvafen.remotecontrol.repository.GatewayRepository
import com.elvafen.remotecontrol.utils.AnalyticsTracker
import com.elvafen.remotecontrol.utils.LogTags

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * singleton to hold data related for the process of connecting the vsmartgateway to wlan
 */
@Suppress("TooManyFunctions", "LargeClass")
internal object GatewayConnectionManager {

    /**
     * WPA2 passphrase of the gateway access point, used both by the saved WifiConfiguration and by
     * the WifiNetworkSpecifier request.
     */
    private const val gatewayApPassword = "YOUR_GATEWAY_AP_PASSPHRASE"

    /**
     * Receives the outcome of the Android 10+ network request for the gateway access point and
     * turns it into a serial number check or an error.
     */
    class GatewayApNetworkCallback(
        private val errorHandler: (error: ConnectToGwApError) -> Any,
        private val holder: NetworkConfigDataHolder,
        private val successHandler: () -> Any
    ) : NetworkCallback() {

        override fun onAvailable(network: Network) {
            // Binding the process sends its sockets, including the serial number request below,
            // over the gateway network, even though that network was requested without internet
            // capability.
            val bindResult = connectivityManager.bindProcessToNetwork(network)
            Log.d(logTag, "gateway AP available, bindNetworkResult: $bindResult")
            onGatewayBoundChanged(true)
            verifyGatewaySerialNumber(holder, successHandler, errorHandler)
        }

        override fun onUnavailable() {
            Log.d(logTag, "gateway AP unavailable")
            // Android calls this when the request cannot be met, for example when it times out or
            // the user declines; every such case is reported as UNKNOWN_ERROR.
            errorHandler.invoke(ConnectToGwApError.UNKNOWN_ERROR)
        }
    }

    /**
     * Sorts ascending, so the weakest signal comes first: levels -40 and -70 end up as [-70, -40].
     */
    private class SignalStrengthComparator : Comparator<WifiNetwork> {
        override fun compare(a: WifiNetwork, b: WifiNetwork): Int {
            val aSignal = a.signalStrength
            val bSignal = b.signalStrength
            return aSignal.compareTo(bSignal)
        }
    }

    class ScanResultReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val newScanResults = ArrayList<WifiNetwork>()
            Log.d(logTag, "scanresults update: ")
            // Rebuilds the list from the full current scan results, so each broadcast replaces the
            // earlier list rather than adding to it.
            for (scanResult in wifiManager.scanResults) {
                Log.d(logTag, scanResult.toString())
                // Keeps only entries whose SSID matches the stored gateway SSID, ignoring case;
                // that SSID is set by startWifiScan or requestAvailableNetworksFromGateway.
                if (scanResult.SSID != null && scanResult.SSID.equals((getGatewaySsid() ?: ""), true)) {
                    Log.d(logTag, "add network " + scanResult.SSID + " to list")
                    val signal = scanResult.level
                    val gatewayWifi = WifiNetwork().apply {
                        ssid = scanResult.SSID
                        isEncrypted = false
                        signalStrength = signal
                    }
                    newScanResults.add(gatewayWifi)
                }
                // The sort runs inside the loop, so the list is re-sorted after each scan result
                // once it holds two or more entries.
                if (newScanResults.size > 1) {
                    newScanResults.sortWith(SignalStrengthComparator())
                }
            }
            // Publishes the list even when it is empty, which clears entries from earlier scans;
            // postValue also works when called off the main thread.
            availableNetworks.postValue(newScanResults)
        }
    }

    val logTag = LogTags.getTag(GatewayConnectionManager)
    /**
     * Public and mutable; other code writes the onboarding status here, and getConnectionStatus
     * exposes it read-only.
     */
    val connectionStatusLiveData: MutableLiveData<GatewayConnectionStatus> = MutableLiveData(GatewayConnectionStatus())
    /**
     * Written only by ScanResultReceiver; getAvailableNetworks exposes it read-only.
     */
    private val availableNetworks: MutableLiveData<ArrayList<WifiNetwork>> = MutableLiveData(ArrayList())
    val scannedNetworksLiveData: MutableLiveData<ArrayList<WifiNetwork>> = MutableLiveData(ArrayList())

    /**
     * Read once, when the object is first accessed.
     */
    private val appContext: Context = BaseApplication.context

    /**
     * The callback of the pending or active gateway network request; one is kept so it can be
     * unregistered before a new request and in forgetGatewayNetwork.
     */
    private var networkCallback: NetworkCallback? = null
    /**
     * Holds whichever polling coroutine was started last; both polling starters overwrite it.
     */
    private var pollingJob: Job? = null
    private val scanResultReceiver = ScanResultReceiver()

    /**
     * Returns the first saved configuration whose quoted SSID matches, or null if there is none.
     */
    private fun findConfiguredNetwork(ssid: String): WifiConfiguration? {
        // Configured SSIDs are stored in quotes, so the quoted SSID is compared for equality:
        // "\"GW\"" matches GW.
        wifiManager.configuredNetworks.forEach {
            if (it.SSID == "\"$ssid\"") return it
        }
        return null
    }

    /**
     * Looked up again on each access instead of being cached.
     */
    private val wifiManager: WifiManager
        get() {
            return appContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        }

    /**
     * The current network is disabled before the target is enabled with disableOthers = true, so
     * the OS does not rejoin the previous network before reconnect() runs.
     */
    private fun connectToNetworkId(netId: Int) {
        Log.d(logTag, "initiate smartphone wifi connection change")
        wifiManager.disconnect()
        wifiManager.disableNetwork(wifiManager.connectionInfo.networkId)
        wifiManager.enableNetwork(netId, true)
        @Suppress("DEPRECATION")
        wifiManager.reconnect()
    }

    /**
     * Uses the serial number request as a reachability probe; both handler wrappers pass the
     * result on to onResult.
     */
    fun checkGatewayHttpServiceAvailable(onResult: (Boolean) -> Any) {
        GatewayRepository.getSerialNumber(
            successHandler = GatewayHttpServiceAvailableHandler(onResult)::invoke,
            errorHandler = GatewayHttpServiceUnavailableHandler(onResult)::invoke
        )
    }

    fun reconnectAndRetry(
        holder: NetworkConfigDataHolder,
        serialNumberResponseReceived: () -> Any,
        errorHandler: (error: ConnectGwToNetworkError) -> Any,
        error: ConnectGwToNetworkError = ConnectGwToNetworkError.UNKNOWN
    ) {
        // The new scope is not tied to any lifecycle, so the coroutine keeps running until it
        // finishes on its own.
        CoroutineScope(Dispatchers.Default).launch {
            // Fully qualified so the call goes to the package-level function and does not recurse
            // into this member.
            com.elvafen.remotecontrol.assistants.networkmanagement.reconnectAndRetry(
                this,
                errorHandler,
                error,
                holder,
                serialNumberResponseReceived
            )
        }
    }

    private fun waitForConnectionToGwApIsEstablished(
        holder: NetworkConfigDataHolder,
        onSuccess: () -> Any,
        errorHandler: () -> Any
    ): Job = CoroutineScope(Dispatchers.Default).launch {
        // Calls the CoroutineScope extension of the same name and passes the error callback before
        // the success callback.
        this.waitForConnectionToGwApIsEstablished(holder, { errorHandler() }, { onSuccess() })
    }

    fun startPollingForGatewayConnectionStatus(
        holder: NetworkConfigDataHolder,
        onSuccess: () -> Any,
        onError: (error: ConnectGwToNetworkError) -> Any
    ) {
        // Blocks the calling thread for three seconds before polling starts.
        Thread.sleep(3000L)
        // Launched in GlobalScope, so only cancelPollingJob or the job finishing ends it.
        pollingJob = GlobalScope.launch {
            startPollingForConnectionStatus(holder, onSuccess, onError)
        }
    }

    fun unregisterScanReceiver() {
        try {
            // unregisterReceiver throws when the receiver is not registered, so the exception is
            // swallowed and calling this more than once does no harm.
            appContext.unregisterReceiver(scanResultReceiver)
        } catch (exception: Exception) {
            // the receiver may already be unregistered
        }
    }

    /**
     * indicatorToIgnoreGatewaySerial is passed unchanged to the retry handler and defaults to 0.
     */
    fun verifyGatewaySerialNumber(
        holder: NetworkConfigDataHolder,
        onSuccess: () -> Any,
        onError: (error: ConnectToGwApError) -> Any,
        indicatorToIgnoreGatewaySerial: Int = 0
    ) {
        Log.d(logTag, "initiated verfication of serial number")
        val successHandler = VerifySerialNumberSuccessHandler(holder, { onSuccess() }, { onError(it) })

        val errorHandler = VerifySerialNumberRetryHandler(indicatorToIgnoreGatewaySerial, { onError(it) }, holder,
            { onSuccess() })

        GatewayRepository.getSerialNumber(successHandler, errorHandler)
    }

    /**
     * Filter for scan results; it is filled from NetworkConfigDataHolder.gatewayTypeName, not from
     * a scanned SSID.
     */
    private var gatewaySsid: String? = null
    /**
     * Within this object it changes only through setGatewayNetworkBound; onAvailable does not set
     * it.
     */
    private var gatewayNetworkBound: Boolean = false

    fun getGatewayNetworkBound(): Boolean {
        return gatewayNetworkBound
    }

    fun setGatewayNetworkBound(value: Boolean) {
        gatewayNetworkBound = value
    }

    // Called when the process gets bound to the gateway network; currently has no effect.
    private fun onGatewayBoundChanged(bound: Boolean) {
    }

    private fun cancelPollingJob() {
        // Cancels only a job that is still active; the reference is cleared in either case.
        pollingJob?.run {
            if (isActive) {
                cancel()
            }
        }
        pollingJob = null
    }

    /**
     * WifiConfiguration needs the SSID and passphrase in quotes; the result is the new network id,
     * or -1 if the OS rejects the entry.
     */
    private fun addNetworkConfiguration(ssid: String): Int {
        return WifiConfiguration().run {
            SSID = "\"$ssid\""
            preSharedKey = "\"$gatewayApPassword\""
            wifiManager.addNetwork(this)
        }
    }

    /**
     * Checks in order: Wi-Fi must be on, then an existing connection to the SSID counts as success
     * at once, and only then does a new connection start.
     */
    private fun connectToGatewayApBySsid(
        holder: NetworkConfigDataHolder,
        onSuccess: () -> Any,
        onError: (error: ConnectToGwApError) -> Any,
        ssid: String
    ) {
        if (!wifiManager.isWifiEnabled) {
            onError.invoke(ConnectToGwApError.SMARTPHONE_WIFI_NOT_ACTIVE)
            Log.d(logTag, "WiFi not enabled")
            return
        }
        Log.d(logTag, "connect smartphone to SSID $ssid initiated")

        // WifiInfo.ssid comes back quoted, so the SSID is quoted before the comparison.
        if ("\"$ssid\"" == wifiManager.connectionInfo.ssid) {
            Log.d(logTag, "smartphone already connected to SSID $ssid")
            // The phone is already on the gateway network, so scan updates are no longer needed.
            unregisterScanReceiver()
            onSuccess.invoke()
            return
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            connectToGatewayApUsingNetworkRequest(holder, ssid, onSuccess, onError)
            return
        }
        connectToGatewayApUsingDeprecatedWay(holder, ssid, onSuccess, onError)
    }

    /**
     * Route for releases before Android 10: reuse or add a saved network, switch to it, then wait
     * in a coroutine until the access point answers.
     */
    private fun connectToGatewayApUsingDeprecatedWay(
        holder: NetworkConfigDataHolder,
        ssid: String,
        onSuccess: () -> Any,
        onError: (error: ConnectToGwApError) -> Any
    ) {
        // An existing saved entry is reused so no duplicate configuration is added.
        var netId = findConfiguredNetwork(ssid)?.networkId
        if (netId == null) {
            netId = addNetworkConfiguration(ssid)
        }
        // -1 is the value WifiManager.addNetwork returns on failure.
        if (netId == -1) {
            Log.e(logTag, "could not add network to list of OS networks")
            AnalyticsTracker.trackEvent("could_not_add_gateway_ap_to_networks", null)
            onError.invoke(ConnectToGwApError.UNKNOWN_ERROR)
            return
        }

        connectToNetworkId(netId)

        waitForConnectionToGwApIsEstablished(
            holder,
            GatewayApConnectionEstablishedHandler(holder, onSuccess, onError)::onServerRequestCheckSucceeded
            , GatewayApConnectionTimeoutHandler(onError)::invoke)
    }

    /**
     * Route for Android 10 and later; the system handles joining, and the result arrives in
     * GatewayApNetworkCallback.
     */
    private fun connectToGatewayApUsingNetworkRequest(
        holder: NetworkConfigDataHolder,
        ssid: String,
        onSuccess: () -> Any,
        onError: (error: ConnectToGwApError) -> Any
    ) {
        val requestBuilder = NetworkRequest.Builder().apply {
            addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            // Removing the internet capability lets the gateway access point, which offers only
            // local access, satisfy the request.
            removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            setNetworkSpecifier(
                    WifiNetworkSpecifier.Builder()
                        .setSsid(ssid)
                        .setWpa2Passphrase(gatewayApPassword)
                        .build()
            )
        }

        // Any earlier request is released first, so only one gateway request is outstanding at a
        // time.
        networkCallback?.let {
            connectivityManager.unregisterNetworkCallback(it)
        }

        networkCallback = GatewayApNetworkCallback(onError, holder, onSuccess)

        connectivityManager.requestNetwork(requestBuilder.build(), networkCallback!!)
    }

    private val connectivityManager: ConnectivityManager
        get() {
            return appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        }

    fun getAvailableNetworks(): LiveData<ArrayList<WifiNetwork>> {
        return availableNetworks
    }

    fun getGatewaySsid(): String? {
        return gatewaySsid
    }

    /**
     * VR900 gateways are reached over HTTP and all other types over HTTPS; this only sets up the
     * repository's service.
     */
    fun fetchGatewayData(gatewayType: GatewayType) {
        if (gatewayType == GatewayType.VR900) {
            GatewayRepository.createHttpService()
        }
        else {
            GatewayRepository.createHttpsService()
        }
    }

    fun requestAvailableNetworksFromGateway(
        networkConfig: NetworkConfigDataHolder,
        successHandler: () -> Any,
        errorHandler: (ConnectToGwApError) -> Any
    ) {
        // Sets the SSID filter before the request, so scans that arrive afterwards match this
        // gateway.
        gatewaySsid = networkConfig.gatewayTypeName

        val success = InnerSuccessHandler(successHandler)
        val failure = HttpServiceFailureHandler(errorHandler)

        GatewayRepository.getAvailableNetworks(success, failure)
    }

    /**
     * Waits two seconds before the request; the same handler object serves as both the success and
     * the error callback.
     */
    suspend fun requestCloseAccessPoint(
        networkConfig: NetworkConfigDataHolder,
        successHandler: () -> Any,
        errorHandler: (ConnectGwToNetworkError) -> Any
    ) {
        delay(2000L)
        val response = CloseAccessPointHandler(networkConfig, successHandler, errorHandler)
        GatewayRepository.requestCloseAccessPoint(response, response)
    }

    /**
     * Only starts a scan; results arrive later through the SCAN_RESULTS_AVAILABLE_ACTION broadcast
     * handled by ScanResultReceiver.
     */
    fun startWifiScan(networkConfig: NetworkConfigDataHolder)
    {
        gatewaySsid = networkConfig.gatewayTypeName

        val wifiManager = BaseApplication.context.applicationContext
            .getSystemService(Context.WIFI_SERVICE) as? WifiManager
        // The safe cast gives null when the service is missing; false means the OS did not start a
        // scan, for example because of throttling.
        val result = wifiManager?.startScan()
        Log.d(logTag, "result wifiManager.startScan(): $result")
    }

    fun startPollingForGatewayOnlineAtBackend(
        networkConfig: NetworkConfigDataHolder,
        successHandler: () -> Any,
        errorHandler: (ConnectGwToNetworkError) -> Any
    ) {
        // The phone leaves the gateway network first, so the backend is polled over the regular
        // network.
        forgetGatewayNetwork(networkConfig)

        pollingJob = GlobalScope.launch {
            com.elvafen.remotecontrol.assistants.networkmanagement.startPollingForGatewayOnlineAtBackend(networkConfig, { errorHandler(it) }, { successHandler() })
        }
    }

    fun forgetGatewayNetwork(networkConfig: NetworkConfigDataHolder) {
        // From Android 8.0 this only unbinds the process and releases the network request; on
        // older releases it drops a saved gateway network the phone is connected to.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            connectivityManager.bindProcessToNetwork(null)
            networkCallback?.run {
                Log.d(logTag, "unregister network callback")
                connectivityManager.unregisterNetworkCallback(this)
            }
            networkCallback = null
        } else {
            // Falls back from the calculated SSID to the one the user chose, then to an empty
            // string.
            var ssid = networkConfig.calculateWifiSsid()
            if (null == ssid) ssid = networkConfig.userChosenGwSsid
            if (null == ssid) ssid = ""
            Log.d(LogTags.getTag(this), "try to forget network $ssid to disconnect from gateway access point")
            // Disconnects only when the phone is on that SSID and it is a saved network, so other
            // connections are left alone.
            if ("\"$ssid\"" == wifiManager.connectionInfo.ssid && findConfiguredNetwork(ssid) != null) {
                wifiManager.disconnect()
                wifiManager.disableNetwork(wifiManager.connectionInfo.networkId)
                @Suppress("DEPRECATION")
                wifiManager.reconnect()
            }
        }
    }

    fun connectGwToNetwork(
        networkConfig: NetworkConfigDataHolder,
        ssid: String,
        passphrase: String,
        successHandler: () -> Any,
        errorHandler: (ConnectGwToNetworkError) -> Any
    ) {
        // The failure handler also receives the credentials and the success callback.
        val success = SendWlanCredentialsSuccessHandler(networkConfig, successHandler, errorHandler)::onWlanCredentialsSent
        val failure = SendWlanCredentialsFailureHandler(networkConfig, errorHandler, ssid, passphrase, successHandler)::onWlanCredentialsFailed

        GatewayRepository.sendWlanCredentials(ssid, passphrase, success, failure)
    }

    fun connectGwUsingWps(
        networkConfig: NetworkConfigDataHolder,
        successHandler: () -> Any,
        errorHandler: (ConnectGwToNetworkError) -> Any
    ) {
        val success = ActivateWpsSuccessHandler(networkConfig, successHandler, errorHandler)::invoke
        // The failure route goes through the handler's fallBackToWpsConnection method.
        val failure = ActivateWpsFailureHandler(networkConfig, errorHandler, successHandler)::fallBackToWpsConnection

        GatewayRepository.activateWps(success, failure)
    }

    fun connectToGatewayAp(
        networkConfig: NetworkConfigDataHolder,
        successHandler: () -> Any,
        errorHandler: (error: ConnectToGwApError) -> Any
    ) {
        // Background polling is stopped before the phone leaves its current network for the
        // gateway access point.
        PollingBackgroundManager.stopPolling()

        var ssid: String
        // The calculated SSID takes priority; the user's choice is used only when no SSID can be
        // calculated, and if both are null the call ends with SSID_NOT_DEFINED.
        if (networkConfig.calculateWifiSsid() == null) {
            if (networkConfig.userChosenGwSsid == null) {
                errorHandler.invoke(ConnectToGwApError.SSID_NOT_DEFINED)
                return
            }
            ssid = networkConfig.userChosenGwSsid!!
        } else {
            ssid = networkConfig.calculateWifiSsid()!!
        }

        connectToGatewayApBySsid(networkConfig, successHandler, errorHandler, ssid)
    }

    fun getConnectionStatus(): LiveData<GatewayConnectionStatus> {
        return connectionStatusLiveData
    }

    fun getScannedNetworks(): LiveData<ArrayList<WifiNetwork>> {
        return scannedNetworksLiveData
    }

    /**
     * Registered with the application context when the object is first used; only
     * unregisterScanReceiver removes it.
     */
    init {
        val intent = IntentFilter()
        intent.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
        appContext.registerReceiver(scanResultReceiver, intent)
    }
}
