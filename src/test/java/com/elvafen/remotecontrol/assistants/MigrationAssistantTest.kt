/*
 * Drives the migration assistant under Robolectric from a SCHEDULED status put into the backend.
 * openAssistant confirms the dashboard's dialog and reaches the first page; one test walks every
 * page and switches the status itself once the trigger reaches the backend, and the other
 * postpones. Each step waits for its screen before clicking, since navigation and backend calls
 * finish asynchronously.
 */
package com.elvafen.remotecontrol.assistants

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.google.gson.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The migration assistant, from the dialog the dashboard shows for a scheduled migration. */
@RunWith(RobolectricTestRunner::class)
class MigrationAssistantTest : AssistantLauncherTest() {

    /** A scheduled migration: the dashboard's dialog opens the assistant's first page. */
    private fun openAssistant() {
        // Both are set before openDashboard, so they already hold when the dashboard first loads
        // and the dialog can appear.
        BaseApplication.setMigrationAssistantShown(false)
        backend.put("$home/migration/status/migration_status", JsonPrimitive("SCHEDULED"))
        openDashboard()
        waitFor { dialogShows(R.string.ti_migration_assistant_label) }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_positive)!!.performClick()
        waitForScreen(R.id.migrationAssistantIntroductionStep1Fragment)
    }

    @Test
    fun scheduledMigrationIsTriggeredAndEndsWithTheTokenAndItsLink() {
        openAssistant()
        click(R.id.btnNext)
        waitForScreen(R.id.migrationAssistantIntroductionStep2Fragment)
        click(R.id.btnNext)
        waitForScreen(R.id.migrationAssistantKeepInMindFragment)
        click(R.id.btnNext)

        // the account's mail address is offered and kept
        waitForScreen(R.id.migrationAssistantVerifyMailFragment)
        waitFor { view<EditText>(R.id.emailInput).text.toString() == "test.user@example.com" }
        click(R.id.verifyButton)

        // the assistant triggers the migration and waits until the backend reports the update
        waitForScreen(R.id.migrationAssistantWaitForUpdateStartFragment)
        // The status changes only after the trigger is seen, in the order the assistant needs: it
        // waits on FW_UPDATE_IN_PROGRESS before it moves to the success page.
        waitFor { backend.get("$home/migration/trigger") != null }
        backend.put("$home/migration/status/migration_status", JsonPrimitive("FW_UPDATE_IN_PROGRESS"))
        waitForScreen(R.id.migrationAssistantUpdateStartedSuccessFragment)
        click(R.id.continueButton)

        waitForScreen(R.id.migrationAssistantFinish)
        waitFor { screenShows("MIGRATION-TOKEN-1") }
        click(R.id.linkButton)
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://link.example/migration", browser.dataString)
    }

    @Test
    fun postponingTellsTheBackend() {
        openAssistant()

        click(R.id.btnPostponeMigration)
        waitFor { backend.get("$home/migration/status/postpone") != null }
        // Postponing starts the same activity class afresh. nextStartedActivity consumes each
        // recorded start, so the condition keeps reading until that start comes.
        waitFor { shadowOf(activity).nextStartedActivity?.component?.className == activity.javaClass.name }
    }
}
