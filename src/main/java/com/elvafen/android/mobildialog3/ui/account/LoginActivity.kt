/*
 * Runs the login screen: onCreate wires two TextInputLayouts, the login and forgot-password
 * buttons and one shared TextWatcher, and every handler dereferences these fields with !!, so
 * onCreate must run first. A submit from the button or the keyboard's send action goes through
 * attemptLogin, which either shows one alert listing every input error or locks the form and
 * passes the credentials to UserViewModel.login. The view model reports back through two
 * callbacks: success opens MainNavigationActivity and closes this screen, and error unlocks the
 * form.
 */
package com.elvafen.android.mobildialog3.ui.account

import android.animation.LayoutTransition
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import com.google.android.material.textfield.TextInputLayout
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.ui.customViews.LockableScrollView
import com.elvafen.android.mobildialog3.utils.AlertUtil
import com.elvafen.android.mobildialog3.utils.BaseActivity
import com.elvafen.android.mobildialog3.utils.BrandSettings
import com.elvafen.android.mobildialog3.utils.ButtonHelper
import com.elvafen.remotecontrol.MainNavigationActivity
import com.elvafen.remotecontrol.database.AppDatabase
import com.elvafen.remotecontrol.viewmodel.UserViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.elvafen.remotecontrol.database.realm.RealmCleaner
import com.elvafen.android.mobildialog3.utils.TextFieldHelper

class LoginActivity : BaseActivity() {

    // UI references.
    private var usernameLayout: TextInputLayout? = null
    private var passwordLayout: TextInputLayout? = null
    private var forgotPasswordButton: Button? = null
    /**
     * Wraps loginButton and the round ImageButton; it supplies the loading state and, for some
     * brands, the enabled state.
     */
    private var loginButtonController: ButtonHelper? = null
    private var loginButton: Button? = null
    //<end>

    private val viewModelDelegate: Lazy<UserViewModel> = viewModels()

    //================================================
    // click handling
    //================================================
    private fun attemptLogin() {
        // Every failed check adds a message here, and all of them appear in one alert, so an empty
        // username and an empty password produce two messages at once.
        val errors = arrayListOf<String>()

        // Store values at the time of the login attempt.
        val username = usernameLayout!!.editText!!.text.toString().trim()
        // The password is not trimmed, but the username is, so a password of two spaces passes and
        // a username of spaces becomes empty.
        val password = passwordLayout!!.editText!!.text.toString()
        var usernameValid = false
        var passwordValid = false
        usernameValid = username.length in 1..256
        passwordValid = password.isNotEmpty()
        if (usernameValid && passwordValid) {
            // The fields stay disabled until enableInputs runs from the error callback; on success
            // the activity finishes instead.
            passwordLayout!!.isEnabled = false
            usernameLayout!!.isEnabled = false
            performLogin(username, password)
        } else {
            // Empty is checked first so a blank username gets the no-content message rather than
            // the generic input error.
            if (username.isEmpty()) {
                errors.add(getString(R.string.ti_shared_alert_noTextContentUsername_message))
            } else if (!usernameValid) {
                errors.add(getString(R.string.ti_shard_alert_inputErrorUsername_message))
            }

            if (!passwordValid) {
                errors.add(getString(R.string.ti_shared_alert_noTextContentPassword_message))
            }
            AlertUtil.showSimpleAlert(getString(R.string.ti_shared_alert_noTextContent_title), AlertUtil.joinMessages(errors))
        }
    }

    private fun performLogin(username: String, password: String) {
        // The clearing runs in a new scope that is not joined, so the login call below starts
        // without waiting for it.
        CoroutineScope(Dispatchers.IO).launch {
            AppDatabase.clearAllTables(true)
        }

        // hideLoading in enableInputs is the only counterpart, so every login path that can fail
        // must end in loginErrorHandler.
        loginButtonController!!.showLoading()
        forgotPasswordButton!!.isEnabled = false
        // The handlers are passed as function references and switch to the UI thread themselves,
        // so the view model may invoke them from any thread.
        userViewModel.login(
                username, password,
                ::loginSuccessHandler,
                ::loginErrorHandler
        )
    }

    /**
     * Undoes the locking done by attemptLogin and performLogin.
     */
    private fun enableInputs() {
        loginButtonController!!.hideLoading()
        passwordLayout!!.isEnabled = true
        usernameLayout!!.isEnabled = true
        forgotPasswordButton!!.isEnabled = true
    }

    /**
     * Reading this property resolves the viewModels() delegate, so the view model is created on
     * first use and scoped to this activity.
     */
    private val userViewModel: UserViewModel get() = viewModelDelegate.value

    private fun loginErrorHandler() {
        runOnUiThread { enableInputs() }
    }

    private fun loginSuccessHandler() {
        runOnUiThread {
            val intent = Intent(this, MainNavigationActivity::class.java)
            startActivity(intent)
            // finish removes the login screen from the back stack, so Back from the main screen
            // does not return here.
            finish()
        }
    }

    /**
     * The unused View parameter matches the signature Android expects for a click handler.
     */
    fun onClickPasswordForgotten(view: View) {
        val intent = Intent(this, ForgotUsernamePasswordActivity::class.java)
        startActivity(intent)
    }
    //<end>

    //================================================
    // lifecycle
    //================================================
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // If the extra is absent, the flag is false and Realm data is kept.
        val clearRealm = intent.getBooleanExtra("clear_realm", false)
        if (clearRealm) {
            RealmCleaner.clear(this)
        }
        // Set up the login form.
        title = if (BrandSettings.isMultimaticBrand()) {
            resources.getString(R.string.ti_login_header_title)
        } else if (BrandSettings.isSensoBrand()) {
            resources.getString(R.string.ti_senso_login_header_title)
        } else {
            resources.getString(R.string.ti_milink_login_header_title)
        }
        val scroll1 = findViewById<LockableScrollView>(R.id.scroller)
        scroll1.setScrollingEnabled(false)
        // Scroll view for editText
        val scroll2 = findViewById<LockableScrollView>(R.id.scroller2)
        scroll2.setScrollingEnabled(false)
        val wrapper = findViewById<RelativeLayout>(R.id.wrapper)
        // The listener removes itself after the first layout pass, so the wrapper keeps its first
        // measured height. For example, a 600px wrapper stays 600px even if later layouts would
        // size it differently.
        scroll2.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Pin the wrapper to its first measured height
                val height = wrapper.height
                wrapper.layoutParams.height = height
                wrapper.invalidate()
                wrapper.requestLayout()
                scroll2.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
        usernameLayout = findViewById<TextInputLayout>(R.id.til_username)
        passwordLayout = findViewById<TextInputLayout>(R.id.til_password)
        val password = findViewById<EditText>(R.id.etx_password)
        // The send action runs the same validation as the button, and returning true consumes the
        // event. Other actions return false and keep their default behaviour.
        password.setOnEditorActionListener(TextView.OnEditorActionListener { textView, id, keyEvent ->
            if (id == EditorInfo.IME_ACTION_SEND) {
                attemptLogin()
                return@OnEditorActionListener true
            }
            false
        })
        val mLoginFormView = findViewById<View>(R.id.activity_login)
        loginButton = findViewById<Button>(R.id.btn_rounded_corner)
        forgotPasswordButton = findViewById<Button>(R.id.btn_forgot_password)
        usernameLayout?.editText?.addTextChangedListener(textWatcher)
        val editText = findViewById<EditText>(R.id.etx_username)
        if (editText == null) {
            Toast.makeText(this, "not found", Toast.LENGTH_SHORT).show()
        } else {
            TextFieldHelper.configure(editText)
        }
        // Both fields share one watcher, so an edit in either field re-evaluates both.
        passwordLayout?.editText?.addTextChangedListener(textWatcher)
        loginButtonController = ButtonHelper(loginButton, findViewById<ImageButton>(R.id.btn_round))
        loginButton?.text = getString(R.string.ti_welcome_view_login_button)

        // The same brand check decides which control the TextWatcher later toggles, so the two
        // places must stay in step.
        if (BrandSettings.isLoginButtonDisabledByDefault()) {
            loginButton?.isEnabled = false
        } else {
            loginButtonController!!.isEnabled = false
        }
        loginButton?.setOnClickListener { attemptLogin() }

        // The cast requires the root view to be a ViewGroup with a LayoutTransition already set.
        // CHANGING animates size changes of its children.
        val layoutTransition = (mLoginFormView as ViewGroup).layoutTransition
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING)

        // change status bar color
        // check brand first
        if ("multimatic" == "miLink" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //set new color
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
        }
    }
    //<end>

    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
        override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

        // The handler reads both fields on every edit, whichever field changed.
        override fun afterTextChanged(editable: Editable) {
            fun isUsernameValid(username: String): Boolean {
                return username.length in 1..256
            }

            fun isPasswordValid(password: String): Boolean {
                return password.isNotEmpty()
            }

            // Unlike attemptLogin, this check does not trim, so a username of spaces enables the
            // button and attemptLogin then reports it as empty.
            val username = usernameLayout!!.editText!!.text.toString()
            val password = passwordLayout!!.editText!!.text.toString()
            val valid = isUsernameValid(username) && isPasswordValid(password)

            if (BrandSettings.isLoginButtonDisabledByDefault()) {
                loginButton!!.isEnabled = valid
            } else {
                loginButtonController!!.isEnabled = valid
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            // Only the home (up) item finishes the screen; every other item falls through to the
            // superclass.
            android.R.id.home -> {
                finish()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }
}
