/*
 * Draws a fixed set of thin blue rounded bars and slides them vertically to make a looping streak
 * animation. onDraw paints each bar three times, once at each of three shared offsets. A
 * background thread started by setAnimating moves those offsets down one pixel at a time, wraps
 * them within plus or minus the measured height, and asks for a redraw with postInvalidate after
 * each step. onMeasure must have run before starting, or the wrap range is zero. The running flag
 * is the only thing that ends that thread, and release clears active so no later call can start
 * another.
 */
package com.braderio.t9ikandian.component.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * All animation state lives in fields that the scroll thread writes and onDraw reads on the UI
 * thread; the screen changes only when postInvalidate triggers a new drawing pass.
 */
public class MeteorView extends View {

  /**
   * Vertical shift for the first copy of every bar; together with the other two offsets it lets
   * each bar be seen up to three times at once. The run loop resets all three before moving them,
   * so these starting values only affect frames drawn before the first animation starts.
   */
  private int offsetOne = 0;
  /**
   * Starting values one 600-pixel step above and below offsetOne; run replaces them with minus and
   * plus viewHeight once animation begins.
   */
  private int offsetTwo = -600;
  private int offsetThree = 600;
  /**
   * Measured height in pixels, cached by onMeasure, that sets the wrap range of every offset. At
   * 0, before measurement, each step lands back on 0: 0 becomes 1, 1 >= 0 wraps to -0, which is 0,
   * so the bars stay put.
   */
  private int viewHeight;
  private int viewWidth;
  /**
   * One paint is shared by every bar; onDraw sets its color and style at the start of each pass,
   * so it carries nothing else between frames.
   */
  private Paint paint = new Paint();
  /**
   * Single rectangle that buildRect overwrites on each call, so no new object is created per bar
   * during drawing.
   */
  private RectF rect = new RectF();
  private Random random = new Random();
  private Handler handler = new Handler();
  /**
   * Volatile so that a false written by setAnimating or release on the UI thread is seen by the
   * scroll thread's while check, which is the only way its loop ends.
   */
  private volatile boolean running;
  /**
   * Once release sets this to false, nothing sets it back, so every later start request is
   * refused.
   */
  private boolean active = true;

  private int randomOffsetSix = random.nextInt(6);
  private int randomOffsetFortyFive = random.nextInt(45);

  public MeteorView(Context context) {
    this(context, null);
  }

  public MeteorView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MeteorView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Fills the shared rect for one bar, with its left edge at x and its top at y, both moved down
   * by offset, and returns that same object. For example, buildRect(10, 5, 120, 18, -50) gives
   * left 10, right 15, top 70 and bottom 88. A caller must use the result before calling again,
   * since the next call rewrites it.
   */
  private RectF buildRect(int x, int width, int y, int height, int offset) {
    rect.left = x;
    rect.right = x + width;
    rect.top = y + offset;
    rect.bottom = y + height + offset;
    return rect;
  }

  /**
   * Paints 73 bars, each given as x, width, y and height and drawn once per offset, so 219 rounded
   * rectangles per frame, all with corner radius 5 on both axes. A bar appears at y plus the
   * offset: with viewHeight 1000 and offsets 1, -999 and -1000, the bar at y 120 lands at 121,
   * -879 and -880. The canvas clips anything outside the view, including x values beyond its
   * width.
   */
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // The color is parsed and set on every pass, before any bar is painted, because the paint
    // object is shared and holds no saved state for this view.
    paint.setColor(Color.parseColor("#076b99"));
    paint.setStyle(Paint.Style.FILL);

    // Each group of three calls draws one bar at offsetOne, offsetTwo and offsetThree in that
    // order. The offsets are read directly from the fields, so a value the scroll thread changes
    // during a pass can show up in later calls of the same frame.
    canvas.drawRoundRect(buildRect(10, 5, 120, 18, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(10, 5, 120, 18, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(10, 5, 120, 18, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(25, 3, 250, 25, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(25, 3, 250, 25, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(25, 3, 250, 25, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(50, 5, 30, 15, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(50, 5, 30, 15, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(50, 5, 30, 15, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(80, 7, 520, 33, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(80, 7, 520, 33, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(80, 7, 520, 33, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(100, 4, 888, 18, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(100, 4, 888, 18, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(100, 4, 888, 18, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(150, 7, 342, 16, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(150, 7, 342, 16, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(150, 7, 342, 16, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(280, 4, 278, 19, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(280, 4, 278, 19, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(280, 4, 278, 19, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(350, 5, 911, 36, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(350, 5, 911, 36, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(350, 5, 911, 36, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(370, 6, 520, 22, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(370, 6, 520, 22, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(370, 6, 520, 22, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(400, 5, 769, 20, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(400, 5, 769, 20, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(400, 5, 769, 20, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(430, 4, 831, 20, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(430, 4, 831, 20, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(430, 4, 831, 20, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(480, 4, 40, 14, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(480, 4, 40, 14, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(480, 4, 40, 14, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(500, 5, 150, 43, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(500, 5, 150, 43, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(500, 5, 150, 43, offsetThree), 5, 5, paint);

    // From here the bars run further right; x keeps rising toward 2430, so on a narrow view most
    // of the later groups fall outside the canvas and are clipped.
    canvas.drawRoundRect(buildRect(520, 8, 321, 28, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(520, 8, 321, 28, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(520, 8, 321, 28, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(570, 5, 899, 36, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(570, 5, 899, 36, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(570, 5, 899, 36, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(600, 7, 444, 43, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(600, 7, 444, 43, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(600, 7, 444, 43, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(630, 6, 256, 15, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(630, 6, 256, 15, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(630, 6, 256, 15, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(640, 5, 800, 18, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(640, 5, 800, 18, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(640, 5, 800, 18, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(680, 6, 77, 25, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(680, 6, 77, 25, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(680, 6, 77, 25, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(720, 4, 411, 40, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(720, 4, 411, 40, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(720, 4, 411, 40, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(750, 5, 30, 16, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(750, 5, 30, 16, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(750, 5, 30, 16, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(810, 8, 153, 18, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(810, 8, 153, 18, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(810, 8, 153, 18, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(880, 5, 657, 36, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(880, 5, 657, 36, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(880, 5, 657, 36, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(900, 5, 501, 20, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(900, 5, 501, 20, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(900, 5, 501, 20, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(930, 6, 222, 35, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(930, 6, 222, 35, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(930, 6, 222, 35, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(960, 5, 338, 15, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(960, 5, 338, 15, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(960, 5, 338, 15, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(990, 7, 890, 18, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(990, 7, 890, 18, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(990, 7, 890, 18, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(1020, 5, 780, 25, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1020, 5, 780, 25, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1020, 5, 780, 25, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(1040, 6, 500, 15, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1040, 6, 500, 15, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1040, 6, 500, 15, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(1080, 7, 100, 33, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1080, 7, 100, 33, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1080, 7, 100, 33, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(1130, 8, 300, 18, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1130, 8, 300, 18, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1130, 8, 300, 18, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(1160, 5, 870, 16, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1160, 5, 870, 16, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1160, 5, 870, 16, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(1200, 6, 278, 19, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1200, 6, 278, 19, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1200, 6, 278, 19, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(1240, 5, 555, 36, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1240, 5, 555, 36, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1240, 5, 555, 36, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(1270, 6, 747, 22, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1270, 6, 747, 22, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1270, 6, 747, 22, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(1300, 5, 321, 20, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1300, 5, 321, 20, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1300, 5, 321, 20, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(1350, 7, 155, 20, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1350, 7, 155, 20, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1350, 7, 155, 20, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(1380, 5, 856, 14, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1380, 5, 856, 14, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1380, 5, 856, 14, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(1410, 6, 234, 43, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1410, 6, 234, 43, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1410, 6, 234, 43, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(1440, 8, 564, 28, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1440, 8, 564, 28, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1440, 8, 564, 28, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(1460, 7, 809, 36, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1460, 7, 809, 36, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1460, 7, 809, 36, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(1500, 4, 22, 43, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1500, 4, 22, 43, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1500, 4, 22, 43, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(1530, 6, 80, 15, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1530, 6, 80, 15, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1530, 6, 80, 15, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(1560, 5, 860, 10, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1560, 5, 860, 10, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1560, 5, 860, 10, offsetThree), 5, 5, paint);

    // Two bars share x 1590, with widths 6 and 4. One spans y 250 to 275 and the other y 100 to
    // 140, so they do not overlap at the same offset.
    canvas.drawRoundRect(buildRect(1590, 6, 250, 25, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1590, 6, 250, 25, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1590, 6, 250, 25, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(1590, 4, 100, 40, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1590, 4, 100, 40, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1590, 4, 100, 40, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(1620, 5, 500, 16, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1620, 5, 500, 16, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1620, 5, 500, 16, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(1650, 6, 888, 18, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1650, 6, 888, 18, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1650, 6, 888, 18, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(1680, 7, 258, 36, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1680, 7, 258, 36, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1680, 7, 258, 36, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(1700, 5, 120, 20, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1700, 5, 120, 20, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1700, 5, 120, 20, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(1740, 4, 666, 35, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1740, 4, 666, 35, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1740, 4, 666, 35, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(1780, 5, 845, 15, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1780, 5, 845, 15, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1780, 5, 845, 15, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(1810, 7, 120, 18, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1810, 7, 120, 18, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1810, 7, 120, 18, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(1830, 5, 250, 25, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1830, 5, 250, 25, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1830, 5, 250, 25, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(1870, 4, 410, 15, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1870, 4, 410, 15, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1870, 4, 410, 15, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(1900, 6, 286, 33, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1900, 6, 286, 33, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1900, 6, 286, 33, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(1920, 8, 300, 18, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1920, 8, 300, 18, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1920, 8, 300, 18, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(1950, 5, 30, 16, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1950, 5, 30, 16, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1950, 5, 30, 16, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(1970, 6, 940, 19, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1970, 6, 940, 19, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(1970, 6, 940, 19, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(2000, 5, 750, 36, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(2000, 5, 750, 36, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(2000, 5, 750, 36, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(2040, 4, 80, 22, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(2040, 4, 80, 22, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(2040, 4, 80, 22, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(2080, 5, 320, 20, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(2080, 5, 320, 20, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(2080, 5, 320, 20, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(2110, 4, 570, 20, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(2110, 4, 570, 20, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(2110, 4, 570, 20, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(2150, 3, 333, 14, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(2150, 3, 333, 14, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(2150, 3, 333, 14, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(2170, 5, 910, 43, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(2170, 5, 910, 43, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(2170, 5, 910, 43, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(2200, 8, 850, 28, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(2200, 8, 850, 28, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(2200, 8, 850, 28, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(2230, 5, 350, 36, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(2230, 5, 350, 36, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(2230, 5, 350, 36, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(2250, 6, 402, 43, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(2250, 6, 402, 43, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(2250, 6, 402, 43, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(2280, 8, 80, 15, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(2280, 8, 80, 15, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(2280, 8, 80, 15, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(2310, 5, 120, 18, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(2310, 5, 120, 18, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(2310, 5, 120, 18, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(2340, 6, 605, 25, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(2340, 6, 605, 25, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(2340, 6, 605, 25, offsetThree), 5, 5, paint);

    canvas.drawRoundRect(buildRect(2380, 4, 933, 40, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(2380, 4, 933, 40, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(2380, 4, 933, 40, offsetThree), 5, 5, paint);

    // Last and rightmost bar, spanning x 2430 to 2435; any view narrower than 2435 pixels clips
    // it.
    canvas.drawRoundRect(buildRect(2430, 5, 472, 16, offsetOne), 5, 5, paint);
    canvas.drawRoundRect(buildRect(2430, 5, 472, 16, offsetTwo), 5, 5, paint);
    canvas.drawRoundRect(buildRect(2430, 5, 472, 16, offsetThree), 5, 5, paint);
  }

  /**
   * Caches the size after super.onMeasure has set it. The scroll loop reads viewHeight on every
   * step, so a new measurement changes the wrap range of a running animation without restarting
   * it.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    viewHeight = getMeasuredHeight();
    viewWidth = getMeasuredWidth();
  }

  /**
   * Moves all three offsets one pixel per step on a background thread until running turns false.
   * Each offset cycles from minus viewHeight up to viewHeight minus one, so one full cycle takes 2
   * * viewHeight steps. With viewHeight 1000 that is 2000 steps, at least 4 seconds given the 2 ms
   * sleep between steps.
   */
  private final Runnable scrollRunnable = new Runnable() {

    @Override
    public void run() {
      // Every start resets the offsets, so an animation that is stopped and started again begins
      // from 0, -viewHeight and viewHeight rather than where it paused. With viewHeight 1000, the
      // first step turns 0, -1000 and 1000 into 1, -999 and -1000, because offsetThree passes the
      // limit at once and wraps.
      offsetOne = 0;
      offsetTwo = -viewHeight;
      offsetThree = viewHeight;
      while (running) {
        offsetOne++;
        offsetTwo++;
        offsetThree++;

        // The test uses >= so an offset never holds viewHeight; it jumps to -viewHeight instead,
        // which puts that copy of every bar one full height above its base position.
        if (offsetThree >= viewHeight) {
          offsetThree = -viewHeight;
        }
        if (offsetTwo >= viewHeight) {
          offsetTwo = -viewHeight;
        }
        if (offsetOne >= viewHeight) {
          offsetOne = -viewHeight;
        }
        // Sleeping 2 ms between steps sets the speed at roughly 500 pixels per second at most. An
        // interrupt is only printed and the loop keeps going, because only running ends it.
        try {
          Thread.sleep(2);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        // postInvalidate is used because this code runs off the UI thread. It queues a redraw
        // there, and onDraw then reads the offsets as they stand at that moment.
        postInvalidate();
      }
    }
  };

  /**
   * Starts the scrolling on its own thread, or stops it at the runnable's next step.
   */
  public void setAnimating(boolean animating) {
    // A stop request only clears the flag. The thread finishes its current sleep and redraw
    // request, then leaves the loop at its next check.
    if (!animating) {
      running = false;
    } else if (!running && active) {
      // running is set before the thread starts, so the loop's first check already sees true and
      // the thread does not exit at once.
      running = true;
      new Thread(scrollRunnable).start();
    }
  }

  /**
   * Stops the scrolling for good; setAnimating(true) does nothing afterwards.
   */
  public void release() {
    // Clearing active makes setAnimating refuse all later starts. Clearing running lets the
    // current thread leave its loop after the step it is on.
    active = false;
    running = false;
  }

}
