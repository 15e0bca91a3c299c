package com.elvafen.android.mobildialog3.ui.setup.guide

/**
 * An activity that wants to know when the guide container is attached to it.
 */
interface ContainerCallback {
    fun onGuideContainerAttached()
}
