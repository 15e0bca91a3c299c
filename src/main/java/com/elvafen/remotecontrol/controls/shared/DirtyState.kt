/*
 * Holds the edit state of one item: untouched, edited, or being saved.
 */
package com.elvafen.remotecontrol.controls.shared

enum class DirtyState {
    UNCHANGED, CHANGED, SYNCHRONIZING
}
