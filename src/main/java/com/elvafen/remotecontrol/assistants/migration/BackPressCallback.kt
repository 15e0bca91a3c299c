package com.elvafen.remotecontrol.assistants.migration

import androidx.activity.OnBackPressedCallback

/**
 * Created enabled, so back is intercepted as soon as it is registered.
 */
class BackPressCallback : OnBackPressedCallback(true) {
    // Consumes back presses so the assistant cannot be left with the back button.
    override fun handleOnBackPressed() {
    }

}
