/*
 * Extends a ViewFlipper by putting listeners on its in and out animations. The listeners forward
 * the start and end of each animation to an OnMyViewFipperListener and track whether the in
 * animation is running. They are attached in the constructors and again whenever an animation is
 * set by resource ID, since that loads a new Animation object.
 */
package com.miretix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ViewFlipper;

/**
 * 相比于ViewFipper,加了监听器
 */
public class MyViewFipper extends ViewFlipper {

    /**
     * May be null; each callback checks for that before calling it.
     */
    private OnMyViewFipperListener listener;
    /**
     * True from the start of the in animation until its end.
     */
    private boolean isFipping=false;
    public MyViewFipper(Context context) {
        super(context);
        // A flipper built from code alone has no animations yet, so nothing is attached here.
        animListener();
    }

    public MyViewFipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        animListener();
    }


    public void setOnMyViewFipperListener(OnMyViewFipperListener listener) {
        this.listener = listener;
    }

    /**
     * 是否正在执行动画
     */
    public boolean isFipping() {
        return isFipping;
    }

    @Override
    public void setInAnimation(Context context, int resourceID) {
        super.setInAnimation(context, resourceID);
        // The animation loaded from the resource is a new object without the listener, so it is
        // attached again.
        animListener();
    }

    @Override
    public void setOutAnimation(Context context, int resourceID) {
        super.setOutAnimation(context, resourceID);
        animListener();
    }




    /**
     * setAnimationListener replaces any listener already on an animation, so calling this again
     * does not stack listeners.
     */
    private void animListener(){
        if (getInAnimation()!=null) {
            getInAnimation().setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (listener!=null)
                        listener.onInAnimationStart(animation);
                    // Set after the callback, so isFipping() still returns the old value inside
                    // onInAnimationStart; likewise it is still true inside onInAnimationEnd.
                    isFipping=true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (listener!=null)
                        listener.onInAnimationEnd(animation);
                    isFipping=false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        // The out animation only forwards its events and leaves isFipping unchanged.
        if (getOutAnimation()!=null) {
            getOutAnimation().setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (listener!=null)
                        listener.onOutAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (listener!=null)
                        listener.onOutAnimationEnd(animation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    public interface OnMyViewFipperListener{
        void onInAnimationStart(Animation animation);
        void onInAnimationEnd(Animation animation);
        void onOutAnimationStart(Animation animation);
        void onOutAnimationEnd(Animation animation);
    }
}
