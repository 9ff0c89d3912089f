package com.braderio.t9ikandian.component.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text size, down from the size it was given, until the text fits
 * its width on one line.
 */
public class FitTextView extends TextView {

    private float maxTextSize;

    public FitTextView(Context context) {
        this(context, null);
    }

    public FitTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public FitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The size from XML or style is the ceiling; fitText only ever shrinks from it.
        maxTextSize = getTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText(w);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText(getWidth());
    }

    private void fitText(int width) {
        int available = width - getPaddingLeft() - getPaddingRight();
        // maxTextSize is still 0 while the super constructor sets the first text.
        if (available <= 0 || maxTextSize <= 0) {
            return;
        }
        // Measuring is done on a copy, so trying sizes never changes the view's own paint.
        Paint paint = new Paint(getPaint());
        String text = getText().toString();
        float size = maxTextSize;
        paint.setTextSize(size);
        // The size drops one pixel per step and stops at 1 px even if the text still overflows.
        // Example: a ceiling of 40 px and text 500 px wide in 400 px ends near 32 px.
        while (size > 1 && paint.measureText(text) > available) {
            size--;
            paint.setTextSize(size);
        }
        // setTextSize relays out the view but does not call onTextChanged, so this does not
        // recurse.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
