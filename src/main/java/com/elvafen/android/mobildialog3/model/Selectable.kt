/*
 * Exposes a key and a label for items offered for selection.
 */
package com.elvafen.android.mobildialog3.model

interface Selectable {
    val selectionKey: String;
    val selectionLabel: String;
}
