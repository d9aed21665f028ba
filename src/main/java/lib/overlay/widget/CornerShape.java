/*
 * Two-constant enum; ordinal() gives CIRCLE 0 and ROUNDED_RECTANGLE 1.
 */
package lib.overlay.widget;

public enum CornerShape {
    CIRCLE, ROUNDED_RECTANGLE
}
