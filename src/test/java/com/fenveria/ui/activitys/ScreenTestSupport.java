package com.fenveria.ui.activitys;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Waiting for the server stand-in's replies and reading the SMS code it prints. */
class ScreenTestSupport {

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(50);
        }
        fail("no reply from the server");
    }

    /** Runs send (which asks the server for an SMS code to phone) and returns the code it printed. */
    static String smsCode(String phone, Runnable send) throws InterruptedException {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        Pattern line = Pattern.compile("SMS code for " + phone + " .*: (\\d{6})");
        try {
            send.run();
            idleUntil(() -> line.matcher(printed.toString()).find());
        } finally {
            System.setOut(out);
        }
        Matcher m = line.matcher(printed.toString());
        m.find();
        return m.group(1);
    }

    static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }
}
