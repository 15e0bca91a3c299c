/*
 * Shows the activity-wide list of quick actions and passes taps on them to the host activity. The
 * view model's LiveData sends each new list to updateQuickActions. That method refills the one
 * mutable list the adapter was built over and then refreshes the adapter. Drag handles call
 * onStartDrag, which uses the ItemTouchHelper built in setupRecyclerView, so a drag can only start
 * once the view exists.
 */
package com.elvafen.android.mobildialog3.ui.control

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elvafen.remotecontrol.model.app.QuickActionContainer
import com.elvafen.remotecontrol.utils.LogTags
import com.elvafen.remotecontrol.utils.Logger
import com.elvafen.remotecontrol.viewmodel.QuickActionViewModel
import com.elvafen.android.mobildialog3.databinding.QuickActionListBinding

class QuickActionListFragment : QuickActionFragment(), QuickActionAdapter.QuickActionAdapterListener, QuickActionItemListener {

    companion object {
        fun newInstance(): QuickActionListFragment = QuickActionListFragment()
    }

    /**
     * Set in onAttach and cleared in onDetach; callers use ?. so a click after detach is dropped.
     */
    private var listener: QuickActionListListener? = null
    /**
     * The adapter holds this same list object, so it is refilled in place; a new list would leave
     * the adapter showing the old contents.
     */
    private val quickActions = mutableListOf<QuickActionContainer>()
    private lateinit var adapter: QuickActionAdapter
    private lateinit var viewBinding: QuickActionListBinding
    val logTag: String = LogTags.getTag(this)

    private val viewModel: QuickActionViewModel by activityViewModels()
    private var itemTouchHelper: ItemTouchHelper? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The host activity must implement the listener; any other host fails here at attach time.
        if (context is QuickActionListListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnQuickActionListInteractionListener")
        }
        Logger.info(logTag, "onAttach")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        viewBinding = QuickActionListBinding.inflate(inflater, container, false)

        setupRecyclerView()

        val quickActionObserver: Observer<List<QuickActionContainer>> =
            Observer<List<QuickActionContainer>> { list ->
                updateQuickActions(list)
            }
        // Tied to the view lifecycle, so updates stop when the view is destroyed and the current
        // value is sent again when a new view is created.
        viewModel.quickActionContainers.observe(viewLifecycleOwner, quickActionObserver)

        return viewBinding.root
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
        Logger.info(logTag, "onDetach")
    }

    override fun onPause() {
        super.onPause()
        saveSorting()
        Logger.info(logTag, "onPause")
    }

    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
        // Never null once setupRecyclerView has run in onCreateView.
        itemTouchHelper!!.startDrag(viewHolder)
    }

    override fun onResume() {
        super.onResume()
        Logger.info(logTag, "onResume")
    }

    override fun updateFragmentData(quickActionContainer: QuickActionContainer) {
        Logger.info(logTag, "updateFragmentData observes the list of QuickActionContainer objects directly from the viewModel")
    }

    private fun updateQuickActions(quickActions: List<QuickActionContainer>) {
        Logger.debug(logTag, "got quickActions in listFragment: $quickActions")

        this.quickActions.clear()
        this.quickActions.addAll(quickActions)
        // Without an adapter the list is still filled, and the adapter reads it when it is built.
        if (::adapter.isInitialized) adapter.refresh()
    }

    private fun setupRecyclerView() {
        val recyclerView = viewBinding.recyclerViewQickActions
        adapter = QuickActionAdapter(quickActions, this, this@QuickActionListFragment)
        // Set before the adapter is attached, because RecyclerView rejects a stable-id change once
        // observers are registered.
        adapter.setHasStableIds(true)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(activity)

        val callback: ItemTouchHelper.Callback = QuickActionItemTouchCallback(adapter)
        // Kept in a field so onStartDrag can start a drag for a holder handed in by the adapter.
        itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper!!.attachToRecyclerView(recyclerView)
    }

    fun saveSorting() {
        Logger.verbose(logTag, "saveQuickActionSorting")
    }

    override fun onItemClicked(quickActionContainer: QuickActionContainer) {
        listener?.onQuickActionSelected(quickActionContainer)
    }
}
