/*
 * Holds the pan point and zoom that ImageZoomView draws and ZoomTouchListener changes. Each setter
 * marks the state changed only when the value differs. Observable.notifyObservers then notifies
 * only if something was marked, and clears the mark. getZoomX and getZoomY split the single zoom
 * into per-axis zooms from the image/view aspect quotient.
 */
package online.dalvalor.zoom;

import java.util.Observable;

/**
 * Pan and zoom of an image shown by ImageZoomView. panX and panY are the fraction of the image at
 * the centre of the view (0.5 = centred), zoom 1 shows the whole image. Setters mark the state
 * changed; the caller calls notifyObservers() to redraw.
 */
public class ZoomState extends Observable {

    private float panX = 0.5f;
    private float panY = 0.5f;
    private float zoom = 1.0f;

    public float getPanX() {
        return panX;
    }

    public float getPanY() {
        return panY;
    }

    public float getZoom() {
        return zoom;
    }

    public void setPanX(float panX) {
        // Same value: no change is marked, so a later notifyObservers stays silent.
        if (panX != this.panX) {
            this.panX = panX;
            setChanged();
        }
    }

    public void setPanY(float panY) {
        if (panY != this.panY) {
            this.panY = panY;
            setChanged();
        }
    }

    public void setZoom(float zoom) {
        if (zoom != this.zoom) {
            this.zoom = zoom;
            setChanged();
        }
    }

    /** Centres the image horizontally. */
    public void resetPanX() {
        setPanX(0.5f);
    }

    /** Centres the image vertically. */
    public void resetPanY() {
        setPanY(0.5f);
    }

    /** Horizontal zoom for the given image/view aspect quotient, so the whole image fits at zoom 1. */
    public float getZoomX(float aspectQuotient) {
        // Quotient 2 (image wider than view) at zoom 3 gives min(3, 6) = 3.
        return Math.min(zoom, zoom * aspectQuotient);
    }

    /** Vertical zoom for the given image/view aspect quotient, so the whole image fits at zoom 1. */
    public float getZoomY(float aspectQuotient) {
        // Quotient 2 at zoom 3 gives min(3, 1.5) = 1.5, shrinking the vertical scale so the wide
        // image fits.
        return Math.min(zoom, zoom / aspectQuotient);
    }
}
