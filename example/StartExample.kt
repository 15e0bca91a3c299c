// The start: does the host's part under Robolectric. It starts the backend stand-in, points the
// app's custom API URL at it (as the app's API-environment switch does), launches the activity
// that the manifest's MAIN/LAUNCHER filter names and prints what the screen shows.
// Run: mvn -B test -Dtest=StartExample
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elvafen.android.mobildialog3.model.ApiType
import com.elvafen.android.mobildialog3.model.ApiTypeReference
import com.elvafen.android.mobildialog3.utils.ApiUrlPreferences
import com.elvafen.remotecontrol.api.services.ApiHelperHolder
import com.elvafen.stubs.BackendStandIn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartExample {

    @Test
    fun start() {
        val backend = BackendStandIn().start()
        try {
            ApiUrlPreferences.setCustomUrl(backend.baseUrl())
            ApiHelperHolder.switchApiType(ApiTypeReference(ApiType.CUSTOM, backend.baseUrl()))

            val app = RuntimeEnvironment.getApplication()
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            val activityClass = Class.forName(launch.component!!.className).asSubclass(android.app.Activity::class.java)
            Robolectric.buildActivity(activityClass, launch.addCategory(Intent.CATEGORY_LAUNCHER)).setup().use { controller ->
                // the welcome screen checks the session at the backend before it shows its buttons
                repeat(50) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                    Thread.sleep(20)
                }
                println("Started ${activityClass.simpleName}; the screen shows:")
                printViews(controller.get().window.decorView)
            }
        } finally {
            backend.stop()
        }
    }

    private fun printViews(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) {
            println("  ${view.javaClass.simpleName}: ${view.text}")
        }
        if (view is ViewGroup) {
            (0 until view.childCount).forEach { printViews(view.getChildAt(it)) }
        }
    }
}
