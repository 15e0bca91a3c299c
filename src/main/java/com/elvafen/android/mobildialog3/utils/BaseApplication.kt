/*
 * Sets up process-wide state when the app starts and keeps shared flags and accessors in the
 * companion object. onCreate stores the instance, registers the notification channel, opens or
 * recreates the Realm database, configures the API layers, then starts background jobs and asks
 * for a push token. The companion's context, locale and repository all go through getInstance(),
 * and repository switches between the demo and default data sources on demoModeActive. The two
 * update methods react only when a status actually changes. Going offline shows one dialog on the
 * main thread and switches PollingBackgroundManager to availability polling; coming back cancels
 * the dialog, deep-links to the welcome screen and resumes normal polling.
 */
package com.elvafen.android.mobildialog3.utils

import com.elvafen.remotecontrol.database.realm.Migration
import com.elvafen.remotecontrol.database.realm.RealmHelper
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.core.net.toFile
import androidx.multidex.MultiDexApplication
import androidx.navigation.NavDeepLinkBuilder
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.api.ApiConfig
import com.elvafen.android.mobildialog3.api.polling.PollingBackgroundManager
import com.elvafen.android.mobildialog3.model.control.room.RoomIcon
import com.elvafen.remotecontrol.api.services.HttpRestApiService
import com.elvafen.remotecontrol.database.AppDatabase
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.repository.DefaultRepository
import com.elvafen.remotecontrol.repository.DemoRepository
import com.elvafen.remotecontrol.repository.Repository
import com.elvafen.remotecontrol.utils.ImagePickerHelper
import com.elvafen.remotecontrol.utils.LogTags
import com.elvafen.remotecontrol.utils.Logger
import io.realm.Realm
import io.realm.RealmConfiguration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.util.Locale

class BaseApplication : MultiDexApplication() {
    companion object {

        /**
         * Assigned first thing in onCreate. Reading getInstance(), context, locale or repository
         * before that throws UninitializedPropertyAccessException.
         */
        private lateinit var instance: BaseApplication

        var appInForeground = false
        var notificationsEnabled = false

        var pushPermissionGranted = false

        /**
         * Read by transferShowCurrentTemperatureToPermanentModuleDataIfNecessary, which starts no
         * work while this is false.
         */
        private var transferShowCurrentTemperature = false

        /**
         * A non-null dialog also marks its warning as showing: the show methods skip when it is
         * set, and the reset methods deep-link only when it is set.
         */
        var smartphoneOfflineDialog: AlertDialog? = null
        var backendOfflineDialog: AlertDialog? = null

        var alertHost: BaseActivity? = null

        /** The activity in front, kept by BaseActivity; null while none is. */
        var currentActivity: Activity? = null

        /** The root-device warning is checked once per process. */
        var isRootCheckDone = false

        /** The migration dialog and the failed-update notice are shown once per process. */
        private var migrationAssistantShown = false
        private var migrationFailed = false

        /**
         * Each getter returns the flag its setter writes; nothing here resets either flag during
         * the process.
         */
        fun isMigrationAssistantShown() = migrationAssistantShown

        fun setMigrationAssistantShown(shown: Boolean) {
            migrationAssistantShown = shown
        }

        fun isFwUpdateFailedShown() = migrationFailed

        fun setMigrationFailed(failed: Boolean) {
            migrationFailed = failed
        }

        val appState = AppState()
        val gson: Gson by lazy { Gson() }

        val context: Context
            get() = getInstance()

        fun getInstance(): BaseApplication {
            return instance
        }

        /**
         * On API 24 and up this takes the first entry of the configuration's locale list; older
         * versions have only the single deprecated locale field.
         */
        val locale: Locale
            get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                getInstance().resources.configuration.locales[0]
            } else {
                getInstance().resources.configuration.locale
            }

        /**
         * Passing true starts the transfer on the IO dispatcher right away; passing false only
         * stores and logs the value.
         */
        fun setTransferShowCurrentTemperature(transferShowCurrentTemperature: Boolean) {
            this.transferShowCurrentTemperature = transferShowCurrentTemperature
            Log.d(LogTags.getTag(this), "set transferShowCurrentTemperatureToPermanentModuleData = $transferShowCurrentTemperature")
            getInstance().transferShowCurrentTemperatureToPermanentModuleDataIfNecessary()
        }

        /**
         * Evaluated on every access, so a caller that stores the result keeps the old source after
         * demo mode starts or stops.
         */
        val repository: Repository
            get() =
                // use demo api service if we are in the demo mode
                if (getInstance().demoModeActive)
                    DemoRepository
                // default
                else
                    DefaultRepository
    }

    var demoModeUtil: DemoModeUtil? = null
    var demoModeActive = false

    // block all status updates
    var suppressStatusUpdates = false

    /**
     * Both statuses start as online, so the first offline report counts as a change and shows its
     * warning.
     */
    var backendOnline = true
        private set
    var smartphoneOnline = true
        private set


    /**
     * Sets Realm schema version 16 with the Migration class. If migrating throws, the database
     * file is deleted and the default configuration is set without a migration, so all stored
     * Realm data is lost and an analytics event records the rebuild.
     */
    private fun initRealm() {
        // init Realm
        Realm.init(this)

        // prepare Realm configuration
        val config = RealmConfiguration.Builder()
                .schemaVersion(16)

        // Building and setting the configuration alone does not run the migration, so an instance
        // is opened and closed inside the try to surface any migration error here.
        try {
            val realmConfig = config
                    .migration(Migration())
                    .build()

            Realm.setDefaultConfiguration(realmConfig)
            // only now the migration will actually be performed!
            Realm.getInstance(realmConfig).close()
        } catch (e: Exception) {
            Log.e(LogTags.getTag(this), "could not migrate realm, recreating database!", e)
            val realmConfig = config.build()
            // Deleting the file lets the next open create an empty database at the current schema
            // instead of failing on the old one.
            Realm.deleteRealm(realmConfig)
            val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
            mFirebaseAnalytics.logEvent("recreate_realm_db", null)
            Realm.setDefaultConfiguration(realmConfig)
        }
    }


    /**
     * Regular polling is paused and availability polling started so the app keeps probing the
     * backend until resetBackendOfflineWarning reverses both.
     */
    private fun showBackendOfflineWarning() {
        if (backendOfflineDialog == null) {
            // The dialog is created on the main thread because the caller may be on a background
            // thread.
            val activity = CoroutineScope(Dispatchers.Main)
            activity.launch {
                backendOfflineDialog = AlertUtil.showSimpleAlert(
                        StringResources.getStringForTi(R.string.ti_shared_alert_backendDown_title),
                        StringResources.getStringForTi(R.string.ti_shared_alert_backendDown_message)
                )
            }

            val pollingManager = PollingBackgroundManager
            pollingManager.startBackendAvailabilityPolling()
            pollingManager.pausePolling()
        }
    }

    /**
     * Works like showBackendOfflineWarning but uses the no-internet texts; it switches the same
     * availability polling on.
     */
    private fun showSmartphoneOfflineWarning() {
        if (smartphoneOfflineDialog == null) {
            val activity = CoroutineScope(Dispatchers.Main)
            activity.launch {
                Log.d(LogTags.getTag(this), "show smartphone offline warning")

                smartphoneOfflineDialog = AlertUtil.showSimpleAlert(
                        StringResources.getStringForTi(R.string.ti_shared_alert_requestError_title),
                        StringResources.getStringForTi(R.string.ti_shared_alert_requestNoInternet_message)
                )
            }

            val pollingManager = PollingBackgroundManager
            pollingManager.startBackendAvailabilityPolling()
            pollingManager.pausePolling()
        }
    }

    /**
     * Copies each Realm RoomIcon picture into the facility picture store once, guarded by the
     * realmRoomImagesMigrated flag in the app config.
     */
    private fun startRoomImageMigrationJob() {
        val activity = CoroutineScope(Dispatchers.IO)
        activity.launch {
            val config = repository.appConfigDao

            // if not migrated yet
            if (config.getOrCreateConfig().realmRoomImagesMigrated == false) {
                // migrate room images
                for (icon in RealmHelper.findAll(RoomIcon::class.java)) {
                    // The room id becomes the module id as a string; a room 7 icon maps to
                    // FacilityModule("7", ROOM).
                    val module = FacilityModule(icon.roomId.toString(), FacilityModuleType.ROOM)
                    try {
                        ImagePickerHelper.updateFacilityPicture(
                                icon.facilitySerialnumber,
                                module,
                                Uri.parse(icon.pictureUri).toFile())

                        // track successful migrations
                        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)
                        mFirebaseAnalytics.logEvent("android_room_icon_migration_success", null)
                    } catch (t: Throwable) {
                        // One failing icon is logged and counted in analytics but does not stop
                        // the loop over the other icons.
                        Log.e("BaseApplication", "could not migrate room icon", t)

                        // track unsuccessful migration
                        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)
                        mFirebaseAnalytics.logEvent("android_room_icon_migration_error", null)
                    }
                }

                // store in config that we migrated already
                config.save(config.getOrCreateConfig().apply { realmRoomImagesMigrated = true })
            }
        }
    }

    /**
     * Marks every facility module returned by the repository to show its current temperature, one
     * repository call per module.
     */
    private fun transferShowCurrentTemperatureToPermanentModuleDataIfNecessary() {
        Log.d(LogTags.getTag(this), "transferShowCurrentTemperatureToPermanentModuleDataIfNecessary: $transferShowCurrentTemperature")

        if (transferShowCurrentTemperature) {
            val activity = CoroutineScope(Dispatchers.IO)
            activity.launch {
                val modules = repository.getFacilityModules()
                for (module in modules) {
                    repository.setShowCurrentTemperature(module)
                }
            }
        }
    }

    private fun requestFirebaseToken() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task -> onTokenComplete(task) }
    }

    /**
     * The token is only logged here and is not sent anywhere by this code.
     */
    private fun onTokenComplete(task: Task<String>) {
        if (!task.isSuccessful) {
            Log.w(BaseApplication::class.java.simpleName, "getInstanceId failed", task.exception)
            return
        }

        // Get new Instance ID token
        val token = task.result

        Log.d(BaseApplication::class.java.simpleName, "firebase push token: $token")
    }

    private fun createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = getString(R.string.ti_default_channel_name)
            val description = getString(R.string.ti_hvac_push_notification_channel_description)

            val importance = NotificationManager.IMPORTANCE_DEFAULT

            // Notifications must be posted with this same channel id to use this channel on API 26
            // and up.
            val channel = NotificationChannel("GENERAL_NOTIFICATIONS", name, importance)
            channel.description = description

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * The dialog clean-up is queued on the main thread, but the polling switch below runs at once
     * on the calling thread, even if no dialog was showing.
     */
    private fun resetBackendOfflineWarning() {
        // restore dialog to initial state
        val activity = CoroutineScope(Dispatchers.Main)
        activity.launch {

            val dialog = backendOfflineDialog
            dialog?.cancel()

            // only restore welcome flow once after returning from backend offline
            if (backendOfflineDialog != null) {
                backendOfflineDialog = null

                // Sends the user back to the welcome screen so the app flow restarts after the
                // outage.
                val pendingIntent = NavDeepLinkBuilder(context)
                        .setGraph(R.navigation.main_navigation)
                        .setDestination(R.id.welcomeFragment)
                        .createPendingIntent()
                pendingIntent.send()
            }
        }

        val pollingManager = PollingBackgroundManager
        pollingManager.stopBackendAvailabilityPolling()
        pollingManager.resumePolling()
    }

    /**
     * Mirrors resetBackendOfflineWarning for the smartphone dialog; both reset methods switch the
     * same polling back.
     */
    private fun resetSmartphoneOfflineWarning() {
        // restore dialog to initial state
        val activity = CoroutineScope(Dispatchers.Main)
        activity.launch {

            val dialog = smartphoneOfflineDialog
            dialog?.cancel()

            // only restore welcome flow once after returning from smartphone offline
            if (smartphoneOfflineDialog != null) {
                smartphoneOfflineDialog = null

                val pendingIntent = NavDeepLinkBuilder(context)
                        .setGraph(R.navigation.main_navigation)
                        .setDestination(R.id.welcomeFragment)
                        .createPendingIntent()
                pendingIntent.send()
            }
        }

        val pollingManager = PollingBackgroundManager
        pollingManager.stopBackendAvailabilityPolling()
        pollingManager.resumePolling()
    }

    /**
     * Only a change triggers UI. With backendOnline true, passing false shows the warning; passing
     * false again does nothing; passing true then resets the warning.
     */
    fun updateBackendAvailability(online: Boolean) {
        if (!suppressStatusUpdates) {
            // backend status updated
            if (this.backendOnline != online) {
                Log.d(BaseApplication::class.java.simpleName, "update backend availability from " + this.backendOnline + " to " + online)

                // backend is online again...
                if (online) {
                    // ...and offline warning was shown before
                    resetBackendOfflineWarning()
                } else {
                    //...and needs to display offline warning
                    showBackendOfflineWarning()
                }
            }
            // update status
            this.backendOnline = online
        }
    }

    /**
     * Same transition logic as updateBackendAvailability, applied to the smartphone's own
     * connection.
     */
    fun updateSmartphoneOnlineStatus(online: Boolean) {
        if (!suppressStatusUpdates) {
            // smartphone status updated
            if (this.smartphoneOnline != online) {
                Log.d(BaseApplication::class.java.simpleName, "update smartphone online status from " + this.smartphoneOnline + " to " + online)

                // smartphone is online again...
                if (online) {
                    // ...and offline warning was shown before
                    resetSmartphoneOfflineWarning()
                } else {
                    //...and needs to display offline warning
                    showSmartphoneOfflineWarning()
                }
            }
            // update status
            this.smartphoneOnline = online
        }
    }

    /**
     * The flag is set before DemoRepository.init, so the repository accessor already returns
     * DemoRepository by then.
     */
    fun startDemoMode() {
        demoModeActive = true
        DemoRepository.init()
        demoModeUtil = DemoModeUtil(context)
    }

    fun stopDemoMode() {
        // delete all data from local database
        // Clearing runs on the IO dispatcher and finishes before the flag below switches
        // repository back to DefaultRepository.
        runBlocking(Dispatchers.IO) { AppDatabase.clearAllTables() }

        // Clearing demoModeUtil also drops the context it was created with.
        demoModeActive = false
        demoModeUtil = null
    }

    /**
     * The order matters: instance must be set before anything uses the companion accessors, and
     * Realm is set up before the room image job starts.
     */
    override fun onCreate() {
        super.onCreate()

        // From here on context, locale and repository can be used.
        instance = this

        createNotificationChannel()
        initRealm()
        AppInitializer.initialize(this)
        ApiConfig.configure(this)
        HttpRestApiService.initialize()
        //TODO Launch on IO Thread if possible

        startRoomImageMigrationJob()

        // Starts a transfer only if the flag was already set to true before this point in the
        // process.
        transferShowCurrentTemperatureToPermanentModuleDataIfNecessary()

        requestFirebaseToken()

        Logger.info(BaseApplication::class.java.simpleName, "Application created")
    }
}
