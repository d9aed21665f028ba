// Stand-in for PageIndicatorView's com.rd.draw.data.Orientation (PageIndicatorView is not served by
// any registry): the direction the dots run in; the app's dots run only horizontally.
package com.rd.draw.data;

/**
 * The library's enum also has VERTICAL.
 */
public enum Orientation {
    HORIZONTAL
}
