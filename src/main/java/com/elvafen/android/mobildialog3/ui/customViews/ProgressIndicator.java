/*
 * Draws a row of equal rectangles for the steps of a multi-step flow, filling the first step
 * segments in the progress color and the rest in an inactive color. The constructor reads step,
 * stepsMax and styleType from XML before building the paints, because styleType picks the inactive
 * color, and segment sizes come from dimension resources. onMeasure asks for exactly enough width
 * for stepsMax segments and their gaps.
 */
package com.elvafen.android.mobildialog3.ui.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.elvafen.android.mobildialog3.R;


public class ProgressIndicator extends View {

    private Context context;
    /**
     * Number of filled segments; 0 fills none, and a value at or above stepsMax fills all.
     */
    private int step = 1;
    private int stepsMax = 4;
    /**
     * 0 selects the dark grey inactive color; any other value selects the inactive button color.
     */
    private int styleType = 0;
    private Paint activePaint;
    private Paint inactivePaint;

    /**
     * Segment size and gap in pixels, read from resources in initPaints.
     */
    int segmentWidth;
    int segmentHeight;
    int segmentSpacing;

    public ProgressIndicator(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        readAttributes(attrs);
        initPaints();
    }

    private void initPaints() {
        // create active paint with the progress indication color

        activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        activePaint.setStyle(Paint.Style.FILL);
        activePaint.setColor(ContextCompat.getColor(context, R.color.progress_indication));

        // create inactive paint for all segments which are not activated
        inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        inactivePaint.setStyle(Paint.Style.FILL);

        if(styleType == 0) {
            inactivePaint.setColor(ContextCompat.getColor(context, R.color.darkGreyProgress));
        } else {
            inactivePaint.setColor(ContextCompat.getColor(context, R.color.buttonInactive));
        }

        segmentWidth  = context.getResources().getDimensionPixelOffset(R.dimen.progrossbar_width);
        segmentHeight = context.getResources().getDimensionPixelOffset(R.dimen.progressbar_height);
        segmentSpacing = context.getResources().getDimensionPixelOffset(R.dimen.progressbar_space);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray a = this.context.getTheme().obtainStyledAttributes(attrs, R.styleable.progressIndicatorAttrs, 0, 0);

        try {
            // Indexes follow the order of the styleable array: 0 style type, 1 step, 2 steps
            // maximum.
            step = a.getInt(1, 1);
            stepsMax = a.getInt(2, 4);
            styleType = a.getInt(0, 0);
        } finally {
            // Recycled in finally so the array is released even if a read throws.
            a.recycle();
        }
    }


    public int getStep() {
        return step;
    }

    @Override
    protected void onDraw(final Canvas canvas) {

        // Each segment starts at the left edge and moves right by width plus spacing.
        int leftPosition = 0;
        int rightPosition = segmentWidth;
        int topPosition = 0;
        int bottomPosition = segmentHeight;

        // Draw every segment with the right paint
        Paint currentPaint = activePaint;
        // Example: step 2 and stepsMax 4 draw segments 0 and 1 active, and 2 and 3 inactive.
        for ( int currentSegment = 0 ; currentSegment < stepsMax ; currentSegment++) {

            // switch to the inactive paint once the active step is reached
            if (currentSegment == step) {
                // The paint only ever switches from active to inactive, never back.
                currentPaint = inactivePaint;
            }
            canvas.drawRect(leftPosition,topPosition, rightPosition, bottomPosition, currentPaint);

            leftPosition = leftPosition + segmentWidth + segmentSpacing;
            rightPosition = rightPosition + segmentWidth + segmentSpacing;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {

        // measure the min width of the view
        int minW = segmentWidth * stepsMax +  segmentSpacing * (stepsMax - 1);

        // Example: width 20, spacing 4 and 4 steps ask for 80 + 12 = 92 pixels; the parent's spec
        // may still give a different size.
        int w = resolveSizeAndState(minW, widthMeasureSpec, 1);
        int h = resolveSizeAndState(segmentHeight, heightMeasureSpec, 1);

        // save the values
        setMeasuredDimension(w, h);
    }

    /**
     * Stores the value; it is used the next time the view draws.
     */
    public  void setStep(int step) {
        this.step = step;
    }

    /**
     * Stores the value; it is used the next time the view measures and draws.
     */
    public void setStepsMax(int stepsMax) {
        this.stepsMax = stepsMax;
    }
}
