/*
 * Capability constants: room-by-room, spine, and one per system controller family.
 */
package com.elvafen.remotecontrol.enums

enum class Capability {
    ROOM_BY_ROOM,
    SPINE,
    SYSTEMCONTROL_MULTIMATIC,
    SYSTEMCONTROL_MIPRO,
    SYSTEMCONTROL_SENSO,
}
