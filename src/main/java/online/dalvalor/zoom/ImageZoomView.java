/*
 * Draws a bitmap panned and zoomed by a ZoomState that it observes. The state gives the image
 * fraction at the view centre and a zoom. aspectQuotient turns that zoom into separate x and y
 * scales, so the image keeps its shape and fits the view at zoom 1. onDraw picks the source
 * rectangle around the pan point and clips it to the bitmap, shrinking the destination to match.
 * Any change notified by the state just invalidates the view.
 */
package online.dalvalor.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * Draws the part of a bitmap chosen by a ZoomState, keeping the image's aspect ratio: at zoom 1
 * the whole image fits in the view.
 */
public class ImageZoomView extends View implements Observer {

    /**
     * Bitmap filtering smooths the scaled drawing.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect rectSrc = new Rect();
    private final Rect rectDst = new Rect();
    private Bitmap bitmap;
    private ZoomState state;
    /**
     * Stays 1 until both a bitmap and a laid-out size exist.
     */
    private float aspectQuotient = 1.0f;

    public ImageZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        calculateAspectQuotient();
        invalidate();
    }

    public void setZoomState(ZoomState state) {
        if (this.state != null) {
            // Unregisters from the old state, so its changes no longer redraw this view.
            this.state.deleteObserver(this);
        }
        this.state = state;
        this.state.addObserver(this);
        invalidate();
    }

    private void calculateAspectQuotient() {
        if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
            // A 2000x1000 bitmap in a 1000x1000 view gives 2 / 1 = 2.
            aspectQuotient = ((float) bitmap.getWidth() / bitmap.getHeight())
                    / ((float) getWidth() / getHeight());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The size is only known here, so a bitmap set before layout gets its quotient now.
        calculateAspectQuotient();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled() || state == null) {
            return;
        }
        final int viewWidth = getWidth();
        final int viewHeight = getHeight();
        final int bitmapWidth = bitmap.getWidth();
        final int bitmapHeight = bitmap.getHeight();
        final float panX = state.getPanX();
        final float panY = state.getPanY();
        // zoomX and zoomY are view pixels per bitmap pixel. In the 2000x1000 bitmap, 1000x1000
        // view, zoom 1 case, getZoomX gives 1 and getZoomY gives 0.5, so both scales come out 0.5
        // and the shape is kept.
        final float zoomX = state.getZoomX(aspectQuotient) * viewWidth / bitmapWidth;
        final float zoomY = state.getZoomY(aspectQuotient) * viewHeight / bitmapHeight;

        // part of the bitmap centred on (panX, panY) that fills the view at this zoom
        rectSrc.left = (int) (panX * bitmapWidth - viewWidth / (zoomX * 2));
        rectSrc.top = (int) (panY * bitmapHeight - viewHeight / (zoomY * 2));
        // Continuing that case: the source spans x 0..2000 and y -500..1500.
        rectSrc.right = (int) (rectSrc.left + viewWidth / zoomX);
        rectSrc.bottom = (int) (rectSrc.top + viewHeight / zoomY);
        rectDst.left = 0;
        rectDst.top = 0;
        rectDst.right = viewWidth;
        rectDst.bottom = viewHeight;

        // clip to the bitmap, shrinking the destination by the same amount
        if (rectSrc.left < 0) {
            rectDst.left += -rectSrc.left * zoomX;
            rectSrc.left = 0;
        }
        if (rectSrc.right > bitmapWidth) {
            rectDst.right -= (rectSrc.right - bitmapWidth) * zoomX;
            rectSrc.right = bitmapWidth;
        }
        if (rectSrc.top < 0) {
            rectDst.top += -rectSrc.top * zoomY;
            rectSrc.top = 0;
        }
        // In that case, top -500 moves dst.top to 250 and bottom 1500 moves dst.bottom to 750,
        // drawing the whole image in a centred band.
        if (rectSrc.bottom > bitmapHeight) {
            rectDst.bottom -= (rectSrc.bottom - bitmapHeight) * zoomY;
            rectSrc.bottom = bitmapHeight;
        }
        canvas.drawBitmap(bitmap, rectSrc, rectDst, paint);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Runs whenever the observed state notifies observers.
        invalidate();
    }
}
