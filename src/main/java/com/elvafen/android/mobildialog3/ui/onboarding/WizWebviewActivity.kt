/*
 * Shows a web page with an action bar title, both chosen through intent extras. onCreate reads the
 * extras, resolves the title through StringResources and then calls loadContent. loadContent
 * prefers a bundled HTML asset file and otherwise wraps a text key's resolved string in a minimal
 * HTML page. The Up button closes the screen.
 */
package com.elvafen.android.mobildialog3.ui.onboarding

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.BaseActivity
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.android.mobildialog3.utils.StringResources
import com.elvafen.android.mobildialog3.databinding.WizWebviewBinding

class WizWebviewActivity : BaseActivity() {
    private lateinit var binding: WizWebviewBinding
    private var title: String? = null
    private var content: String? = null
    private var contentFile: String? = null
    private var waveBackground: Boolean = false

    companion object {
        /**
         * Only the title and content extras are set here, so a screen opened this way never loads
         * an asset file or the wave background. If no current activity is known, nothing starts.
         */
        fun start(titleTI: String, contentTI: String) {
            BaseApplication.currentActivity?.let {
                val intent = Intent(it, WizWebviewActivity::class.java).apply {
                    putExtra("webview_title_ti", titleTI)
                    putExtra("webview_content_ti", contentTI)
                }
                it.startActivity(intent)
            }
        }
    }

    private fun loadContent() {
        if (waveBackground)
            binding.waveLayout.background = ContextCompat.getDrawable(this, R.drawable.background_wave)

        binding.webView.setBackgroundColor(ContextCompat.getColor(this, R.color.background_gray))
        // Text renders at 80 percent of its normal size.
        binding.webView.settings.textZoom = 80
        // When both extras are present, the asset file name wins. With neither, the web view stays
        // empty on its gray background.
        if (contentFile != null) {
            binding.webView.loadUrl("file:///android_asset/html/$contentFile")
        } else if (content != null) {
            // The resolved string goes in as raw HTML, so any markup in it is rendered.
            val html = "<html><body><div style=\"word-wrap: break-word\">${StringResources.getStringForTi(content!!)}</div></body></html>"
            binding.webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_wiz_webview)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        title = intent.getStringExtra("webview_title_ti")
        content= intent.getStringExtra("webview_content_ti")
        contentFile= intent.getStringExtra("webview_content_file")
        waveBackground = intent.getBooleanExtra("wave_background", false)
        supportActionBar!!.title = title?.let { StringResources.getStringForTi(it) }

        // This call must come after the extras are read, because loadContent uses the fields set
        // just above.
        loadContent()
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Respond to the action bar's Up/Home button
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

}
