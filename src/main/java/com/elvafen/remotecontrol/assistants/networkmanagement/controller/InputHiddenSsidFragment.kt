/*
 * Collects the SSID of a hidden Wi-Fi network as one wizard step. onCreateView inflates the layout
 * and wires the input, and the next button is active only while the field holds text. Pressing the
 * button writes the SSID into the network object from the navigation arguments, then navigates on
 * with that same network and wizard. If the field is empty, an alert is shown instead.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement.controller

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.navArgs
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.AlertUtil
import com.elvafen.remotecontrol.assistants.AssistantBaseFragment
import com.elvafen.remotecontrol.utils.FragmentNavigation
import com.elvafen.android.mobildialog3.databinding.InputHiddenSsidBinding

/**
 * Fragment to present the input page for the ssid of a hidden network.
 */
class InputHiddenSsidFragment : AssistantBaseFragment() {
    /**
     * Assigned in onCreateView, so any access before the view is created throws.
     */
    private lateinit var viewBinding: InputHiddenSsidBinding

    private val args by navArgs<InputHiddenSsidFragmentArgs>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewBinding = InputHiddenSsidBinding.inflate(inflater,container,false)
        setupViews()
        return viewBinding.root
    }

    private fun setupViews() {
        viewBinding.ssidInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                if (s.toString().isNotEmpty()) {
                    viewBinding.nextButton.setActive(true)
                }else {
                    viewBinding.nextButton.setActive(false)
                }
            }
        })
        // The watcher reacts only to later edits, so the button's starting state is set once here.
        viewBinding.nextButton.setActive(false)

        viewBinding.nextButton.setOnClickListener {
            submitSsid()
        }
    }

    private fun submitSsid() {
        val ssid = viewBinding.ssidInput.text.toString()
        // Checked again because the click listener is attached no matter what setActive does.
        if(ssid.isNotEmpty()) {
            // Changes the argument object itself, so the next destination receives the updated
            // network.
            args.network.targetWifiSsid = ssid
            // If no NavController is found, the click does nothing.
            FragmentNavigation.findNavControllerOrNull(this)?.navigate(InputHiddenSsidFragmentDirections.actionToNext(args.network,args.wizard))
        } else {
            val title = resources.getString(R.string.ti_setupwizNetworkHidden_alert_ssidEmpty_title)
            val message = resources.getString(R.string.ti_setupwizNetworkHidden_alert_ssidEmpty_message)
            AlertUtil.showDialogWithOkButton(title, message)
        }
    }
}
