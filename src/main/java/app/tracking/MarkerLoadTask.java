/*
 * Runnable that triggers the renderer's marker load, so a handler can queue and de-duplicate it.
 */
package app.tracking;

class MarkerLoadTask implements Runnable {
    final SegmentRenderer renderer;

    MarkerLoadTask(SegmentRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void run() {
        renderer.loadMarkers();
    }
}
