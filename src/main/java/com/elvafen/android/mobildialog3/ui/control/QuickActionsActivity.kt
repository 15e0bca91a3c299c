/*
 * Hosts one quick action fragment at a time in the content container and moves between a list, a
 * sub list and detail screens as the user picks entries or goes back. The view model's container
 * list is cached in quickActions, and onQuickActionsChanged uses that cache to open the only entry
 * on first load or to refresh an open sub list. Every screen change goes through showFragment,
 * which retires the fragment tagged with currentIdentifier, shows or creates the one tagged with
 * the target identifier, then records that identifier. Back handling and onFinish read
 * currentIdentifier to choose the previous screen.
 */
package com.elvafen.android.mobildialog3.ui.control

import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.BaseActivity
import com.elvafen.remotecontrol.enums.systemcontrol.QuickModeValue
import com.elvafen.remotecontrol.model.app.QuickActionContainer
import com.elvafen.remotecontrol.utils.LogTags
import com.elvafen.remotecontrol.viewmodel.QuickActionViewModel

/**
 * Activity for displaying [QuickActionFragment]s.
 */
class QuickActionsActivity : BaseActivity(), QuickActionFragment.QuickActionListListener,
    QuickActionFragment.QuickActionSubselectionListener,
    QuickActionFragment.QuickActionFragmentCallbacks {
    init {
        LogTags.getTag(this)
    }

    private val viewModel: QuickActionViewModel by viewModels()
    /**
     * Starts empty so that the first delivery can be recognised for auto-selection; its size also
     * decides whether going back from a sub list or detail leaves the activity.
     */
    private var quickActions: List<QuickActionContainer> = emptyList()
    /**
     * Names the screen last shown by showFragment; its name is also the tag used to find that
     * fragment when the next screen replaces it.
     */
    private var currentIdentifier = QuickActionFragmentIdentifier.LIST

    override fun setEnabled(enabled: Boolean) {
    }

    /**
     * Called by a fragment when it is done, and steps one level up: a sub detail returns to the
     * sub list, while a sub list or detail returns to the list.
     */
    override fun onFinish() {
        when (currentIdentifier) {
            QuickActionFragmentIdentifier.LIST -> {
                // Nothing to do on the list.
            }
            QuickActionFragmentIdentifier.SUB_LIST -> {
                resetToList()
            }
            QuickActionFragmentIdentifier.SUB_DETAIL -> {
                showSubList()
            }
            QuickActionFragmentIdentifier.DETAIL -> {
                resetToList()
            }
        }
    }

    override fun setBusy(busy: Boolean) {
        if (busy) {
            super.onBackPressed()
        } else {
            onBackPressed()
        }
    }

    /**
     * With zero or one quick action, going back from a sub list or detail finishes through the
     * superclass instead of returning to a list, which matches the single container being opened
     * directly on first load.
     */
    override fun onBackPressed() {
        when (currentIdentifier) {
            QuickActionFragmentIdentifier.LIST -> {
                super.onBackPressed()
            }
            QuickActionFragmentIdentifier.SUB_LIST -> {
                if (quickActions.size <= 1) {
                    super.onBackPressed()
                } else {
                    resetToList()
                }
            }
            QuickActionFragmentIdentifier.SUB_DETAIL -> {
                showSubList()
            }
            QuickActionFragmentIdentifier.DETAIL -> {
                if (quickActions.size <= 1) {
                    super.onBackPressed()
                } else {
                    resetToList()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DataBindingUtil.setContentView<ViewDataBinding>(this, R.layout.activity_quick_actions)

        // The list is shown before any data arrives, so currentIdentifier is LIST and a fragment
        // exists even if no update comes.
        showListFragment()

        viewModel.quickActionContainers.observe(this) { quickActionContainers ->
            onQuickActionsChanged(quickActionContainers)
        }

        if ("multimatic" == "miLink" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
        }
    }

    private fun onQuickActionsChanged(quickActionContainers: List<QuickActionContainer>) {
        // True only when nothing was cached yet and exactly one container arrives, e.g. an empty
        // cache and a list of size 1 opens that container directly; later single-item updates do
        // not jump away from the current screen.
        val autoSelect = this@QuickActionsActivity.quickActions.isEmpty() && quickActionContainers.size == 1
        this@QuickActionsActivity.quickActions = quickActionContainers
        if (autoSelect) {
            onQuickActionSelected(quickActionContainers.first())
        } else {
            // An open sub list is rebuilt from the fresh data so it shows the current states of
            // the AWAY container.
            if (currentIdentifier == QuickActionFragmentIdentifier.SUB_LIST) {
                showSubList()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's home button behaves exactly like the back key.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // No menu items are added.
        return true
    }

    /**
     * The target depends on currentIdentifier through identifierFor, so a pick made on a sub list
     * opens a sub detail.
     */
    override fun onQuickActionSelected(quickActionContainer: QuickActionContainer) {
        showFragment(identifierFor(quickActionContainer), quickActionContainer)
    }

    private fun resetToList() {
        showListFragment()
    }

    private fun showSubList() {
        // The sub list is always built from the first AWAY container; if there is none, null is
        // passed to the sub list fragment.
        val quickActionContainer = quickActions.firstOrNull { qac ->
            qac.quickModeValue == QuickModeValue.AWAY
        }
        showFragment(QuickActionFragmentIdentifier.SUB_LIST, quickActionContainer)
    }

    private fun showListFragment() {
        showFragment(QuickActionFragmentIdentifier.LIST, null)
    }

    /**
     * First retires the current fragment: a list saves its sorting, a detail clears its editing,
     * and the fragment is removed in the same transaction. A fragment under the target tag is
     * reused only if its canReuse returns true; otherwise a new one is created and added under
     * that tag. currentIdentifier changes only after commit is called.
     */
    private fun showFragment(
        fragmentIdentifier: QuickActionFragmentIdentifier,
        quickActionContainer: QuickActionContainer?
    ) {
        // shared tag should make sure there is only ONE instance
        val tag = fragmentIdentifier.name

        val fm = supportFragmentManager
        val ft = fm.beginTransaction()

        val existingFragment = fm.findFragmentByTag(currentIdentifier.name)
        if (existingFragment != null) {
            if (existingFragment is QuickActionListFragment) {
                existingFragment.saveSorting()
            } else if (existingFragment is QuickActionDetailFragment) {
                existingFragment.clearEditing()
            }
            ft.remove(existingFragment)
        }

        // The safe cast yields null when no fragment has this tag, which leads to creating one
        // just as canReuse returning false does.
        var quickActionFragment = fm.findFragmentByTag(tag) as? QuickActionFragment
        if (quickActionFragment?.canReuse() != true) {
            // don't reuse it
            // create it
            quickActionFragment = when (fragmentIdentifier) {
                QuickActionFragmentIdentifier.LIST -> {
                    QuickActionListFragment.newInstance()
                }
                QuickActionFragmentIdentifier.SUB_LIST -> {
                    QuickActionSubListFragment.newInstance(quickActionContainer)
                }
                // Both detail identifiers use the same fragment class; only the tag and the back
                // behaviour differ.
                QuickActionFragmentIdentifier.SUB_DETAIL,
                QuickActionFragmentIdentifier.DETAIL -> {
                    QuickActionDetailFragment.createInstance(quickActionContainer)
                }
            }
            ft.add(R.id.content, quickActionFragment, tag)
        } else {
            // A reused fragment gets new data only on non-list screens and only when a container
            // is given; the list fragment takes no container.
            if (fragmentIdentifier != QuickActionFragmentIdentifier.LIST && quickActionContainer != null) {
                quickActionFragment.updateFragmentData(quickActionContainer)
            }
            ft.show(quickActionFragment)
        }

        ft.commit()
        currentIdentifier = fragmentIdentifier
    }

    /**
     * The enum allows to define which fragments should be used to present content.
     */
    enum class QuickActionFragmentIdentifier {
        LIST,
        SUB_LIST,
        DETAIL,
        SUB_DETAIL
    }

    /**
     * Order matters: being on a sub list wins, so a pick there becomes a sub detail. Otherwise a
     * container that is not AWAY, or has at most one state, opens DETAIL; e.g. AWAY with 3 states
     * gives SUB_LIST, while AWAY with 1 state gives DETAIL.
     */
    private fun identifierFor(container: QuickActionContainer) = when {
        currentIdentifier == QuickActionFragmentIdentifier.SUB_LIST -> {
            // must immediately return sub detail. Must NOT create another sub list!
            QuickActionFragmentIdentifier.SUB_DETAIL
        }
        container.quickModeValue != QuickModeValue.AWAY || container.states.size <= 1 -> {
            // easy access for all without state or a single state only
            QuickActionFragmentIdentifier.DETAIL
        }
        else -> {
            QuickActionFragmentIdentifier.SUB_LIST
        }
    }
}
