/*
 * Takes an unwrapped gateway-type response, forwards its gateway type to onSuccess (which accepts
 * null), and returns the callback's result to the invoker.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.model.ApiGatewayTypeResponse
import com.elvafen.remotecontrol.enums.GatewayType

internal class GatewayTypeSuccessHandler(private val onSuccess : (GatewayType?) -> Any?) : (ApiGatewayTypeResponse) -> Any? {

    override fun invoke(response: ApiGatewayTypeResponse): Any? {
        return onSuccess(response.gatewayType)
    }
}
