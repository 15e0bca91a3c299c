package com.elvafen.remotecontrol.api.services

import com.elvafen.android.mobildialog3.model.ApiTypeReference
import com.elvafen.remotecontrol.BuildConfig

/**
 * The ApiHelper of this app: outside release builds the API reference can be switched.
 */
class ApiHelper : AbstractApiHelper() {

    private var selectedApiReference: ApiTypeReference = super.apiReference

    override val apiReference: ApiTypeReference
        get() = selectedApiReference

    override fun setApiReference(ref: ApiTypeReference) {
        if (BuildConfig.BUILD_TYPE == "release") {
            super.setApiReference(ref)
        }
        selectedApiReference = ref
    }
}
