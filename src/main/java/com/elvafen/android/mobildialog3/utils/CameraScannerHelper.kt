package com.elvafen.android.mobildialog3.utils

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import com.elvafen.android.mobildialog3.R
import com.elvafen.remotecontrol.assistants.networkmanagement.controller.Scan2DCodeActivity
import com.google.zxing.integration.android.IntentIntegrator

/**
 * Opens the code scanner (Scan2DCodeActivity) for the screen the activity shows, so that screen
 * gets the scanned code (extra "serial_number") in its onActivityResult.
 */
object CameraScannerHelper {

    fun start(activity: Activity?, isBarcodeScanner: Boolean) {
        val host = activity as? FragmentActivity ?: return
        val screen = (host.supportFragmentManager.findFragmentById(R.id.navigation_main) as? NavHostFragment)
            ?.childFragmentManager?.primaryNavigationFragment
        val integrator = if (screen != null) IntentIntegrator.forSupportFragment(screen) else IntentIntegrator(host)
        integrator.setCaptureActivity(Scan2DCodeActivity::class.java)
            .setOrientationLocked(true)
            .setBeepEnabled(false)
            .addExtra("serialnumber_type", isBarcodeScanner)
            .initiateScan()
    }
}
