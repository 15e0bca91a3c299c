package com.elvafen.android.mobildialog3.ui

import android.app.Activity
import android.view.View
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.remotecontrol.LauncherTest
import com.elvafen.remotecontrol.MainNavigationActivity
import com.elvafen.remotecontrol.database.io
import com.elvafen.remotecontrol.repository.DemoRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.RobolectricTestRunner

/**
 * Demo mode from the launcher: Welcome's demo button starts it and the dashboard shows the demo
 * data, with no session at the backend; the setup tab's logout closes it.
 */
@RunWith(RobolectricTestRunner::class)
class DemoModeTest : LauncherTest() {

    /** Welcome's demo button, then the dashboard once its guide for a new user is closed. */
    private fun enterDemo(): Activity {
        val activity = launch()
        waitFor { activity.findViewById<View>(R.id.demoButton).isShown }
        activity.findViewById<View>(R.id.demoButton).performClick()
        waitFor { activity.findViewById<View>(R.id.closeButton)?.isShown == true }
        activity.findViewById<View>(R.id.closeButton).performClick()
        waitFor { texts(activity.window.decorView).contains("Zone 1") }
        return activity
    }

    @Test
    fun demoButtonShowsTheDashboardOnTheDemoData() {
        val activity = enterDemo()

        assertEquals(DemoRepository, BaseApplication.repository)
        // the demo user, installer and repeaters are stored with the facility
        io {
            assertEquals("max", DemoRepository.userDao.getUser()?.username)
            assertNotNull(DemoRepository.installerInformationDao.getInstallerInformation("00000000000000000000000000N0"))
            assertEquals(2, DemoRepository.repeaterDao.getAllHmipDevices().size)
        }
    }

    @Test
    fun closingDemoThroughTheSetupTabsLogoutClearsItAndReturnsToWelcome() {
        val activity = enterDemo()

        activity.findViewById<View>(R.id.imgTabSetup).performClick()
        waitFor { activity.findViewById<View>(R.id.btnLogout)?.isShown == true }
        activity.findViewById<View>(R.id.btnLogout).performClick()
        waitFor { dialogShows(R.string.ti_welcome_view_demo_button) }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_positive).performClick()

        waitFor { !BaseApplication.getInstance().demoModeActive }
        waitFor { io { DemoRepository.facilityDao.loadFacilities() }.isEmpty() }
        val welcome = Robolectric.buildActivity(MainNavigationActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        waitFor { welcome.findViewById<View>(R.id.demoButton)?.isShown == true }
    }
}
