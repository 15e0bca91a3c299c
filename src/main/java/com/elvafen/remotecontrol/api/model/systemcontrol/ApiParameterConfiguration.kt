/*
 * Named parameter with its definition and link, all of which may be null.
 */
package com.elvafen.remotecontrol.api.model.systemcontrol

import com.elvafen.remotecontrol.api.model.ApiLink

data class ApiParameterConfiguration(
    val name: String?,
    val definition: ApiParameterDefinition?,
    val link: ApiLink?
)
