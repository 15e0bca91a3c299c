/*
 * Shows the notice that a facility is offline, using the shared notification layout. Its only
 * wiring is the action button, which deep-links into the network connection settings screen. Title
 * and message are not set here, so the layout's own texts are shown.
 */
package com.elvafen.remotecontrol.controls.dashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.databinding.FragmentNotificationBinding
import com.elvafen.remotecontrol.utils.FragmentNavigation

/**
 * {@link Fragment} which shows a message to the user, that the
 * {@link com.elvafen.remotecontrol.model.app.Facility} is not online.
 */
class FacilityOfflineNotificationFragment : Fragment() {
    /**
     * Assigned in onCreateView; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewBinding: FragmentNotificationBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewBinding = FragmentNotificationBinding.inflate(inflater, container, false)
        viewBinding.actionButton.setOnClickListener {
            // Each step is a safe call, so a tap does nothing when no NavController is found.
            // Otherwise it builds a deep link into the main_navigation graph that targets
            // networkConnectionSettingsFragment, and sends it as a PendingIntent.
            FragmentNavigation.findNavControllerOrNull(this)?.createDeepLink()?.setGraph(R.navigation.main_navigation)?.setDestination(R.id.networkConnectionSettingsFragment)?.createPendingIntent()?.send()
        }
        return viewBinding.root
    }

}
