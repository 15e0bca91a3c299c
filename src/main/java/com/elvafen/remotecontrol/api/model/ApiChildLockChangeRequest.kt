/*
 * Carries one non-null Boolean childLock flag as an immutable value.
 */
package com.elvafen.remotecontrol.api.model

data class ApiChildLockChangeRequest(
    val childLock: Boolean
)
