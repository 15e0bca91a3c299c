package com.elvafen.remotecontrol.assistants.migration

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.remotecontrol.enums.MigrationStatus
import com.elvafen.remotecontrol.utils.GeneralUtils
import com.elvafen.remotecontrol.utils.LogTags
import com.elvafen.android.mobildialog3.databinding.WaitForUpdateStartBinding
import com.elvafen.remotecontrol.utils.LoadingAnimation
import com.elvafen.remotecontrol.utils.findNavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Screen which is used to trigger the migration as soon as fw update was started.
 */
class MigrationAssistantWaitForUpdateStartFragment : MigrationAssistantBaseFragment() {
    // BINDING
    private lateinit var viewBinding: WaitForUpdateStartBinding

    // POLLING
    private val pollIntervalMs = 2000L
    private var pollingJob: Job? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        viewBinding = WaitForUpdateStartBinding.inflate(inflater, container, false)

        // Setup animation
        LoadingAnimation.start(viewBinding.imvLoadingAnimation)

        return viewBinding.root
    }

    override fun onPause() {
        super.onPause()

        // Cancel polling if fragment paused
        pollingJob?.cancel("fragment paused")
        // Null marks that no poll is running, so onResume starts polling again.
        pollingJob = null
    }

    override fun onResume() {
        super.onResume()

        startPollingIfNotAlreadyStarted()
    }

    // MIGRATION
    private fun checkMigrationStatus(migrationStatus: MigrationStatus?) {
        // Handle relevant states
        when (migrationStatus) {
            // Every poll that still sees one of these states triggers the migration again. The
            // start-polling call inside is a no-op while a job exists.
            MigrationStatus.SCHEDULED,
            MigrationStatus.POSTPONED,
            -> {
                triggerMigration()
            }
            MigrationStatus.FW_UPDATE_STARTING -> {
                // Update is being started
                // -> There is nothing to do just keep polling
            }
            MigrationStatus.FW_UPDATE_FAILED -> {
                // Handle error scenario
                CoroutineScope(Dispatchers.Main).launch {
                    GeneralUtils.showMigrationFailedInfo(
                        retryAction = {
                            // Retry the migration
                            triggerMigration()
                        },
                        onDismiss = {
                            this@MigrationAssistantWaitForUpdateStartFragment.findNavController()
                                .navigate(
                                    MigrationAssistantWaitForUpdateStartFragmentDirections.toError(),
                                )
                        },
                    )

                    // Stop polling as it unsure how to proceed otherwise
                    pollingJob?.cancel("update failed")
                    // Resetting to null lets the retry button's triggerMigration start a new
                    // polling loop.
                    pollingJob = null
                }
            }
            else -> {
                // For other states assume that the migration has completed and continue with assistant
                CoroutineScope(Dispatchers.Main).launch {
                    this@MigrationAssistantWaitForUpdateStartFragment.findNavController()
                        ?.navigate(
                            MigrationAssistantWaitForUpdateStartFragmentDirections.toNext(),
                        )

                    // Polling is not stopped here; onPause stops it once this screen is left.
                }
            }
        }
    }

    /**
     * Polls migration status.
     * There could be situations where polling was already started but the fragment was not killed.
     * If polling were started again there could be more than one poll on the same page.
     * Therefore, polling is only started if no polling job is running.
     */
    private fun startPollingIfNotAlreadyStarted() {
        // Only one polling loop may run at a time. onPause and the failure branch reset the job to
        // null, so the next onResume or retry starts a fresh one.
        if (pollingJob == null) {
            // This scope is not tied to the fragment's lifecycle, so the loop runs until onPause
            // or the failure branch cancels this job.
            pollingJob =
                CoroutineScope(Dispatchers.IO).launch {
                    while (true) {
                        // The delay comes first, so the first status check runs 2000 ms after the
                        // start. Cancelling the job ends the loop here.
                        delay(pollIntervalMs)
                        Log.d(LogTags.getTag(this), "migration polling")

                        // Check current status and react on it
                        BaseApplication.repository.requestMigrationState({ migrationStatus ->
                            // Replies that arrive after this job was cancelled are ignored
                            if (isActive) checkMigrationStatus(migrationStatus)
                        })
                    }
                }
        }
    }

    private fun triggerMigration() {
        // The toast is posted on the main dispatcher so it is shown on the UI thread, whichever
        // thread runs onError.
        val errorHandler = {
            CoroutineScope(Dispatchers.Main).launch {
                Toast.makeText(
                    requireContext(),
                    "could not trigger migration.",
                    Toast.LENGTH_SHORT,
                ).show()
            }
        }

        // Start polling to stay in sync when the migration is executed
        // Even if the migration is already scheduled
        startPollingIfNotAlreadyStarted()

        // Polling is started before this call so that status changes caused by the trigger are
        // picked up.
        BaseApplication.repository.triggerMigration(onError = errorHandler)
    }
}
