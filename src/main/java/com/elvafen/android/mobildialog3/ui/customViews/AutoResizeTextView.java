/*
 * Shrinks or grows a text view's font so its text fits the view's inner area, searching whole
 * pixel sizes between a minimum and a maximum. Each change to size, text, line limits, caps or
 * typeface calls resizeText, which reads the measured size minus compound padding and then runs
 * applyTextSize. applyTextSize runs binarySearchSize over the range, and at each candidate size
 * the SizeTester lays out the text on a private copy of the paint. A candidate is rejected if it
 * needs more lines than maxLines, splits a word across lines, or overflows the area.
 */
package com.elvafen.android.mobildialog3.ui.customViews;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view that auto adjusts text size to fit within the view.
 */
public class AutoResizeTextView extends AppCompatTextView {

    /**
     * Compares one candidate size against the area: negative means it fits, positive means too
     * big; the one implementation never returns zero.
     */
    private interface SizeTester {
        /**
         * @param suggestedSize  Size of text to be tested
         * @param availableSpace available space in which text must fit
         * @return an integer < 0 if after applying {@code suggestedSize} to
         * text, it takes less space than {@code availableSpace}, > 0
         * otherwise
         */
        int testSize(int suggestedSize, RectF availableSpace);
    }

    /**
     * Target area; only right and bottom are set by resizeText, so left and top stay 0 and line up
     * with the tested bounds after offsetTo(0, 0).
     */
    private final RectF availableArea = new RectF();
    /**
     * Inner width, cached by resizeText and used as the wrap width of the StaticLayout in
     * testSize.
     */
    private int availableWidth;
    /**
     * Guards resizeText: the super constructor can call overridden setters before the tester
     * exists.
     */
    private boolean canResize = false;
    /**
     * Upper bound of the search in pixels, set from the XML text size and from setTextSize; the
     * applied size goes to super.setTextSize in pixels, so this bound does not change.
     */
    private float maxTextSize;
    /**
     * A value of -1 means no line limit; 1 selects the single-line measuring branch.
     */
    private int maxLines;
    private float minTextSize;
    private float lineSpacingMultiplier = 1.0f;
    private float lineSpacingAdd = 0.0f;

    private TextPaint textPaint;
    private final SizeTester sizeTester;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // Lower bound: 1 sp converted to pixels for this display.
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, getResources().getDisplayMetrics());
        maxTextSize = getTextSize();
        // A copy, so test sizes never change the paint the view draws with.
        textPaint = new TextPaint(getPaint());
        lineSpacingMultiplier = getLineSpacingMultiplier();
        lineSpacingAdd = getLineSpacingExtra();

        // maxLines has no field initializer, so a value stored by setLines or setMaxLines while
        // the super constructor ran is kept; 0 means none was stored.
        if (maxLines == 0) {
            // no value was assigned during construction
            maxLines = -1; // no line limit
        }

        sizeTester = new SizeTester() {
            final RectF measuredBounds = new RectF();

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public int testSize(final int suggestedSize, final RectF availableSpace) {
                // Sets the candidate size on the copied paint only.
                textPaint.setTextSize(suggestedSize);

                final String text;

                // Measures the text as shown, for example upper-cased by setAllCaps, rather than
                // the raw text.
                final TransformationMethod transformationMethod = getTransformationMethod();

                if (transformationMethod != null) {
                    text = transformationMethod.getTransformation(getText(), AutoResizeTextView.this).toString();
                } else {
                    text = getText().toString();
                }

                final boolean singleline = getMaxLines() == 1;

                // One line: height is the font's line spacing and width is the unwrapped text
                // width.
                if (singleline) {
                    measuredBounds.bottom = textPaint.getFontSpacing();
                    measuredBounds.right = textPaint.measureText(text);

                } else {
                    // Wraps the text at the inner width, with the same line spacing the view uses.
                    final StaticLayout layout = new StaticLayout(text, textPaint, availableWidth, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingAdd, true);

                    // Return early if we have more lines
                    if (getMaxLines() != -1 && layout.getLineCount() > getMaxLines()) {
                        return 1;
                    }

                    measuredBounds.bottom = layout.getHeight();

                    int maxWidth = -1;

                    final int lc = layout.getLineCount();
                    for (int i = 0; i < lc; i++) {
                        final int end = layout.getLineEnd(i);

                        // A line other than the last whose last char is not a space or hyphen
                        // means a word was split, so the size is too big; for example
                        // "Temperature" wrapped as "Tempera"/"ture" is rejected.
                        if (i < lc - 1 && end > 0 && !isBreakChar(text.charAt(end - 1), text.charAt(end))) {
                            return 1;
                        }

                        // Widest line, used as the text width.
                        final float lineWidth = layout.getLineRight(i) - layout.getLineLeft(i);

                        if (maxWidth < lineWidth) {
                            maxWidth = (int) layout.getLineRight(i) - (int) layout.getLineLeft(i);
                        }
                    }

                    measuredBounds.right = maxWidth;
                }

                measuredBounds.offsetTo(0, 0);

                if (availableSpace.contains(measuredBounds)) {
                    // May be too small, don't worry we will find the best match
                    return -1;
                }

                // else, too big
                return 1;
            }
        };

        canResize = true;
    }

    /**
     * Returns the cached limit, so testSize sees -1 for no limit.
     */
    @Override
    public int getMaxLines() {
        return maxLines;
    }

    /**
     * Only the previous char decides whether a line may end there; current is ignored.
     */
    public boolean isBreakChar(final char previous, final char current) {
        return previous == ' ' || previous == '-';
    }

    @Override
    protected void onSizeChanged(final int width, final int height, final int oldWidth, final int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Skips the resize when the size did not change.
        if (width != oldWidth || height != oldHeight) {
            resizeText();
        }
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        resizeText();
    }

    @Override
    public void setAllCaps(final boolean allCaps) {
        super.setAllCaps(allCaps);
        resizeText();
    }

    @Override
    public void setLineSpacing(final float add, final float mult) {
        super.setLineSpacing(add, mult);
        lineSpacingMultiplier = mult;
        lineSpacingAdd = add;
    }

    @Override
    public void setLines(final int lines) {
        super.setLines(lines);
        maxLines = lines;
        resizeText();
    }

    @Override
    public void setMaxLines(final int maxlines) {
        super.setMaxLines(maxlines);
        maxLines = maxlines;
        resizeText();
    }

    public void setMinTextSize(final float minTextSize) {
        this.minTextSize = minTextSize;
        resizeText();
    }

    @Override
    public void setSingleLine() {
        super.setSingleLine();
        maxLines = 1;
        resizeText();
    }

    /**
     * Treats a bare number as sp, like TextView does.
     */
    @Override
    public void setTextSize(final float size) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    @Override
    public void setTextSize(final int unit, final float size) {
        final Context c = getContext();
        Resources r;

        if (c == null) {
            r = Resources.getSystem();
        } else {
            r = c.getResources();
        }

        // Stores the request as the maximum size in pixels; the size actually applied comes from
        // the search.
        maxTextSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
        resizeText();
    }

    @Override
    public void setSingleLine(final boolean singleLine) {
        super.setSingleLine(singleLine);

        if (singleLine) {
            maxLines = 1;
        } else {
            maxLines = -1; // no line limit
        }
        resizeText();
    }

    @Override
    public void setTypeface(final Typeface tf) {
        super.setTypeface(tf);
        resizeText();
    }

    /**
     * Needs a measured size: before layout the width is 0 and the method returns without changing
     * the text size.
     */
    private void resizeText() {
        if (!canResize) {
            // Do not resize before construction has finished.
            return;
        }
        final int heightLimit = getMeasuredHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop();
        availableWidth = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (availableWidth <= 0) {
            return;
        }
        final int startSize = (int) minTextSize;
        // Fresh copy so a new typeface or other paint change is used in the tests.
        textPaint = new TextPaint(getPaint());
        availableArea.right = availableWidth;
        availableArea.bottom = heightLimit;

        applyTextSize(startSize);
    }

    /**
     * Binary search over [start, end - 1]. Example, fit up to 20, start 3, end 40: mid 21 too big,
     * so hi and lastBest become 20; then 11, 16, 18, 19, 20 fit, lo passes hi, and 20 is returned.
     */
    private int binarySearchSize(final int start, final int end, final SizeTester sizeTester, final RectF availableSpace) {
        int lastBest = start;
        int lo = start;
        int hi = end - 1;
        int mid;

        while (lo <= hi) {
            mid = (lo + hi) >>> 1;
            final int midValCmp = sizeTester.testSize(mid, availableSpace);
            if (midValCmp < 0) {
                // On a fit it records lo, not mid; a later step sets lastBest again before the
                // loop ends.
                lastBest = lo;
                lo = mid + 1;
            } else if (midValCmp > 0) {
                hi = mid - 1;
                lastBest = hi;
            } else {
                return mid;
            }
        }
        // make sure to return last best
        return lastBest;

    }

    private void applyTextSize(final int start) {
        // Cuts the pixel maximum down to a whole number for the search.
        final int end = (int) maxTextSize;
        final int textSize = binarySearchSize(start, end, sizeTester, availableArea);
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

}
