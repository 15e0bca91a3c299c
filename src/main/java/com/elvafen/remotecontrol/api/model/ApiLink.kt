/*
 * Pairs a nullable rel string with a nullable resourceLink string.
 */
package com.elvafen.remotecontrol.api.model

data class ApiLink (

  val rel: String?,
  val resourceLink: String?
)
