/*
 * Closes and clears both cursors the renderer holds, skipping any that are absent; nulling them
 * means a later load or close will not close them again.
 */
package app.tracking;

class CursorCloser implements Runnable {
    final SegmentRenderer renderer;
    CursorCloser(SegmentRenderer renderer) {
        this.renderer = renderer;
    }
    @Override
    public void run() {
        if (renderer.waypointCursor != null) {
            renderer.waypointCursor.close();
            renderer.waypointCursor = null;
        }
        if (renderer.mediaCursor != null) {
            renderer.mediaCursor.close();
            renderer.mediaCursor = null;
        }
    }
}
