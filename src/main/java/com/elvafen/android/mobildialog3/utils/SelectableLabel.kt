package com.elvafen.android.mobildialog3.utils

import com.elvafen.android.mobildialog3.model.Selectable

/**
 * A selectable text whose key is the text itself; two labels with the same text are equal, so
 * adapters find an entry by a new label.
 */
data class SelectableLabel(val label: String) : Selectable {
    override val selectionKey: String get() = label
    override val selectionLabel: String get() = label

    override fun toString() = label
}
