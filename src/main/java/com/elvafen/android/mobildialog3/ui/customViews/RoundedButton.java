/*
 * Button whose look switches between two rounded-corner background selectors: setActive(true)
 * picks the active one and false the inactive one. Enabled state and click handling are not
 * touched.
 */
package com.elvafen.android.mobildialog3.ui.customViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.elvafen.android.mobildialog3.R;

public class RoundedButton extends AppCompatButton {


    public RoundedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {
    }

    public void setActive(boolean active) {

        if(active) {
            setBackgroundResource(R.drawable.button_rounded_corner_selector);
        } else {
            setBackgroundResource(R.drawable.button_rounded_corner_inactive_selector);
        }
    }
}
