package com.elvafen.android.mobildialog3.utils

import android.content.Context
import android.widget.ArrayAdapter
import com.elvafen.android.mobildialog3.model.Selectable

/**
 * Spinner adapter showing the labels of selectable items; with [firstIsPlaceholder] the first
 * entry is a "please select" hint that cannot be picked from the list.
 */
class SelectableSpinnerAdapter(
    context: Context,
    resource: Int,
    items: List<Selectable>,
    private val firstIsPlaceholder: Boolean
) : ArrayAdapter<Selectable>(context, resource, items) {

    override fun isEnabled(position: Int) = !(firstIsPlaceholder && position == 0)
}
