/*
 * Shows the notice that a facility is not compatible, using the shared notification layout. It
 * sets a fixed title and message from string resources and removes the action button, so the
 * screen has no interaction of its own.
 */
package com.elvafen.remotecontrol.controls.dashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.databinding.FragmentNotificationBinding

/**
 * {@link Fragment} which shows a message to the user, that the
 * {@link com.elvafen.remotecontrol.model.app.Facility} is not compatible.
 */
class FacilityNotCompatibleNotificationFragment : Fragment() {
    /**
     * Assigned in onCreateView; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewBinding: FragmentNotificationBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewBinding = FragmentNotificationBinding.inflate(inflater, container, false)
        // GONE rather than hidden, so the button also takes no space in the layout.
        viewBinding.actionButton.visibility = View.GONE
        viewBinding.titleText.text = getString(R.string.ti_shared_alert_facilityNotMulimaticCompatibleInformation_title)
        viewBinding.messageText.text = getString(R.string.ti_shared_alert_facilityNotMulimaticCompatibleInformation_message)
        return viewBinding.root
    }

}
