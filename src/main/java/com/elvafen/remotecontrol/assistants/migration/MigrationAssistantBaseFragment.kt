/*
 * Base for migration assistant pages: it tells a hosting MigrationAssistantHost that a page was
 * created, and blocks back presses while the page's view exists.
 */
package com.elvafen.remotecontrol.assistants.migration

import android.os.Bundle
import android.view.View
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment

open class MigrationAssistantBaseFragment: Fragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as? ComponentActivity)?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, BackPressCallback())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity as? MigrationAssistantHost)?.let {
            it.onAssistantPageCreated()
        }
    }

}
