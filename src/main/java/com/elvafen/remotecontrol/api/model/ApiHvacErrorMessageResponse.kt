/*
 * Wraps a nullable list of ApiHvacErrorMessage, so a null list and an empty list stay distinct.
 */
package com.elvafen.remotecontrol.api.model

data class ApiHvacErrorMessageResponse (

  val errorMessages: List<ApiHvacErrorMessage>?
)
