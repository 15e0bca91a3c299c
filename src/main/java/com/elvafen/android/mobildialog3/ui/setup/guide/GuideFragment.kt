/*
 * Shows one guide page for the GuideType stored in its arguments, filling a title, top text and
 * image, plus bottom content for some types. createFragment puts the type into the argument bundle
 * under EXTRA_TYPE, and onCreateView reads it back. onViewCreated then picks the resources for
 * that type. Every time the page resumes, it marks the type as seen through UserViewModel.
 * openGuide navigates to the global guide destination from the main thread and passes guideType
 * and showTour.
 */
package com.elvafen.android.mobildialog3.ui.setup.guide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.NavController
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.BrandSettings
import com.elvafen.remotecontrol.viewmodel.UserViewModel
import com.elvafen.android.mobildialog3.databinding.GuideBinding
import com.elvafen.remotecontrol.utils.findNavControllerOrNull
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GuideFragment : Fragment() {

    /**
     * Set in onCreateView; onViewCreated and onResume run after it in the lifecycle, so they can
     * read it safely.
     */
    private lateinit var type: GuideType

    private lateinit var binding: GuideBinding

    private val viewModel: UserViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The arguments must hold a GuideType under EXTRA_TYPE, as createFragment sets them; a
        // fragment without arguments, or without that entry, throws here.
        type = requireArguments().getSerializable(EXTRA_TYPE) as GuideType

        binding = GuideBinding.inflate(inflater, container, false).apply {
            versionCheck = BrandSettings.VersionCheck.current()
            closeButton.setOnClickListener {
                findNavControllerOrNull()?.navigateUp()
            }
        }

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // This runs on each resume, so returning to this page records the type again.
        viewModel.setGuideTypeSeen(type)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every GuideType has a branch below, so all three values are replaced before they are
        // used.
        var infoRes = 0
        var iconRes = 0
        var titleRes = 0

        when(type) {
            GuideType.TIME_SLOTS -> {
                infoRes = R.string.ti_guidedtour_view_timeslots_topInformationLabel
                iconRes = R.drawable.ic_appguide_timeslots
                titleRes = R.string.ti_guidedtour_view_timeslots_titleLabel
            }
            GuideType.SORT_ROOMS -> {
                infoRes = R.string.ti_guidedtour_view_sortRoom_topInformationLabel
                iconRes = R.drawable.ic_appguide_sort_rooms
                titleRes = R.string.ti_guidedtour_view_sortRoom_titleLabel
                // Only SORT_ROOMS and GRAPHS change the bottom views; the other types leave them
                // as the layout defines them.
                binding.apply {
                    bottomInfo.setText(R.string.ti_guidedtour_view_sortRoom_bottomInformationLabel)
                    bottomInfo.visibility = View.VISIBLE
                }
            }
            GuideType.SWIPE_ROOMS -> {
                infoRes = R.string.ti_guidedtour_view_swipeRoom_topInformationLabel
                iconRes = R.drawable.ic_appguide_swipe_rooms
                titleRes = R.string.ti_guidedtour_view_swipeRoom_titleLabel
            }
            GuideType.SORT_QA -> {
                infoRes = R.string.ti_guidedtour_view_sortQA_topInformationLabel
                iconRes = R.drawable.ic_appguide_sort_qa
                titleRes = R.string.ti_guidedtour_view_sortQA_titleLabel
            }
            GuideType.GRAPHS -> {
                infoRes = R.string.ti_guidedtour_view_graph_topInformationLabel
                iconRes = R.drawable.ic_appguide_graph_top
                titleRes = R.string.ti_guidedtour_view_graph_titleLabel
                // GRAPHS is the only type that also shows a bottom image.
                binding.apply {
                    bottomInfo.setText(R.string.ti_guidedtour_view_graph_bottomInformationLabel)
                    bottomInfo.visibility = View.VISIBLE
                    bottomImage.setImageResource(R.drawable.ic_appguide_graph_bottom)
                    bottomImage.visibility = View.VISIBLE
                }
            }
        }

        binding.title.setText(titleRes)
        binding.topInfo.setText(infoRes)
        binding.image.setImageResource(iconRes)
    }

    companion object {

        /**
         * The same key is used when writing the type in createFragment and when reading it in
         * onCreateView.
         */
        private const val EXTRA_TYPE = "EXTRA_TYPE"

        fun createFragment(type: GuideType): GuideFragment {

            val args = Bundle()
            args.putSerializable(EXTRA_TYPE, type)

            return GuideFragment().apply {
                arguments = args
            }
        }

        /**
         * If controller is null, nothing happens. The keys "guideType" and "showTour" match the
         * arguments that GuideContainerFragment reads through navArgs. The navigation is started
         * in a new coroutine on the main dispatcher, so it runs after this function returns.
         */
        fun openGuide(controller: NavController?, type: GuideType, showTour: Boolean = false) {
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    controller?.navigate(
                        R.id.action_global_guideFragment,
                        bundleOf("guideType" to type, "showTour" to showTour)
                    )
                } catch (ex: Exception) {
                    // navigation failures are ignored
                }
            }
        }
    }
}
