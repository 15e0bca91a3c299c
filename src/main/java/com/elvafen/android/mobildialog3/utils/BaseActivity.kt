package com.elvafen.android.mobildialog3.utils

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Base of the app's activities: while one is in front it is the application's current activity and
 * alert host, and it hands activity and permission results on to its fragments, also those inside
 * a navigation host, since they start activities and ask permissions through it.
 */
open class BaseActivity : AppCompatActivity() {

    override fun onResume() {
        super.onResume()
        BaseApplication.currentActivity = this
        BaseApplication.alertHost = this
    }

    override fun onPause() {
        super.onPause()
        if (BaseApplication.currentActivity === this) {
            BaseApplication.currentActivity = null
        }
        if (BaseApplication.alertHost === this) {
            BaseApplication.alertHost = null
        }
    }

    /**
     * Called by a fragment when it is created in this activity.
     */
    open fun onFragmentCreated() {
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        fragmentsOf(supportFragmentManager).forEach { it.onActivityResult(requestCode, resultCode, data) }
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        fragmentsOf(supportFragmentManager).forEach { it.onRequestPermissionsResult(requestCode, permissions, grantResults) }
    }

    private fun fragmentsOf(manager: FragmentManager): List<Fragment> =
        manager.fragments.flatMap { listOf(it) + fragmentsOf(it.childFragmentManager) }
}
