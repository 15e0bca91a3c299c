/*
 * Wraps an optional ApiInstallerInfo, so callers must handle a missing installerInfo.
 */
package com.elvafen.remotecontrol.api.model

data class ApiInstallerInfoResponse (

  val installerInfo: ApiInstallerInfo?)
