/*
 * Drives the power-on screen by switching on the gateway type from the navigation arguments.
 * bindContent sets the text and image, onContinue picks the next step, and both branch on the
 * backpack and external power flags. Only the VR900 path also needs LocationUtil.enableGps() to
 * return true before navigating. Types other than VR900, VR920 and VR921 fall into empty branches.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement.controller.staticinformation

import android.util.Log
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.LocationUtil
import com.elvafen.remotecontrol.enums.GatewayType
import com.elvafen.remotecontrol.utils.LogTags
import com.elvafen.remotecontrol.utils.findNavControllerOrNull

class InfoSwitchPowerOnFragment : InfoBaseFragment() {

    override fun bindContent() {
        when (navArgs.networkConfigData.gatewayType) {
            GatewayType.VR900 -> bindVr900PowerOnStep()
            GatewayType.VR920 -> Log.e(
                LogTags.getTag(this),
                "step info switch power on not implemented for gteway type VR920"
            )
            GatewayType.VR921 -> bindBoilerOnStep()
            else -> {
            }
        }
    }

    override fun onContinue() {
        when (navArgs.networkConfigData.gatewayType) {
            GatewayType.VR900 -> {
                // Returning here leaves onContinue entirely, so a false result keeps the user on
                // this screen; the VR921 branch makes no such check.
                if (!LocationUtil.enableGps()) return
                findNavControllerOrNull()?.navigate(
                    InfoSwitchPowerOnFragmentDirections.toPowerOnStep(navArgs.networkConfigData, navArgs.flowInfo)
                )
            }

            GatewayType.VR920 -> Log.e(
                LogTags.getTag(this),
                "step info switch power on not implemented for gateway type VR920"
            )

            GatewayType.VR921 -> {
                // VR921 has three outcomes. A backpack without external power goes to the
                // white-backpack step, and a backpack with external power goes to the
                // power-on-backpack step. Any non-backpack module goes to the no-backpack step
                // regardless of power supply.
                if (navArgs.networkConfigData.isBackpackModule && !navArgs.networkConfigData.isExternalPowerSupply) {
                    findNavControllerOrNull()?.navigate(
                        InfoSwitchPowerOnFragmentDirections.toWhiteBackpackPowerOnStep(
                            navArgs.networkConfigData, navArgs.flowInfo
                        )
                    )
                } else if (navArgs.networkConfigData.isBackpackModule) {
                    findNavControllerOrNull()?.navigate(
                        InfoSwitchPowerOnFragmentDirections.toPowerOnBackpackStep(
                            navArgs.networkConfigData, navArgs.flowInfo
                        )
                    )
                } else {
                    findNavControllerOrNull()?.navigate(
                        InfoSwitchPowerOnFragmentDirections.toPowerOnNoBackpackStep(
                            navArgs.networkConfigData, navArgs.flowInfo
                        )
                    )
                }
            }
            else -> {
            }
        }
    }

    /**
     * For VR900 only the external power flag matters. True shows the plug-in text and image; false
     * shows the boiler-on text with the box's on/off button image.
     */
    private fun bindVr900PowerOnStep() {
        if (navArgs.networkConfigData.isExternalPowerSupply) {
            viewBinding.infoText.text =
                getString(R.string.ti_setupwizVR900WlanInst_view_descriptionSeparated3_label)
            viewBinding.infoImage.setImageResource(R.drawable.power_plug_in)
        } else {
            viewBinding.infoText.text =
                getString(R.string.ti_onboarding_info_switch_boiler_on)
            viewBinding.infoImage.setImageResource(R.drawable.vr900_box_on_off_button)
        }
    }

    private fun bindBoilerOnStep() {
        viewBinding.infoText.text =
            getString(R.string.ti_onboarding_info_switch_boiler_on)
        // Mirrors the three VR921 cases in onContinue, so each image (white backpack, grey
        // backpack, plain SensoNet) pairs with the destination chosen there. The text is the same
        // for all three.
        if (navArgs.networkConfigData.isBackpackModule && !navArgs.networkConfigData.isExternalPowerSupply) {
            viewBinding.infoImage.setImageResource(R.drawable.peec_boiler_with_senso_net_white_backpack)
        } else if (navArgs.networkConfigData.isBackpackModule) {
            viewBinding.infoImage.setImageResource(R.drawable.peec_boiler_with_senso_net_grey_backpack)
        } else {
            viewBinding.infoImage.setImageResource(R.drawable.peec_boiler_with_senso_net)
        }
    }
}
