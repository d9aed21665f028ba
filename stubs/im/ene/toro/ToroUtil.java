// Stand-in for Toro's im.ene.toro.ToroUtil (Toro is not served by any registry): the visibility
// helper that players use in wantsToPlay().
package im.ene.toro;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;

public final class ToroUtil {

    private ToroUtil() {
    }

    /**
     * @return the visible fraction (0..1) of the player's view on screen, or 0 when the view is
     * not laid out, not attached to the given parent, or not visible.
     */
    public static float visibleAreaOffset(ToroPlayer player, ViewParent parent) {
        View playerView = player.getPlayerView();
        if (playerView == null || parent == null) {
            return 0f;
        }
        Rect drawRect = new Rect();
        playerView.getDrawingRect(drawRect);
        int drawArea = drawRect.width() * drawRect.height();
        if (drawArea <= 0) {
            return 0f;
        }
        Rect visibleRect = new Rect();
        if (!playerView.getGlobalVisibleRect(visibleRect, new Point())) {
            return 0f;
        }
        return Math.min(1f, visibleRect.width() * visibleRect.height() / (float) drawArea);
    }
}
