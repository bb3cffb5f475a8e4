/*
 * A tappable text view that counts down five seconds once it is inflated, showing the whole
 * seconds left. When the count ends, or when the user taps it, the timer is cancelled and the
 * listener's matching callback runs. Stopping discards the timer, so this view cannot start a
 * second countdown.
 */
package com.miretix.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

public class LauncherCountdown extends AppCompatTextView {
    private CountDownTimer countDownTimer;
    private OnLauncherListener listener;

    public LauncherCountdown(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI();
    }

    private void initUI() {
        // Counts down 5000 ms in total, with a tick every 1000 ms.
        countDownTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the remainder, so 4980 ms left shows as "4".
                setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // Discards the finished timer so that a later stop or re-inflation does nothing.
                stop();
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                stop();
                if (listener != null) {
                    listener.onClickSkip();
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Shows "5" until the first tick replaces it.
        setText("5");
        // The timer is null after stop, so a stopped countdown never restarts.
        if (countDownTimer != null) {
            countDownTimer.start();
        }
    }

    public void stop() {
        if (countDownTimer != null) {
            // Cancelling before clearing the field halts any pending ticks, and calling stop again
            // does nothing.
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public void setOnLauncherListener(OnLauncherListener launcherListener) {
        listener = launcherListener;
    }

    public interface OnLauncherListener {
        void onFinish();

        void onClickSkip();
    }
}
