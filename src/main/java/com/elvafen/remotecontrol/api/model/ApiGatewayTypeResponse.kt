/*
 * Wraps one nullable GatewayType value, so callers must handle a missing type.
 */
package com.elvafen.remotecontrol.api.model

import com.elvafen.remotecontrol.enums.GatewayType

data class ApiGatewayTypeResponse(
    val gatewayType: GatewayType?
)
