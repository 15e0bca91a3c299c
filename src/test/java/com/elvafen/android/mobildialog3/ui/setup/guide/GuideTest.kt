package com.elvafen.android.mobildialog3.ui.setup.guide

import androidx.fragment.app.FragmentActivity
import androidx.navigation.Navigation
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.remotecontrol.LauncherTest
import com.elvafen.remotecontrol.database.AppDatabase
import com.elvafen.remotecontrol.database.io
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.repository.UserRepository
import com.google.gson.JsonPrimitive
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The guides, from the launcher: a guide the account has not seen opens by itself, and is then marked seen. */
@RunWith(RobolectricTestRunner::class)
class GuideTest : LauncherTest() {

    @Test
    fun anUnseenGuideOpensAndIsStoredAsSeenLocallyAndAtTheBackend() {
        // every guide seen but the first, SORT_ROOMS, which the dashboard opens once it shows rooms
        backend.put("account/user/v1/storage/guidedTourStepsVisited/value", JsonPrimitive("[2,3,4,5]"))
        // the facility an earlier test selected last is kept: start with none, so that Home, the first, with rooms, is selected
        io { AppDatabase.clearAllTables() }
        logIn()
        val main = launch() as FragmentActivity
        val navController = Navigation.findNavController(main, R.id.navigation_main)

        waitFor { navController.currentDestination?.id == R.id.controlFragment || navController.currentDestination?.id == R.id.guideFragment }
        waitFor { runBlocking { BaseApplication.repository.getFacilityModules() }.any { it.type == FacilityModuleType.ROOM } }
        waitFor { navController.currentDestination?.id == R.id.guideFragment }
        waitFor { texts(main.window.decorView).contains(app.getString(R.string.ti_guidedtour_view_sortRoom_titleLabel)) }

        waitFor { backend.get("account/user/v1/storage/guidedTourStepsVisited/value")?.asString == "[2,3,4,5,1]" }
        assertTrue(runBlocking { UserRepository.getCurrentUser() }!!.guidedStepsSeen.contains(GuideType.SORT_ROOMS))

    }
}
