/*
 * Drives the EEBus overview, reached from the setup tab, against the test backend. It checks which
 * nodes are listed as trusted and available and switches SPINE on. It then flips the trust of one
 * node each way, picks the second strategy for hot water and for the heating buffer, and checks
 * both the saved values and the reloaded spinners. Every step waits with waitFor for the backend
 * value or the view it should change, so the next click hits the updated screen.
 */
package com.elvafen.remotecontrol.settings.eebus

import android.app.Activity
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import com.elvafen.android.mobildialog3.R
import com.elvafen.remotecontrol.LauncherTest
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** D8: the EEBus overview from the setup tab: own node, trusted and available nodes, strategies. */
@RunWith(RobolectricTestRunner::class)
class EEBusSettingsTest : LauncherTest() {

    /**
     * Root of every backend path the test reads: the own node's SPINE flag, the device states and
     * the strategies all sit under it.
     */
    private val spine = "facilities/STANDIN00000000000000000001/spine/v1"

    /**
     * Gives an empty list while the view with that id is not inflated yet, so waitFor conditions
     * can be polled before the list exists.
     */
    private fun shownIn(activity: Activity, id: Int) = activity.findViewById<View>(id)?.let { texts(it) } ?: emptyList()

    /** Opens a node's detail, answers its trust dialog with the first button and waits for the overview. */
    private fun changeTrust(activity: Activity, node: String) {
        (view(activity, node)!!.parent as View).performClick()
        // The row clicked above is the parent of the node's text view; its detail screen holds the
        // trust button.
        click(activity, R.id.trustButton)
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_positive).performClick()
        // The SPINE switch being shown again marks the return to the overview, where the next call
        // looks up node rows.
        waitFor { activity.findViewById<View>(R.id.spineSwitch)?.isShown == true }
    }

    @Test
    fun nodesAreTrustedAndUntrustedAndStrategiesSaved() {
        logIn()
        val activity = launch()
        click(activity, R.id.imgTabSetup)
        click(activity, R.id.layoutEebusSettings)
        waitFor {
            shownIn(activity, R.id.recTrusted) == listOf("Energy manager") &&
                shownIn(activity, R.id.recAvailable) == listOf("Wallbox") &&
                view(activity, "ski-self") != null
        }

        click(activity, R.id.spineSwitch)
        // The switch is expected to write true to spine_enabled of the own node.
        waitFor { backend.get("$spine/ship/self/spine_enabled")?.asBoolean == true }

        // Wallbox starts in the available list, so confirming the dialog trusts it and its state
        // becomes AVAILABLE_TRUSTED_CONNECTED.
        changeTrust(activity, "Wallbox")
        waitFor { backend.get("$spine/ship/devices/ski-0002/state")?.asString == "AVAILABLE_TRUSTED_CONNECTED" }
        waitFor { shownIn(activity, R.id.recTrusted).containsAll(listOf("Energy manager", "Wallbox")) }
        // Energy manager starts trusted; the same dialog untrusts it, and then it is the only
        // available node.
        changeTrust(activity, "Energy manager")
        waitFor { backend.get("$spine/ship/devices/ski-0001/state")?.asString == "AVAILABLE_NOT_TRUSTED_NOT_CONNECTED" }
        waitFor { shownIn(activity, R.id.recAvailable) == listOf("Energy manager") }

        // The nav bar action opens the strategy screen here.
        shadowOf(activity).clickMenuItem(R.id.action_nav_bar_button)
        // Both spinners must hold their two entries before setSelection(1), since index 1 exists
        // only once they are filled.
        waitFor { activity.findViewById<Spinner>(R.id.dhwSpinner)?.count == 2 && activity.findViewById<Spinner>(R.id.heatingSpinner).count == 2 }
        activity.findViewById<Spinner>(R.id.dhwSpinner).setSelection(1)
        activity.findViewById<Spinner>(R.id.heatingSpinner).setSelection(1)
        // Pressing the action again saves both selections; index 1 is expected to be stored as
        // PV_SURPLUS for each.
        shadowOf(activity).clickMenuItem(R.id.action_nav_bar_button)
        waitFor {
            backend.get("$spine/em/strategies/dhw/current/strategy")?.asString == "PV_SURPLUS" &&
                backend.get("$spine/em/strategies/heating_buffer/current/strategy")?.asString == "PV_SURPLUS"
        }
        // Once back on the overview, the strategy screen is opened again to check that both
        // spinners reload the saved PV_SURPLUS.
        waitFor { activity.findViewById<View>(R.id.spineSwitch)?.isShown == true }
        shadowOf(activity).clickMenuItem(R.id.action_nav_bar_button)
        waitFor {
            (activity.findViewById<Spinner>(R.id.dhwSpinner)?.selectedView as? TextView)?.text == "PV_SURPLUS" &&
                (activity.findViewById<Spinner>(R.id.heatingSpinner).selectedView as? TextView)?.text == "PV_SURPLUS"
        }
    }
}
