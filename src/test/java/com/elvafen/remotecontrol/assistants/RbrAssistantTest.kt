/*
 * Drives the room-by-room assistant under Robolectric from the setup tab's room settings to the
 * SGTIN request, then follows two installations through the backend. The first test types an
 * SGTIN, creates a room with a cropped picture, renames the device and saves a time program. It
 * then follows the deep link that the program's screen starts into a new MainNavigationActivity.
 * The second test scans a valve whose installation the backend is told to reject, checks the error
 * screen, and retries after clearing the rejection. Activities started for a result are built with
 * Robolectric, and their results are handed back by hand.
 */
package com.elvafen.remotecontrol.assistants

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.NavController
import androidx.recyclerview.widget.RecyclerView
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.ui.error.RbRErrorActivity
import com.elvafen.remotecontrol.MainNavigationActivity
import com.elvafen.remotecontrol.model.app.IconId
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.theartofdev.edmodo.cropper.CropImageActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The room-by-room installation assistant, from the setup tab's room settings. */
@RunWith(RobolectricTestRunner::class)
class RbrAssistantTest : AssistantLauncherTest() {

    /**
     * The SGTIN typed for the thermostat; the test later finds it as device 0 of the new room in
     * the backend.
     */
    private val thermostat = "3014F711A0000A8000000123"

    private fun openAssistant() {
        openDashboard()
        click(R.id.imgTabSetup)
        waitForScreen(R.id.setupFragment)
        // The room settings row can show later than the setup screen itself, so the click waits
        // for it.
        waitFor { view<View>(R.id.layoutRbrSettings).isShown }
        click(R.id.layoutRbrSettings)
        waitForScreen(R.id.rbrSettingsFragment)
        click(R.id.navigateButton)
        waitForScreen(R.id.rbrAssistantStartFragment)
        click(R.id.proceedButton)
        waitForScreen(R.id.rbrRequestSgtinFragment)
    }

    /**
     * Leaves the manual input screen open, so after a refused SGTIN the test can type into the
     * same field again.
     */
    private fun typeSgtin(sgtin: String) {
        click(R.id.serialNumberButton)
        waitForScreen(R.id.inputSgtinManuallyFragment)
        view<EditText>(R.id.serialEditText).setText(sgtin)
        click(R.id.nextButton)
    }

    @Test
    fun thermostatIntoANewRoomWithItsOwnPictureIsInstalledNamedAndGetsTemperatureAndTimeProgram() {
        openAssistant()
        // a wrong SGTIN is refused
        typeSgtin("12345")
        waitFor { dialogShows(R.string.ti_shared_alert_requestError_title) }
        view<EditText>(R.id.serialEditText).setText(thermostat)
        click(R.id.nextButton)

        // a new room
        waitForScreen(R.id.rbrAssistantSelectRoomFragment)
        val rooms = view<RecyclerView>(R.id.recyclerViewRbrRoom)
        // Both counts are needed: the adapter can report items before any row is laid out as a
        // child.
        waitFor { rooms.adapter?.itemCount ?: 0 > 0 && rooms.childCount > 0 }
        // The last visible row is taken as the one that creates a new room.
        rooms.getChildAt(rooms.childCount - 1).performClick()
        waitForScreen(R.id.rbrCreateRoomFragment)
        // its own picture, picked and cropped
        val picture = File(app.cacheDir, "photo.png").apply {
            // A 40 by 30 picture, not square, so the later check that the stored icon is square
            // shows that the crop took effect.
            outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // Granted before the click, so picking an image starts the picker rather than a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val icons = view<RecyclerView>(R.id.roomIconsRecyclerView)
        // The icon list follows IconId's order. The custom icon's holder exists only once it has
        // been scrolled into view and bound, hence the wait.
        icons.scrollToPosition(IconId.CUSTOM.ordinal)
        waitFor { icons.findViewHolderForAdapterPosition(IconId.CUSTOM.ordinal) != null }
        icons.findViewHolderForAdapterPosition(IconId.CUSTOM.ordinal)!!.itemView.performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        // The picked file's URI goes back as the picker's result. The app then starts the cropper,
        // which runs for real here, and its result is handed back in turn.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        val cropRequest = shadowOf(activity).nextStartedActivityForResult.intent
        val crop = Robolectric.buildActivity(CropImageActivity::class.java, cropRequest).setup().get()
        shadowOf(activity).receiveResult(cropRequest, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        view<EditText>(R.id.nameCreateRoomTextViewInput).setText("Study")
        click(R.id.createRoomButton)

        waitForScreen(R.id.rbrRequestProvidePowerSupplyFragment)
        click(R.id.doneButton)
        waitForScreen(R.id.rbrWaitForInstallationFeedbackFragment)
        // the stand-in's installation status reports the device installed in a new room
        waitForScreen(R.id.rbrMountDeviceFragment)
        // The new room is expected under index 2 of the backend's rooms.
        val room = "$home/rbr/v1/rooms/2"
        assertEquals("Study", backend.get("$room/configuration/name").asString)
        // the cropped picture is kept as the room's picture: a square
        val serial = home.substringAfter("/")
        val stored = File(File(app.filesDir, "custom_icons"), "${serial}_ROOM_2")
        waitFor { stored.exists() }
        BitmapFactory.decodeFile(stored.path).let { assertEquals(it.width, it.height) }
        assertEquals(thermostat, backend.get("$room/configuration/devices/0/sgtin").asString)
        click(R.id.footerButton)

        // renamed
        waitForScreen(R.id.rbrDeviceRegisteredSuccessFragment)
        click(R.id.renameButton)
        waitForScreen(R.id.rbrRenameDeviceFragment)
        view<EditText>(R.id.deviceNameInput).setText("Wall thermostat")
        // The action bar button saves the name and returns to the success screen.
        shadowOf(activity).clickMenuItem(R.id.action_nav_bar_button)
        waitForScreen(R.id.rbrDeviceRegisteredSuccessFragment)
        assertEquals("Wall thermostat", backend.get("$room/configuration/devices/0/name").asString)

        // desired temperature, then the room's time program
        view<View>(R.id.primaryButton).performClick()
        waitForScreen(R.id.rbrRequestDesiredTemperatureFragment)
        click(R.id.finishRoomButton)
        waitForScreen(R.id.facilityModuleTimeProgramFragment)
        shadowOf(activity).clickMenuItem(R.id.action_nav_bar_button)
        waitFor { backend.get("$room/timeprogram") != null }

        // the saved program leads on by a deep link into the launcher
        var deepLink: Intent? = null
        // The time program screen starts the next activity from the application with a deep link.
        // The matching start is kept and a new MainNavigationActivity is built from it, so the
        // helpers now act on that activity.
        waitFor { shadowOf(app).nextStartedActivity?.takeIf { it.hasExtra(NavController.KEY_DEEP_LINK_IDS) }?.also { deepLink = it } != null }
        activity = Robolectric.buildActivity(MainNavigationActivity::class.java, deepLink).setup().get()
        waitForScreen(R.id.rbrAssistantInstalledDeviceSuccess)

        // done: no further device, no further room
        waitForScreen(R.id.rbrAssistantRequestInstallAnotherDeviceIntoRoomFragment)
        click(R.id.doneButton)
        waitForScreen(R.id.rbrAssistantRequestInstallAnotherRoomFragment)
        click(R.id.doneButton)
        waitForScreen(R.id.rbrAssistantFinishedFragment)
        // The whole Monday list goes into the failure message; the check asks only for one entry
        // at 06:00 with 20 degrees.
        val monday = backend.get("$room/timeprogram/monday").asJsonArray.map { it.asJsonObject }
        assertTrue(monday.toString(), monday.any { it.get("startTime").asString == "06:00" && it.get("temperatureSetpoint").asFloat == 20f })
    }

    @Test
    fun scannedValveForAnExistingRoomWhoseInstallationFailsShowsTheErrorScreen() {
        val valve = "3014F711A0000A0000000123"
        // The backend is told to reject this valve's installation with COMMAND_REJECTED, and room
        // 0 is emptied of devices.
        backend.put("$home/rbr/v1/installationErrors", JsonObject().apply { addProperty(valve, "COMMAND_REJECTED") })
        // the room has no devices yet: it is picked all the same
        backend.put("$home/rbr/v1/rooms/0/configuration/devices", JsonArray())
        // Granted up front, so the scan button opens the scanner directly.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        openAssistant()

        click(R.id.button)
        val scan = shadowOf(activity).nextStartedActivityForResult
        // The scanner's answer carries the SGTIN under serial_number.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("serial_number", valve))
        waitForScreen(R.id.rbrAssistantSelectRoomFragment)
        val rooms = view<RecyclerView>(R.id.recyclerViewRbrRoom)
        waitFor { rooms.childCount > 1 }
        (0 until rooms.childCount).map { rooms.getChildAt(it) }.first { texts(it).contains("Living room") }.performClick()

        waitForScreen(R.id.rbrRequestProvidePowerSupplyFragment)
        click(R.id.doneButton)
        waitForScreen(R.id.rbrWaitForInstallationFeedbackFragment)
        // peek leaves the start in place, so the next line can still take it together with its
        // request intent.
        waitFor { shadowOf(activity).peekNextStartedActivityForResult()?.intent?.component?.className == RbRErrorActivity::class.java.name }
        val shown = shadowOf(activity).nextStartedActivityForResult
        val error = Robolectric.buildActivity(RbRErrorActivity::class.java, shown.intent).setup().get()
        // The screen shows the failed-installation reason, not the backend's COMMAND_REJECTED
        // code.
        assertEquals(app.getString(R.string.ti_reason_INSTALLATIONSTATUS_FAILED), error.findViewById<TextView>(R.id.reasonLabel).text.toString())
        assertTrue(error.findViewById<View>(R.id.primaryButton).isShown && error.findViewById<View>(R.id.secondaryButton).isShown)
        // the stand-in did not install it
        val devices = "$home/rbr/v1/rooms/0/configuration/devices"
        assertTrue(backend.get(devices).asJsonArray.none { it.asJsonObject.get("sgtin").asString == valve })

        // "Try again" sends the device once more: this time it is installed
        backend.put("$home/rbr/v1/installationErrors", JsonObject())
        error.findViewById<View>(R.id.primaryButton).performClick()
        shadowOf(activity).receiveResult(shown.intent, shadowOf(error).resultCode, shadowOf(error).resultIntent)
        // The installation completes asynchronously, so the device list is polled.
        waitFor { backend.get(devices).asJsonArray.any { it.asJsonObject.get("sgtin").asString == valve } }
    }
}
