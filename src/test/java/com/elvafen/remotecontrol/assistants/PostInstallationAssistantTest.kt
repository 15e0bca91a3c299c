package com.elvafen.remotecontrol.assistants

import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.google.gson.JsonPrimitive
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The post-installation questions after a registration: hot water and circulation pump installed? */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "de-rDE")
class PostInstallationAssistantTest : AssistantLauncherTest() {

    @Test
    fun answersAreStoredAndTheDashboardFollows() {
        // the assistant follows the registration's end: a facility added to the account from the setup tab
        openDashboard()
        view<View>(R.id.imgTabSetup).performClick()
        waitForScreen(R.id.setupFragment)
        click(R.id.layoutAddFacility)
        waitForScreen(R.id.registrationAssistantStartFragment)
        click(R.id.proceedButton)
        waitForScreen(R.id.termsConditionsFragment)
        waitFor { view<View>(R.id.termsSwitch).isShown }
        view<CompoundButton>(R.id.termsSwitch).isChecked = true
        click(R.id.acceptButton)
        waitForScreen(R.id.chooseSerialNumberInputFragment)
        click(R.id.continueButton)
        waitForScreen(R.id.inputSerialManuallyFragment)
        view<EditText>(R.id.serialET).setText("STANDIN00000000000000000003")
        click(R.id.buttonRbrNext)
        waitForScreen(R.id.registrationAssistantFacilityDetailsFragment)
        view<EditText>(R.id.facilityNameInput).setText("Cottage")
        waitFor { view<View>(R.id.nextButton).isEnabled }
        click(R.id.nextButton)
        waitForScreen(R.id.registrationFinishedFragment)
        click(R.id.finishButton)

        waitForScreen(R.id.startPostInstallationStartFragment)
        click(R.id.proceedButton)

        waitForScreen(R.id.queryDhwFragment)
        assertEquals(true, screenShows(app.getString(R.string.ti_postInstallation_dhw_available_query)))
        click(R.id.buttonYes)
        waitForScreen(R.id.queryCirculationFragment)
        assertEquals(true, screenShows(app.getString(R.string.ti_postInstallation_circulation_available_query)))
        click(R.id.buttonNo)

        waitForScreen(R.id.controlFragment)
        val added = "facilities/STANDIN00000000000000000003"
        waitFor { backend.get("$added/storage/default/is_circulation_pump_available") == JsonPrimitive("NO") }
        assertEquals(JsonPrimitive("YES"), backend.get("$added/storage/default/is_dhw_available"))
        val facility = runBlocking { BaseApplication.repository.getSelectedFacility()!! }
        assertEquals("STANDIN00000000000000000003", facility.serialNumber)
        assertEquals(true, facility.isDhwAvailable)
        assertEquals(false, facility.isCirculationAvailable)
    }
}
