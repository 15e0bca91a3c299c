package com.elvafen.remotecontrol.api.model

/**
 * Consent for a specific facility.
 */
data class FacilityConsent(
    val status: ConsentStatus,
    val consent_token: String,
    val consent_url: String,
    val company_id: String,
    val company_name: String
)
