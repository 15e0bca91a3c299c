package com.elvafen.android.mobildialog3.ui.customViews.facilities

/**
 * A host that is told when the user touches one of its views.
 */
interface UserInteractionListener {
    fun onUserInteraction()
}
