/*
 * A header view that inflates its binding into itself and shows a label read from the
 * menuHeaderAttrs attribute in XML.
 */
package com.elvafen.remotecontrol.global.custom_view_elements

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.elvafen.android.mobildialog3.databinding.MenuHeaderBinding
import com.elvafen.android.mobildialog3.R

class MenuHeader (context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    var text: String? = null
    val viewBinding = MenuHeaderBinding.inflate(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater, this, true)

    init {
        context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.menuHeaderAttrs,
                0, 0).apply {
            // Reads index 0 and recycles the TypedArray even if reading fails. The label is copied
            // to the view only here, so later writes to text do not change it.
            try { text = getString(0) } finally { recycle() }
        }

        viewBinding.headerText.text = text
    }

    /**
     * Gives layout inflation a JVM (Context, AttributeSet) constructor, which default arguments
     * alone do not generate.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

}
