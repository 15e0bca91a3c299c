/*
 * Carries one error entry in seven nullable fields; statusCode is text and timestamp is a Long.
 */
package com.elvafen.remotecontrol.api.model

data class ApiHvacErrorMessage (

  val deviceName: String?,
  val type: String?,
  val title: String?,
  val statusCode: String?,
  val description: String?,
  val hint: String?,
  val timestamp: Long?
)
