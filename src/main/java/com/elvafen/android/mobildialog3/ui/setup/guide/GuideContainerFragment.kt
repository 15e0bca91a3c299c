/*
 * Shows either one guide page or a swipeable tour of guide pages, chosen by the showTour
 * navigation argument. Without a tour it puts a single GuideFragment for args.guideType into
 * guide_container through the child fragment manager. With a tour it sets up a GuidePagerAdapter,
 * a page indicator and a listener that flags the last page on the binding. The back and next
 * buttons share one click handler that navigates up. On creation it notifies a hosting activity
 * that implements ContainerCallback.
 */
package com.elvafen.android.mobildialog3.ui.setup.guide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs
import androidx.viewpager.widget.ViewPager
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.BrandSettings
import com.elvafen.android.mobildialog3.databinding.GuideContainerBinding
import com.elvafen.remotecontrol.utils.findNavControllerOrNull

 class GuideContainerFragment : Fragment(), View.OnClickListener {
    lateinit var binding: GuideContainerBinding

    val args: GuideContainerFragmentArgs by navArgs()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = GuideContainerBinding.inflate(
            inflater, container, false
        ).apply {
            versionCheck = BrandSettings.VersionCheck.current()
            backButton.setOnClickListener(this@GuideContainerFragment)
            nextButton.setOnClickListener(this@GuideContainerFragment)
            showTour = args.showTour
        }
        // The child transaction runs only for a single page; in tour mode the pages come from the
        // adapter instead.
        if (!args.showTour) {
            val fragment = GuideFragment.createFragment(args.guideType)
            childFragmentManager.beginTransaction().apply {
                replace(R.id.guide_container, fragment)
                commit()
            }
        } else {
            // The adapter uses childFragmentManager, so the tour pages are nested inside this
            // fragment.
            val adapter = GuidePagerAdapter(childFragmentManager)
            with(binding.viewPager) {
                this.adapter = adapter
            }
            // The adapter is set before the indicator is attached, so the indicator binds to a
            // pager that already has its pages.
            binding.indicator.setViewPager(binding.viewPager)
            binding.viewPager.addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    // With 3 pages, selecting position 2 sets lastPage to true and positions 0 or
                    // 1 set it to false. ViewPager does not call this for the first page shown, so
                    // lastPage keeps its starting value until a page is selected.
                    binding.lastPage = (adapter.count - 1 == position)
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })
        }
        return binding.root
    }

    /**
     * Back and next both land here and do the same thing; nothing happens if no NavController is
     * found.
     */
    override fun onClick(v: View) {
        findNavControllerOrNull()?.navigateUp()
    }

    /**
     * onCreate runs before onCreateView, so the activity is told about the container before its
     * view exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val parent = activity
        if (parent is ContainerCallback) {
            parent.onGuideContainerAttached()
        }
    }
}
