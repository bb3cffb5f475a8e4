package com.miretix.image;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.miretix.widget.ZoomImageView;

/**
 * Zoomable picture of the viewer: pinch and drag as ZoomImageView, and a double tap zooms in to
 * 2.5x at the tapped point or back out. Taps go first to the listener set here; what it leaves
 * unconsumed (returns false for) is handled by the view.
 */
public class PictureLookView extends ZoomImageView {

    private static final float DOUBLE_TAP_SCALE = 2.5f;
    private GestureDetector.OnDoubleTapListener onDoubleTapListener;

    public PictureLookView(Context context) {
        super(context);
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        onDoubleTapListener = listener;
    }

    @Override
    protected boolean onSingleTapConfirmed(MotionEvent e) {
        if (onDoubleTapListener != null && onDoubleTapListener.onSingleTapConfirmed(e)) {
            return true;
        }
        return super.onSingleTapConfirmed(e);
    }

    @Override
    protected boolean onDoubleTap(MotionEvent e) {
        if (onDoubleTapListener != null && onDoubleTapListener.onDoubleTap(e)) {
            return true;
        }
        if (getScale() > 1f) {
            resetZoom();
        } else {
            zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
        }
        return true;
    }
}
