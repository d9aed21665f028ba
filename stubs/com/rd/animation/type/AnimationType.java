// Stand-in for PageIndicatorView's com.rd.animation.type.AnimationType (PageIndicatorView is not
// served by any registry): how a selection change is animated. This stand-in draws without
// animation; DROP only changes the layout (room for the dropping dot).
package com.rd.animation.type;

/**
 * The library's enum has more values, such as COLOR, SCALE and WORM.
 */
public enum AnimationType {
    NONE, DROP
}
