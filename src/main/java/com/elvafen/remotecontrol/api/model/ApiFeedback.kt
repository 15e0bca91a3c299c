/*
 * Bundles one feedback report: rating, app info, facility serial number, summary, description, an
 * optional ApiFeedbackLogV2 attachment and request type, all nullable.
 */
package com.elvafen.remotecontrol.api.model

data class ApiFeedback(
        val rating: String?,
        val appInfo: ApiAppInfo?,
        val selectedFacilitySerialNumber: String?,
        val summary: String?,
        val description: String?,
        val attachment: ApiFeedbackLogV2?,
        val requestType: String?
)
