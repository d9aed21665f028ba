// Stand-in for PageIndicatorView's com.rd.PageIndicatorView (PageIndicatorView is not served by any
// registry): a row of dots, one per page, the selected one filled. Dots are placed with
// CoordinatesUtils; a tap on a dot selects it. Selection changes are drawn without animation.
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.rd.draw.data.Indicator;
import com.rd.utils.CoordinatesUtils;

/**
 * Only the count and the selection can be set here; the library's view also takes a ViewPager,
 * colors, sizes and an animation type.
 */
public class PageIndicatorView extends View {

    private final Indicator indicator = new Indicator();
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selectedColor = Color.parseColor("#ffffff");
    private int unselectedColor = Color.parseColor("#33ffffff");

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        indicator.setRadius(dp(6));
        indicator.setPadding(dp(8));
        indicator.setStroke(dp(1));
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /** Sets the number of dots; the selection is kept within them. */
    public void setCount(int count) {
        count = Math.max(0, count);
        if (indicator.getCount() == count) {
            return;
        }
        indicator.setCount(count);
        if (indicator.getSelectedPosition() >= count) {
            indicator.setSelectedPosition(Math.max(0, count - 1));
        }
        requestLayout();
        invalidate();
    }

    /** Selects the dot at position, clamped to the dots there are. */
    public void setSelection(int position) {
        int last = indicator.getCount() - 1;
        position = Math.max(0, Math.min(position, last));
        if (indicator.getSelectedPosition() != position) {
            indicator.setSelectedPosition(position);
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = indicator.getCount();
        int dot = indicator.getRadius() * 2 + indicator.getStroke();
        int width = getPaddingLeft() + getPaddingRight()
                + (count > 0 ? count * dot + (count - 1) * indicator.getPadding() : 0);
        int height = getPaddingTop() + getPaddingBottom() + (count > 0 ? dot : 0);
        width = resolveSize(width, widthMeasureSpec);
        height = resolveSize(height, heightMeasureSpec);
        indicator.setWidth(width);
        indicator.setHeight(height);
        indicator.setPaddingLeft(getPaddingLeft());
        indicator.setPaddingTop(getPaddingTop());
        indicator.setPaddingRight(getPaddingRight());
        indicator.setPaddingBottom(getPaddingBottom());
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int radius = indicator.getRadius();
        strokePaint.setStrokeWidth(indicator.getStroke());
        for (int i = 0; i < indicator.getCount(); i++) {
            int x = CoordinatesUtils.getXCoordinate(indicator, i);
            int y = CoordinatesUtils.getYCoordinate(indicator, i);
            int color = i == indicator.getSelectedPosition() ? selectedColor : unselectedColor;
            fillPaint.setColor(color);
            strokePaint.setColor(color);
            canvas.drawCircle(x, y, radius, fillPaint);
            canvas.drawCircle(x, y, radius, strokePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int position = CoordinatesUtils.getPosition(indicator, event.getX(), event.getY());
            if (position >= 0) {
                setSelection(position);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
