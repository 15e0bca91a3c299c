/*
 * Generic wrapper that holds a body of any type along with optional ApiMeta, which may be null.
 */
package com.elvafen.remotecontrol.api.model

data class ApiResponse<BodyType>(
        val body: BodyType,
        val meta: ApiMeta?
)
