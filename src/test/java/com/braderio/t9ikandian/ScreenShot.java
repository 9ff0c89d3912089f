/*
 * Renders a view tree to a PNG file. write sizes an image to the root view and hands it to draw,
 * which recurses through the tree. For each visible view, draw paints the background with paint,
 * the ImageView content with drawImage and the TextView text with drawText, then draws the
 * children through a translated copy of the graphics. The chosen font family is cached in a static
 * field and shared by every later call.
 */
package com.braderio.t9ikandian;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Writes a view tree as a PNG, drawn with java.awt: backgrounds (colours, shapes, bitmaps),
 * images and text. Robolectric's legacy graphics (the only kind it has on every platform) draws
 * no text and few pixels, so the tree is walked and drawn here. Text is placed by the views'
 * gravity; Robolectric measures text at one pixel a character, so it is not clipped to its view.
 */
final class ScreenShot {
    /**
     * Stays null until the first fontFor call, then holds one family for all text for the rest of
     * the process.
     */
    private static String fontFamily;

    private ScreenShot() {
    }

    static void write(View root, File file) throws IOException {
        // Must be set before AWT first loads, so that no display is needed.
        System.setProperty("java.awt.headless", "true");
        // BufferedImage rejects zero sizes, so a root that is not laid out yet, with width 0,
        // yields a 1x1 image.
        BufferedImage image = new BufferedImage(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        // Gives drawText a clip bound at the root, which it uses to measure how far text may run.
        g.setClip(0, 0, image.getWidth(), image.getHeight());
        draw(g, root);
        g.dispose();
        // The absolute form ensures a bare file name still has a parent folder to create.
        file.getAbsoluteFile().getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
    }

    /**
     * g has its origin at the parent's scrolled content. Only the window and pagers clip their
     * children, so text wider than its measured view still shows.
     */
    private static void draw(java.awt.Graphics2D g, View v) {
        // INVISIBLE and GONE views are skipped together with all of their children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // The position is relative to the parent's content; scale and rotation are ignored.
        int x = v.getLeft() + Math.round(v.getTranslationX());
        int y = v.getTop() + Math.round(v.getTranslationY());
        int w = v.getWidth();
        int h = v.getHeight();
        paint(g, v.getBackground(), x, y, w, h);
        if (v instanceof ImageView) {
            // Clips a copy of the graphics, so the image's clip does not reach siblings or
            // children.
            java.awt.Graphics2D ig = (java.awt.Graphics2D) g.create();
            ig.clipRect(x, y, w, h);
            drawImage(ig, (ImageView) v, x, y);
            ig.dispose();
        }
        if (v instanceof TextView) {
            // Runs for TextView subclasses too, such as buttons. It comes after the background and
            // image, and before the children, so the children paint over it.
            drawText(g, (TextView) v, x, y);
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            java.awt.Graphics2D cg = (java.awt.Graphics2D) g.create();
            // A pager lays its other pages out beside the visible one; without this clip they
            // would show outside it.
            if (v instanceof ViewPager) {
                cg.clipRect(x, y, w, h);
            }
            // Subtracts the scroll, so a pager scrolled by 960 draws its second page at the
            // pager's own left edge.
            cg.translate(x - v.getScrollX(), y - v.getScrollY());
            for (int i = 0; i < group.getChildCount(); i++) {
                draw(cg, group.getChildAt(i));
            }
            cg.dispose();
        }
    }

    private static void paint(java.awt.Graphics2D g, Drawable d, int x, int y, int w, int h) {
        // Unwraps state and level containers to the drawable currently shown; the check against d
        // itself stops an endless loop.
        while (d instanceof DrawableContainer && d.getCurrent() != null && d.getCurrent() != d) {
            d = d.getCurrent();
        }
        if (d instanceof ColorDrawable) {
            g.setColor(color(((ColorDrawable) d).getColor()));
            g.fillRect(x, y, w, h);
        } else if (d instanceof GradientDrawable) {
            GradientDrawable gd = (GradientDrawable) d;
            // RoundRectangle2D takes arc diameters, hence 2 * r.
            float r = gd.getCornerRadius();
            Shape shape = gd.getShape() == GradientDrawable.OVAL ? new Ellipse2D.Float(x, y, w, h)
                    : new RoundRectangle2D.Float(x, y, w, h, 2 * r, 2 * r);
            // A shape with no solid colour (for example a gradient fill) is not filled.
            if (gd.getColor() != null) {
                g.setColor(color(gd.getColor().getColorForState(gd.getState(), gd.getColor().getDefaultColor())));
                g.fill(shape);
            }
            // Other drawable types, and bitmaps without pixels, draw nothing.
            Paint stroke = strokePaint(gd);
            if (stroke != null && stroke.getStrokeWidth() > 0) {
                float sw = stroke.getStrokeWidth();
                g.setColor(color(stroke.getColor()));
                g.setStroke(new BasicStroke(sw));
                // Insets by half the stroke width so the stroke stays inside the bounds; a 4-pixel
                // stroke is drawn 2 pixels in on each side.
                g.draw(gd.getShape() == GradientDrawable.OVAL ? new Ellipse2D.Float(x + sw / 2, y + sw / 2, w - sw, h - sw)
                        : new RoundRectangle2D.Float(x + sw / 2, y + sw / 2, w - sw, h - sw, 2 * r, 2 * r));
            }
        } else if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
            // The bitmap is stretched to the view's full bounds, ignoring its own size and
            // gravity.
            g.drawImage(image(((BitmapDrawable) d).getBitmap()), x, y, w, h, null);
        }
    }

    private static Paint strokePaint(GradientDrawable gd) {
        try {
            Field field = GradientDrawable.class.getDeclaredField("mStrokePaint");
            field.setAccessible(true);
            // Read by reflection from GradientDrawable's private field; it is null when no stroke
            // was set, or when the field does not exist.
            return (Paint) field.get(gd);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static void drawImage(java.awt.Graphics2D g, ImageView v, int x, int y) {
        Drawable d = v.getDrawable();
        int bx = x + v.getPaddingLeft();
        int by = y + v.getPaddingTop();
        int bw = v.getWidth() - v.getPaddingLeft() - v.getPaddingRight();
        // The content box inside the padding is what the scale types fit against.
        int bh = v.getHeight() - v.getPaddingTop() - v.getPaddingBottom();
        if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap() == null) {
            // Non-bitmap drawables are drawn like backgrounds over the content box.
            paint(g, d, bx, by, bw, bh);
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
        int iw = bitmap.getWidth();
        int ih = bitmap.getHeight();
        ImageView.ScaleType type = v.getScaleType();
        float scale;
        if (type == ImageView.ScaleType.FIT_XY) {
            g.drawImage(image(bitmap), bx, by, bw, bh, null);
            return;
        } else if (type == ImageView.ScaleType.CENTER_CROP) {
            // For example, a 100x100 bitmap in a 200x100 box scales by max(2, 1) = 2, giving
            // 200x200. It is drawn 50 pixels above the box and cut off by the caller's clip.
            scale = Math.max(bw / (float) iw, bh / (float) ih);
        } else if (type == ImageView.ScaleType.CENTER) {
            scale = 1;
        } else if (type == ImageView.ScaleType.CENTER_INSIDE) {
            // Never scales up: a 50x50 bitmap in a 200x100 box stays 50x50.
            scale = Math.min(1, Math.min(bw / (float) iw, bh / (float) ih));
        } else {
            // FIT_CENTER and any other type (FIT_START, FIT_END, MATRIX) are all drawn as a
            // centred fit.
            scale = Math.min(bw / (float) iw, bh / (float) ih);
        }
        int dw = Math.round(iw * scale);
        int dh = Math.round(ih * scale);
        g.drawImage(image(bitmap), bx + (bw - dw) / 2, by + (bh - dh) / 2, dw, dh, null);
    }

    private static BufferedImage image(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Android ARGB ints have the same layout as TYPE_INT_ARGB, so the pixels copy across row
        // by row with stride w.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        return image;
    }

    private static void drawText(java.awt.Graphics2D g, TextView v, int x, int y) {
        String text = v.getText() == null ? "" : v.getText().toString();
        if (text.isEmpty()) {
            return;
        }
        // getTextSize is in pixels; it is rounded to a whole point size.
        Font font = new Font(fontFor(text), Font.PLAIN, Math.round(v.getTextSize()));
        g.setFont(font);
        g.setColor(color(v.getCurrentTextColor()));
        FontMetrics fm = g.getFontMetrics();
        int gravity = v.getGravity();
        int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        java.awt.Rectangle clip = g.getClipBounds();
        // Wraps at the wider of the view's content width and the room left to the clip's right
        // edge, and at no less than one M. For example, a 50-pixel view at x 100 in a 960-pixel
        // window wraps near 860 pixels, not 50.
        int maxWidth = Math.max(fm.charWidth('M'), Math.max(v.getWidth() - v.getPaddingLeft() - v.getPaddingRight(),
                clip == null ? 0 : clip.x + clip.width - x - v.getPaddingLeft()));
        List<String> lines = wrap(text, fm, maxWidth);
        int lineHeight = fm.getHeight();
        int total = lines.size() * lineHeight;
        int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        int top;
        if (vertical == Gravity.CENTER_VERTICAL) {
            // Centres without regard to padding: two 16-pixel lines in a 40-pixel view start 4
            // pixels down.
            top = y + (v.getHeight() - total) / 2;
        } else if (vertical == Gravity.BOTTOM) {
            top = y + v.getHeight() - v.getPaddingBottom() - total;
        } else {
            top = y + v.getPaddingTop();
        }
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            int lw = fm.stringWidth(line);
            int left;
            if (horizontal == Gravity.CENTER_HORIZONTAL) {
                left = x + (v.getWidth() - lw) / 2;
            } else if (horizontal == Gravity.RIGHT || horizontal == Gravity.END) {
                // END is treated like RIGHT, as if the layout were always left to right.
                left = x + v.getWidth() - v.getPaddingRight() - lw;
            } else {
                left = x + v.getPaddingLeft();
            }
            // drawString takes the baseline, so the ascent is added to the line's top.
            g.drawString(line, left, top + i * lineHeight + fm.getAscent());
        }
    }

    private static List<String> wrap(String text, FontMetrics fm, int maxWidth) {
        List<String> lines = new ArrayList<>();
        // The -1 keeps trailing empty paragraphs, so "a\n" becomes two lines.
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < paragraph.length(); i++) {
                char c = paragraph.charAt(i);
                // Breaks between characters rather than words. A line always takes at least one
                // character, so a glyph wider than maxWidth still makes progress.
                if (line.length() > 0 && fm.stringWidth(line.toString() + c) > maxWidth) {
                    lines.add(line.toString());
                    line.setLength(0);
                }
                line.append(c);
            }
            // Every paragraph adds a line, even an empty one, so blank lines keep their height.
            lines.add(line.toString());
        }
        return lines;
    }

    /**
     * The first installed font that has the text's glyphs (Chinese needs a CJK font), else
     * SansSerif.
     */
    private static String fontFor(String text) {
        // The text argument is not consulted; one family found from a fixed Chinese probe serves
        // all text.
        if (fontFamily == null) {
            fontFamily = Font.SANS_SERIF;
            for (String family : GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()) {
                // canDisplayUpTo returns -1 when the font has a glyph for every character.
                if (new Font(family, Font.PLAIN, 12).canDisplayUpTo("已连接") == -1) {
                    fontFamily = family;
                    break;
                }
            }
        }
        return fontFamily;
    }

    static boolean hasCjkFont() {
        // Calling fontFor("") fills the cache. The result is true when another family was chosen,
        // or when SansSerif itself shows the probe.
        return !Font.SANS_SERIF.equals(fontFor("")) || new Font(Font.SANS_SERIF, Font.PLAIN, 12).canDisplayUpTo("已连接") == -1;
    }

    private static Color color(int argb) {
        // The true flag keeps the alpha byte, which Android colour ints hold in the same top byte
        // as AWT.
        return new Color(argb, true);
    }
}
