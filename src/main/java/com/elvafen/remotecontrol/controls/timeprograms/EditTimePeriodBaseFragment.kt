/*
 * Lets the user pick one time of a time period on a horizontal, snapping list of times, and leaves
 * the end of the flow to subclasses through refreshEndTime and onConfirm. onCreateView builds the
 * layout manager and adapter from the navigation arguments and wires the list. After the first
 * completed layout, refreshEndTime shows the stored time once. After that, every scroll event runs
 * refreshFragment, which syncs the adapter's selection, clamps it into minIndex..maxIndex and
 * shows the selected time. Subclasses set the bounds after calling super.onCreateView.
 */
package com.elvafen.remotecontrol.controls.timeprograms

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.model.app.TimePeriod
import com.elvafen.remotecontrol.model.app.TimeProgram
import com.elvafen.remotecontrol.viewmodel.UserViewModel
import com.elvafen.android.mobildialog3.databinding.FragmentEditTimePeriodBinding

abstract class EditTimePeriodBaseFragment : Fragment() {

    val userViewModel: UserViewModel by activityViewModels()

    // The start and the end editor take the same arguments, so either reads them as the start's.
    val navArgs: EditTimePeriodStartFragmentArgs by navArgs()
    lateinit var viewBinding: FragmentEditTimePeriodBinding

    /**
     * Created in onCreateView, so subclasses may only touch it after super.onCreateView has run.
     */
    lateinit var timeProgrammingAdapter: TimeProgrammingAdapter
    private lateinit var linearLayoutManager: LinearLayoutManager

    /**
     * Makes sure the stored time is applied on the first completed layout only, so later layouts
     * do not jump back to it.
     */
    var initialScrollDone = false

    /**
     * These default to reading the navigation arguments on each access and are open so a subclass
     * can supply other values.
     */
    open val programName: String get() = navArgs.day
    open val facility: FacilityModule get() = navArgs.facilityModule
    open val timePeriod: TimePeriod get() = navArgs.timePeriod
    open val timeProgram: TimeProgram get() = navArgs.timeProgram

    abstract fun refreshEndTime()
    /**
     * True only when the running instance is an EditTimePeriodStartFragment or one of its
     * subclasses.
     */
    open fun isStartPeriod(): Boolean = this is EditTimePeriodStartFragment
    abstract fun onConfirm()

    /**
     * Inclusive bounds of allowed adapter positions. They stay -1 until a subclass sets them after
     * super.onCreateView.
     */
    var minIndex = -1
    var maxIndex = -1
    private var belowMinimum = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = FragmentEditTimePeriodBinding.inflate(inflater, container, false)

        // refreshEndTime is triggered from onLayoutCompleted because scrolling to the stored time
        // needs items that have already been laid out.
        linearLayoutManager = object : LinearLayoutManager(activity) {
            override fun onLayoutCompleted(state: RecyclerView.State?) {
                super.onLayoutCompleted(state)
                // Show the stored time once the first layout pass is done
                if (!initialScrollDone) {
                    refreshEndTime()
                    initialScrollDone = true
                }
            }
        }.apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }

        timeProgrammingAdapter = TimeProgrammingAdapter(
            linearLayoutManager,
            timeProgram,
            programName,
            timePeriod,
            isStartPeriod(),
            facility,
        )

        setupRecyclerView()

        viewBinding.footer.confirmButton.setOnClickListener { onConfirm() }

        return viewBinding.root
    }

    private fun setupRecyclerView() {
        viewBinding.timeRecyclerView.layoutManager = linearLayoutManager
        viewBinding.timeRecyclerView.itemAnimator = null
        viewBinding.timeRecyclerView.setHasFixedSize(true)
        viewBinding.timeRecyclerView.isNestedScrollingEnabled = false
        viewBinding.timeRecyclerView.adapter = timeProgrammingAdapter

        // The snap helper settles each fling with an item centered, and the adapter's selection
        // follows that item.
        LinearSnapHelper().attachToRecyclerView(viewBinding.timeRecyclerView)

        addScrollListener()
    }

    private fun addScrollListener() {
        // A state change catches the end of a fling or snap, while onScrolled reacts only to
        // horizontal movement, since dx is 0 for vertical-only events.
        viewBinding.timeRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                refreshFragment()
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (dx != 0) {
                    refreshFragment()
                }
            }
        })
    }

    /**
     * updateSelection must run first so that selectedPosition reflects the current scroll before
     * it is clamped, notified and shown.
     */
    private fun refreshFragment() {
        timeProgrammingAdapter.updateSelection()
        val adapterPos = timeProgrammingAdapter.selectedPosition()

        // Keep the selection inside the allowed range
        if (!isInRange(adapterPos)) {
            val newIndex = resolveIndex(adapterPos)
            timeProgrammingAdapter.setSelectedPosition(newIndex)
        }

        timeProgrammingAdapter.notifySelectionChanged()
        viewBinding.timeText.text = timeProgrammingAdapter.selectedTime()
    }

    private fun updateBelowMinimum(position: Int) {
        // Any out-of-range position that is not below minIndex is treated as above maxIndex.
        belowMinimum = (position < minIndex)
    }

    private fun isInRange(position: Int): Boolean {
        return position in minIndex..maxIndex
    }

    private fun resolveIndex(position: Int): Int {
        // Stops the running fling so the list does not keep moving away from the clamped position.
        viewBinding.timeRecyclerView.stopScroll()
        updateBelowMinimum(position)
        return if (belowMinimum) minIndex else maxIndex
    }
}
