/*
 * Lets the user choose which backend the app talks to, from a list of live, staging, dev and
 * custom entries shown in a RecyclerView. Tapping a fixed entry switches the API at once through
 * ApiHelperHolder and closes the screen. The custom entry first opens a URL input dialog prefilled
 * with the stored custom URL. Once that dialog is confirmed, the URL is saved, the API is switched
 * to it and the screen closes.
 */
package com.elvafen.android.mobildialog3.ui

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.model.ApiType
import com.elvafen.android.mobildialog3.model.ApiTypeReference
import com.elvafen.android.mobildialog3.utils.AlertUtil
import com.elvafen.android.mobildialog3.utils.BaseActivity
import com.elvafen.remotecontrol.api.services.ApiHelperHolder
import com.elvafen.android.mobildialog3.databinding.ActivityChangeApiTypeBinding
import com.elvafen.android.mobildialog3.utils.ApiUrlPreferences

/**
 * Activity for changing the API type, choosing api type and URL
 */
class ChangeApiTypeActivity : BaseActivity(), ApiTypeAdapter.OnApiTypeSelectedListener, AlertUtil.InputCallback {
    private lateinit var viewBinding: ActivityChangeApiTypeBinding

    /**
     * The list is rebuilt on every read, so the custom entry carries whatever URL
     * ApiUrlPreferences holds at that moment.
     */
    private val apiTypeReferences: List<ApiTypeReference>
        get() {
            val list: MutableList<ApiTypeReference> = ArrayList()
            list.add(ApiTypeReference(ApiType.LIVE, "https://api-live.example/mobile/api/v4/"))
            list.add(ApiTypeReference(ApiType.STAGING, "https://api-staging.example/mobile/api/v4/"))
            list.add(ApiTypeReference(ApiType.DEV, "https://api-dev.example/mobile/api/v4/"))
            list.add(ApiTypeReference(ApiType.CUSTOM, ApiUrlPreferences.getCustomUrl()))
            return list
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewBinding = DataBindingUtil.setContentView(this, R.layout.activity_change_apitype)

        // The activity itself receives the selection through onApiTypeSelected.
        viewBinding.recyclerView.adapter = ApiTypeAdapter(apiTypeReferences, this)
        viewBinding.recyclerView.layoutManager = LinearLayoutManager(this)
        viewBinding.recyclerView.addItemDecoration(ApiTypeItemDecoration(this))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returns true without inflating anything, so no menu items are added.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up button just closes the screen without switching anything.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onApiTypeSelected(apiTypeReference: ApiTypeReference) {
        if (apiTypeReference.type == ApiType.CUSTOM) {
            // The activity is passed as the InputCallback, so the confirmed text arrives at
            // onInputConfirmed.
            AlertUtil.showUrlInputDialog(this, apiTypeReference.url, this)
        } else {
            ApiHelperHolder.switchApiType(apiTypeReference)
            finish()
        }
    }

    override fun onInputConfirmed(input: String) {
        // The URL is stored before switching, so the next list built shows it as the custom entry.
        ApiUrlPreferences.setCustomUrl(input)
        ApiHelperHolder.switchApiType(ApiTypeReference(ApiType.CUSTOM, input))
        finish()
    }
}
