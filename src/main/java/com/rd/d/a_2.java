package com.rd.d;

import android.util.Pair;

public class a_2 {

    /**
     * Returns 0 for a null indicator; horizontal indicators take the x coordinate and all others
     * the y coordinate.
     */
    public static int a(com.rd.b.b.a_2 indicator, int position) {
        if (indicator == null) {
            return 0;
        }
        if (indicator.g() == com.rd.b.b.b_2.HORIZONTAL) {
            return b(indicator, position);
        } else {
            return c(indicator, position);
        }
    }

    /**
     * For horizontal indicators x runs along the items and comes from d; otherwise it is the fixed
     * cross-axis value from a(indicator). j() is added in both cases.
     */
    public static int b(com.rd.b.b.a_2 indicator, int position) {
        if (indicator == null) {
            return 0;
        }
        int coordinate;
        if (indicator.g() == com.rd.b.b.b_2.HORIZONTAL) {
            coordinate = d(indicator, position);
        } else {
            coordinate = a(indicator);
        }
        return coordinate + indicator.j();
    }

    /**
     * This mirrors b with the axes swapped, and adds l() instead of j().
     */
    public static int c(com.rd.b.b.a_2 indicator, int position) {
        if (indicator == null) {
            return 0;
        }
        int coordinate;
        if (indicator.g() == com.rd.b.b.b_2.HORIZONTAL) {
            coordinate = a(indicator);
        } else {
            coordinate = d(indicator, position);
        }
        return coordinate + indicator.l();
    }

    /**
     * Each item takes radius + spacing / 2 on either side, plus padding after it. With radius 6,
     * spacing 8 and padding 2, position 0 gives 10 and position 1 gives 10 + 12 + 10 = 32. Odd
     * spacing loses 1 to integer division.
     */
    private static int d(com.rd.b.b.a_2 indicator, int position) {
        int count = indicator.c();
        int radius = indicator.m();
        int spacing = indicator.s();
        int padding = indicator.h();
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
        if (indicator.b() == com.rd.a.c.a_2.DROP) {
            coordinate += (radius * 2);
        }
        return coordinate;
    }

    /**
     * Returns -1 for a null indicator, or when no item band contains the point.
     */
    public static int a(com.rd.b.b.a_2 indicator, float coordinateX, float coordinateY) {
        if (indicator == null) {
            return -1;
        }
        // vertical indicators are searched with swapped axes
        if (indicator.g() != com.rd.b.b.b_2.HORIZONTAL) {
            float tempX = coordinateX;
            coordinateX = coordinateY;
            coordinateY = tempX;
        }
        return b(indicator, coordinateX, coordinateY);
    }

    private static int b(com.rd.b.b.a_2 indicator, float coordinateX, float coordinateY) {
        int count = indicator.c();
        int radius = indicator.m();
        int spacing = indicator.s();
        int padding = indicator.h();
        int height = indicator.g() == com.rd.b.b.b_2.HORIZONTAL ? indicator.d() : indicator.v();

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

    private static int a(com.rd.b.b.a_2 indicator) {
        int radius = indicator.m();
        // DROP triples the value, so a radius of 6 becomes 18.
        if (indicator.b() == com.rd.a.c.a_2.DROP) {
            radius = radius * 3;
        }
        return radius;
    }

    public static Pair<Integer, Float> a(
            com.rd.b.b.a_2 indicator,
            int pos,
            float offset,
            boolean rtlEnabled) {

        int lastSelectedPosition = indicator.c() - 1;
        int currentSelectedPosition = indicator.q();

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
            indicator.k(pos);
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
