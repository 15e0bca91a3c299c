package com.elvafen.remotecontrol.controls.shared

/**
 * The save action of a SaveChangesFragment, run when the done button of the navigation bar is tapped.
 */
fun interface DirtyStateListener {
    fun onSave()
}
