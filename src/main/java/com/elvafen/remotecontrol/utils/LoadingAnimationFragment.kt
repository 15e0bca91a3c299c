/*
 * Base fragment that shows a rotating progress item in the options menu while loading and swaps it
 * with a nav-bar button. onCreate turns on the options menu and loads the rotation animation, then
 * onCreateOptionsMenu inflates the menu and stores it. startLoading and finishLoading wait until
 * that menu exists, flip the shared loading flag, and then change item visibility on the main
 * thread. The navBarVisible flag is shared too: loading only hides or restores the button when it
 * is meant to be shown, and each menu rebuild applies the hidden state again.
 */
package com.elvafen.remotecontrol.utils

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.elvafen.android.mobildialog3.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class LoadingAnimationFragment() : Fragment() {

    /**
     * Null until onCreateOptionsMenu first runs; while null, every deferred menu change keeps
     * retrying.
     */
    private var menu: Menu? = null

    private lateinit var rotationAnimation: Animation
    /**
     * Stops repeated start or finish calls from restarting or clearing the animation twice; it
     * only changes inside the deferred handlers.
     */
    private var loading = false

    open fun onNavBarButtonClicked(){}

    private fun findNavBarButton(): MenuItem? = menu?.findItem(R.id.action_nav_bar_button)

    /**
     * Deferred, so a call made before the menu exists still takes effect once it does.
     */
    fun setNavBarButtonEnabled(enabled: Boolean) = waitForMenuInitializedHandler { findNavBarButton()?.isEnabled = enabled }

    /**
     * Kept apart from the menu item so it outlives a re-inflated menu.
     */
    private var navBarVisible: Boolean = true
    fun isNavBarVisible(): Boolean = navBarVisible
    fun setNavBarVisible(visible: Boolean) {
        navBarVisible = visible
        findNavBarButton()?.isVisible = visible
        // Forces onCreateOptionsMenu to run again, which re-inflates the menu and applies the
        // stored flag.
        activity?.invalidateOptionsMenu()
    }

    private fun findProgressItem(): MenuItem? = menu?.findItem(R.id.menuActionBarProgress)

    // Retries every 100 ms until the options menu exists, then runs the handler on the main thread.
    // Retrying ends once the fragment is destroyed.
    private fun waitForMenuInitializedHandler(handler: () -> Unit) {
        if (menu == null)
            CoroutineScope(Dispatchers.Default).launch {
                delay(100)
                withContext(Dispatchers.Main) {
                    if (lifecycle.currentState != Lifecycle.State.DESTROYED)
                        waitForMenuInitializedHandler(handler)
                }
            }
        else
            handler()
    }

    protected open fun startLoading() = waitForMenuInitializedHandler {
        if (!loading) {
            loading = true
            startLoadingAnimation()
        }
    }

    protected open fun finishLoading() = waitForMenuInitializedHandler {
        if (loading) {
            loading = false
            endLoadingAnimation()
        }
    }

    private fun startLoadingAnimation() {
        CoroutineScope(Dispatchers.Main).launch {
            findProgressItem()?.run {
                isVisible = true
                actionView.alpha = 1f
                // An animation that is already attached is left running, so a repeated start does
                // not reset the rotation.
                if(actionView.animation == null)
                    actionView.startAnimation(rotationAnimation)
            }
            findNavBarButton()?.run {
                // While the nav bar is meant to be hidden, the button is left alone so loading
                // cannot affect it.
                if (isNavBarVisible())
                    isVisible = false
            }
        }
    }

    private fun endLoadingAnimation() {
        CoroutineScope(Dispatchers.Main).launch {
            findProgressItem()?.run {
                actionView.alpha = 0f
                actionView.clearAnimation()
                isVisible = false
            }
            findNavBarButton()?.run {
                // Restores the button only when it is meant to be shown, so
                // setNavBarVisible(false) during loading still holds afterwards.
                if (isNavBarVisible())
                    isVisible = true
            }
        }
    }

    private val menuResource: Int = R.menu.menu_settings_button
    protected open fun getMenuResource(): Int = menuResource

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        rotationAnimation = AnimationUtils.loadAnimation(
            context,
            R.anim.anim_infinite_rotation_counterclock_fadein
        )
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first keeps a second call from adding duplicate items.
        menu.clear()
        inflater.inflate(getMenuResource(), menu)
        this.menu = menu
        // The inflated resource sets its own default visibility, so a hidden nav bar has to be
        // applied again after each inflation.
        if (!navBarVisible) findNavBarButton()?.isVisible = false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        if (item.itemId == R.id.action_nav_bar_button) {
            onNavBarButtonClicked()
            true
        } else super.onOptionsItemSelected(item)
}
