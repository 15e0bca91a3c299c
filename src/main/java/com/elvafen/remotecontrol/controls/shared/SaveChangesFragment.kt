/*
 * Base fragment for editing screens that keeps one DirtyState per editable item and shows a done
 * button or a spinning progress item in the options menu depending on those states. Subclasses
 * supply itemCount, which sizes the state list in onCreate, and saveAction, which runs when done
 * is tapped. They then report each item through setItemDirty or setItemState, and each such call
 * refreshes the menu. A back press asks for confirmation while any item is CHANGED. The menu items
 * exist only after onCreateOptionsMenu, so earlier refreshes act on null items.
 */
package com.elvafen.remotecontrol.controls.shared

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.AlertUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.elvafen.remotecontrol.utils.FragmentNavigation

abstract class SaveChangesFragment : Fragment() {

    var doneMenuItem: MenuItem? = null
        private set
    var progressMenuItem: MenuItem? = null
        private set
    private lateinit var rotationAnimation: Animation
    private var saveAnimationRunning = false
    /**
     * Holds one entry per item index. getDirtyState and setItemState throw
     * IndexOutOfBoundsException for a position outside 0 until itemCount.
     */
    private val dirtyStates: MutableList<DirtyState> = mutableListOf()

    protected fun getDirtyState(position: Int): DirtyState = dirtyStates[position]

    protected val isSynchronizing: Boolean
        get() = dirtyStates.any { it == DirtyState.SYNCHRONIZING }

    protected val hasChanges: Boolean
        get() = dirtyStates.any { it == DirtyState.CHANGED }

    /**
     * This must already be valid in onCreate, where initDirtyStates sizes the list from it.
     */
    protected abstract val itemCount: Int
    open val menuResId: Int = R.menu.menu_done_button
    abstract val saveAction: DirtyStateListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initDirtyStates()
        setHasOptionsMenu(true)

        rotationAnimation = AnimationUtils.loadAnimation(
            context,
            R.anim.anim_infinite_rotation_counterclock_fadein
        )

        // The callback is registered with this fragment as lifecycle owner, so it is active only
        // while the fragment is at least started, and it then takes over from the default back
        // handling.
        activity?.onBackPressedDispatcher
            ?.addCallback(this) {
                handleBack()
            }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(menuResId, menu)
        doneMenuItem = menu.findItem(R.id.action_nav_bar_button)
        progressMenuItem = menu.findItem(R.id.menuActionBarProgress)
        // When the menu is recreated, this restores visibility: done shows only if changes are
        // pending and no save animation is running.
        if (hasChanges && !saveAnimationRunning) showDoneButton() else hideDoneButton()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_nav_bar_button) saveAction.onSave()
        // Returning false lets the event continue to other handlers even after the save has
        // started.
        return false
    }

    override fun onPause() {
        super.onPause()
        stopSaveChangesAnimation()
    }

    // Asks before discarding unsaved changes when navigating back
    private fun handleBack() {
        if (hasChanges) {
            val title = getString(R.string.ti_shared_alert_requestError_title)
            val message = getString(R.string.ti_roomEdit_alert_discardChanges_message)
            val buttonsMap = mapOf(
                R.string.ti_shared_alert_yes_button to { navigateUp() },
                R.string.ti_shared_alert_no_button to { }
            )
            AlertUtil.showDialogWithStringButtons(title, message, buttonsMap)
        } else {
            navigateUp()
        }
    }

    private fun navigateUp() {
        FragmentNavigation.findNavControllerOrNull(this)?.navigateUp()
    }

    fun startSaveChangesAnimation() {
        if (!saveAnimationRunning) {
            saveAnimationRunning = true
            // The flag is set before the coroutine runs, so a repeated call in between does not
            // queue a second start.
            CoroutineScope(Dispatchers.Main).launch {
                progressMenuItem?.apply {
                    isVisible = true
                    actionView.alpha = 1f
                    // The rotation starts only if no animation is already attached to the view.
                    if (actionView.animation == null) {
                        actionView.startAnimation(rotationAnimation)
                    }
                    hideDoneButton()
                }
            }
        }
    }

    fun stopSaveChangesAnimation() {
        if (saveAnimationRunning) {
            saveAnimationRunning = false
            CoroutineScope(Dispatchers.Main).launch {
                progressMenuItem?.apply {
                    actionView.alpha = 0f
                    actionView.clearAnimation()
                    isVisible = false
                    // Done reappears if changes remain once syncing ends, for example when an item
                    // was edited again during the save.
                    doneMenuItem?.isVisible = hasChanges
                }
            }
        }
    }

    protected fun setItemDirty(position: Int, hasChanges: Boolean) {
        setItemState(position, if (hasChanges) DirtyState.CHANGED else DirtyState.UNCHANGED)
    }

    protected fun setItemState(position: Int, state: DirtyState) {
        dirtyStates[position] = state
        refreshMenuState()
    }

    protected fun hasChangedItems(vararg items: Int): Boolean {
        return items.any { getDirtyState(it) == DirtyState.CHANGED }
    }

    protected fun initDirtyStates() {
        // Clearing the list first resets every item to UNCHANGED, even when this is called again
        // after onCreate.
        dirtyStates.clear()
        repeat(itemCount) {
            dirtyStates.add(DirtyState.UNCHANGED)
        }
        refreshMenuState()
    }

    private fun refreshMenuState() {
        activity?.runOnUiThread {
            // The order gives CHANGED priority. With one CHANGED item and one SYNCHRONIZING item,
            // done is shown and the spinner is stopped.
            when {
                hasChanges -> {
                    showDoneButton()
                }
                isSynchronizing -> {
                    startSaveChangesAnimation()
                }
                else -> {
                    hideDoneButton()
                    stopSaveChangesAnimation()
                }
            }
        }
    }

    private fun showDoneButton() {
        // The spinner is stopped first so that it and the done button are never visible together.
        stopSaveChangesAnimation()
        doneMenuItem?.isVisible = true
    }

    private fun hideDoneButton() {
        activity?.runOnUiThread {
            doneMenuItem?.isVisible = false
        }
    }
}
