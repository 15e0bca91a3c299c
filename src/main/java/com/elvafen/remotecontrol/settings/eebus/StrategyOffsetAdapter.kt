/*
 * Lets a Spinner show strategy objects by their strategy field instead of toString. ArrayAdapter
 * builds both the closed view and the drop-down rows, which are then relabeled here.
 */
package com.elvafen.remotecontrol.settings.eebus

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.elvafen.remotecontrol.api.model.ApiEMStrategyWithOffsets

/**
 * Spinner entries for the energy-management strategies, each shown by its strategy name.
 */
class StrategyOffsetAdapter(
    context: Context,
    resource: Int,
    strategies: List<ApiEMStrategyWithOffsets>
) : ArrayAdapter<ApiEMStrategyWithOffsets>(context, resource, strategies) {

    /**
     * The cast expects the resource layout's root to be a TextView. A missing item or a null
     * strategy sets null text, which shows as empty.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        (super.getView(position, convertView, parent) as TextView).apply { text = getItem(position)?.strategy }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        (super.getDropDownView(position, convertView, parent) as TextView).apply { text = getItem(position)?.strategy }
}
