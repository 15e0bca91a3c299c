/*
 * Simplest Selectable, holding a fixed key and label given at construction.
 */
package com.elvafen.android.mobildialog3.model

data class BasicSelectable(override val selectionKey: String, override val selectionLabel: String): Selectable {
}
