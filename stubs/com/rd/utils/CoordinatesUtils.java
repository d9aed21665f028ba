// Stand-in for PageIndicatorView's com.rd.utils.CoordinatesUtils (PageIndicatorView is not served by
// any registry): the positions of the dots along and across the indicator, and the dot at a point;
// the PageIndicatorView stand-in places its dots with it.
package com.rd.utils;

import android.util.Pair;

import com.rd.animation.type.AnimationType;
import com.rd.draw.data.Indicator;
import com.rd.draw.data.Orientation;

public class CoordinatesUtils {

    /**
     * Returns 0 for a null indicator; horizontal indicators take the x coordinate and all others
     * the y coordinate.
     */
    public static int getCoordinate(Indicator indicator, int position) {
        if (indicator == null) {
            return 0;
        }
        if (indicator.getOrientation() == Orientation.HORIZONTAL) {
            return getXCoordinate(indicator, position);
        } else {
            return getYCoordinate(indicator, position);
        }
    }

    /**
     * For horizontal indicators x runs along the items and comes from
     * getHorizontalCoordinate; otherwise it is the fixed cross-axis value from
     * getVerticalCoordinate. getPaddingLeft() is added in both cases.
     */
    public static int getXCoordinate(Indicator indicator, int position) {
        if (indicator == null) {
            return 0;
        }
        int coordinate;
        if (indicator.getOrientation() == Orientation.HORIZONTAL) {
            coordinate = getHorizontalCoordinate(indicator, position);
        } else {
            coordinate = getVerticalCoordinate(indicator);
        }
        return coordinate + indicator.getPaddingLeft();
    }

    /**
     * This mirrors getXCoordinate with the axes swapped, and adds getPaddingTop() instead of
     * getPaddingLeft().
     */
    public static int getYCoordinate(Indicator indicator, int position) {
        if (indicator == null) {
            return 0;
        }
        int coordinate;
        if (indicator.getOrientation() == Orientation.HORIZONTAL) {
            coordinate = getVerticalCoordinate(indicator);
        } else {
            coordinate = getHorizontalCoordinate(indicator, position);
        }
        return coordinate + indicator.getPaddingTop();
    }

    /**
     * Each item takes radius + spacing / 2 on either side, plus padding after it. With radius 6,
     * spacing 8 and padding 2, position 0 gives 10 and position 1 gives 10 + 12 + 10 = 32. Odd
     * spacing loses 1 to integer division.
     */
    private static int getHorizontalCoordinate(Indicator indicator, int position) {
        int count = indicator.getCount();
        int radius = indicator.getRadius();
        int spacing = indicator.getStroke();
        int padding = indicator.getPadding();
        int coordinate = 0;

        for (int i = 0; i < count; i++) {
            int sizeAndHalfSpacing = radius + (spacing / 2);
            coordinate += sizeAndHalfSpacing;

            if (position == i) {
                return coordinate;
            }
            coordinate += sizeAndHalfSpacing + padding;
        }

        // Only a position outside 0..count-1 reaches this line. It gets the full length, plus 2 ×
        // radius for DROP; a count of 0 gives 0 here.
        if (indicator.getAnimationType() == AnimationType.DROP) {
            coordinate += (radius * 2);
        }
        return coordinate;
    }

    /**
     * Returns -1 for a null indicator, or when no item band contains the point.
     */
    public static int getPosition(Indicator indicator, float coordinateX, float coordinateY) {
        if (indicator == null) {
            return -1;
        }
        // vertical indicators are searched with swapped axes
        if (indicator.getOrientation() != Orientation.HORIZONTAL) {
            float tempX = coordinateX;
            coordinateX = coordinateY;
            coordinateY = tempX;
        }
        return getFitPosition(indicator, coordinateX, coordinateY);
    }

    private static int getFitPosition(Indicator indicator, float coordinateX, float coordinateY) {
        int count = indicator.getCount();
        int radius = indicator.getRadius();
        int spacing = indicator.getStroke();
        int padding = indicator.getPadding();
        int height = indicator.getOrientation() == Orientation.HORIZONTAL ? indicator.getHeight() : indicator.getWidth();

        int coordinate = 0;

        for (int i = 0; i < count; i++) {
            // The first band starts with half the padding and later bands with the full padding.
            // With radius 6, spacing 8 and padding 2, item 0 spans 0..17 and item 1 spans 17..35.
            int midSpace = i > 0 ? padding : padding / 2;
            int next = coordinate + (radius * 2) + (spacing / 2) + midSpace;

            // Both ends are inclusive, so a point on a shared edge maps to the lower index.
            boolean onX = coordinateX >= coordinate && coordinateX <= next;
            boolean onY = coordinateY >= 0 && coordinateY <= height;

            if (onX && onY) {
                return i;
            }
            coordinate = next;
        }
        return -1;
    }

    private static int getVerticalCoordinate(Indicator indicator) {
        int radius = indicator.getRadius();
        // DROP triples the value, so a radius of 6 becomes 18.
        if (indicator.getAnimationType() == AnimationType.DROP) {
            radius = radius * 3;
        }
        return radius;
    }

    public static Pair<Integer, Float> getProgress(
            Indicator indicator,
            int pos,
            float offset,
            boolean rtlEnabled) {

        int lastSelectedPosition = indicator.getCount() - 1;
        int currentSelectedPosition = indicator.getSelectedPosition();

        // RTL mirrors the index: with 5 items, pos 1 becomes 3. The result is then clamped to
        // 0..count-1.
        if (rtlEnabled) {
            pos = lastSelectedPosition - pos;
        }

        if (pos < 0) {
            pos = 0;

        } else if (pos > lastSelectedPosition) {
            pos = lastSelectedPosition;
        }

        // The selection follows pos when moving forward, or when moving back past the neighbouring
        // index.
        boolean selectingPosition = pos > currentSelectedPosition;
        boolean selectingPrevious = rtlEnabled ? pos - 1 < currentSelectedPosition : pos + 1 < currentSelectedPosition;

        //change selected position
        if (selectingPosition || selectingPrevious) {
            currentSelectedPosition = pos;
            indicator.setSelectedPosition(pos);
        }

        // A nonzero offset on the selected item targets the neighbour in reading order; otherwise
        // the offset is inverted. For example, current 2, pos 1 and offset 0.4 return (1, 0.6).
        if (currentSelectedPosition == pos && offset != 0) {
            pos = rtlEnabled ? pos - 1 : pos + 1;
        } else {
            offset = 1 - offset;
        }


        if (offset > 1) {
            offset = 1;
        } else if (offset < 0) {
            offset = 0;
        }

        return new Pair<>(pos, offset);
    }
}
