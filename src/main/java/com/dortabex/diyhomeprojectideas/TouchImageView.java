/*
 * Keeps two matrices: fitMatrix centres the whole drawable in the view, and zoomMatrix collects
 * pinch scaling in view coordinates. applyMatrix applies fit first and then zoom, and gives the
 * result to the view. scale tracks the total zoom relative to the fitted size. Whenever the
 * drawable or the view size changes, fitImage recomputes the fit and drops any zoom.
 */
package com.dortabex.diyhomeprojectideas;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its image to the view and lets a pinch zoom it about the pinch's focus,
 * between the fitted size and MAX_SCALE times it.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix fitMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    /**
     * Total zoom, where 1 means fitted. onScale keeps it within [1, MAX_SCALE].
     */
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Example: at scale 3 a factor of 2 asks for 6, which is clamped to 4. A factor of
                // 0.5 at scale 1.5 gives 0.75, which is clamped to 1.
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                // Scales by the ratio to the current zoom so the steps add up to target. Scaling
                // about the focus keeps the point between the fingers still.
                zoomMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                scale = target;
                if (scale == 1f) {
                    // back at the fitted size: centre the image again
                    zoomMatrix.reset();
                }
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super is not called, so ImageView's own click handling never sees these events.
        // Returning true keeps the rest of each gesture coming to this view.
        scaleDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // The view size is only known after layout, and a fit computed with width 0 is skipped.
        fitImage();
    }

    private void fitImage() {
        Drawable drawable = getDrawable();
        // also called from ImageView's constructor, before this class's fields are set
        if (fitMatrix == null || drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        // CENTER keeps the aspect ratio. For example, a 200x100 image in a 400x400 view is scaled
        // by 2 to 400x200 and moved down by 100.
        fitMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        zoomMatrix.reset();
        scale = 1f;
        applyMatrix();
    }

    private void applyMatrix() {
        // Works on a copy so fitMatrix keeps the pure fit. postConcat applies the zoom after the
        // fit, so zoom focus points are in view pixels.
        Matrix matrix = new Matrix(fitMatrix);
        matrix.postConcat(zoomMatrix);
        // This only takes effect because the constructor set ScaleType.MATRIX.
        setImageMatrix(matrix);
    }
}
