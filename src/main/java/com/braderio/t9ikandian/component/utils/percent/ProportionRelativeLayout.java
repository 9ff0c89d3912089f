/*
 * Replaces the parent's sizes for a RelativeLayout with sizes computed from attributes. The
 * constructor reads the Proportion attributes. onMeasure picks the screen lengths by orientation,
 * turns each typed side into an exact size and hands both specs to RelativeLayout. The children
 * are then laid out as usual inside that size.
 */
package com.braderio.t9ikandian.component.utils.percent;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.braderio.t9ikandian.R;
import com.braderio.t9ikandian.component.utils.percent.ProportionImageView.ProportionType;
import com.braderio.t9ikandian.component.utils.percent.ProportionImageView.ScreenOrientation;

/**
 * A RelativeLayout sized like ProportionImageView: each side may be a share of the screen's width
 * or height, or of its other side (the Proportion attributes).
 */
public class ProportionRelativeLayout extends RelativeLayout {
    private ScreenOrientation screenOrientation;
    private ProportionType widthProportionType;
    private ProportionType heightProportionType;
    private float widthProportion;
    private float heightProportion;
    /**
     * The screen lengths used by the screenWidth and screenHeight types. They are recomputed on
     * every measure, so a rotation or a change in display metrics is picked up.
     */
    private int shortSide;
    private int longSide;

    public ProportionRelativeLayout(Context context) {
        this(context, null);
    }

    public ProportionRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProportionRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Same indexes and defaults as ProportionImageView: an unset type leaves that side alone.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Proportion);
        widthProportion = a.getFloat(R.styleable.Proportion_widthProportion, 0);
        heightProportion = a.getFloat(R.styleable.Proportion_heightProportion, 0);
        // The number of enum values serves as the "unset" marker. A missing attribute returns that
        // number, the type stays null, and that side keeps the parent's spec.
        int length = ProportionType.values().length;
        int index = a.getInt(R.styleable.Proportion_widthProportionType, length);
        if (index != length) {
            widthProportionType = ProportionType.values()[index];
        }
        index = a.getInt(R.styleable.Proportion_heightProportionType, length);
        if (index != length) {
            heightProportionType = ProportionType.values()[index];
        }
        // Any orientation other than portrait or landscape, including whatever index 2 is, makes
        // onMeasure use the raw display width and height.
        screenOrientation = ScreenOrientation.values()[a.getInt(R.styleable.Proportion_screenOrientation, 2)];
        a.recycle();
    }

    private int computeSize(ProportionType type, int otherSize, float proportion) {
        if (ProportionType.screenWidth == type) {
            // screenWidth scales shortSide and screenHeight scales longSide. Any other type scales
            // the other side's size. The cast drops the fraction: 0.33 of 1000 gives 330.
            return (int) (shortSide * proportion);
        } else if (ProportionType.screenHeight == type) {
            return (int) (longSide * proportion);
        }
        return (int) (otherSize * proportion);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int small = Math.min(dm.widthPixels, dm.heightPixels);
        int large = Math.max(dm.widthPixels, dm.heightPixels);
        // portrait gives shortSide the smaller screen length and landscape gives it the larger,
        // whatever the current rotation. On a 1920x1080 display, portrait gives 1080 and 1920, and
        // landscape gives 1920 and 1080.
        if (ScreenOrientation.portrait == screenOrientation) {
            shortSide = small;
            longSide = large;
        } else if (ScreenOrientation.landscape == screenOrientation) {
            shortSide = large;
            longSide = small;
        } else {
            shortSide = dm.widthPixels;
            longSide = dm.heightPixels;
        }
        // The parent's offered sizes. They are the base for anotherBorder when the other side has
        // no type.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // The side that follows the other (anotherBorder) is computed second.
        if (ProportionType.anotherBorder == widthProportionType) {
            // When width follows height, height is sized first so width can scale the final
            // height. With height screenHeight 0.5 on a long side of 1080, height is 540, and a
            // width proportion of 1.5 then gives 810.
            if (heightProportionType != null) {
                heightSize = computeSize(heightProportionType, widthSize, heightProportion);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
            }
            widthSize = computeSize(widthProportionType, heightSize, widthProportion);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
        } else {
            // Otherwise width is sized first, so a height of type anotherBorder scales the width
            // just computed.
            if (widthProportionType != null) {
                widthSize = computeSize(widthProportionType, heightSize, widthProportion);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
            }
            if (heightProportionType != null) {
                heightSize = computeSize(heightProportionType, widthSize, heightProportion);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
            }
        }
        // Each computed side is passed as EXACTLY. A side without a type keeps the parent's spec,
        // including its original mode.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
