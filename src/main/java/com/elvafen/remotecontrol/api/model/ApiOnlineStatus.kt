/*
 * Carries one nullable status string, kept as raw text rather than a constrained type.
 */
package com.elvafen.remotecontrol.api.model

data class ApiOnlineStatus(val status: String?)
