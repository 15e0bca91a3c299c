/*
 * Drives the personal time-program templates page through the launcher against the test backend
 * from LauncherTest. After login and facility selection, the test waits until a module has a time
 * program, opens the page from the setup tab and saves a template. It then changes Monday on the
 * backend, loads the template back and deletes it. Backend state is read and written with get and
 * put on paths under the facility, and waitFor polls until the screen or the backend catches up.
 * The popup menu opens in a window of its own, so popupMenuList finds it among all window roots
 * through WindowManagerGlobal, reached by reflection.
 */
package com.elvafen.remotecontrol.settings

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.remotecontrol.LauncherTest
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Personal time-program templates, from the setup tab: the facility's programs saved under a name,
 * loaded back after a program changed, and the template deleted.
 */
@RunWith(RobolectricTestRunner::class)
class PersonalTimeProgramSettingsFragmentTest : LauncherTest() {

    /**
     * The backend path of zone Control_ZO1's heating time program in the first facility.
     */
    private val zone = "facilities/STANDIN00000000000000000001/systemcontrol/v1/zones/Control_ZO1/heating/timeprogram"

    private fun templates(activity: Activity) = activity.findViewById<RecyclerView>(R.id.templatesRecycler)

    /** The list of the popup menu shown last (a window of its own). */
    private fun popupMenuList(): ListView {
        val windows = Class.forName("android.view.WindowManagerGlobal")
        val global = windows.getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        val views = windows.getMethod("getWindowViews").invoke(global) as List<View>
        // Depth-first search that returns the first ListView under a view, or null.
        fun list(view: View): ListView? = view as? ListView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { list(group.getChildAt(it)) } }
        // The reversed order looks at the newest window first; firstNotNullOf throws if no window
        // holds a list.
        return views.reversed().firstNotNullOf { list(it) }
    }

    /** Opens the template's menu and takes [action], confirmed. */
    private fun choose(activity: Activity, action: Int) {
        // Position 0 is the only template by the time this is called; the !! fails if its row is
        // not laid out.
        templates(activity).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Running the main looper lets the click's popup actually show before it is searched for.
        shadowOf(Looper.getMainLooper()).idle()
        val menu = popupMenuList()
        // first() throws if the menu lacks the requested action.
        val position = (0 until menu.adapter.count).first { (menu.adapter.getItem(it) as MenuItem).itemId == action }
        menu.performItemClick(menu.getChildAt(position), position, 0)
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The confirmation dialog's own btn_positive view is clicked, not an AlertDialog button.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_positive)!!.performClick()
    }

    @Test
    fun savedTemplateBringsTheProgramsBackAndIsDeleted() {
        logIn()
        val activity = launch()
        selectFacility(activity, "Home")
        // getFacilityModules suspends, so the polled check needs runBlocking.
        waitFor { runBlocking { BaseApplication.repository.getFacilityModules().any { it.timeProgram != null } } }
        activity.findViewById<View>(R.id.imgTabSetup).performClick()
        waitFor { activity.findViewById<View?>(R.id.layoutFacilityTimeProgramSettings)?.isShown == true }
        activity.findViewById<View>(R.id.layoutFacilityTimeProgramSettings).performClick()
        waitFor { activity.findViewById<View?>(R.id.addButton)?.isShown == true }

        activity.findViewById<View>(R.id.addButton).performClick()
        val nameInput = ShadowDialog.getLatestDialog() as AlertDialog
        nameInput.findViewById<EditText>(R.id.edit_text)!!.setText("Winter")
        nameInput.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { texts(templates(activity)) == listOf("Winter") }

        // A snapshot of the zone's program at the moment the template was saved.
        val saved = backend.get(zone)
        // Monday becomes two switch points, so the program now differs from the snapshot.
        backend.put("$zone/monday", JsonParser.parseString("""[{"startTime": "08:00", "setting": "DAY"}, {"startTime": "12:00", "setting": "NIGHT"}]"""))
        choose(activity, R.id.action_load)
        // Loading the template writes the saved program back, so the backend equals the snapshot
        // again.
        waitFor { backend.get(zone) == saved }

        choose(activity, R.id.action_delete)
        // The adapter count reaching zero confirms the delete before the visible texts are
        // checked.
        waitFor { templates(activity).adapter!!.itemCount == 0 }
        assertEquals(emptyList<String>(), texts(templates(activity)))
    }
}
