/*
 * Wraps a platform popup around one content view and adds placement helpers, item click wiring, a
 * tinted backdrop, tags and an optional timed dismissal. Every show helper returns early while the
 * popup is showing. Otherwise it places the window through the overridden showAtLocation or
 * showAsDropDown, which drop platform exceptions, and then calls startAutoCancel. setAutoCancel
 * only stores the delay and listener, so it must be called before a show to take effect. dismiss
 * is the shared exit for clicks, touches and the timer, and it stops any running countdown.
 */
package com.miretix.windows;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class FloatPopupWin extends PopupWindow {
    /**
     * The item listeners read this at click time, so setClickCancel works whether it is called
     * before or after setItemClick.
     */
    private boolean isClickCancel;
    private View contentView;
    /**
     * Auto-dismiss delay in milliseconds; 0 or a negative value means no countdown is started.
     */
    private int ms = 0;
    private OnAutoCancelListener onAutoCancelListener;
    private CountDownTimer countDownTimer;
    /**
     * The plain tag and the keyed entries are two independent stores and never share values.
     */
    private Object tag;
    private SparseArray<Object> tagArray = new SparseArray<>();

    public FloatPopupWin(View contentView) {
        this(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
    }

    public FloatPopupWin(View contentView, boolean focus) {
        this(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, focus);
    }

    public FloatPopupWin(View contentView, int width, int height) {
        this(contentView, width, height, false);
    }

    public FloatPopupWin(View contentView, int width, int height, boolean focus) {
        super(contentView, width, height, focus);
        this.contentView = contentView;
        // When both sizes are MATCH_PARENT, clipping is turned off so the window may extend beyond
        // the screen bounds.
        if (width == ViewGroup.LayoutParams.MATCH_PARENT && height == ViewGroup.LayoutParams.MATCH_PARENT) {
            this.setClippingEnabled(false);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }

    /**
     * Gives every direct child of the group found by itemGroupId a click listener that reports its
     * index. The index travels in the view's tag: the third child gets "pos2", and the listener
     * strips the prefix and parses 2. Any tag the child held before is overwritten. With
     * click-cancel on, the popup is dismissed before the callback runs.
     */
    public void setItemClick(int itemGroupId, OnItemClickListener onItemClickListener) {
        ViewGroup viewGroup = contentView.findViewById(itemGroupId);
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            view.setTag("pos" + i);
            view.setOnClickListener(v -> {
                if (isClickCancel) {
                    dismiss();
                }
                onItemClickListener.onItemClick(v, Integer.parseInt(String.valueOf(v.getTag()).replace("pos", "")));
            });
        }
    }

    /**
     * Same wiring as the id-based variant, applied to a view passed in directly. A view that is
     * not a ViewGroup gets no listeners, and the call does nothing.
     */
    public void setItemClick(View view, OnItemClickListener onItemClickListener) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View tempView = viewGroup.getChildAt(i);
                tempView.setTag("pos" + i);
                tempView.setOnClickListener(v -> {
                    if (isClickCancel) {
                        dismiss();
                    }
                    onItemClickListener.onItemClick(v, Integer.parseInt(String.valueOf(v.getTag()).replace("pos", "")));

                });
            }
        }
    }

    /**
     * Tints the content view's background black, with an alpha taken from amount; values outside
     * 0..1 are ignored. For 0.5, 0.5 * 255 truncates to 127, which is formatted as 7f and gives
     * the colour #7f000000.
     */
    public void setDimAmount(float amount) {
        if (amount < 0 || amount > 1) {
            return;
        }
        String hex = String.format("%02x", (int) (amount * 255));
        contentView.setBackgroundColor(Color.parseColor(String.format("#%s000000", hex)));
    }

    public void setTag(Object object) {
        this.tag = object;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(int key, Object object) {
        tagArray.put(key, object);
    }

    public Object getTag(int key) {
        return tagArray.get(key);
    }

    /**
     * The argument t is only tested for null and fixes the return type. The lookup itself is a
     * findViewById on the content view, so a null t or a missing content view yields null.
     */
    public <T extends View> T getView(T t, int id) {
        if (t != null && contentView != null) {
            return contentView.findViewById(id);
        }
        return null;
    }

    /**
     * Turns on dismissal from item clicks and also from any touch on the content view. The touch
     * listener returns false, so the event still reaches the content view's own handling after the
     * dismiss.
     */
    public void setClickCancel() {
        this.isClickCancel = true;
        if (contentView != null) {
            contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (isShowing()) {
                        dismiss();
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Only stores the delay and listener; the countdown begins at the next show call, through
     * startAutoCancel.
     */
    public void setAutoCancel(int ms, OnAutoCancelListener onAutoCancelListener) {
        this.ms = ms;
        this.onAutoCancelListener = onAutoCancelListener;

    }

    /**
     * Places the window with start-top gravity, and the offsets shift it from that corner. The
     * other corner and edge helpers below differ only in the gravity they pass.
     */
    public void showTopLeft(int offsetX, int offsetY) {
        if (!isShowing()) {
            this.showAtLocation(contentView, Gravity.START | Gravity.TOP, offsetX, offsetY);
            startAutoCancel();
        }
    }


    /**
     * Centred on screen with no offset.
     */
    public void showCenter() {
        if (!isShowing()) {
            this.showAtLocation(contentView, Gravity.CENTER, 0, 0);
            startAutoCancel();
        }
    }

    public void showTopCenter(int offsetX, int offsetY) {
        if (!isShowing()) {
            this.showAtLocation(contentView, Gravity.CENTER_HORIZONTAL | Gravity.TOP, offsetX, offsetY);
            startAutoCancel();
        }
    }

    public void showTopRight(int offsetX, int offsetY) {
        if (!isShowing()) {
            this.showAtLocation(contentView, Gravity.END | Gravity.TOP, offsetX, offsetY);
            startAutoCancel();
        }
    }

    public void showBottomLeft(int offsetX, int offsetY) {
        if (!isShowing()) {
            this.showAtLocation(contentView, Gravity.START | Gravity.BOTTOM, offsetX, offsetY);
            startAutoCancel();
        }
    }

    public void showBottomCenter(int offsetX, int offsetY) {
        if (!isShowing()) {
            this.showAtLocation(contentView, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, offsetX, offsetY);
            startAutoCancel();
        }
    }

    public void showBottomRight(int offsetX, int offsetY) {
        if (!isShowing()) {
            this.showAtLocation(contentView, Gravity.END | Gravity.BOTTOM, offsetX, offsetY);
            startAutoCancel();
        }
    }

    public void showCenterLeft(int offsetX, int offsetY) {
        if (!isShowing()) {
            this.showAtLocation(contentView, Gravity.START | Gravity.CENTER_VERTICAL, offsetX, offsetY);
            startAutoCancel();
        }
    }

    public void showCenterRight(int offsetX, int offsetY) {
        if (!isShowing()) {
            this.showAtLocation(contentView, Gravity.END | Gravity.CENTER_VERTICAL, offsetX, offsetY);
            startAutoCancel();
        }
    }

    /**
     * Anchored placement goes through the guarded showAsDropDown and passes the gravity argument
     * on unchanged.
     */
    public void showAtBottom(View anchor, int offsetX, int offsetY) {
        if (!isShowing()) {
            this.showAsDropDown(anchor, offsetX, offsetY, Gravity.BOTTOM);
            startAutoCancel();
        }
    }

    public void showAtTop(View anchor, int offsetX, int offsetY) {
        if (!isShowing()) {
            this.showAsDropDown(anchor, offsetX, offsetY, Gravity.TOP);
            startAutoCancel();
        }
    }

    /**
     * Each show override catches any exception from the platform call and drops it, so a failed
     * show leaves the popup hidden without telling the caller. The show helpers still start the
     * countdown afterwards, and its onFinish checks isShowing before dismissing.
     */
    @Override
    public void showAsDropDown(View anchor) {
        try {
            super.showAsDropDown(anchor);
        } catch (Exception e) {

        }
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        try {
            super.showAsDropDown(anchor, xoff, yoff);
        } catch (Exception e) {
        }
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        try {
            super.showAsDropDown(anchor, xoff, yoff, gravity);
        } catch (Exception e) {
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        try {
            super.showAtLocation(parent, gravity, x, y);
        } catch (Exception e) {

        }
    }

    /**
     * Centres the popup below the anchor in screen coordinates. measure(0, 0) uses unspecified
     * specs, so the content reports its natural size even before it is attached. Example: an
     * anchor at x=100 with width 200 and a popup width of 80 give x = 100 + 100 - 40 = 160, and y
     * is the anchor's bottom edge.
     */
    public void showAtBottomCenter(View v, int offsetX, int offsetY) {
        if (!isShowing()) {
            contentView.measure(0, 0);
            int popWidth = contentView.getMeasuredWidth();
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            int centerX = (location[0] + v.getWidth() / 2) - popWidth / 2;
            int centerY = location[1] + v.getHeight();
            showAtLocation(v, Gravity.NO_GRAVITY, centerX + offsetX, centerY + offsetY);
            startAutoCancel();
        }
    }

    /**
     * Same centring, but placed above the anchor: y is the anchor's top minus the popup's measured
     * height. An anchor top of 500 and a height of 120 put the popup at y=380 before the offsets
     * are added.
     */
    public void showAtTopCenter(View v, int offsetX, int offsetY) {
        if (!isShowing()) {
            contentView.measure(0, 0);
            int popWidth = contentView.getMeasuredWidth();
            int popHeight = contentView.getMeasuredHeight();
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            int centerX = (location[0] + v.getWidth() / 2) - popWidth / 2;
            int centerY = location[1] - popHeight;
            showAtLocation(v, Gravity.NO_GRAVITY, centerX + offsetX, centerY + offsetY);
            startAutoCancel();
        }
    }

    @Override
    public void update(int x, int y) {
        // Moving the popup passes WRAP_CONTENT for both sizes and force=true to the five-argument
        // update.
        this.update(x, y, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    /**
     * Guarded so repeated dismiss calls from click, touch and timer paths are harmless. A running
     * countdown stops with the popup.
     */
    @Override
    public void dismiss() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (isShowing()) {
            super.dismiss();
        }
    }

    /**
     * Starts a new countdown on each show; dismiss has stopped the previous one. onTick fires
     * about once per second.
     */
    private void startAutoCancel() {
        if (ms > 0) {
            // The listener, when set, receives the remaining milliseconds on each tick.
            countDownTimer = new CountDownTimer(ms, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (onAutoCancelListener != null) {
                        onAutoCancelListener.onTick(millisUntilFinished);
                    }
                }

                @Override
                public void onFinish() {
                    // Clears the timer field before dismiss runs, so dismiss finds nothing left to
                    // cancel. The listener's onFinish runs while the popup is still showing.
                    countDownTimer.cancel();
                    countDownTimer = null;
                    if (onAutoCancelListener != null) {
                        onAutoCancelListener.onFinish();
                    }
                    if (isShowing()) {
                        dismiss();
                    }
                }
            };
            countDownTimer.start();
        }
    }

    /**
     * Callbacks for the timed dismissal: the remaining time on each tick, then one finish call
     * just before the popup closes.
     */
    public interface OnAutoCancelListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }
}
