/*
 * Takes an already unwrapped consent response, passes its consents list to onSuccess (which
 * accepts a null list), and returns whatever that callback returns.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.model.FacilityConsent
import com.elvafen.remotecontrol.api.model.FacilityConsentResponse

internal class FacilityConsentListSuccessHandler(
    private val onSuccess: (List<FacilityConsent>?) -> Any?
) : (FacilityConsentResponse) -> Any? {

    override fun invoke(response: FacilityConsentResponse): Any? {
            return onSuccess(response.consents)
    }
}
