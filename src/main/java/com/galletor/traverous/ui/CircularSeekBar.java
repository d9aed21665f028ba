/*
 * Draws a ring-shaped seek bar and turns touches on the ring into progress between 0 and max.
 * Every change from touch or setProgress goes through updateProgress, which clamps the value,
 * skips values that did not change, redraws, and tells the listener whether the user caused it.
 * Centre and radius are worked out again from the current size and padding on each draw and touch,
 * so drawing and hit-testing always agree. The tracking flag is set by a DOWN on the ring and
 * cleared by UP or CANCEL. It brackets the start and stop callbacks and makes setProgress ignored
 * during a drag.
 */
package com.galletor.traverous.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.traverous.R;

/**
 * A seek bar drawn as a ring: the track is a full circle, the progress an arc that starts at the
 * top and runs clockwise, ending in a round thumb. Dragging on the ring moves the progress to the
 * finger's angle and reports it as coming from the user.
 */
public class CircularSeekBar extends View {

    /**
     * onProgressChanged fires only when the clamped value really changes. onStartTrackingTouch and
     * onStopTrackingTouch bracket one drag.
     */
    public interface OnCircularSeekBarChangeListener {

        void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(CircularSeekBar seekBar);

        void onStopTrackingTouch(CircularSeekBar seekBar);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    /**
     * Both are set in init from the screen density. thumbRadius also shrinks the ring so the thumb
     * stays inside the padding.
     */
    private float strokeWidth;
    private float thumbRadius;

    /**
     * setMax keeps this at 1 or more, so the divisions in onDraw and progressAt never divide by
     * zero.
     */
    private int max = 100;
    private int progress = 0;
    /**
     * True from a DOWN that lands on the ring until the next UP or CANCEL.
     */
    private boolean tracking = false;
    private OnCircularSeekBarChangeListener listener;

    public CircularSeekBar(Context context) {
        super(context);
        init(context);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CircularSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Converts dp to pixels once. At density 2 the stroke is 6 px and the thumb radius 10 px.
     */
    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        strokeWidth = 3 * density;
        thumbRadius = 5 * density;

        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(ContextCompat.getColor(context, R.color.lightGrey));

        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        // Round caps round off both ends of the progress arc. The track is a full circle, so it
        // has no ends to cap.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.appColorAccent));

        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(ContextCompat.getColor(context, R.color.appColorAccent));
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public int getMax() {
        return max;
    }

    /**
     * A max below 1 is taken as 1. The progress is clamped to the new max.
     */
    public void setMax(int max) {
        // setMax(0) and setMax(-5) both give a max of 1.
        this.max = Math.max(1, max);
        // Lowers the progress directly, without going through updateProgress, so the listener is
        // not told.
        if (progress > this.max) {
            progress = this.max;
        }
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Sets the progress as not coming from the user. While the user drags, the drag wins and the
     * value is ignored.
     */
    public void setProgress(int progress) {
        if (tracking) return;
        updateProgress(progress, false);
    }

    private void updateProgress(int value, boolean fromUser) {
        // Clamps to 0..max: with max 100, -5 becomes 0 and 130 becomes 100. An unchanged value
        // returns early, so a drag that stays on one step fires no callbacks.
        value = Math.max(0, Math.min(max, value));
        if (value == progress) return;
        progress = value;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
    }

    /**
     * Half the smaller content side, minus the thumb radius. With 200 by 160 px of content and a
     * 10 px thumb this gives 80 - 10 = 70. On a very small view the result can be zero or
     * negative.
     */
    private float getRadius() {
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - thumbRadius;
    }

    private float getCenterX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float getCenterY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getRadius();
        // Nothing is drawn until the view is big enough for a positive radius.
        if (radius <= 0) return;
        float cx = getCenterX();
        float cy = getCenterY();
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);

        canvas.drawCircle(cx, cy, radius, trackPaint);
        // The sweep is the progress share of 360 degrees, drawn clockwise from -90, which is the
        // top. Progress 25 of 100 sweeps 90 degrees, to the 3 o'clock point.
        float sweep = 360f * progress / max;
        canvas.drawArc(arcBounds, -90f, sweep, false, progressPaint);

        // Puts the thumb at the end of the arc. A sweep of 90 gives 0 radians, so the thumb is
        // drawn at (cx + radius, cy).
        double angle = Math.toRadians(sweep - 90f);
        canvas.drawCircle(cx + (float) (radius * Math.cos(angle)),
                cy + (float) (radius * Math.sin(angle)), thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view does not take the touch, so it goes on to the views behind.
        if (!isEnabled()) return false;
        float dx = event.getX() - getCenterX();
        float dy = event.getY() - getCenterY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the ring (not its middle, nor the corners) starts a drag.
                double distance = Math.sqrt(dx * dx + dy * dy);
                float radius = getRadius();
                // Accepts touches within three thumb radii of the ring line. With radius 70 and
                // thumb radius 10, distances from 40 to 100 start a drag.
                if (distance < radius - 3 * thumbRadius || distance > radius + 3 * thumbRadius) {
                    return false;
                }
                tracking = true;
                // Stops a scrolling parent from taking the drag. The request is lifted on UP or
                // CANCEL.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this);
                // The progress jumps at once to the point that was touched, before any move.
                updateProgress(progressAt(dx, dy), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves count only after a DOWN that started a drag.
                if (!tracking) return false;
                updateProgress(progressAt(dx, dy), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!tracking) return false;
                tracking = false;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) listener.onStopTrackingTouch(this);
                return true;
        }
        return false;
    }

    /**
     * The progress at a point given relative to the centre: 0 at the top, growing clockwise.
     */
    private int progressAt(float dx, float dy) {
        // atan2 gives 0 at 3 o'clock and grows clockwise in screen coordinates, so adding 90 puts
        // 0 at the top. The upper-left quarter comes out negative and is wrapped by adding 360. A
        // point straight to the left gives 180 + 90 = 270, which is 75 when max is 100.
        double degrees = Math.toDegrees(Math.atan2(dy, dx)) + 90;
        if (degrees < 0) degrees += 360;
        // Rounding lets the full value be reached just left of the top. 359 degrees with max 100
        // rounds to 100.
        return (int) Math.round(max * degrees / 360.0);
    }
}
