/*
 * Passes each EEBus settings request to the app-wide repository, wrapping both the success and the
 * error callback so that onMain reposts them. The view model holds no state of its own: each call
 * stands alone, and its result reaches the screen only through the handlers it was given.
 */
package com.elvafen.remotecontrol.viewmodel

import androidx.lifecycle.ViewModel
import com.elvafen.android.mobildialog3.model.location.EEBusShipNode
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.remotecontrol.api.model.ApiEMStrategiesResponse
import com.elvafen.remotecontrol.api.model.ApiEMStrategyWithOffsets
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The EEBus (SPINE) screens' calls to the repository: the own SHIP node and its switch, the other
 * nodes and their trust, the energy-management strategies. Every handler runs on the main thread.
 */
class EEBusSettingsViewModel : ViewModel() {

    /**
     * Each call builds a new scope on the main dispatcher that is not tied to the view model, so a
     * posted handler still runs after the view model has been cleared.
     */
    private fun onMain(handler: () -> Unit) {
        CoroutineScope(Dispatchers.Main).launch { handler() }
    }

    /**
     * The result is captured in a lambda because onMain takes only a handler with no arguments.
     */
    fun fetchOwnShipNode(onSuccess: (EEBusShipNode?) -> Unit, onError: () -> Unit) =
        BaseApplication.repository.getOwnShipNodeInfo({ onMain { onSuccess(it) } }, { onMain(onError) })

    /**
     * Unlike the other calls, the handlers here return Any; they are wrapped in lambdas, so
     * whatever they return is discarded.
     */
    fun loadShipNodes(onSuccess: (List<EEBusShipNode>) -> Any, onError: () -> Any) =
        BaseApplication.repository.getShipNodes({ onMain { onSuccess(it) } }, { onMain { onError() } })

    fun setEebusEnabled(enabled: Boolean, onSuccess: () -> Unit, onError: () -> Unit) =
        BaseApplication.repository.setEebusEnabledStatus(enabled, { onMain(onSuccess) }, { onMain(onError) })

    fun trustDevice(node: EEBusShipNode, onSuccess: () -> Unit, onError: () -> Unit) =
        BaseApplication.repository.trustEebusDevice(node, { onMain(onSuccess) }, { onMain(onError) })

    fun untrustDevice(node: EEBusShipNode, onSuccess: () -> Unit, onError: () -> Unit) =
        BaseApplication.repository.untrustEebusDevice(node, { onMain(onSuccess) }, { onMain(onError) })

    fun loadStrategies(onSuccess: (ApiEMStrategiesResponse?) -> Unit, onError: () -> Unit) =
        BaseApplication.repository.getEebusSettingsInfo({ onMain { onSuccess(it) } }, { onMain(onError) })

    /** The repository takes the heating-buffer strategy first, then the hot-water one. */
    fun saveStrategies(
        dhw: ApiEMStrategyWithOffsets?,
        heating: ApiEMStrategyWithOffsets?,
        onSuccess: () -> Unit,
        onError: () -> Unit
    ) = BaseApplication.repository.saveEebusStrategies(heating, dhw, { onMain(onSuccess) }, { onMain(onError) })
}
