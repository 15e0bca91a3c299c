/*
 * Wraps the list of facility consents, and the list itself is never null.
 */
package com.elvafen.remotecontrol.api.model

data class FacilityConsentResponse(
    val consents: List<FacilityConsent>
)
