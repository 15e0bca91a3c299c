/*
 * Carries one operation mode string, which is non-null, so callers must always supply it.
 */
package com.elvafen.remotecontrol.api.model

data class ApiOperationModeChangeRequest(val operationMode: String)
