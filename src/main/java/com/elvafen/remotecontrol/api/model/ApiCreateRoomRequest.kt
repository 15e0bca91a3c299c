/*
 * Groups required sgtin, name and iconId strings; none may be null.
 */
package com.elvafen.remotecontrol.api.model

data class ApiCreateRoomRequest(
    val sgtin: String,
    val name: String,
    val iconId: String
)
