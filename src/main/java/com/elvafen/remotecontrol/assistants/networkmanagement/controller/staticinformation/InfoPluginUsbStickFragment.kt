/*
 * Shows a fixed text and a VR900 box image, then on continue passes the network config data and
 * flow info unchanged to the USB stick step.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement.controller.staticinformation

import com.elvafen.android.mobildialog3.R
import com.elvafen.remotecontrol.utils.findNavControllerOrNull

class InfoPluginUsbStickFragment : InfoBaseFragment() {

    override fun bindContent() {
        viewBinding.infoText.text =
            getString(R.string.ti_setupwizVR900WlanInst_view_descriptionSeparated2_label)
        viewBinding.infoImage.setImageResource(R.drawable.vr900_box)
    }

    override fun onContinue() {
        // The safe call means nothing navigates if no nav controller is found.
        findNavControllerOrNull()?.navigate(
            InfoPluginUsbStickFragmentDirections.toUsbStickStep(navArgs.networkConfigData, navArgs.flowInfo)
        )
    }
}
