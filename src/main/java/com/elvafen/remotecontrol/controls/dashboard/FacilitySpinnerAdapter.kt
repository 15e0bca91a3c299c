/*
 * Backs a Spinner with the account's Facility list and puts each facility's name in both the
 * closed view and the dropdown rows. ArrayAdapter first builds and fills each row as usual; named
 * then overwrites the row's text.
 */
package com.elvafen.remotecontrol.controls.dashboard

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.elvafen.remotecontrol.model.app.Facility

/**
 * The facilities of the account in the dashboard's facility picker, each shown by its name.
 */
class FacilitySpinnerAdapter(context: Context, resource: Int, private val facilities: List<Facility>) :
    ArrayAdapter<Facility>(context, resource, facilities) {

    /**
     * The dropdown rows use the platform's spinner dropdown layout, while the closed view keeps
     * the resource passed in.
     */
    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        named(super.getView(position, convertView, parent), position)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        named(super.getDropDownView(position, convertView, parent), position)

    /**
     * The name is set only when the row's root view is a TextView; otherwise the view is returned
     * as the superclass built it.
     */
    private fun named(view: View, position: Int): View {
        (view as? TextView)?.text = facilities[position].name
        return view
    }
}
