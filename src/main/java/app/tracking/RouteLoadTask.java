/*
 * Runnable that triggers the renderer's route load, so a handler can queue and de-duplicate it.
 */
package app.tracking;

class RouteLoadTask implements Runnable {
    final SegmentRenderer renderer;

    RouteLoadTask(SegmentRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void run() {
        renderer.loadRoutePoints();
    }
}
