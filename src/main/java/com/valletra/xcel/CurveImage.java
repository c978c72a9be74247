/*
 * Paints a bitmap as a rounded rectangle. The constructor wraps the bitmap in a clamped shader
 * once, and each draw rescales that shader to the current bounds before filling the inset rounded
 * shape with it. Alpha and colour filter changes go to the same paint, so they apply on the next
 * draw.
 */
package com.valletra.xcel;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap stretched over its bounds with rounded corners, inset by a margin, like
 * RoundedCornersTransformation(radius, margin). A null bitmap draws nothing.
 */
public class CurveImage extends Drawable {

    private Bitmap bitmap;
    private float radius;
    private int margin;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BitmapShader shader;

    public CurveImage(Bitmap bitmap, float radius, int margin) {
        this.bitmap = bitmap;
        this.radius = radius;
        this.margin = margin;
        if (bitmap != null) {
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap != null) {
            Rect bounds = getBounds();
            Matrix matrix = new Matrix();
            // The shader is mapped to the full bounds, not the inset ones, and FILL ignores aspect
            // ratio, so the margin crops the picture's edges; a 200x100 bitmap in 100x100 bounds
            // scales x by 0.5 and y by 1.
            matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(bounds), Matrix.ScaleToFit.FILL);
            shader.setLocalMatrix(matrix);
            canvas.drawRoundRect(bounds.left + margin, bounds.top + margin, bounds.right - margin, bounds.bottom - margin, radius, radius, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 reports no intrinsic size, so the view sizes this drawable from the bounds it gives.
        return bitmap == null ? -1 : bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap == null ? -1 : bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the cut corners and the margin stay transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
