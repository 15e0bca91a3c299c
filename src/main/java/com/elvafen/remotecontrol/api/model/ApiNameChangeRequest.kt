/*
 * Wraps a single nullable name string, so equality compares only that value.
 */
package com.elvafen.remotecontrol.api.model

data class ApiNameChangeRequest(val name: String?)
