/*
 * Two-tab screen for recovering either the username or the password. A FragmentPagerAdapter
 * supplies one FortgotUsernamePasswordFragment per tab, created with the username or password type
 * constant, and the TabLayout is bound to the ViewPager for labels and swiping. A tab listener
 * also moves the pager and sets the action-bar title to match the selected tab. closeActivity and
 * the home button both end the screen.
 */
package com.elvafen.android.mobildialog3.ui.account;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.elvafen.android.mobildialog3.R;
import com.elvafen.android.mobildialog3.utils.BaseActivity;

import java.util.Locale;

public class ForgotUsernamePasswordActivity extends BaseActivity {
    private ViewPager viewPager;

    private TabLayout tabLayout;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgot_username_password);

        final TabsAdapter tabsAdapter = new TabsAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(tabsAdapter);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Besides moving the pager, this listener sets the action-bar title; the title changes
        // only when a tab is selected, not when the screen first opens.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                final int position = tab.getPosition();
                // Only positions 0 and 1 exist, matching getCount; any other position is ignored.
                switch (position) {
                case 0:
                    viewPager.setCurrentItem(0);
                    getSupportActionBar().setTitle(getResources().getString(R.string.ti_accountReset_header_titleUsername));
                    break;
                case 1:
                    viewPager.setCurrentItem(1);
                    getSupportActionBar().setTitle(getResources().getString(R.string.ti_accountReset_header_titlePassword));
                    break;
                default:
                    break;
                }
            }

            @Override
            public void onTabReselected(final TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(final TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Public so code holding this activity can end the recovery flow.
     */
    public void closeActivity() {
        finish();
    }

    /**
     * Tab order is fixed: position 0 is username and position 1 is password, and the title,
     * fragment and listener switches all rely on this mapping.
     */
    private class TabsAdapter extends FragmentPagerAdapter {

        public TabsAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            final Locale l = Locale.getDefault();
            switch (position) {
            case 0:
                return getString(R.string.ti_accountReset_view_username_tab);
            case 1:
                return getString(R.string.ti_accountReset_view_password_tab);
            }
            // Unreachable for valid positions since getCount limits them to 0 and 1.
            return null;
        }

        @Override
        public Fragment getItem(final int position) {
            // Called by the adapter only when no fragment exists yet for a position; each call
            // builds a new fragment with the matching type constant.
            switch (position) {
            case 0:
                return FortgotUsernamePasswordFragment.newInstance(FortgotUsernamePasswordFragment.usernameType);
            case 1:
                return FortgotUsernamePasswordFragment.newInstance(FortgotUsernamePasswordFragment.passwordType);
            }
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * The up arrow simply closes the screen with no result set.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
