package com.elvafen.remotecontrol

import android.os.Bundle
import androidx.activity.viewModels
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.databinding.ActivityMainNavigationBinding
import com.elvafen.android.mobildialog3.ui.customViews.ElvafenTabBar
import com.elvafen.android.mobildialog3.ui.customViews.facilities.UserInteractionListener
import com.elvafen.android.mobildialog3.api.polling.PollingBackgroundManager
import com.elvafen.android.mobildialog3.utils.BaseActivity
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.remotecontrol.assistants.AssistantHost
import com.elvafen.remotecontrol.assistants.migration.MigrationAssistantHost
import com.elvafen.remotecontrol.controls.module_detail_view.HeaderTitleListener
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.viewmodel.FacilityViewModel

/**
 * The launcher: hosts the main navigation graph (starting at the welcome screen) with the tab bar
 * below it (0 control, 1 report, 2 setup) and the action bar above it, which shows the screens'
 * titles and option menus. The shared view models live here.
 */
class MainNavigationActivity : BaseActivity(), ElvafenTabBar.TabBarClickListener, HeaderTitleListener,
    AssistantHost, MigrationAssistantHost, UserInteractionListener {

    private val facilityViewModel: FacilityViewModel by viewModels()
    private lateinit var viewBinding: ActivityMainNavigationBinding

    private val navController: NavController
        get() = (supportFragmentManager.findFragmentById(R.id.navigation_main) as NavHostFragment).navController

    private val tabDestinations = listOf(R.id.controlFragment, R.id.reportFragment, R.id.setupFragment)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = ActivityMainNavigationBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        viewBinding.tabBar.tabBarClickListener = this
        navController.addOnDestinationChangedListener { _, destination, _ -> onDestinationChanged(destination) }
        selectModuleFromWidget()
    }

    private fun onDestinationChanged(destination: NavDestination) {
        val tab = tabDestinations.indexOf(destination.id)
        viewBinding.tabBar.visibility = if (tab >= 0) android.view.View.VISIBLE else android.view.View.GONE
        if (tab >= 0) {
            viewBinding.tabBar.setActiveIcon(tab)
        }
        if (destination.id == R.id.welcomeFragment) supportActionBar?.hide() else supportActionBar?.show()
        supportActionBar?.title = destination.label ?: getString(R.string.app_name)
    }

    /**
     * A row of the home-screen widget opens the app with the module it shows; that module is selected.
     */
    private fun selectModuleFromWidget() {
        val id = intent.getStringExtra("EXTRA_MODULE_ID")
        val type = intent.getStringExtra("EXTRA_MODULE_TYPE")
        if (id != null && type != null) {
            facilityViewModel.selectModule(FacilityModuleType.valueOf(type), id)
        }
    }

    override fun onTabClick(position: Int) {
        val options = NavOptions.Builder().setLaunchSingleTop(true).setPopUpTo(R.id.controlFragment, false).build()
        navController.navigate(tabDestinations[position], null, options)
    }

    override fun setHeaderTitle(title: String) {
        supportActionBar?.title = title
    }

    /**
     * Automatic refresh pauses while an assistant runs; closing the assistant starts it again. It
     * is paused once: a second stop (at the assistant's end screen) would cancel the writes its
     * pages started meanwhile, which run in the polling scope.
     */
    override fun onAssistantScreenCreated() {
        BaseApplication.appState.assistantRunning = true
        if (PollingBackgroundManager.isPollingActive()) PollingBackgroundManager.stopPolling()
    }

    override fun onInstallationSuccess() {
        facilityViewModel.refreshAll()
    }

    override fun onAssistantPageCreated() {
        onAssistantScreenCreated()
    }
}
