/*
 * Drives the time-program assistant from the dashboard's setup tab through each of its question
 * screens, then checks what the backend holds afterwards. The zone's and the room's time programs
 * are read first, so later changes can be compared against them. On the last time question the
 * backend's room list is emptied so that the confirm is refused; the list is then restored and the
 * step confirmed again. The stored configuration is parsed back, and both time programs must have
 * changed.
 */
package com.elvafen.remotecontrol.assistants

import android.view.View
import android.view.ViewGroup
import com.elvafen.android.mobildialog3.R
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The time-program assistant, from the setup tab: its answers become every module's time program. */
@RunWith(RobolectricTestRunner::class)
class TimeProgramAssistantTest : AssistantLauncherTest() {

    /**
     * Finds the confirm button inside the footer rather than in the whole screen, clicks it, then
     * waits for the screen with id next, so each call answers one question and checks which step
     * follows.
     */
    private fun confirmTime(next: Int) {
        view<ViewGroup>(R.id.footer).findViewById<View>(R.id.confirmButton).performClick()
        waitForScreen(next)
    }

    @Test
    fun answersAreWrittenAsTimeProgramsAndStored() {
        val zone = "$home/systemcontrol/v1/zones/Control_ZO1/heating/timeprogram"
        val room = "$home/rbr/v1/rooms/0/timeprogram"
        val zoneBefore = backend.get(zone)
        val roomBefore = backend.get(room)
        openDashboard()
        // the assistant writes the modules the app has loaded: the dashboard lists the rooms once they are
        waitFor { screenShows("Bedroom") }
        click(R.id.imgTabSetup)
        waitForScreen(R.id.setupFragment)
        waitFor { view<View>(R.id.layoutFacilityTimeProgramAssistant).isShown }
        click(R.id.layoutFacilityTimeProgramAssistant)
        waitForScreen(R.id.tpaStartFragment)
        click(R.id.proceedButton)

        // the facility has rooms: they take over the assistant's program too
        waitForScreen(R.id.tpaRoomsQueryFragment)
        click(R.id.confirmButton)
        waitForScreen(R.id.tpaStayAtHomeFragment)
        click(R.id.btnYes)
        waitForScreen(R.id.tpaTemperatureFragment)
        click(R.id.btnNext)
        waitForScreen(R.id.tpaQuerySwitchOnMorning)
        confirmTime(R.id.tpaQuerySwitchOffMorning)
        confirmTime(R.id.tpaQuerySwitchOnEvening)
        confirmTime(R.id.tpaQuerySwitchOffEvening)
        confirmTime(R.id.tpaQuerySwitchOnWeekend)
        confirmTime(R.id.tpaQuerySwitchOffWeekend)
        // a refused write (the rooms are gone at the stand-in) stores nothing: the step stays, to try again
        val rooms = backend.get("$home/rbr/v1/rooms")
        backend.put("$home/rbr/v1/rooms", JsonArray())
        view<ViewGroup>(R.id.footer).findViewById<View>(R.id.confirmButton).performClick()
        // Waiting for the loading indicator to go away means the refused write has finished before
        // the screen and the missing configuration are checked.
        waitFor { view<ViewGroup>(R.id.buttonLayout).findViewById<View>(R.id.loadingIndicator).visibility == View.GONE }
        waitForScreen(R.id.tpaQuerySwitchOffWeekend)
        assertNull(backend.get("$home/storage/custom/timeProgramAssistantConfiguration"))
        backend.put("$home/rbr/v1/rooms", rooms)
        confirmTime(R.id.tpaEndFragment)

        // The configuration sits as a JSON string under value, so it is parsed a second time to
        // reach its fields.
        val stored = JsonParser.parseString(backend.get("$home/storage/custom/timeProgramAssistantConfiguration/value").asString).asJsonObject
        assertEquals(20f, stored.get("setPoint").asFloat)
        assertEquals(true, stored.get("holidayTime").asBoolean)
        assertEquals(true, stored.get("forceTempsInAll").asBoolean)
        assertEquals("06:00", stored.get("timeSlot1Start").asString)
        // Waits until both programs differ from their earlier copies before Monday is compared.
        waitFor { backend.get(zone) != zoneBefore && backend.get(room) != roomBefore }
        assertNotEquals(zoneBefore.asJsonObject.get("monday"), backend.get(zone).asJsonObject.get("monday"))
    }
}
