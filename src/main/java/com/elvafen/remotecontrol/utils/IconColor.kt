/*
 * Icon colour variants, each with its suffix; NORMAL's suffix is empty.
 */
package com.elvafen.remotecontrol.utils

enum class IconColor(val suffix: String) {
    TURQUOISE("_turquoise"),
    NORMAL("")
}
