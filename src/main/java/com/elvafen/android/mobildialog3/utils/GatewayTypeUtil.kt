/*
 * Maps each gateway type to brand-dependent links, button texts and names, and runs a manual
 * gateway-type choice inside an assistant. The `isRed` flag picks between two sets of links and
 * string resources. `selectGatewayTypeManuallyOrExitAssistant` wraps the caller's handler and
 * shows the choice dialog on the main dispatcher. A chosen type goes to `successHandler`; a
 * dismissal yields null, which asks the assistant to confirm closing and passes a callback that
 * opens the selection again.
 */
package com.elvafen.android.mobildialog3.utils

import android.net.Uri
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.BrandSettings.Companion.isRed
import com.elvafen.android.mobildialog3.utils.StringResources.getStringForTi
import com.elvafen.remotecontrol.assistants.AssistantBaseFragment
import com.elvafen.remotecontrol.enums.GatewayType
import com.elvafen.remotecontrol.enums.GatewayType.VR900
import com.elvafen.remotecontrol.enums.GatewayType.VR920
import com.elvafen.remotecontrol.enums.GatewayType.VR921
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Locale

object GatewayTypeUtil {

    fun getOpenSourceUri(type: GatewayType): Uri {
        val uriString = when {
            // Only VR900 has its own link; VR920 and VR921 share the 92x link.
            isRed -> if (type == VR900) "https://opensource.red-brand.example/ufi-VR900" else "https://opensource.red-brand.example/ufi-VR92x"
            else -> if (type == VR900) "https://opensource.main-brand.example/ufi-VR900" else "https://opensource.main-brand.example/ufi-VR92x"
        }
        return Uri.parse(uriString)
    }

    fun getButtonText(type: GatewayType): String =
        getStringForTi(getButtonTextResId(type))

    fun getButtonTextResId(type: GatewayType) = when (type) {
        VR900 -> if (isRed) R.string.ti_red_brand_setupwizHeaterConnection_alert_vr900_button
        else R.string.ti_setupwizHeaterConnection_alert_vr900_button

        VR920 -> if (isRed) R.string.ti_red_brand_setupwizHeaterConnection_alert_vr920_button
        else R.string.ti_setupwizHeaterConnection_alert_vr920_button

        VR921 -> if (isRed) R.string.ti_red_brand_setupwizHeaterConnection_alert_vr921_button
        else R.string.ti_setupwizHeaterConnection_alert_vr921_button
    }

    /**
     * A null type, or any type not matched below, gives VR900's name. `Locale.ROOT` keeps the
     * lowercasing the same on every device locale.
     */
    fun getTypeNameLowerCase(type: GatewayType?) =
        when (type) {
            VR920 -> VR920.toString().lowercase(Locale.ROOT)
            VR921 -> VR921.toString().lowercase(Locale.ROOT)
            else -> VR900.toString().lowercase(Locale.ROOT)
        }

    /**
     * Null gives false.
     */
    fun isVr92x(type: GatewayType?) = type == VR920 || type == VR921

    fun selectGatewayTypeManuallyOrExitAssistant(successHandler: (GatewayType) -> Any, assistant: AssistantBaseFragment) {
        // Wraps the caller's handler: a type goes straight through, while null starts the exit
        // confirmation, whose callback calls this method again.
        val handler: (GatewayType?) -> Any = { gatewayType ->
            gatewayType?.let { successHandler(it) } ?: assistant.requestConfirmationAndCloseAssistant {
                selectGatewayTypeManuallyOrExitAssistant(successHandler, assistant)
            }
        }
        CoroutineScope(Dispatchers.Main).launch {
            showChooseGatewayTypeDialog(handler)
        }
    }

    fun showChooseGatewayTypeDialog(
        listener: (GatewayType?) -> Any,
    ) {
        val message = getStringForTi(R.string.ti_setupwizHeaterConnection_alert_whichType_message)
        // The title is empty. `mapOf` keeps insertion order, so the buttons are keyed VR900,
        // VR920, VR921 in that order.
        AlertUtil.showDialogWithStringButtons(
            "",
            message,
            mapOf(
                getButtonTextResId(GatewayType.VR900) to { listener(VR900) },
                getButtonTextResId(GatewayType.VR920) to { listener(VR920) },
                getButtonTextResId(GatewayType.VR921) to { listener(VR921) }
            ),
            {
                // Dismissal reports null, which the wrapping handler treats as the exit path.
                listener(null)
            })
    }

}
