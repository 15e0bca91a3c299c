/*
 * Image view that serves as a spinner: startSpinner sets the progress icon, tints it with the
 * accent color when the brand settings turn tinting on, and starts a rotation animation loaded
 * from resources. stopSpinner clears the animation but leaves the image, and setIcon can replace
 * it with any drawable.
 */
package com.elvafen.android.mobildialog3.ui.customViews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

import com.elvafen.android.mobildialog3.R;
import com.elvafen.android.mobildialog3.utils.BrandSettings;

public class ProgressView extends AppCompatImageView {

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {

    }

    public void startSpinner(Context context) {
        // A null context does nothing: no icon, tint or animation.
        if(context != null) {


            setImageResource(R.drawable.ic_connection_progress);

            if (BrandSettings.Companion.isAccentTintEnabled()) {
                ImageViewCompat.setImageTintList(this,
                        ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
            }

            Animation rotate = AnimationUtils.loadAnimation(context, R.anim.anim_infinite_rotation);
            startAnimation(rotate);
        }
    }

    /**
     * The view keeps the last image it showed.
     */
    public void stopSpinner() {
        clearAnimation();
    }

    public void setIcon(int icon) {
        setImageResource(icon);
    }

}
