/*
 * Supplies the host activity's default ViewModel factory whenever invoked; requireActivity throws
 * if the fragment is not attached then.
 */
package com.elvafen.remotecontrol.controls.module_detail_view

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ActivityViewModelFactoryProvider2(private val fragment: Fragment) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
