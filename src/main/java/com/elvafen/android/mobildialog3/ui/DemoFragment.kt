package com.elvafen.android.mobildialog3.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.remotecontrol.utils.findNavController

/**
 * The destination of the welcome screen's demo button: starts demo mode, so the app runs on the
 * demo data without a backend, and goes on to the dashboard.
 */
class DemoFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BaseApplication.getInstance().startDemoMode()
    }

    override fun onResume() {
        super.onResume()
        findNavController().navigate(DemoFragmentDirections.actionDemoToControl())
    }
}
