/*
 * Feedback attachment given as a name, a MIME type and Base64 text content; each field may be
 * null.
 */
package com.elvafen.remotecontrol.api.model

data class ApiFeedbackLogV2(
        val name: String?,
        val mimeType: String?,
        val contentBase64: String?
)
