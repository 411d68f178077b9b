/*
 * Turns touch events into pan and zoom changes on zoomState. One finger moves the pan point by its
 * movement as a fraction of the view, divided by the zoom. Two or more fingers scale the zoom by
 * the change in spacing of the first two, clamped to 1..16. Each move ends with notifyObservers,
 * which lets the observing view redraw.
 */
package online.dalvalor.zoom;

import android.view.MotionEvent;
import android.view.View;

/**
 * Drags the image with one finger and zooms it with two (pinch), by changing zoomState.
 */
public class ZoomTouchListener implements View.OnTouchListener {

    private static final float MIN_ZOOM = 1.0f;
    /**
     * Zoom is clamped to 1..16 here; pan is not bounded, since ImageZoomView clips the source to
     * the bitmap.
     */
    private static final float MAX_ZOOM = 16.0f;

    /**
     * Must be set before touches do anything; while null, onTouch returns false.
     */
    public ZoomState zoomState;

    private float lastX;
    private float lastY;
    private float lastSpacing;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (zoomState == null || v.getWidth() == 0 || v.getHeight() == 0) {
            // An unsized view would make the pan division divide by zero.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Starts the pinch from the spacing at the moment the second finger lands.
                lastSpacing = spacing(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // the finger left on the screen goes on dragging from where it is
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float spacing = spacing(event);
                    // A zero spacing, before any pointer-down or with fingers touching, would
                    // divide by zero, so the zoom is skipped.
                    if (lastSpacing > 0.0f && spacing > 0.0f) {
                        // Spacing going from 200 to 300 at zoom 2 gives 3.
                        float zoom = zoomState.getZoom() * spacing / lastSpacing;
                        zoomState.setZoom(Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
                    }
                    lastSpacing = spacing;
                } else {
                    float dx = (event.getX() - lastX) / v.getWidth();
                    float dy = (event.getY() - lastY) / v.getHeight();
                    // Dragging 100 px right on a 1000 px view at zoom 2 gives dx 0.1 and lowers
                    // panX by 0.05, so the image follows the finger.
                    zoomState.setPanX(zoomState.getPanX() - dx / zoomState.getZoom());
                    zoomState.setPanY(zoomState.getPanY() - dy / zoomState.getZoom());
                    lastX = event.getX();
                    lastY = event.getY();
                }
                // Redraws only if a setter actually changed a value.
                zoomState.notifyObservers();
                break;
            default:
                break;
        }
        // Consumes every event while active, so later move and up events keep coming here.
        return true;
    }

    private static float spacing(MotionEvent event) {
        // Uses the first two pointers only, even when more fingers are down.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
