/*
 * Carries one required, non-null iconId string for an icon change request.
 */
package com.elvafen.remotecontrol.api.model

data class ApiIconChangeRequest (

  val iconId: String
)
