/*
 * Drives the room-by-room settings, reached from the setup tab, against the test backend. It
 * renames the first room, turns on its child lock and changes its icon, then deletes the second
 * room. It renames and removes a device of the first room and renames a repeater. After each UI
 * action it waits for the backend path under rooms or repeaters to hold the new value, and for the
 * screen to show it, before going on. Rooms are addressed by array index, so after Bedroom is
 * deleted Lounge is still at index 0.
 */
package com.elvafen.remotecontrol.settings.rbr

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.elvafen.android.mobildialog3.R
import com.elvafen.remotecontrol.LauncherTest
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** D7: the room-by-room settings from the setup tab: rooms, their devices and the repeaters. */
@RunWith(RobolectricTestRunner::class)
class RoomSettingsTest : LauncherTest() {

    /**
     * Backend path of the rooms array; index 0 is the Living room, which the test renames to
     * Lounge.
     */
    private val rooms = "facilities/STANDIN00000000000000000001/rbr/v1/rooms"

    /**
     * All texts of the whole window, so rooms, devices and repeaters in any list count.
     */
    private fun shown(activity: Activity) = texts(activity.window.decorView)

    /**
     * Presses the positive button of the latest dialog once it is showing; used for both delete
     * confirmations.
     */
    private fun confirmDialog() {
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_positive).performClick()
    }

    /**
     * Clicks the edit control in the row that holds the room's name, then waits until the name
     * field shows that name, which means the edit screen has loaded that room.
     */
    private fun editRoom(activity: Activity, name: String) {
        waitFor { view(activity, name) != null }
        (view(activity, name)!!.parent as View).findViewById<View>(R.id.txvEditText).performClick()
        waitFor { activity.findViewById<EditText>(R.id.etxRoomName)?.text?.toString() == name }
    }

    @Test
    fun roomsAndDevicesAreRenamedLockedIconedAndRemoved() {
        logIn()
        val activity = launch()
        // the dashboard lists the rooms once they are loaded
        waitFor { view(activity, "Bedroom") != null }
        click(activity, R.id.imgTabSetup)
        click(activity, R.id.layoutRbrSettings)
        // Every room, its devices and the repeater must be listed before editing starts.
        waitFor {
            shown(activity).containsAll(
                listOf("Living room", "Bedroom", "Living room valve", "Living room thermostat", "Bedroom thermostat", "Hall repeater")
            )
        }

        editRoom(activity, "Living room")
        activity.findViewById<EditText>(R.id.etxRoomName).setText("Lounge")
        click(activity, R.id.btnRename)
        // Renaming writes the new name to configuration/name of room 0.
        waitFor { backend.get("$rooms/0/configuration/name")?.asString == "Lounge" }
        click(activity, R.id.switchChildLock)
        // One click of the switch is expected to store true as childLock.
        waitFor { backend.get("$rooms/0/configuration/childLock")?.asBoolean == true }
        click(activity, R.id.btnChangeIcon)
        // The icon picker lists icons by name; clicking the KITCHEN row stores it as iconId.
        waitFor { view(activity, "KITCHEN") != null }
        (view(activity, "KITCHEN")!!.parent as View).performClick()
        waitFor { backend.get("$rooms/0/configuration/iconId")?.asString == "KITCHEN" }
        // The icon view showing again marks the return to the room screen, so back then leads to
        // the list.
        waitFor { activity.findViewById<View>(R.id.txvIcon)?.isShown == true }
        activity.onBackPressed()
        waitFor { shown(activity).contains("Lounge") }

        editRoom(activity, "Bedroom")
        click(activity, R.id.btnDeleteRoom)
        confirmDialog()
        // Deleting Bedroom and confirming leaves a single room in the array.
        waitFor { backend.get(rooms)!!.asJsonArray.size() == 1 }
        // The list must drop Bedroom but still show Lounge and its valve, which is clicked next.
        waitFor { view(activity, "Lounge") != null && view(activity, "Bedroom") == null && view(activity, "Living room valve") != null }

        (view(activity, "Living room valve")!!.parent as View).performClick()
        // The device screen has loaded once its name field holds the device's name.
        waitFor { activity.findViewById<EditText>(R.id.etxName)?.text?.toString() == "Living room valve" }
        activity.findViewById<EditText>(R.id.etxName).setText("Lounge valve")
        shadowOf(activity).clickMenuItem(R.id.action_nav_bar_button)
        // The nav bar action saves the name under the device's SGTIN key in the configuration of
        // room 0.
        waitFor { backend.get("$rooms/0/configuration/devices/SGTIN-0000-0001/name")?.asString == "Lounge valve" }
        click(activity, R.id.loadingButton)
        confirmDialog()
        // The loading button, once confirmed, removes the device, so its key then reads null.
        waitFor { backend.get("$rooms/0/configuration/devices/SGTIN-0000-0001") == null }
        waitFor { view(activity, "Living room thermostat") != null && view(activity, "Lounge valve") == null }

        // a device listed under the repeaters is renamed as a repeater
        (view(activity, "Hall repeater")!!.parent as View).performClick()
        waitFor { activity.findViewById<EditText>(R.id.etxName)?.text?.toString() == "Hall repeater" }
        activity.findViewById<EditText>(R.id.etxName).setText("Porch repeater")
        shadowOf(activity).clickMenuItem(R.id.action_nav_bar_button)
        // Unlike a room device, the repeater's name is stored under rbr/v1/repeaters, not under a
        // room.
        waitFor { backend.get("facilities/STANDIN00000000000000000001/rbr/v1/repeaters/SGTIN-0000-0003/name")?.asString == "Porch repeater" }
    }
}
