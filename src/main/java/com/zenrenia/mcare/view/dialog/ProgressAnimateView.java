/*
 * Round progress badge that paints a filled circle and, clipped to it, the selected character's
 * icon, scaled to cover a fixed inner area and rotated about its bottom centre. The constructor
 * reads the coating attribute for the circle colour and loads the icon once from the theme
 * selected at that moment. onMeasure caps the view at 180 dp. onDraw lays out and draws the icon
 * on each frame, using the angle last passed to setRotateAngle.
 */
package com.zenrenia.mcare.view.dialog;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.zenrenia.mcare.R;

import common.CharacterTheme;

import kotlin.jvm.internal.Intrinsics;

import kotlin.math.MathKt;

public final class ProgressAnimateView extends View {
    // 180dp, 30dp and 40dp converted to pixels
    public final float maxSize = Resources.getSystem().getDisplayMetrics().densityDpi / 160.0f * 180.0f;
    /**
     * Sizes come from the system display density rather than the context's. At 160 dpi maxSize is
     * 180 px, inset 30 px and logoOffset 40 px; at 480 dpi each is three times that.
     */
    public final int inset = (int) (Resources.getSystem().getDisplayMetrics().densityDpi / 160.0f * 30.0f);
    public final int logoOffset = (int) (Resources.getSystem().getDisplayMetrics().densityDpi / 160.0f * 40.0f);
    /**
     * Pivot as fractions of the logo bounds: the horizontal middle and the bottom edge.
     */
    public final float logoPivotX = 0.5f;
    public final float logoPivotY = 1.0f;
    public final RectF drawArea = new RectF();
    /**
     * Built on the first draw from the size at that moment, then reused on later frames.
     */
    public Path clipPath = new Path();
    public Drawable logo;
    public Paint backgroundPaint;
    public float rotateAngle;

    public ProgressAnimateView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context, "context");
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.ProgressAnimateView);
        Intrinsics.checkNotNullExpressionValue(a, "context.obtainStyledAttr…able.ProgressAnimateView)");
        // The coating defaults to true. False leaves the background circle transparent.
        boolean coating = a.getBoolean(R.styleable.ProgressAnimateView_progressCoating, true);
        a.recycle();
        backgroundPaint = new Paint();
        Paint paint = backgroundPaint;
        if (paint != null) {
            paint.setColor(!coating ? Color.TRANSPARENT : ContextCompat.getColor(context, R.color.black60));
            Paint paint3 = backgroundPaint;
            if (paint3 != null) {
                paint3.setStyle(Paint.Style.FILL);
                Paint paint4 = backgroundPaint;
                if (paint4 != null) {
                    paint4.setAntiAlias(true);
                    // The icon is fixed at construction, so a later change of the selected theme
                    // does not reach a view that already exists.
                    logo = ContextCompat.getDrawable(context, CharacterTheme.selected.iconResource());
                    return;
                }
            }
        }
        Intrinsics.throwUninitializedPropertyAccessException("backgroundPaint");
        throw null;
    }

    /**
     * Only stores the angle; it takes effect at the next onDraw.
     */
    public final void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example at 480 dpi, where maxSize is 540 px: AT_MOST 400 gives 400, AT_MOST 800 gives
        // 540, EXACTLY 800 gives 800, and UNSPECIFIED gives 540. Height follows the same rules.
        int defaultSize = (int) maxSize;
        int calculatedWidth = defaultSize;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // UNSPECIFIED falls back to maxSize.
        if (widthMode == MeasureSpec.AT_MOST) {
            calculatedWidth = Math.min(calculatedWidth, widthSize);
        } else if (widthMode != MeasureSpec.EXACTLY) {
            calculatedWidth = defaultSize;
        } else {
            calculatedWidth = widthSize;
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int calculatedHeight = heightMode;
        if (heightMode == MeasureSpec.AT_MOST) {
            calculatedHeight = Math.min(defaultSize, heightSize);
        } else if (calculatedHeight != MeasureSpec.EXACTLY) {
            calculatedHeight = defaultSize;
        } else {
            calculatedHeight = heightSize;
        }
        setMeasuredDimension(calculatedWidth, calculatedHeight);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        Drawable drawable = logo;
        // With no logo nothing is drawn, not even the circle.
        if (drawable != null) {
            float cx = ((float) getWidth()) / 2.0f;
            // Centre and radius all come from the width, so the circle is as wide as the view and
            // touches its top edge.
            float cy = cx;
            float radius = cx;
            Paint paint = backgroundPaint;
            if (paint != null) {
                canvas.drawCircle(cx, cy, radius, paint);
                // save and restore scope the clip and the rotation to this draw, so the next frame
                // starts unrotated and unclipped.
                canvas.save();
                if (clipPath.isEmpty()) {
                    clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
                }
                canvas.clipPath(clipPath);
                RectF rectF = drawArea;
                rectF.left = (float) inset;
                rectF.top = (float) inset;
                // The area is inset by inset on the left, top and right, and its bottom reaches
                // logoOffset below maxSize - inset, so it is taller than it is wide. At 160 dpi it
                // runs from 30,30 to 150,190, which is 120 by 160 px. It is based on maxSize, not
                // the measured size.
                rectF.right = maxSize - rectF.left;
                rectF.bottom = (maxSize - rectF.top) + ((float) logoOffset);
                RectF rect2 = new RectF(0.0f, 0.0f, (float) drawable.getIntrinsicWidth(), (float) drawable.getIntrinsicHeight());
                Matrix matrix = new Matrix();
                // Maps the area into the drawable's own rect with a uniform centred fit. The
                // inverse then maps the drawable rect back, which scales the drawable to cover the
                // area. Example: a 100 by 100 icon over the area above gets scale 1.6 and bounds
                // 10,30 to 170,190. That fills the height and spills 20 px past each side, which
                // the circle clip trims.
                matrix.setRectToRect(drawArea, rect2, Matrix.ScaleToFit.CENTER);
                Matrix inverse = new Matrix();
                matrix.invert(inverse);
                inverse.mapRect(rect2);
                drawable.setBounds(MathKt.roundToInt(rect2.left), MathKt.roundToInt(rect2.top), MathKt.roundToInt(rect2.right), MathKt.roundToInt(rect2.bottom));
                Rect bounds = drawable.getBounds();
                Intrinsics.checkNotNullExpressionValue(bounds, "logo.bounds");
                // In the example above the pivot is 90,190, the logo's bottom centre. rotateAngle
                // is in degrees, and positive values turn clockwise on screen.
                canvas.rotate(rotateAngle, ((float) bounds.left) + (logoPivotX * ((float) bounds.width())), ((float) bounds.top) + (logoPivotY * ((float) bounds.height())));
                drawable.draw(canvas);
                canvas.restore();
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("backgroundPaint");
            throw null;
        }
    }
}
