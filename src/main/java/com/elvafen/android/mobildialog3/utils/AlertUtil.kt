/*
 * Turns failed API requests into short error codes and shows the matching alerts, along with
 * input, rating and general message dialogs. mapUrlToErrorCode strips the API prefix and uses
 * PollingHelper.segmentKind to pick one of the area mappers. handleCallError and
 * getErrorCodeString format the number it returns into codes such as "A1200-R404". Response
 * failures go through showResponseError, which branches on the HTTP status; call failures go
 * through handleCallError, which retries socket errors via enqueueWithRetry and executeCall. Most
 * error dialogs use the same error layout and are shown by styleBottomDialog as a non-cancelable
 * dialog anchored to the bottom, while flags and shownMessages keep the same alert from stacking
 * up.
 */
package com.elvafen.android.mobildialog3.utils

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.JsonSyntaxException
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.api.JsonException
import com.elvafen.android.mobildialog3.api.RetryCallback
import com.elvafen.android.mobildialog3.api.polling.PollingHelper
import com.elvafen.android.mobildialog3.model.HttpError
import com.elvafen.remotecontrol.MainNavigationActivity
import com.elvafen.remotecontrol.utils.Logger
import com.elvafen.remotecontrol.utils.ViewUtils
import com.elvafen.android.mobildialog3.databinding.DialogAppRatingBinding
import com.elvafen.android.mobildialog3.databinding.DialogErrorBinding
import com.elvafen.android.mobildialog3.databinding.DialogInputBinding
import com.elvafen.android.mobildialog3.databinding.ViewStarRatingBinding
import java.net.SocketException
import java.net.SocketTimeoutException
import javax.net.ssl.SSLException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Utility that displays alerts to the user.
 */
object AlertUtil {
    /**
     * Set while the 499 dialog is open, so further 499 responses show nothing. It is cleared by
     * that dialog's button or when showing the dialog fails.
     */
    private var isPopupShown = false

    /**
     * Maps paths of the auth segment. In every when here the first matching branch wins, so in the
     * fallback a path ending in "token" is settled by method before the later suffixes are
     * checked: POST gives 1207 and any other method gives 1208.
     */
    private fun mapAuthErrorCode(url: String, method: String): Int =
        when (PollingHelper.pathCode(url)) {

            // For path code 109 the substrings decide. A path containing "/token/" gives 100 even
            // if it also contains "/password/", and a path with neither gives 1303.
            109 -> {
                when {
                    url.contains("/token/") -> 100
                    url.contains("/password/") -> 1204
                    else -> 1303
                }
            }

            // Path code 115 splits on "/pushservice/" and then on method. For example, a GET on a
            // push service path gives 1205 and a PUT on any other path gives 1201.
            115 -> {
                if (url.contains("/pushservice/")) {
                    if (method == "GET") 1205 else 1206
                } else {
                    if (method == "GET") 1200 else 1201
                }
            }

            108 -> {
                if (method == "GET") 1202 else 1203
            }

            else -> {
                when {
                    url.endsWith("token") -> if (method == "POST") 1207 else 1208
                    url.endsWith("authenticate") -> 101
                    url.endsWith("resetTokenRequest") -> 1300
                    url.endsWith("request") -> 1301
                    url.endsWith("guidedTourStepsVisited") -> if (method == "GET") 1429 else 1430
                    else -> 1304
                }
            }
        }

    /**
     * Set while the incompatible-facility dialog is open, so repeated 409 responses with that
     * reason show it only once. Only that dialog's button resets it.
     */
    private var isFacilityAlertShown = false


    /**
     * Used when the URL lacks the API prefix, so it matches suffixes on the whole URL. For
     * example, ".../getConnectionStatus" gives 204 and any unlisted URL gives 205.
     */
    private fun mapSystemErrorCode(url: String): Int =
        when {
            url.endsWith("/getAvailableWifiNetworks") -> 200
            url.endsWith("/setWifiConfiguration") -> 201
            url.endsWith("/getDeviceSerialNumber") -> 202
            url.endsWith("/stopAccessPointMode") -> 203
            url.endsWith("/getConnectionStatus") -> 204
            else -> 205
        }

    /**
     * Suffix match for the feedback segment. A path ending in neither suffix gives 902.
     */
    private fun mapFeedbackErrorCode(url: String) =
        when {
            url.endsWith("/feedback") -> 501
            url.endsWith("/availability") -> 1302
            else -> 902
        }

    /**
     * Path code 109 is tested first, so it wins over the suffixes. "/users" is split by method:
     * GET gives 509 and anything else gives 510.
     */
    private fun mapUserErrorCode(url: String, method: String): Int =
        when {
            PollingHelper.pathCode(url) == 109 -> 508
            url.endsWith("/uninstall") -> 504
            url.endsWith("/users") -> if (method == "GET") 509 else 510
            else -> 511
        }

    /**
     * Only path codes 114 and 108 are split by method; every other code gives 500.
     */
    private fun mapServerErrorCode(url: String, method: String): Int =
        when (PollingHelper.pathCode(url)) {
            114 -> if (method == "GET") 502 else 503
            108 -> if (method == "GET") 505 else 506
            else -> 500
        }

    /**
     * Only checks whether "/public/" appears anywhere in the path: present gives 900, absent gives
     * 507.
     */
    private fun mapPublicErrorCode(url: String): Int {
        return if (url.contains("/public/")) {
            900
        } else {
            507
        }
    }

    /**
     * The path code is read only when the path contains "/repeaters". Every other path gives 807
     * whatever its code, and the method is not read.
     */
    private fun mapRepeaterErrorCode(url: String, method: String): Int {
        if (url.contains("/repeaters")) {
            return when (PollingHelper.pathCode(url)) {
                111 -> 700
                107 -> 701
                109 -> 702
                else -> 703
            }
        }
        return 807
    }
    /**
     * Only POST requests are told apart by suffix; GET, PUT and all other methods give 1426.
     */
    private fun mapDhwErrorCode(url: String, method: String): Int =
        when {
            method == "POST" -> when {
                url.endsWith("is_dhw_available") -> 1427
                else -> 1428
            }
            else -> 1426
        }

    /**
     * Path codes are matched first. Only paths with unlisted codes fall through to the suffix,
     * regex and method checks below.
     */
    private fun mapDeviceErrorCode(url: String, method: String): Int =
        when (PollingHelper.pathCode(url)) {
            100 -> 813
            101 -> if (method == "GET") 814 else 815
            // For codes 109 and 111, "/devices/" with its trailing slash decides the result. For
            // example, code 109 gives 806 with it and 805 without it.
            109 -> if (url.contains("/devices/")) 806 else 805
            0 -> 811
            102 -> if (method == "PUT") 802 else 803
            111 -> if (url.contains("/devices/")) 808 else 809
            112 -> 800
            113 -> 801
            else -> when {
                url.endsWith("iconId") -> 817
                url.endsWith("childLock") -> 810
                // The regex must match the whole path: "/devices/" followed by exactly 24
                // uppercase hex characters at the end. A lowercase id or a trailing segment
                // therefore falls through to the method check, giving 812 for GET and 819
                // otherwise.
                Regex(".*/devices/[0-9A-F]{24}").matches(url) -> 818
                method == "GET" -> 812
                else -> 819
            }
        }

    /**
     * Picks the group with PollingHelper tests in a fixed order: circuit, hot water, heating, then
     * the rest. A path that passes two tests is mapped only by the first, and the path code is
     * then read inside that group.
     */
    private fun mapRegulationErrorCode(url: String, method: String) =
        when {
            PollingHelper.isCircuit(url) -> when (PollingHelper.pathCode(url)) {
                100 -> 1112
                101 -> if (method == "GET") 1113 else 1114
                else -> 1111
            }
            // Hot water paths with unlisted codes give 1115 only when they end with "hotwater".
            // Otherwise they give 1122, the same number the general branch uses for "dhw".
            PollingHelper.isHotWaterGroup(url) -> when (PollingHelper.pathCode(url)) {
                100 -> 1116
                101 -> if (method == "GET") 1117 else 1120
                112 -> 1118
                113 -> 1119
                116 -> 1425
                117 -> 1421
                else -> when {
                    url.endsWith("hotwater") -> 1115
                    else -> 1122
                }
            }
            // The path code is bound to code so the suffix checks can run before the 116 and 117
            // cases. For example, a path ending in "night_level" gives 1107 whatever its code.
            PollingHelper.isHeatingGroup(url) -> when (val code = PollingHelper.pathCode(url)) {
                100 -> 1105
                101 -> if (method == "GET") 1106 else 1110
                113 -> 1109
                else -> when {
                    url.endsWith("night_level") -> 1107
                    url.endsWith("day_level") -> 1108
                    code == 116 -> 1424
                    code == 117 -> 1419
                    else -> 1104
                }
            }
            else -> when (val code = PollingHelper.pathCode(url)) {
                100 -> 1102
                103 -> if (method == "GET") 603 else 604
                // Code 104 has three outcomes: GET gives 600, PUT gives 601 and any other method
                // gives 602.
                104 -> when (method) {
                    "GET" -> 600
                    "PUT" -> 601
                    else -> 602
                }
                106 -> 1103
                105 -> 1101
                else -> when {
                    url.endsWith("datetime") -> 1121
                    url.endsWith("dhw") -> 1122
                    code == 116 -> 1422
                    // Code 117 is split further by suffix. For example, ".../system_off" gives
                    // 1417 and an unlisted suffix gives 1420.
                    code == 117 -> when {
                        url.endsWith("system_off") -> 1417
                        url.endsWith("ventilation_boost") -> 1418
                        else -> 1420
                    }
                    else -> 1100
                }
            }
        }

    /**
     * The zone and room groups return -1 for path codes they do not list; for rooms, a path ending
     * in "setback_temperature" gives 1415 instead. The general branch falls back to 1401.
     */
    private fun mapSettingsErrorCode(url: String, method: String): Int {
        return when {
            PollingHelper.isZoneGroup(url) -> when (PollingHelper.pathCode(url)) {
                100 -> 1411
                101 -> if (method == "GET") 1410 else 1413
                112 -> 1416
                113 -> 1404
                else -> -1
            }
            PollingHelper.isRoomGroup(url) -> when (PollingHelper.pathCode(url)) {
                100 -> 1409
                101 -> if (method == "GET") 1408 else 1412
                112 -> 1414
                113 -> 1403
                else -> when {
                    url.endsWith("setback_temperature") -> 1415
                    else -> -1
                }
            }
            else -> when (PollingHelper.pathCode(url)) {
                2 -> 1400
                100 -> 1402
                102 -> when (method) {
                    "GET" -> 1405
                    "PUT" -> 1406
                    else -> 1407
                }
                104 -> if (method == "PUT") 605 else 606
                116 -> 1423
                else -> 1401
            }
        }
    }

    /**
     * Only path code 110 is fixed. Otherwise "livereport" anywhere in the path gives 403, else
     * 401, and the method is not read.
     */
    private fun mapLiveReportErrorCode(url: String, method: String): Int =
        when (PollingHelper.pathCode(url)) {
            110 -> 400
            else -> if (url.contains("livereport")) 403 else 401
        }

    /**
     * Suffixes are tried before the path code, so a path ending in "/trust" gives 1003 or 1004 by
     * method even when its code is 110. "/current" splits on whether the path contains "/dhw/".
     */
    private fun mapPvMeteringErrorCode(url: String, method: String) =
        when {
            url.endsWith("/currentPVMeteringInfo") -> 402
            url.endsWith("/trust") -> if (method == "PUT") 1003 else 1004
            url.endsWith("/current") -> if (url.contains("/dhw/")) 1006 else 1007
            url.endsWith("/self") -> 1000
            url.endsWith("/spine_enabled") -> 1001
            PollingHelper.pathCode(url) == 110 -> 1002
            else -> 1005
        }

    /**
     * Used for segment kind 4, where only the method matters: GET gives 300 and any other method
     * gives 301.
     */
    private fun mapGetOrPutErrorCode(method: String) =
        if (method == "GET") 300 else 301

    /**
     * Maps an API call's URL and method to an error code.
     *
     * @param urlString The API call's URL.
     * @param method The HTTP method used.
     * @return The error code that corresponds to the request.
     */
    @JvmStatic
    fun mapUrlToErrorCode(urlString: String, method: String): Int =
        urlString.indexOf("/mobile/api/v4/").let { call ->
            if (call > 0) {
                // The prefix "/mobile/api/v4/" is 15 characters long, so adding 14 keeps its final
                // slash and urlPath starts with "/". A single-segment path such as "/feedback"
                // therefore still matches the "/feedback" suffix checks.
                val urlPath = urlString.substring(call + 14)
                // The segment kind returned by PollingHelper selects the area mapper. Each mapper
                // receives only the path after the prefix, never the host.
                when (PollingHelper.segmentKind(urlPath)) {
                    0 -> mapDeviceErrorCode(urlPath, method)
                    1 -> mapRepeaterErrorCode(urlPath, method)
                    2 -> mapSettingsErrorCode(urlPath, method)
                    3 -> mapRegulationErrorCode(urlPath, method)
                    4 -> mapGetOrPutErrorCode(method)
                    5 -> mapPublicErrorCode(urlPath)
                    6 -> mapServerErrorCode(urlPath, method)
                    7 -> mapLiveReportErrorCode(urlPath, method)
                    8 -> mapAuthErrorCode(urlPath, method)
                    9 -> mapPvMeteringErrorCode(urlPath, method)
                    10 -> mapFeedbackErrorCode(urlPath)
                    11 -> mapUserErrorCode(urlPath, method)
                    12 -> mapDhwErrorCode(urlPath, method)
                    else ->
                        if (urlPath.contains("/events/")) {
                            // For unknown kinds, event paths give 1, which the formatters render
                            // as "A0001"; any other path gives 901.
                            1
                        } else {
                            901
                        }
                }
            } else {
                // A URL without the prefix goes to the system mapper with its full text.
                mapSystemErrorCode(urlString)
            }
        }

    /**
     * Shared by all rating dialogs, reset to 5 when one opens and changed by star taps, with values
     * from 1 to 5.
     */
    private var selectedRating = 5

    // Messages of the dialogs that are currently shown, to avoid showing the same dialog twice
    val shownMessages = mutableListOf<String>()

    class UrlTextWatcher(private val binding: DialogInputBinding, private val dialog: AlertDialog) : TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            val url = binding.editText.text.toString()
            val positiveButton: Button = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            positiveButton.isEnabled = url.isNotEmpty() && url.toHttpUrlOrNull() != null
        }

        override fun afterTextChanged(s: Editable) {}
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    }

    /**
     * Enables the positive button once the text, trimmed of characters up to a space, is not
     * empty, so whitespace-only input keeps it disabled.
     */
    class ButtonEnabledTextWatcher(private val dialog: AlertDialog) : TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            val positiveButton: Button = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            positiveButton.isEnabled = s.toString().trim { it <= ' ' }.isNotEmpty()
        }

        override fun afterTextChanged(s: Editable) {}
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    }

    /**
     * Receives the text of an input dialog when its OK button is pressed.
     */
    interface InputCallback {
        fun onInputConfirmed(input: String)
    }

    /**
     * Does nothing when no activity is current. The text is passed untrimmed and the OK button is
     * never disabled, so an empty string can reach the callback.
     */
    fun showPasswordEmptyDialog(callback: InputCallback) {
        val topActivity = BaseApplication.currentActivity ?: return
        val builder = AlertDialog.Builder(topActivity)
        val binding = DialogInputBinding.inflate(LayoutInflater.from(BaseApplication.context), null, false)

        builder.setTitle(BaseApplication.context.resources.getString(R.string.ti_shared_alert_passwordEmpty_title))
        builder.setMessage(BaseApplication.context.resources.getString(R.string.ti_shared_alert_passwordEmpty_message))
        builder.setView(binding.root)
        builder.setPositiveButton(R.string.ti_shared_alert_ok_button) { dialog, _ ->
            callback.onInputConfirmed(binding.editText.text.toString())
            dialog.cancel()
        }
        builder.setNegativeButton(R.string.ti_shared_alert_cancel_button) { dialog, _ -> dialog.cancel() }

        builder.create().show()
    }

    /**
     * A null context throws. The listener gets the text only through OK, whose enabled state
     * follows UrlTextWatcher.
     */
    fun showUrlInputDialog(context: Context?, currentUrl: String?, listener: InputCallback) {
        val binding = DialogInputBinding.inflate(LayoutInflater.from(context), null, false)

        binding.editText.setHint(R.string.ti_welcomeChangeApiType_urlAlert_hint)
        binding.editText.inputType = InputType.TYPE_CLASS_TEXT
        binding.editText.setText(currentUrl)

        val dialog = AlertDialog.Builder(context!!)
            .setTitle(R.string.ti_welcomeChangeApiType_urlAlert_title)
            .setMessage(R.string.ti_welcomeChangeApiType_urlAlert_message)
            .setView(binding.root)
            .setPositiveButton(R.string.ti_shared_alert_ok_button) { _, _ ->
                listener.onInputConfirmed(binding.editText.text.toString())
            }
            .setNegativeButton(R.string.ti_shared_alert_cancel_button) { dialog, _ ->
                dialog.cancel()
            }
            .create()

        // The watcher is added after setText, so the prefilled URL does not trigger it. The show
        // listener below computes the first enabled state instead, because the button only exists
        // once the dialog is shown.
        binding.editText.addTextChangedListener(UrlTextWatcher(binding, dialog))

        dialog.setOnShowListener {
            val url = binding.editText.text.toString()
            val positiveButton: Button = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            positiveButton.isEnabled = url.isNotEmpty() && url.toHttpUrlOrNull() != null
        }

        dialog.show()
    }

    /**
     * Prefers the server's message for its reason code and falls back to a generic text built from
     * the response. There is no listener, so showDialog leaves only the close button visible.
     */
    private fun showHttpErrorDialog(context: Context, response: Response<*>, error: HttpError?) {
        val errorMessage = error?.errorMessageForReasonCode ?:
                // or custom message if errorMessageForReasonCode not set
                HttpError.getUnknownHttpResponseErrorMessage(context, response)

        showDialog(
            context,
            context.resources.getString(R.string.ti_shared_alert_requestError_title),
            errorMessage,
            context.resources.getString(R.string.ti_shared_alert_ok_button))
    }

    /**
     * Wraps buildCustomDialog and returns null for a null context. With a listener and either no
     * negative label or forceShowCancel, isSingleButton hides the close button. The negative
     * button appears only when forceShowCancel is true and a label is given. Without a listener,
     * the positive and negative buttons are hidden and only the close button remains. Showing has
     * already been attempted when the dialog is returned.
     */
    @JvmStatic
    fun showDialog(
        context: Context?,
        title: String?,
        message: String?,
        positiveButtonLabel: String?,
        negativeButtonLabel: String? = null,
        forceShowCancel: Boolean = false,
        onClick: DialogInterface.OnClickListener? = null
    ): AlertDialog? {
        return context?.let { androidContext ->
            val isSingleButton = (negativeButtonLabel == null || forceShowCancel) && onClick != null
            val showNegativeButton = forceShowCancel && negativeButtonLabel != null
            buildCustomDialog(
                androidContext,
                title,
                message,
                null,
                positiveButtonLabel,
                negativeButtonLabel,
                isSingleButton,
                showNegativeButton,
                onClick
            )
        }
    }

    /**
     * Uses the current activity; when there is none, showDialog returns null and nothing appears.
     * Without a listener only the close button is visible.
     */
    @JvmStatic
    fun showTitledAlert(
        title: String?,
        message: String?,
        positiveButtonLabel: String?,
    ): AlertDialog? {
        return showDialog(BaseApplication.currentActivity, title, message, positiveButtonLabel)
    }

    /**
     * Because forceShowCancel is false, the negative label is never displayed. With a listener
     * only the positive button shows; without one only the close button shows.
     */
    @JvmStatic
    fun showMessageDialog(
        context: Context?,
        title: String?,
        message: String?,
        positiveButtonLabel: String?,
        negativeButtonLabel: String?,
        onClick: DialogInterface.OnClickListener?
    ) {
        showDialog(context, title, message, positiveButtonLabel, negativeButtonLabel, false, onClick)
    }

    /**
     * Socket timeouts and socket errors are retried through enqueueWithRetry and return null
     * without calling onError yet. Any other error shows an alert unless isRetry is set, and then
     * always calls onError.
     */
    @JvmStatic
    fun <T> handleCallError(context: Context, call: Call<T>, error: Throwable?, callbacks: RetryCallback<T>?, isRetry: Boolean): AlertDialog? {
        fun showAlert(): AlertDialog? {
            if (!isRetry) {
                if(error is SSLException) {
                    ConnectionErrorHandler.instance.handleSsl(context)
                    return null
                }
                // The first part of the code names the failure class: 530 with no throwable, 520
                // for parse failures and 500 otherwise. SSL errors were already handed off above
                // without a dialog.
                val errorCode = when (error) {
                    null -> 530 // no error given
                    is JsonException, is NumberFormatException, is JsonSyntaxException, is IllegalStateException ->
                        520 // response could not be parsed
                    else -> 500 // any other error
                }
                // The text reads "<failure>-A<url code>-R000" above the generic message. Codes
                // below 1000 are padded with one zero, and code 1 gets two more. For example, a
                // parse error on a path mapped to 204 gives "520-A0204-R000", and on an event path
                // it gives "520-A0001-R000".
                return showDialog(
                    context, context.resources.getString(R.string.ti_shared_alert_requestError_title),
                    """
                        $errorCode-A${mapUrlToErrorCode(call.request().url.toString(), call.request().method).let {
                            "${if (it == 1) "00" else ""}${if (it >= 1000) it.toString() else "0$it"}"
                        }}-R000
                        ${context.resources.getString(R.string.ti_shared_alert_requestError_message)}
                        """.trimIndent(),
                    context.resources.getString(R.string.ti_shared_alert_ok_button)
                )
            }
            return null
        }
        // The retry starts with isFirstRetry set to true, so the request can be re-sent up to two
        // more times before onError is called.
        if (error is SocketTimeoutException || error is SocketException) {
            enqueueWithRetry(context, call, true, callbacks, isRetry)
        } else {
            val dialog = showAlert()
            callbacks?.onError(error)
            return dialog
        }

        return null
    }

    /**
     * Combines the request's mapped code with the HTTP status. On a 404, code 204 gives
     * "A0204-R404", 1200 gives "A1200-R404" and 1 gives "A0001-R404". Any exception while reading
     * the request yields an empty string.
     */
    @JvmStatic
    fun getErrorCodeString(response: Response<*>): String {
        return try {
            val errorCode = mapUrlToErrorCode(response.raw().request.url.toString(), response.raw().request.method)
            "${
                if (errorCode == 1) "A00"
                else "A"
            }${if (errorCode >= 1000) errorCode.toString() else "0$errorCode"}-R${response.code()}"
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Same as showDialog with no listener, so only the close button is shown.
     */
    @JvmStatic
    fun showSimpleDialog(context: Context?, title: String?, message: String?, positiveButtonLabel: String?): AlertDialog? {
        return showDialog(context, title, message, positiveButtonLabel)
    }

    /**
     * Passes isSingleButton as true with no listener, so buildCustomDialog hides the positive,
     * negative and close buttons. Nothing appears when no activity is current.
     */
    fun showSimpleAlert(title: String?, message: String?): AlertDialog? = buildCustomDialog(BaseApplication.currentActivity, title, message, null, null, null, true, false, null)

    /**
     * Fills the error layout and wires its buttons: positive and negative call onClick with their
     * DialogInterface constant and then dismiss, while close only dismisses. A null subtitle hides
     * its view. The dialog is created before the listeners are set because they capture it, and
     * styleBottomDialog then shows it. Returns null for a null context.
     */
    private fun buildCustomDialog(context: Context?, title: String?, message: String?, subtitle: String?, positiveButtonLabel: String?, negativeButtonLabel: String?, isSingleButton: Boolean, showNegativeButton: Boolean, onClick: DialogInterface.OnClickListener?): AlertDialog? {
        return context?.let { androidContext ->
            val builder = AlertDialog.Builder(androidContext, R.style.CustomErrorDialog)
            val binding = DialogErrorBinding.inflate(LayoutInflater.from(androidContext), null, false)
            val dialogView: View = binding.root
            binding.txtTitle.text = title
            binding.txtMessage.text = message

            if (subtitle == null) {
                binding.txtSubtitle.visibility = View.GONE
            } else {
                binding.txtSubtitle.text = subtitle
            }

            if (onClick == null) {
                binding.btnPositive.visibility = View.GONE
                binding.btnNegative.visibility = View.GONE
            } else {
                binding.btnPositive.text = positiveButtonLabel
                if (showNegativeButton) {
                    binding.btnNegative.text = negativeButtonLabel
                } else {
                    binding.btnNegative.visibility = View.GONE
                }
            }

            // isSingleButton only hides the close button; it never affects the positive one.
            if (isSingleButton) {
                binding.btnClose.visibility = View.GONE
            }

            builder.setView(dialogView)
            val dialog = builder.create()

            binding.btnNegative.setOnClickListener {
                onClick?.onClick(dialog, DialogInterface.BUTTON_NEGATIVE)
                dialog.dismiss()
            }

            binding.btnClose.setOnClickListener {
                dialog.dismiss()
            }

            binding.btnPositive.setOnClickListener {
                onClick?.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
                dialog.dismiss()
            }

            styleBottomDialog(androidContext, dialog)

            dialog
        }
    }

    /**
     * Must run after create, since the window it edits belongs to the created dialog. It anchors
     * the dialog to the bottom at full width, blocks cancelling by back press or outside touch,
     * and then shows it. A failure in show is logged and swallowed, so callers check isShowing
     * afterwards.
     */
    private fun styleBottomDialog(context: Context, dialog: AlertDialog) {
        val window = dialog.window!!
        val layoutParams  = window.attributes


        layoutParams.gravity = Gravity.BOTTOM
        layoutParams.flags = layoutParams.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT

        if(context is AppCompatActivity) {
            val metrics = DisplayMetrics()
            context.windowManager.defaultDisplay.getMetrics(metrics)
            // Example: a display 2400 pixels high gives a 1200-pixel dialog. Contexts that are not
            // an AppCompatActivity keep the window's existing height.
            layoutParams.height = metrics.heightPixels / 2
        }

        window.attributes = layoutParams

        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        window.setWindowAnimations(R.style.ErrorPopupAnimation)

        try {
            dialog.show()
        }
        catch(ex: Exception) {
            Logger.error("AlertUtil", "exception thrown:", ex)
        }
    }



    /**
     * Passes a listener and no negative label, so only the positive button shows. Its click clears
     * isPopupShown before buildCustomDialog dismisses the dialog.
     */
    private fun buildHttpErrorDialog(context: Context, response: Response<*>): AlertDialog? {
        return showDialog(
            context,
            context.resources.getString(R.string.ti_shared_alert_requestError_title),
            buildErrorMessage(context, response),
            context.resources.getString(R.string.ti_shared_alert_ok_button),
            null,
            false,
            DialogInterface.OnClickListener{ _,_ ->
                isPopupShown = false
            }
        )
    }

    /**
     * Branches on status: 409 goes to handleFacilityError, 401 only logs an analytics event, 499
     * shows one guarded dialog and every other status shows the parsed error dialog. Only the 499
     * branch can return a dialog; the others return null even when a dialog is shown.
     */
    @JvmStatic
    fun showResponseError(context: Context, response: Response<*>): AlertDialog? {
        return when (response.code()) {
            409 -> {
                handleFacilityError(context, response)
                null
            }

            401 -> {
                val bundle = Bundle()
                FirebaseAnalytics.getInstance(context).logEvent("logout_by_401_response", bundle)
                return null
            }
            499 -> {
                // The 499 dialog is shown once until its OK button clears isPopupShown, or until
                // showing it fails.
                // buildHttpErrorDialog passes an onClick and no negative label, so the close
                // button is hidden. Because the dialog is also not cancelable, that OK button is
                // the only way out.
                if (!isPopupShown) {
                    isPopupShown = true
                    buildHttpErrorDialog(context, response).also { if (it?.isShowing != true) isPopupShown = false }
                } else {
                    return null
                }
            }

            else -> {
                showHttpErrorDialog(context, response,
                    GsonProvider.parseHttpError(response))
                null
            }
        }
    }

    /**
     * Only a reason equal to "facility_not_compatible" after lowercasing gets the special dialog;
     * any other 409 falls back to the generic HTTP error dialog. While the special dialog is open,
     * further matching 409s are ignored.
     */
    private fun handleFacilityError(context: Context, response: Response<*>) {
        val error = GsonProvider.parseHttpError(response)
        val errorReason = error?.reason?.lowercase()

        if (errorReason == "facility_not_compatible") {
            if (!isFacilityAlertShown) {
                isFacilityAlertShown = true
                // With a listener and no negative label, this dialog has only its OK button. That
                // button restarts MainNavigationActivity with FLAG_ACTIVITY_CLEAR_TOP and then
                // clears the flag.
                showMessageDialog(
                    context,
                    context.resources.getString(R.string.ti_shared_alert_requestError_title),
                    error?.errorMessageForReasonCode,
                    context.resources.getString(R.string.ti_shared_alert_ok_button),
                    null
                ) { _, _ ->
                    val intent = Intent(context, MainNavigationActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    }
                    context.startActivity(intent)
                    isFacilityAlertShown = false
                }
            }
        } else {
            showHttpErrorDialog(context, response, error)
        }
    }

    /**
     * Starts from the generic firewall message and appends the ticket label and the X-SupportID
     * value when present. For example, a header value of 123 adds the label, a space and "123".
     */
    private fun buildErrorMessage(context: Context, response: Response<*>): String {
        val message = StringBuilder(context.getString(R.string.ti_firewall_exception_general_message))

        // Append the support ticket reference when the response carries one.
        getSupportId(response.raw().headers)?.let {
            message.append(context.getString(R.string.ti_firewall_exception_ticket_reference)).append(" ").append(it)
        }

        return message.toString()
    }

    /**
     * OkHttp header lookup ignores the case of the name and returns null when the header is
     * absent.
     */
    private fun getSupportId(headers: Headers): String? =
        headers["X-SupportID"]


    /**
     * Handler() binds to the calling thread's looper and the delay is 0, so the call is re-sent on
     * that thread's next loop rather than inside the current failure callback.
     */
    private fun <T> enqueueWithRetry(context: Context, call: Call<T>, isFirstRetry: Boolean, callbacks: RetryCallback<T>?, isRetry: Boolean) {
        Handler().postDelayed(
            {
                executeCall(call, callbacks, isFirstRetry, context, isRetry)
            },
            0
        )
    }

    /**
     * Enqueues a clone because a Retrofit call that has already run cannot be enqueued again.
     * Socket failures retry once more when isFirstRetry is set and otherwise report onError. Other
     * failures go to handleCallError when isRetry is false, and straight to onError when it is
     * true. Any response, including an HTTP error status, goes to onSuccess.
     */
    private fun <T> executeCall(
        call: Call<T>,
        callbacks: RetryCallback<T>?,
        isFirstRetry: Boolean,
        context: Context,
        isRetry: Boolean
    ) {
        val callClone = call.clone()
        callClone.enqueue(
            object : Callback<T> {
                override fun onFailure(call: Call<T>, t: Throwable) {
                    if (t is SocketTimeoutException || t is SocketException) {
                        if (isFirstRetry) {
                            // Here call is the clone, so the next attempt clones it again.
                            enqueueWithRetry(context, call, false, callbacks, isRetry)
                        } else {
                            callbacks?.onError(t)
                        }
                    } else {
                        if (!isRetry) {
                            handleCallError(context, call, t, callbacks, isRetry)
                        } else {
                            callbacks?.onError(t)
                        }
                    }
                }

                override fun onResponse(call: Call<T>, response: Response<T>) {
                    callbacks?.onSuccess(response)
                }
            }
        )
    }

    /**
     * Each message except the last is followed by a line break, so ["a", "b", "c"] gives
     * "a\nb\nc". A null or empty list gives an empty string.
     */
    fun joinMessages(errorMessage: ArrayList<String>?): String {
        var message = ""
        errorMessage?.let {
            for(index in 0..it.size - 1) {
                message += if (index == errorMessage.size - 1) {
                    errorMessage[index]
                } else {
                    """
         ${errorMessage[index]}
    
         """.trimIndent()
                }
            }
            return message
        }
        return message
    }

    /**
     * Cannot be dismissed by back press. Submit reports the stored rating, and Not now reports
     * onRateUsSelected when the check box is ticked and onNotNowSelected otherwise.
     */
    @JvmStatic
    fun showRatingDialog(context: FragmentActivity, listener: RatingDialogListener) {
        val builder = AlertDialog.Builder(context)
        val binding = DialogAppRatingBinding.inflate(context.layoutInflater, null, false)
        val dialogView = binding.root
        builder.setView(dialogView)
        builder.setTitle(context.getString(R.string.ti_appRating_alert_rateUs_title))
        builder.setCancelable(false)

        // Set up the buttons
        builder.setPositiveButton(context.getString(R.string.ti_appRating_alert_rateUs_submit_button)) { _, _ ->
            listener.onRatingSubmitted(selectedRating)
        }

        builder.setNegativeButton(context.getString(R.string.ti_appRating_alert_rateUs_notNow_button)) { _, _ ->
            if (binding.checkBox.isChecked) {
                listener.onRateUsSelected()
            } else {
                listener.onNotNowSelected()
            }
        }

        // Create and show the AlertDialog
        val dialog = builder.create()
        dialog.show()
        // selectedRating is shared across rating dialogs, so it is reset here for each new dialog
        // to match the five stars filled by setupStarRating.
        selectedRating = 5
        setupStarRating(binding.starRating, object : StarRatingListener {
            override fun onRatingChanged(rating: Int) {
                // Handle the selected rating
                selectedRating = rating
            }
        }, 5)
    }

    /**
     * Does nothing when no activity is current. The OK button starts disabled and
     * ButtonEnabledTextWatcher enables it once the text is not blank. The callback gets the text
     * trimmed of leading and trailing characters up to a space.
     */
    fun showNameInputDialog(callback: (String) -> Any?) {
        val topActivity = BaseApplication.currentActivity ?: return
        val binding = DialogInputBinding.inflate(LayoutInflater.from(topActivity), null, false)

        binding.editText.hint = BaseApplication.context.getString(R.string.ti_timewindowSettings_alert_name_placeholder)
        binding.editText.inputType = InputType.TYPE_CLASS_TEXT

        val builder = AlertDialog.Builder(topActivity)
        val dialog = builder.setTitle(BaseApplication.context.resources.getString(R.string.ti_timewindowSettings_alert_nameInput_title))
            .setMessage(BaseApplication.context.resources.getString(R.string.ti_timewindowSettings_alert_nameInput_message))
            .setView(binding.root)
            .setPositiveButton(R.string.ti_shared_alert_ok_button) { dialog, _ ->
                callback(binding.editText.text.toString().trim { it <= ' ' })
                dialog.cancel()
            }
            .setNegativeButton(R.string.ti_shared_alert_cancel_button) { dialog, _ -> dialog.cancel() }
            .create()

        binding.editText.addTextChangedListener(ButtonEnabledTextWatcher(dialog))
        // Runs once the dialog is shown, because before that getButton has no button to disable.
        dialog.setOnShowListener {
            val positiveButton: Button = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            positiveButton.isEnabled = false
        }
        dialog.show()
    }

    interface RatingDialogListener {
        fun onRatingSubmitted(rating: Int)
        fun onNotNowSelected()
        fun onRateUsSelected()
    }

    interface StarRatingListener {
        fun onRatingChanged(rating: Int)
    }

    /**
     * Clicking a star fills it and every star before it, then reports a one-based rating. For
     * example, tapping the third star fills stars one to three and reports 3. The initial rating
     * is drawn without calling the listener.
     */
    fun setupStarRating(starRatingBinding: ViewStarRatingBinding, listener: StarRatingListener?, initialRating: Int) {
        val starImages = listOf(starRatingBinding.imgViewStarOne, starRatingBinding.imgViewStarTwo, starRatingBinding.imgViewStarThree, starRatingBinding.imgViewStarFour, starRatingBinding.imgViewStarFive)

        for (i in starImages.indices) {
            val imageView = starImages[i]
            imageView.setOnClickListener {
                updateStarImages(starImages, i)
                listener?.onRatingChanged(i + 1)
            }
        }

        updateStarImages(starImages, initialRating - 1)
    }

    /**
     * ratingIndex is zero-based, and every star at or below it is selected. So -1 shows all stars
     * empty and 4 fills all five.
     */
    private fun updateStarImages(starImages: List<ImageView>, ratingIndex: Int) {
        for (i in starImages.indices) {
            if (i <= ratingIndex) {
                starImages[i].setImageResource(R.drawable.ic_app_rating_star_selected_green)
            } else {
                starImages[i].setImageResource(R.drawable.ic_app_rating_star_unselected_green)
            }
        }
    }

    /**
     * The same callback runs for the OK button and for the close button.
     */
    fun showDialogForIds(@StringRes titleLocaleId: Int, @StringRes errorTextId: Int, callback: (() -> Any?)? = null) {
        val title = StringResources.getStringForTi(titleLocaleId)
        val errorText = StringResources.getStringForTi(errorTextId)
        showDialogWithStringButtons(title, errorText, mapOf(R.string.ti_shared_alert_ok_button to callback), callback)
    }

    /**
     * The callback runs only for OK; the close button runs nothing.
     */
    fun showDialogWithOkButton(title: String, text: String, callback: (() -> Any?)? = null) {
        showDialogWithStringButtons(title, text, mapOf(R.string.ti_shared_alert_ok_button to callback))
    }

    /**
     * Resolves each button's string resource to its text while keeping map order, which decides
     * button positions. If two ids resolve to the same text, mapKeys keeps only the last entry.
     */
    fun showDialogWithStringButtons(title: String, text: String, buttonMap: Map<Int, (() -> Any?)?>? = null, callback: (() -> Any?)? = null) {
        showDialogInCoroutine(
            title, text,
            buttonMap?.let { map ->
                map.mapKeys { entry -> StringResources.getStringForTi(entry.key) }
            },
            callback)
    }

    /**
     * Throws inside the coroutine when given more than three buttons. The first label takes the
     * positive slot, the second the negative slot and the third the extra slot. Without a map, a
     * single OK button that does nothing is used. callback runs only from the close button.
     */
    fun showDialogInCoroutine(titleString: String, errorTextString: String, buttonMap: Map<String, (() -> Any?)?>? = null, callback: (() -> Any?)? = null) {
        CoroutineScope(Dispatchers.Main).launch {
            // Duplicates are detected by message text alone: a second request with the same text
            // while the first is open is dropped, even with a different title. The entry is
            // removed when any button or the close button is clicked, or when the dialog could not
            // be shown. Nothing is shown when no activity is current. This block runs on
            // Dispatchers.Main, so the list is touched from the main thread here.
            val topActivity = BaseApplication.currentActivity ?: return@launch
            if(!shownMessages.contains(errorTextString)) {
                shownMessages.add(errorTextString)
                val builder = AlertDialog.Builder(topActivity, R.style.CustomErrorDialog)
                val dialogBinding = DialogErrorBinding.inflate(LayoutInflater.from(topActivity), null, false)

                builder.setView(dialogBinding.root)

                val dialog = builder.create()

                dialogBinding.txtTitle.text = titleString
                dialogBinding.txtMessage.text = errorTextString

                val buttons = buttonMap ?: mapOf(StringResources.getStringForTi(R.string.ti_shared_alert_ok_button) to { })

                if(buttons.size > 3) {
                    throw IllegalStateException("popup can handle up to three buttons")
                }

                // The negative button is shown only when there are at least two buttons.
                val visible = buttons.size > 1

                ViewUtils.setVisible(visible, dialogBinding.btnNegative)

                buttons.keys.forEachIndexed { index, buttonText ->
                    val listener = View.OnClickListener { onStringButtonClicked(buttons, buttonText, dialog, errorTextString, it) }
                    when(index) {
                        0 -> {
                            dialogBinding.btnPositive.text = buttonText
                            dialogBinding.btnPositive.setOnClickListener(listener)
                        }
                        1 -> {
                            dialogBinding.btnNegative.text = buttonText
                            dialogBinding.btnNegative.setOnClickListener(listener)
                            dialogBinding.btnNegative.visibility = View.VISIBLE
                        }
                        2 -> {
                            dialogBinding.btnThird.text = buttonText
                            dialogBinding.btnThird.setOnClickListener(listener)
                            dialogBinding.btnThird.visibility = View.VISIBLE
                        }
                    }
                }

                with(dialogBinding) {
                    btnClose.setOnClickListener {
                        onCloseButtonClicked(dialog, callback, errorTextString, it)
                    }
                }

                styleBottomDialog(topActivity, dialog)
                // styleBottomDialog swallows show failures, so the entry is removed here to let
                // the same message be shown later.
                if (!dialog.isShowing) shownMessages.remove(errorTextString)
            }
        }
    }

    /**
     * The callback runs after dismissal, and then the message entry is freed for later dialogs.
     */
    private fun onCloseButtonClicked(dialog: AlertDialog, callback: (() -> Any?)?, messageString: String, view: View) {
        dialog.dismiss()
        callback?.invoke()
        shownMessages.remove(messageString)
    }

    /**
     * Runs the clicked button's action before dismissing. The label s is the map key, so a label
     * without an action runs nothing.
     */
    private fun onStringButtonClicked(buttons: Map<String, (() -> Any?)?>, s: String, dialog: AlertDialog, messageString: String, view: View) {
        val tCallback = buttons[s]
        tCallback?.invoke()
        dialog.dismiss()
        shownMessages.remove(messageString)
    }

    /**
     * The positive, neutral and negative buttons share one listener, which tells them apart by its
     * which argument. Nothing is shown without a current activity, and unlike the error dialogs
     * this one can be cancelled.
     */
    fun showTwoButtonDialog(title: String?, message: String, positiveText: String, negativeText: String, neutralText: String?, listener: DialogInterface.OnClickListener?, onDismissListener: DialogInterface.OnDismissListener? = null) {
        val iTopActivity = BaseApplication.currentActivity

        iTopActivity?.let {
            val alertBuilder = AlertDialog.Builder(it)
            alertBuilder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, listener)
                .setNeutralButton(neutralText, listener)
                .setNegativeButton(negativeText, listener)
                .setCancelable(true)
                .setOnDismissListener(onDismissListener)
                .create()
                .show()
        }
    }

    /**
     * A reason selects the string resource named "ti_reason_" plus that reason; otherwise the
     * generic request error text is used. The callback runs on OK but not on close, and with a
     * null error it runs at once with no dialog.
     */
    fun showHttpError(error: HttpError?, callback: (() -> Any?)?) {
        error?.let { httpError ->
            val message =
                if(httpError.hasReason()) {
                    StringResources.getStringForTi("ti_reason_${httpError.reason}")
                } else {
                    StringResources.getStringForTi(R.string.ti_shared_alert_requestError_message)
                }
            val title = BaseApplication.context.resources.getString(R.string.ti_shared_alert_requestError_title)
            AlertUtil.showDialogWithStringButtons(title, message, mapOf(R.string.ti_shared_alert_ok_button to callback))
        } ?: run {
            callback?.invoke()
        }
    }
}
