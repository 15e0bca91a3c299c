/*
 * Backs an ExpandableListView with two fixed groups whose rows are plain TextViews from the
 * platform simple_list_item_1 layout. Group and child positions index straight into the two lists,
 * which are read afresh on each call. Each view getter fills in the text and attaches a click
 * listener that captures the item at bind time.
 */
package com.elvafen.remotecontrol.settings.access

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.model.account.AdditionalUser
import com.elvafen.remotecontrol.api.model.FacilityConsent

/**
 * Two groups: 0 the users sharing the facility (its header invites another), 1 the consents given
 * for it. Works on the caller's lists, which are refilled in place.
 */
class AccessAdapter(
    private val onUserClick: (AdditionalUser) -> Unit,
    private val users: List<AdditionalUser>,
    private val onConsentClick: (FacilityConsent) -> Unit,
    private val consents: List<FacilityConsent>
) : BaseExpandableListAdapter() {

    override fun getGroupCount() = 2

    /**
     * Any group other than 0 is treated as the consents group, so only positions 0 and 1 carry
     * meaning.
     */
    override fun getChildrenCount(groupPosition: Int) = if (groupPosition == 0) users.size else consents.size

    override fun getGroup(groupPosition: Int): Any = if (groupPosition == 0) users else consents

    override fun getChild(groupPosition: Int, childPosition: Int): Any =
        if (groupPosition == 0) users[childPosition] else consents[childPosition]

    /**
     * Ids are only positions and hasStableIds is false, so an id does not follow an item when the
     * lists change.
     */
    override fun getGroupId(groupPosition: Int) = groupPosition.toLong()

    override fun getChildId(groupPosition: Int, childPosition: Int) = childPosition.toLong()

    override fun hasStableIds() = false

    override fun isChildSelectable(groupPosition: Int, childPosition: Int) = true

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        // A recycled view is reused only if it is a TextView; otherwise a new row is inflated.
        // Headers and children share one layout, so either can recycle the other.
        val view = convertView as? TextView ?: inflate(parent)
        view.setText(if (groupPosition == 0) R.string.ti_access_view_users_header else R.string.ti_access_view_consents_header)
        return view
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        val view = convertView as? TextView ?: inflate(parent)
        // The click listener is replaced on every bind, so a recycled row never reports the item
        // it showed before.
        if (groupPosition == 0) {
            val user = users[childPosition]
            view.text = user.displayName
            view.setOnClickListener { onUserClick(user) }
        } else {
            val consent = consents[childPosition]
            view.text = consent.company_name
            view.setOnClickListener { onConsentClick(consent) }
        }
        return view
    }

    private fun inflate(parent: ViewGroup) =
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView
}
