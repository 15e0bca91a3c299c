/*
 * Groups six nullable contact strings for an installer, with no checks on their content.
 */
package com.elvafen.remotecontrol.api.model

data class ApiInstallerInfo (

  val companyName: String?,
  val firstName: String?,
  val name: String?,
  val phone: String?,
  val mobile: String?,
  val email: String?
)
