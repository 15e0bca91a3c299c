/*
 * Treats a parameter as a selection when its values list is non-null, even if it is empty.
 */
package com.elvafen.remotecontrol.api.model.systemcontrol

interface ApiSelectionParameter {
    val values: List<String>?
    fun isSelectionParameter(): Boolean = values != null
}
