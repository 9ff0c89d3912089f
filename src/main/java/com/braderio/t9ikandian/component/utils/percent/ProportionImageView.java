/*
 * An ImageView that sizes itself from ratios read from XML attributes or set through setters. In
 * onMeasure it first picks a short and a long screen side from the display metrics and the chosen
 * orientation. It then turns each side's ratio into an exact pixel size via computeSize, based
 * either on a screen side or on the view's other side. The order in which width and height are
 * computed depends on which side refers to the other. The resulting specs go to ImageView's own
 * measuring.
 */
package com.braderio.t9ikandian.component.utils.percent;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.braderio.t9ikandian.R;

public class ProportionImageView extends ImageView {
    /**
     * 屏幕方向
     */
    private ScreenOrientation screenOrientation;

    /**
     * 宽度计算类型
     */
    private ProportionType widthProportionType;
    /**
     * 高度计算类型
     */
    private ProportionType heightProportionType;
    /**
     * 宽占屏幕(或另一边)的比例
     */
    private float widthProportion;
    /**
     * 高占屏幕(或另一边)的比例
     */
    private float heightProportion;

    /**
     * Screen side used for screenWidth ratios; recomputed at the start of every onMeasure.
     */
    private int shortSide;
    /**
     * Screen side used for screenHeight ratios; recomputed together with shortSide.
     */
    private int longSide;

    /**
     * No attributes are read here. Both types and the orientation stay null, so onMeasure uses the
     * raw display width and height and keeps the parent's specs until setters supply types.
     */
    public ProportionImageView(Context context) {
        super(context);
    }

    public ProportionImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProportionImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Proportion);
        widthProportion = a.getFloat(R.styleable.Proportion_widthProportion, 0);
        heightProportion = a.getFloat(R.styleable.Proportion_heightProportion, 0);
        // The enum count serves as the "attribute absent" default, 3 for the three ProportionType
        // values; when it comes back, the type stays null and that side is not resized.
        int length = ProportionType.values().length;
        int index = a.getInt(R.styleable.Proportion_widthProportionType, length);
        if (index != length) {
            widthProportionType = ProportionType.values()[index];
        }
        index = a.getInt(R.styleable.Proportion_heightProportionType, length);
        if (index != length) {
            heightProportionType = ProportionType.values()[index];
        }
        // Default index 2 selects sensor, the third ScreenOrientation value.
        index = a.getInt(R.styleable.Proportion_screenOrientation, 2);
        screenOrientation = ScreenOrientation.values()[index];
        a.recycle();
    }

    /**
     * 计算宽或者高
     *
     * @param type          高宽类型
     * @param watchSizeSpec ImageView的宽或者高
     * @param otherSizeSpec ImageView的另一边
     * @param proportion    高宽比例
     */
    private int computeSize(ProportionType type, int watchSizeSpec, int otherSizeSpec, float proportion) {
        // The result comes from the type, the other side and the ratio, truncated by the cast. For
        // example, screenWidth with shortSide 1080 and ratio 0.5 gives 540, and anotherBorder with
        // other side 301 and ratio 0.5 gives 150.
        int result;
        if (ProportionType.screenWidth == type) {
            result = (int) (shortSide * proportion);
        } else if (ProportionType.screenHeight == type) {
            result = (int) (longSide * proportion);
        } else {
            result = (int) (otherSizeSpec * proportion);
        }
        return result;
    }

    /**
     * 获取高占屏幕(或另一边)的比例
     */
    public float getHeightProportion() {
        return heightProportion;
    }

    /**
     * 获取高度计算类型
     */
    public ProportionType getHeightProportionType() {
        return heightProportionType;
    }

    /**
     * 获取屏幕方向
     */
    public ScreenOrientation getScreenOrientation() {
        return screenOrientation;
    }

    /**
     * 获取宽占屏幕(或另一边)的比例
     */
    public float getWidthProportion() {
        return widthProportion;
    }

    /**
     * 获取宽度计算类型
     */
    public ProportionType getWidthProportionType() {
        return widthProportionType;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // Portrait: shortSide is the smaller display dimension and longSide the larger.
        if (ScreenOrientation.portrait == screenOrientation) {
            shortSide = dm.widthPixels > dm.heightPixels ? dm.heightPixels : dm.widthPixels;
            longSide = dm.widthPixels < dm.heightPixels ? dm.heightPixels : dm.widthPixels;
        } else if (ScreenOrientation.landscape == screenOrientation) {
            shortSide = dm.widthPixels > dm.heightPixels ? dm.widthPixels : dm.heightPixels;
            longSide = dm.widthPixels < dm.heightPixels ? dm.widthPixels : dm.heightPixels;
        } else {
            shortSide = dm.widthPixels;
            longSide = dm.heightPixels;
        }

        // Only the sizes are taken; for resized sides the parent's measure modes are replaced with
        // EXACTLY.
        int widthSpec = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpec = MeasureSpec.getSize(heightMeasureSpec);
        int tempSpec = 0;
        // Width depends on height, so height is computed first (from the parent's width if height
        // is also anotherBorder), and width then uses the new height.
        if (ProportionType.anotherBorder == widthProportionType) {
            if (heightProportionType != null) {
                heightSpec = computeSize(heightProportionType, heightSpec, widthSpec, heightProportion);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSpec, MeasureSpec.EXACTLY);
            }
            if (widthProportionType != null) {
                widthSpec = computeSize(widthProportionType, widthSpec, heightSpec, widthProportion);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSpec, MeasureSpec.EXACTLY);
            }
        }

        // Runs when height refers to width or when neither side refers to the other; width is set
        // first so height can use it. If both sides are anotherBorder, both blocks run and this
        // one recomputes width from the height found above. In landscape 1920x1080, width
        // screenWidth 0.25 gives 480, then height anotherBorder 0.5 gives 240.
        if (ProportionType.anotherBorder == heightProportionType || (widthProportionType != ProportionType.anotherBorder && heightProportionType != ProportionType.anotherBorder)) {
            if (widthProportionType != null) {
                widthSpec = computeSize(widthProportionType, widthSpec, heightSpec, widthProportion);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSpec, MeasureSpec.EXACTLY);
            }
            if (heightProportionType != null) {
                tempSpec = computeSize(heightProportionType, heightSpec, widthSpec, heightProportion);
                // tempSpec leaves heightSpec unchanged; only the measure spec carries the new
                // height.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(tempSpec, MeasureSpec.EXACTLY);
            }
        }
        // Sides with a type arrive as EXACTLY specs; sides without one keep the parent's original
        // spec.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 设置高占屏幕的比例
     *
     * @param heightProportion
     */
    public void setHeightProportion(float heightProportion) {
        this.heightProportion = heightProportion;
    }

    /**
     * 设置高度计算类型
     *
     * @param heightProportionType
     */
    public void setHeightProportionType(ProportionType heightProportionType) {
        this.heightProportionType = heightProportionType;
    }

    /**
     * 设置屏幕方向
     *
     * @param screenOrientation
     */
    public void setScreenOrientation(ScreenOrientation screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    /**
     * 设置宽占屏幕的比例
     *
     * @param widthProportion
     */
    public void setWidthProportion(float widthProportion) {
        this.widthProportion = widthProportion;
    }

    /**
     * 设置宽度计算类型
     *
     * @param widthProportionType
     */
    public void setWidthProportionType(ProportionType widthProportionType) {
        // Like the other setters, this only stores the value, which onMeasure reads on its next
        // pass.
        this.widthProportionType = widthProportionType;
    }

    /**
     * 高宽计算类型
     */
    public enum ProportionType {
        /**
         * 以宽占屏幕(自动识别垂直或水平)的比例为尺寸
         */
        screenWidth,
        /**
         * 以高占屏幕(自动识别垂直或水平)的比例为尺寸
         */
        screenHeight,
        /**
         * 以另一边为为尺寸
         */
        anotherBorder,
    }

    /**
     * 屏幕方向
     */
    public enum ScreenOrientation {
        /**
         * 竖屏
         */
        portrait,
        /**
         * 横屏
         */
        landscape,
        /**
         * 自动适应
         */
        sensor,
    }
}
