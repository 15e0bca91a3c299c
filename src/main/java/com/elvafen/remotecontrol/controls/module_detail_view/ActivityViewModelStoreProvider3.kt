/*
 * Returns the host activity's ViewModelStore on each invocation; requireActivity throws if the
 * fragment is detached.
 */
package com.elvafen.remotecontrol.controls.module_detail_view

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProvider3(private val fragment: Fragment) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
