/*
 * Singleton repository for server calls made without a login: each method starts a coroutine on
 * the IO dispatcher, passes the caller's success handler to HttpRestApiService, and wraps the
 * error handler with DefaultRepository.createDefaultHttpErrorHandler. Every method returns at
 * once, and results arrive later through the handlers. Only getGatewayType also writes its result
 * into the local facility table.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.api.model.ApiFacilityStatus
import com.elvafen.remotecontrol.api.services.HttpRestApiService
import com.elvafen.remotecontrol.database.AppDatabase
import com.elvafen.remotecontrol.database.dao.FacilityDao
import com.elvafen.remotecontrol.enums.GatewayType
import com.elvafen.remotecontrol.model.app.Facility
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object PublicRepository {

    private val apiService: HttpRestApiService get() = HttpRestApiService
    /**
     * A getter rather than a stored field, so the DAO is fetched from AppDatabase.getInstance() on
     * each access instead of once when the object is first used.
     */
    private val facilityDao: FacilityDao get() = AppDatabase.getInstance().getFacilityDao()

    fun getGatewayType(serialNumber: String,
                       successHandler: ((GatewayType?) -> Any)?,
                       errorHandler: (() -> Any)?) {
        // The store runs in its own coroutine, and successHandler is called without waiting for
        // it, so the caller may see the type before the row is written.
        val innerSuccessHandler: (GatewayType?) -> Any? = {
            // Store the received gateway type locally for this serial number
            CoroutineScope(Dispatchers.IO).launch {
                // A null gateway type still reaches the caller but leaves the stored value for
                // this serial number unchanged.
                if (it != null) {
                    facilityDao.setGatewayType(serialNumber, it)
                }
            }
            successHandler?.invoke(it)
        }

        CoroutineScope(Dispatchers.IO).launch {
            apiService.getPublicGatewayType(serialNumber,
                    innerSuccessHandler,
                    DefaultRepository.createDefaultHttpErrorHandler(errorHandler))
        }
    }

    fun getPublicGatewayStatus(serialNumber: String,
                               successHandler: (ApiFacilityStatus?) -> Any,
                               errorHandler: (() -> Any?)?) {
        // Each call builds a new CoroutineScope that nothing keeps or cancels, so the request
        // keeps running even if the caller is gone.
        CoroutineScope(Dispatchers.IO).launch {
            apiService.getPublicGatewayStatus(serialNumber,
                    successHandler,
                    DefaultRepository.createDefaultHttpErrorHandler(errorHandler))
        }
    }

    fun isUsernameAvailable(username: String,
                            successHandler: () -> Any,
                            errorHandler: (() -> Any?)?) {
        CoroutineScope(Dispatchers.IO).launch {
            apiService.isUsernameAvailable(username,
                    successHandler,
                    DefaultRepository.createDefaultHttpErrorHandler(errorHandler))
        }
    }

    fun registerAccount(facility: Facility,
                        username: String,
                        email: String,
                        password: String,
                        acceptTermsAndConditions: Boolean,
                        timeZone: String,
                        successHandler: () -> Any,
                        errorHandler: () -> Any) {
        CoroutineScope(Dispatchers.IO).launch {
            apiService.registerAccount(facility,
                    username,
                    password,
                    email,
                    acceptTermsAndConditions,
                    timeZone,
                    successHandler,
                    DefaultRepository.createDefaultHttpErrorHandler(errorHandler))
        }
    }
}
