/*
 * Wraps a nullable list of ApiRoomInfo entries; a null list is not the same as an empty one.
 */
package com.elvafen.remotecontrol.api.model

data class ApiRoomInfoArray(
        val rooms: List<ApiRoomInfo>?
)
