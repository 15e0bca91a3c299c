package com.elvafen.remotecontrol.controls.module_detail_view

import com.elvafen.remotecontrol.model.app.QuickMode

/**
 * Told by [ActivateQuickVetoView] what the user does with a quick veto.
 */
interface QuickVetoListener {
    /** The duration of the quick veto being edited changed. */
    fun onQuickVetoChange(mode: QuickMode?)

    /** The user sends the quick veto. */
    fun onQuickVetoConfirm(value: QuickMode)

    /** The user cancels the quick veto, the one being edited or the active one. */
    fun onQuickVetoCancelRequest()
}
