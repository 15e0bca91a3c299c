/*
 * Holds a quick veto's remaining duration, which may be null.
 */
package com.elvafen.remotecontrol.api.model

data class ApiRoomQuickVeto(
        val remainingDuration: Int?
)
