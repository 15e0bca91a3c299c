package com.elvafen.remotecontrol.assistants

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.remotecontrol.LauncherTest
import kotlinx.coroutines.runBlocking

/** What the assistants' tests share: the dashboard after login, the screen shown, a view of it. */
abstract class AssistantLauncherTest : LauncherTest() {

    protected lateinit var activity: FragmentActivity

    private val navHost get() = activity.supportFragmentManager.findFragmentById(R.id.navigation_main) as NavHostFragment
    protected val navController: NavController get() = navHost.navController

    /** Waits until the destination's screen is shown and resumed. */
    protected fun waitForScreen(destination: Int) = waitFor {
        val shown = navHost.childFragmentManager.primaryNavigationFragment
        navController.currentDestination?.id == destination && shown?.isResumed == true &&
            shown.javaClass.name == (navController.currentDestination as FragmentNavigator.Destination).className
    }

    protected fun <T : View> view(id: Int): T = activity.findViewById<T>(id)!!

    protected fun click(id: Int) = view<View>(id).performClick()

    protected fun screenShows(text: String) = texts(activity.window.decorView).any { it.contains(text) }

    /** Logs in and waits for the dashboard with the selected facility known. */
    protected fun openDashboard() {
        logIn()
        activity = launch() as FragmentActivity
        waitForScreen(R.id.controlFragment)
        waitFor { runBlocking { BaseApplication.repository.getSelectedFacility()?.type != null } }
    }
}
