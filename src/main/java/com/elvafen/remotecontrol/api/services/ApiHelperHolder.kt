package com.elvafen.remotecontrol.api.services

import com.elvafen.android.mobildialog3.model.ApiTypeReference

/**
 * Holds the ApiHelper of this build and switches the API the app talks to.
 */
object ApiHelperHolder {

    val apiHelper: AbstractApiHelper = ApiHelper()

    fun getCurrentApi(): ApiTypeReference = apiHelper.apiReference

    /**
     * The next request goes to the given API: the Retrofit services are rebuilt on its URL.
     */
    fun switchApiType(apiTypeReference: ApiTypeReference) {
        apiHelper.setApiReference(apiTypeReference)
        HttpRestApiService.rebuildRetrofitServices()
    }
}
