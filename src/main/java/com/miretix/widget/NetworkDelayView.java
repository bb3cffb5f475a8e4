/*
 * Shows the average delay reported by a NetWorkUtil.Ping to a server, formatted as "x.xxms". The
 * text is green below 100, orange-yellow below 200 and red otherwise. start() creates and
 * registers a ping whose callback updates the text. stop() and detaching from the window
 * unregister it.
 */
package com.miretix.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.miretix.library.R;
import com.miretix.util.NetWorkUtil;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * 在UI上显示网络延迟
 */

public class NetworkDelayView extends AppCompatTextView {
    /**
     * Current ping, null until start(); stop() unregisters it but keeps the reference.
     */
    private NetWorkUtil.Ping ping;

    public NetworkDelayView(Context context) {
        this(context, null);
    }

    public NetworkDelayView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * 在需要的地方调这个
     */
    public void start(String serverAddress) {
        // Calling start again stops the old ping first.
        stop();
        ping = new NetWorkUtil.Ping(serverAddress, new NetWorkUtil.Ping.OnPingListener() {
            @Override
            public void onPingData(float min, float avg, float max, float mdev) {
                // Only the average is shown; min, max and mdev are ignored.
                setDelayNum(avg);
            }
        });
        ping.register();
    }

    /**
     * 在需要的地方调用这个
     */
    public void stop() {
        // Allows stop() to be called before start().
        if (ping != null) {
            ping.unregister();
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // start() may never have been called
        if (ping != null) {
            ping.unregister();
        }
    }


    private void setDelayNum(float delayNum) {
        // Two decimals, so 37.456 becomes "37.46ms"; DecimalFormat uses the default locale, so the
        // decimal separator can be a comma.
        String resNum = new DecimalFormat("0.00").format(delayNum);
        super.setText(String.format(Locale.getDefault(), "%sms", resNum));
        // Boundaries are exclusive: exactly 100 is orange-yellow and exactly 200 is red.
        if (delayNum < 100f) {
            setTextColor(ContextCompat.getColor(getContext(), R.color.dark_green));
        } else if (delayNum < 200f) {
            setTextColor(ContextCompat.getColor(getContext(), R.color.orange_yellow));
        } else {
            setTextColor(ContextCompat.getColor(getContext(), R.color.red));
        }
    }

}
