/*
 * Holds a single nullable status as free-form text rather than an enum.
 */
package com.elvafen.remotecontrol.api.model

data class ApiInstallationStatus (

  val status: String?
)
