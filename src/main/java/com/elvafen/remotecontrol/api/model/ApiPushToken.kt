/*
 * Wraps one nullable token string, with equality and copy from the data class.
 */
package com.elvafen.remotecontrol.api.model

data class ApiPushToken(val token: String?)
