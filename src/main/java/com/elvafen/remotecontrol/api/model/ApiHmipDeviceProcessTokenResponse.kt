/*
 * Wraps an optional ApiHmipDeviceInstallationStatus as lastProcess, so a missing process stays
 * null.
 */
package com.elvafen.remotecontrol.api.model

data class ApiHmipDeviceProcessTokenResponse (

  val lastProcess: ApiHmipDeviceInstallationStatus?)
