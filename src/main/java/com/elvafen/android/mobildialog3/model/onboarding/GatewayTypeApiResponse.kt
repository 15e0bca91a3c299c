/*
 * Carries the gateway type taken from an API response, which stays null until assigned.
 */
package com.elvafen.android.mobildialog3.model.onboarding

import com.elvafen.remotecontrol.enums.GatewayType

internal class GatewayTypeApiResponse {

    var gatewayType: GatewayType? = null

}
