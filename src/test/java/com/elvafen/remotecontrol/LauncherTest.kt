package com.elvafen.remotecontrol

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.api.polling.PollingBackgroundManager
import com.elvafen.android.mobildialog3.model.ApiType
import com.elvafen.android.mobildialog3.model.ApiTypeReference
import com.elvafen.android.mobildialog3.utils.AlertUtil
import com.elvafen.android.mobildialog3.utils.ApiUrlPreferences
import com.elvafen.remotecontrol.api.services.ApiHelperHolder
import com.elvafen.remotecontrol.api.services.HttpRestApiService
import com.elvafen.remotecontrol.repository.DefaultRepository
import com.elvafen.remotecontrol.repository.UserRepository
import com.elvafen.stubs.BackendStandIn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Jobs run from the launcher against the backend stand-in: what every such test shares. */
abstract class LauncherTest {

    protected lateinit var backend: BackendStandIn
    protected val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun pointAppAtBackend() {
        backend = BackendStandIn().start()
        ApiUrlPreferences.setCustomUrl(backend.baseUrl())
        ApiHelperHolder.switchApiType(ApiTypeReference(ApiType.CUSTOM, backend.baseUrl()))
        // the services of a facility chosen in an earlier test point at that test's stand-in: start with none, as after a logout
        HttpRestApiService.setFacility("", null, null)
        // alerts an earlier test left open are not open in a new app: their texts would hold back guides and repeat alerts
        AlertUtil.shownMessages.clear()
    }

    /** The activities a test started: stopped after it, so that their screens no longer follow the stored data of the next test. */
    private val started = mutableListOf<ActivityController<*>>()

    @After
    fun stopBackend() {
        started.forEach { runCatching { it.pause().stop() } }
        PollingBackgroundManager.stopBackendAvailabilityPolling()
        PollingBackgroundManager.stopPolling()
        backend.stop()
    }

    protected fun launch(): Activity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return start(MainNavigationActivity::class.java, intent)
    }

    /** Starts the activity [type] with [intent] as the system would, up to resumed. */
    protected fun <T : Activity> start(type: Class<T>, intent: Intent?): T =
        Robolectric.buildActivity(type, intent).also { started += it }.setup().get()

    /**
     * Opens a session at the stand-in with the seeded account through the app's own login, as a stored session
     * does: with the account's facilities loaded and its first facility selected.
     */
    protected fun logIn() {
        var done = false
        UserRepository.login("test.user", "Test-Password-1", { done = true }, { throw AssertionError("login refused") })
        waitFor { done }
        DefaultRepository.requestAvailableFacilities()
        waitFor { runBlocking(Dispatchers.IO) { DefaultRepository.facilityDao.loadFacility(firstFacility)?.type != null } }
        var selected = false
        DefaultRepository.selectFacility(firstFacility) { selected = true }
        waitFor { selected }
    }

    protected val firstFacility = "STANDIN00000000000000000001"

    /** Where the stand-in keeps that facility's data. */
    protected val home = "facilities/$firstFacility"

    /**
     * Lets the main looper and the app's background requests run until the condition holds, for at
     * most 20 s of real time: background polling waits in real time (event polling every 3 s), on a busy machine longer.
     */
    protected fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        assertTrue("condition not reached", condition())
    }

    /**
     * Picks the facility [name] in the dashboard's facility picker unless it is shown already: the
     * app keeps the facility selected last (the database outlives a test).
     */
    protected fun selectFacility(activity: Activity, name: String) {
        waitFor { activity.findViewById<Spinner?>(R.id.facilityPicker)?.isShown == true }
        val picker = activity.findViewById<Spinner>(R.id.facilityPicker)
        val position = (0 until picker.count).first { (picker.adapter.getView(it, null, picker) as TextView).text == name }
        // picked as a user does: once the app's own selection of the picker has been delivered, and
        // again should the app set it back before the switch is through (kept a while in a row)
        var kept = 0
        waitFor {
            shadowOf(Looper.getMainLooper()).idle()
            kept = if (picker.selectedItemPosition == position) kept + 1 else 0.also { picker.setSelection(position) }
            kept >= 10
        }
    }

    /** The shown text view whose text is [text], if any. */
    protected fun view(activity: Activity, text: String): TextView? {
        fun find(v: View): TextView? = when {
            !v.isShown -> null
            v is TextView && v.text.toString() == text -> v
            v is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        return find(activity.window.decorView)
    }

    /** Clicks the view once it shows. */
    protected fun click(activity: Activity, id: Int) {
        waitFor { activity.findViewById<View>(id)?.isShown == true }
        activity.findViewById<View>(id).performClick()
    }

    protected fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    protected fun dialogShows(title: Int) =
        ShadowDialog.getShownDialogs().any { it.isShowing && texts(it.window!!.decorView).contains(app.getString(title)) }
}
