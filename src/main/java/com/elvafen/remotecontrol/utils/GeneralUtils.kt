/*
 * Builds an https upgrade link chosen by build flavour and by the backend endpoint that
 * HttpRestApiService reports, and opens it with an ACTION_VIEW intent from the current activity.
 * showMigrationFailedInfo marks the migration as failed on BaseApplication, then shows a
 * two-button dialog: one button opens the upgrade link and the other runs the caller's retry
 * action.
 */
package com.elvafen.remotecontrol.utils

import android.content.Intent
import android.net.Uri
import androidx.core.content.ContextCompat
import com.elvafen.android.mobildialog3.BuildConfig
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.AlertUtil
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.android.mobildialog3.utils.StringResources.getStringForTi
import com.elvafen.remotecontrol.api.services.HttpRestApiService
import java.util.Locale

object GeneralUtils {

    /**
     * Does nothing when no endpoint matches or when no activity is current.
     */
    private fun openUpgradePage() {
        getUpgradeUri()?.also { uri ->
            BaseApplication.currentActivity?.also {
                ContextCompat.startActivity(it, createViewIntent(uri.toString()), null)
            }
        }
    }

    fun getUpgradeUri(): Uri? {
        val baseUrl: String?
        if (isMiLink()) {
            // The flavour picks the host family and the endpoint picks the stage; an endpoint
            // matching none of the three yields null, so no link is built.
            baseUrl = when {
                HttpRestApiService.isT1Endpoint() -> "upgrade-dev.partner-app.example"
                HttpRestApiService.isStagingEndpoint() -> "upgrade-qa.partner-app.example"
                HttpRestApiService.isProductionEndpoint() -> "upgrade.partner-app.example"
                else -> null
            }
        } else {
            baseUrl = when {
                HttpRestApiService.isT1Endpoint() -> "upgrade-dev.main-app.example"
                HttpRestApiService.isStagingEndpoint() -> "upgrade-qa.main-app.example"
                HttpRestApiService.isProductionEndpoint() -> "upgrade.main-app.example"
                else -> null
            }
        }

        if (baseUrl != null) {
            val builder =
                Uri.Builder().scheme("https").authority(baseUrl).appendQueryParameter("type", "1")
                    .appendQueryParameter("sort", "relevance").fragment("section-name")
            // Country and language come from the device's default locale and are added only when
            // non-empty, so a locale with a language but no country adds only the language.
            val countryCode = Locale.getDefault().country
            val languageCode = Locale.getDefault().language
            if (countryCode.isNotEmpty()) {
                builder.appendQueryParameter("country", countryCode)
            }
            if (languageCode.isNotEmpty()) {
                builder.appendQueryParameter("language", languageCode)
            }
            return builder.build()
        } else {
            return null
        }
    }

    /**
     * Exact, case-sensitive match on the build flavour name.
     */
    fun isMiLink(): Boolean {
        return BuildConfig.FLAVOR == "miLink"
    }

    fun createViewIntent(strUrl: String): Intent {
        val i = Intent()
        i.action = Intent.ACTION_VIEW
        return i.setData(Uri.parse(strUrl))
    }

    fun showMigrationFailedInfo(
        retryAction: () -> Any,
        onDismiss: (() -> Any)?
    ) {
        // The failed flag is set before the dialog appears, whichever button is then pressed.
        BaseApplication.setMigrationFailed(true)
        val title = getStringForTi(R.string.ti_migration_failure_title)
        val message = getStringForTi(R.string.ti_migration_failure_message)
        // Keys are string resource ids used as button labels; each value runs when its button is
        // tapped.
        val buttons: MutableMap<Int, () -> Any> = mutableMapOf(
            R.string.ti_migration_assistant_further_information_button to { openUpgradePage() },
            R.string.ti_rbrwizError_view_retry_button to retryAction
        )
        AlertUtil.showDialogWithStringButtons(
            title,
            message,
            buttons,
            onDismiss
        )
    }
}
