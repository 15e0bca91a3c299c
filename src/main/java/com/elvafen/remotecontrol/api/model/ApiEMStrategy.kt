/*
 * Holds a single nullable strategy string, with data-class equality and copying.
 */
package com.elvafen.remotecontrol.api.model

data class ApiEMStrategy(
    val strategy: String?,
)
