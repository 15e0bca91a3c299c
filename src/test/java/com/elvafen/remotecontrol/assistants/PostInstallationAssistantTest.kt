package com.elvafen.remotecontrol.assistants

import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.google.gson.JsonPrimitive
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The post-installation questions: hot water and circulation pump installed? */
@RunWith(RobolectricTestRunner::class)
class PostInstallationAssistantTest : AssistantLauncherTest() {

    @Test
    fun answersAreStoredAndTheDashboardFollows() {
        openDashboard()
        // no screen of the tree leads here: the assistant is entered by its graph
        navController.navigate(R.id.postInstallationAssistant)
        waitForScreen(R.id.startPostInstallationStartFragment)
        click(R.id.proceedButton)

        waitForScreen(R.id.queryDhwFragment)
        assertEquals(true, screenShows(app.getString(R.string.ti_postInstallation_dhw_available_query)))
        click(R.id.buttonYes)
        waitForScreen(R.id.queryCirculationFragment)
        assertEquals(true, screenShows(app.getString(R.string.ti_postInstallation_circulation_available_query)))
        click(R.id.buttonNo)

        waitForScreen(R.id.controlFragment)
        waitFor { backend.get("$home/storage/default/is_circulation_pump_available") == JsonPrimitive("NO") }
        assertEquals(JsonPrimitive("YES"), backend.get("$home/storage/default/is_dhw_available"))
        val facility = runBlocking { BaseApplication.repository.getSelectedFacility()!! }
        assertEquals(true, facility.isDhwAvailable)
        assertEquals(false, facility.isCirculationAvailable)
    }
}
