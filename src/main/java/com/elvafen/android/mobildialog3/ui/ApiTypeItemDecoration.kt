package com.elvafen.android.mobildialog3.ui

import android.content.Context
import androidx.recyclerview.widget.DividerItemDecoration

/**
 * A divider between the rows of the API environment list.
 */
class ApiTypeItemDecoration(context: Context) : DividerItemDecoration(context, VERTICAL)
