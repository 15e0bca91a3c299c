package com.elvafen.android.mobildialog3.ui.setup.guide

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * The pages of the guided tour: one GuideFragment per GuideType; only the shown page is resumed.
 */
class GuidePagerAdapter(fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = GuideType.values().size

    override fun getItem(position: Int): Fragment = GuideFragment.createFragment(GuideType.values()[position])
}
