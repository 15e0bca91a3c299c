/*
 * Sealed base class, so a when over entries can cover every subclass without an else branch.
 */
package com.elvafen.remotecontrol.api.model

sealed class ApiTimeProgramEntry
