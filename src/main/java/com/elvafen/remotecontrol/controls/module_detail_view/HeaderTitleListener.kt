package com.elvafen.remotecontrol.controls.module_detail_view

/**
 * A host whose header shows the title a screen gives it.
 */
interface HeaderTitleListener {
    fun setHeaderTitle(title: String)
}
