/*
 * Three-tab bar built by inflating its own layout: the control, report and setup icons each report
 * a click as position 0, 1 or 2 to one listener. Clicks do not change the icons; the owner calls
 * setActiveIcon with the position to highlight, which swaps each icon between its normal and
 * active drawable.
 */
package com.elvafen.android.mobildialog3.ui.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elvafen.android.mobildialog3.R;

public class ElvafenTabBar extends RelativeLayout {

    private ImageView controlTabView;
    private ImageView setupTabView;
    private ImageView reportTabView;
    private TabBarClickListener tabBarClickListener;
    private int controlActiveIcon;
    private int setupActiveIcon;
    private int reportActiveIcon;

    private int controlIcon;
    private int setupIcon;
    private int reportIcon;

    public ElvafenTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);

    }

    /**
     * Inflates into this view, so the tab image views can be found as children straight after.
     */
    private void initViews(Context context) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_elvafen_tabbar, this, true);

        controlActiveIcon = R.drawable.ic_tab_control_active;
        controlIcon = R.drawable.ic_tab_control;

        reportActiveIcon = R.drawable.ic_tab_report_active;
        reportIcon = R.drawable.ic_tab_report;

        setupActiveIcon = R.drawable.ic_tab_setup_active;
        setupIcon = R.drawable.ic_tab_setup;

        controlTabView = (ImageView) findViewById(R.id.imgTabControl);
        controlTabView.setOnClickListener(this::onControlClick);

        reportTabView = (ImageView) findViewById(R.id.imgTabReport);
        reportTabView.setOnClickListener(this::onReportClick);

        setupTabView = (ImageView) findViewById(R.id.imgTabSetup);
        setupTabView.setOnClickListener(this::onSetupClick);

    }

    private void onControlClick(View v) {
        dispatchTabClick(0);
    }

    private void onReportClick(View v) {
        dispatchTabClick(1);

    }

    private void onSetupClick(View v) {
        dispatchTabClick(2);
    }

    public  TabBarClickListener getTabBarClickListener() {
        return tabBarClickListener;
    }

    /**
     * Without a listener a click is dropped; it also lets code simulate a tab press.
     */
    public void dispatchTabClick(int position) {
        if(tabBarClickListener != null) {
            tabBarClickListener.onTabClick(position);
        }
    }

    /**
     * Shows the active drawable for the given tab and the normal drawable for the other two;
     * positions outside 0 to 2 leave all icons as they are.
     */
    public void setActiveIcon(int position) {

        switch (position) {
            case 0:
                controlTabView.setImageResource(controlActiveIcon);
                reportTabView.setImageResource(reportIcon);
                setupTabView.setImageResource(setupIcon);
                break;
            case 1:
                controlTabView.setImageResource(controlIcon);
                reportTabView.setImageResource(reportActiveIcon);
                setupTabView.setImageResource(setupIcon);
                break;
            case 2:
                controlTabView.setImageResource(controlIcon);
                reportTabView.setImageResource(reportIcon);
                setupTabView.setImageResource(setupActiveIcon);
                break;

        }

    }

    public void setTabBarClickListener(TabBarClickListener tabBarClickListener) {
        this.tabBarClickListener = tabBarClickListener;
    }

    /**
     * Receives 0 for control, 1 for report and 2 for setup.
     */
    public interface TabBarClickListener {
        void onTabClick(int position);
    }
}
