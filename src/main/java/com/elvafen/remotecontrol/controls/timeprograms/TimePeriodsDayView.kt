/*
 * A collapsible row for one weekday that lists that day's time periods in a four-column grid and
 * offers copy, paste and confirm buttons. Tapping the row toggles the list, and copy and paste are
 * forwarded with the day name to copyTimePeriodsHandler. The caller moves the row through the copy
 * flow with showPasteButton, showConfirmButton and cancelCopy. The private copyMode flag and the
 * current visibility of the list, paste and confirm buttons together decide whether copy may be
 * shown.
 */
package com.elvafen.remotecontrol.controls.timeprograms

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.StringResources.getStringForTi
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.utils.DayUtils
import com.elvafen.android.mobildialog3.databinding.ViewTimePeriodsDayBinding

class TimePeriodsDayView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    var copyTimePeriodsHandler: CopyTimePeriodsHandler? = null
    private var copyMode: Boolean = false
    private val adapter: TimePeriodsAdapter
    /**
     * Stays "monday" when the view is created without XML attributes; otherwise it is read once in
     * init.
     */
    var day: String = "monday"
        private set
    var facilityModule: FacilityModule? = null
        set(value) {
            field = value
            viewBinding.timePeriodsView.facilityModule = value
            viewBinding.timePeriodsView.dayName = day
            this.adapter.setFacilityModule(value)
        }
    var viewBinding: ViewTimePeriodsDayBinding

    init {
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        this.viewBinding = ViewTimePeriodsDayBinding.inflate(inflater, this, true)

        if (attrs != null) {
            val a =
                context.obtainStyledAttributes(attrs, R.styleable.TimePeriodsDayView, 0, 0)
            // The day must be known before the adapter is built, since the adapter receives it in
            // its constructor.
            this.day = DayUtils.dayName(a.getInt(0, 1))
            a.recycle()
        }

        this.adapter = TimePeriodsAdapter(context, this.day)
        updateDayLabel()
        viewBinding.rvTimePeriods.layoutManager = GridLayoutManager(context, 4)
        viewBinding.rvTimePeriods.isNestedScrollingEnabled = false
        viewBinding.rvTimePeriods.adapter = this.adapter

        setOnClickListener(::onRootClick)

        viewBinding.btnCopy.setOnClickListener(::onCopyClick)
        viewBinding.btnPaste.setOnClickListener(::onPasteClick)
    }

    private fun onRootClick(@Suppress("UNUSED_PARAMETER") view: View) {
        toggleExpanded()
    }

    private fun onCopyClick(@Suppress("UNUSED_PARAMETER") view: View) {
        copyTimePeriodsHandler?.copyTimePeriods(day)
        // Once copied, the copy button stays hidden even across collapse and expand until
        // cancelCopy clears the flag.
        copyMode = true
        viewBinding.btnCopy.visibility = View.GONE
    }

    private fun onPasteClick(@Suppress("UNUSED_PARAMETER") view: View) {
        copyTimePeriodsHandler?.pasteTimePeriods(day)
    }

    private fun toggleExpanded() {
        if (viewBinding.rvTimePeriods.visibility == View.VISIBLE) {
            viewBinding.rvTimePeriods.visibility = View.GONE
            // The arrow is rotated to 90 degrees when collapsed and to 270 when expanded.
            viewBinding.imgExpand.rotation = 90.0f
        } else {
            viewBinding.rvTimePeriods.visibility = View.VISIBLE
            viewBinding.imgExpand.rotation = 270.0f
        }
        updateCopyButtonVisibility()
    }

    private fun updateCopyButtonVisibility() {
        // Copy is offered only while the list is open, no copy is in progress and neither paste
        // nor confirm is showing; e.g. an open row showing paste keeps copy hidden.
        viewBinding.btnCopy.visibility = if (viewBinding.rvTimePeriods.visibility == View.VISIBLE &&
            !copyMode &&
            viewBinding.btnPaste.visibility != View.VISIBLE &&
            viewBinding.btnConfirm.visibility != View.VISIBLE
        ) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private fun updateDayLabel() {
        // Any unknown day name gives an empty label.
        viewBinding.txvDayName.text = when (day) {
            "monday" -> getStringForTi(R.string.ti_roomEdit_view_monday_label)
            "tuesday" -> getStringForTi(R.string.ti_roomEdit_view_tuesday_label)
            "wednesday" -> getStringForTi(R.string.ti_roomEdit_view_wednesday_label)
            "thursday" -> getStringForTi(R.string.ti_roomEdit_view_thursday_label)
            "friday" -> getStringForTi(R.string.ti_roomEdit_view_friday_label)
            "saturday" -> getStringForTi(R.string.ti_roomEdit_view_saturday_label)
            "sunday" -> getStringForTi(R.string.ti_roomEdit_view_sunday_label)
            else -> ""
        }
    }

    fun showPasteButton() {
        viewBinding.btnCopy.visibility = View.GONE
        viewBinding.btnPaste.visibility = View.VISIBLE
    }

    fun showConfirmButton() {
        viewBinding.btnPaste.visibility = View.GONE
        viewBinding.btnConfirm.visibility = View.VISIBLE
    }

    fun setAdapterListener(listener: TimePeriodsAdapter.Listener) {
        adapter.setListener(listener)
    }

    /**
     * The flag and the paste and confirm buttons are reset before recomputing, so copy reappears
     * only if the list is expanded.
     */
    fun cancelCopy() {
        viewBinding.btnPaste.visibility = View.GONE
        viewBinding.btnConfirm.visibility = View.GONE
        copyMode = false

        updateCopyButtonVisibility()
    }

}
