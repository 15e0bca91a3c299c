package com.elvafen.remotecontrol.utils

import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment

/**
 * The navigation controller of the graph a fragment is shown in; callers use it as
 * `FragmentNavigation.findNavController(fragment)` or as `fragment.findNavController()`.
 */
object FragmentNavigation {

    fun findNavController(fragment: Fragment): NavController = NavHostFragment.findNavController(fragment)

    /** Null while the fragment is not (or no longer) inside a navigation host. */
    fun findNavControllerOrNull(fragment: Fragment): NavController? =
        try {
            findNavController(fragment)
        } catch (e: IllegalStateException) {
            null
        }
}

fun Fragment.findNavController(): NavController = FragmentNavigation.findNavController(this)

fun Fragment.findNavControllerOrNull(): NavController? = FragmentNavigation.findNavControllerOrNull(this)
