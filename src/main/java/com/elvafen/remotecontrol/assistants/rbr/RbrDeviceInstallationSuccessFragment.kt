/*
 * Shows the assistant's completion screen, with title and description chosen by the installed
 * device's type, and tells the hosting activity that installation succeeded. Three seconds after
 * the view is created, it navigates to the module carried in the navigation arguments. The delayed
 * navigation is posted in onCreateView and removed in onDestroyView, so it cannot run once the
 * view is gone.
 */
package com.elvafen.remotecontrol.assistants.rbr

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.navArgs
import com.elvafen.remotecontrol.assistants.AssistantHost
import com.elvafen.android.mobildialog3.R
import com.elvafen.remotecontrol.assistants.AssistantBaseFragment
import com.elvafen.remotecontrol.enums.HmipDeviceType
import com.elvafen.remotecontrol.utils.findNavControllerOrNull
import com.elvafen.android.mobildialog3.databinding.FragmentRbrDeviceInstallationSuccessBinding

class RbrDeviceInstallationSuccessFragment : AssistantBaseFragment() {
 
    private lateinit var binding: FragmentRbrDeviceInstallationSuccessBinding
    private val navArgs: RbrDeviceInstallationSuccessFragmentArgs by navArgs()
 
    private val handler = Handler()
    /**
     * One shared Runnable instance, so that removeCallbacks in onDestroyView matches the exact
     * callback that was posted.
     */
    private val successRedirect = Runnable { navigateToModule() }
 
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // The safe cast skips the notification when the activity is not an AssistantHost.
        super.onActivityCreated(savedInstanceState)
        (activity as? AssistantHost)?.onInstallationSuccess()
    }
 
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentRbrDeviceInstallationSuccessBinding.inflate(inflater, container, false)
        // Redirects after 3000 ms unless the view is destroyed first.
        handler.postDelayed(successRedirect, 3000)
        adaptStrings()
        return binding.root
    }
 
    override fun onDestroyView() {
        // Cancelled before the super call so the pending navigation cannot run against a destroyed
        // view.
        handler.removeCallbacks(successRedirect)
        super.onDestroyView()
    }
 
    private fun adaptStrings() {
        // A null device or any other type falls to the else branch, which keeps the layout's own
        // texts.
        when (navArgs.rbrConfig.device?.deviceType) {
            HmipDeviceType.THERMOSTAT -> {
                binding.installationSuccessTitle.text = getString(R.string.ti_rbrwizThermostatEnd_view_title_label)
                binding.installationSuccessDescription.text = getString(R.string.ti_rbrwizThermostatEnd_view_description_label)
            }
 
            HmipDeviceType.REPEATER -> {
                binding.installationSuccessTitle.text = getString(R.string.ti_rbrwizRepeaterEnd_view_title_label)
                binding.installationSuccessDescription.text = getString(R.string.ti_rbrwizRepeaterEnd_view_description_label)
            }
 
            HmipDeviceType.VALVE -> {
                binding.installationSuccessTitle.text = getString(R.string.ti_rbrwizValveEnd_view_title_label)
                binding.installationSuccessDescription.text = getString(R.string.ti_rbrwizValveEnd_view_description_label)
            }
 
            else -> {}
        }
    }
 
    private fun navigateToModule() {
        // With no module in the config, no navigation happens and the screen stays.
        navArgs.rbrConfig.module?.let { module ->
            val action = RbrDeviceInstallationSuccessFragmentDirections.actionOpenLid(module)
            findNavControllerOrNull()?.navigate(action)
        }
    }
}
