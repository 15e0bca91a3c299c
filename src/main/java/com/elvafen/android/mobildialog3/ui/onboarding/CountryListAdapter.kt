package com.elvafen.android.mobildialog3.ui.onboarding

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.elvafen.remotecontrol.model.app.Country

/**
 * Country spinner adapter: shows each country's translated name; with [firstIsPlaceholder] the
 * first entry is the "select a country" hint that cannot be picked from the list.
 */
class CountryListAdapter(
    context: Context,
    resource: Int,
    countries: List<Country>,
    private val firstIsPlaceholder: Boolean
) : ArrayAdapter<Country>(context, resource, countries) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        showName(position, super.getView(position, convertView, parent))

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        showName(position, super.getDropDownView(position, convertView, parent))

    override fun isEnabled(position: Int) = !(firstIsPlaceholder && position == 0)

    private fun showName(position: Int, view: View): View {
        (view as? TextView)?.text = getItem(position)?.translation
        return view
    }
}
