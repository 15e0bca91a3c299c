package com.elvafen.android.mobildialog3.ui

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.ui.control.QuickActionsActivity
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.remotecontrol.LauncherTest
import com.elvafen.remotecontrol.MainNavigationActivity
import com.elvafen.remotecontrol.database.AppDatabase
import com.elvafen.remotecontrol.database.io
import com.elvafen.remotecontrol.repository.DemoRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.RobolectricTestRunner

/**
 * Demo mode from the launcher: Welcome's demo button starts it and the dashboard shows the demo
 * data, with no session at the backend, as do the module detail, time program, quick actions and
 * reports, while what the code blocks in demo stays blocked; the setup tab's logout closes it.
 */
@RunWith(RobolectricTestRunner::class)
class DemoModeTest : LauncherTest() {

    /** Welcome's demo button, then the dashboard once its guides for a new user are closed. */
    private fun enterDemo(): Activity {
        // Welcome as after a logout: nothing an earlier test stored
        io { AppDatabase.clearAllTables() }
        val activity = launch()
        waitFor { activity.findViewById<View>(R.id.demoButton).isShown }
        activity.findViewById<View>(R.id.demoButton).performClick()
        waitFor {
            activity.findViewById<View?>(R.id.closeButton)?.takeIf { it.isShown }?.performClick()
            texts(activity.window.decorView).contains("Zone 1")
        }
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
    fun detailTimeProgramQuickActionsAndReportsWorkOnTheDemoDataWhatDemoBlocksStaysBlocked() {
        val activity = enterDemo()
        val navController = activity.findNavController(R.id.navigation_main)
        // a screen's guide for a new user is closed first
        fun shown(id: Int): Boolean {
            if (activity.findViewById<View?>(R.id.closeButton)?.isShown == true) activity.findViewById<View>(R.id.closeButton).performClick()
            return activity.findViewById<View?>(id)?.isShown == true
        }

        // a tile opens its detail and the detail's time line the week's time program
        val tiles = activity.findViewById<RecyclerView>(R.id.recyclerViewFacilityModules)
        (0 until tiles.childCount).map { tiles.getChildAt(it) }.first { texts(it).contains("Zone 1") }.performClick()
        waitFor { shown(R.id.timeline) }
        activity.findViewById<View>(R.id.timeline).performClick()
        waitFor { shown(R.id.layoutWeek) }
        repeat(2) { activity.onBackPressed() }

        // the quick actions of the demo facility
        waitFor { shown(R.id.btnQuickAction) && texts(activity.window.decorView).contains("Zone 1") }
        activity.findViewById<View>(R.id.btnQuickAction).performClick()
        val quickActions = start(QuickActionsActivity::class.java, shadowOf(activity).nextStartedActivity)
        waitFor { (quickActions.findViewById<RecyclerView?>(R.id.recyclerViewQickActions)?.adapter?.itemCount ?: 0) > 0 }

        // the reports of the demo devices
        activity.findViewById<View>(R.id.imgTabReport).performClick()
        waitFor { shown(R.id.rvReports) && texts(activity.window.decorView).containsAll(listOf("Water pressure", "2.8 bar")) }

        // adding a facility is blocked in demo
        activity.findViewById<View>(R.id.imgTabSetup).performClick()
        waitFor { shown(R.id.layoutAddFacility) }
        activity.findViewById<View>(R.id.layoutAddFacility).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.setupFragment, navController.currentDestination?.id)
        assertEquals(0, backend.openSessions())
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
        val welcome = start(MainNavigationActivity::class.java, shadowOf(activity).nextStartedActivity)
        waitFor { welcome.findViewById<View>(R.id.demoButton)?.isShown == true }
    }
}
