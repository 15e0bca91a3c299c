package com.elvafen.remotecontrol.api.services

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Keeps the socket connectivity status the backend reports with each response, for the login
 * screens to observe.
 */
object LoginConnectivityStatusDetector {

    private val socketConnectivityStatus = MutableLiveData(StateErrorVariant.NO_ERROR)

    val loginSocketConnectivityStatus: LiveData<StateErrorVariant>
        get() = socketConnectivityStatus

    fun handleSocketResponse(status: StateErrorVariant) {
        socketConnectivityStatus.postValue(status)
    }
}
