/*
 * Drives CrashHandler end to end. After init and clearing any stored log, the test installs a
 * listener and crashes a worker thread through the handler. It then checks the stored report, its
 * replay to the next listener, and the restart path. The listener's onBugInfo returns the restart
 * field, so setting that field before addCrashInfo switches from reporting only to scheduling a
 * relaunch and killing the process.
 */
package com.miretix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;

// Job L14
@RunWith(RobolectricTestRunner.class)
public class CrashLogJobTest {

    private final List<String> logs = new ArrayList<>();
    /**
     * Returned from onBugInfo; true asks the handler to restart the app.
     */
    private boolean restart;

    @Test
    public void crashOnAThreadIsStoredReportedAndRestartsTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CrashHandler handler = CrashHandler.getInstance().init(app);
        // Clearing first makes the initial report predictable: setting a listener then reports
        // false with an empty log.
        handler.clearBugLogcat();
        CrashHandler.OnCrashListener listener = new CrashHandler.OnCrashListener() {
            @Override public boolean onBugInfo(String bug) {
                logs.add(bug);
                return restart;
            }
            @Override public void onCheckHasBugLogcat(boolean has, String bugLogcat) {
                logs.add(has + ":" + bugLogcat);
            }
        };
        handler.setOnCrashListener(listener);
        assertEquals("false:", logs.get(0));

        Thread worker = new Thread(() -> {
            throw new IllegalStateException("boom", new RuntimeException("root"));
        });
        // Set on this thread only, so the crash never reaches the test thread's handler.
        worker.setUncaughtExceptionHandler(handler);
        worker.start();
        worker.join();
        String bug = logs.get(1);
        // The report starts with the model name, with '-' replaced by '_', followed by the version
        // code, and it includes the whole cause chain.
        assertTrue(bug.startsWith("(" + Build.MODEL.replace("-", "_") + "_" + AppUtil.getVersionCode(app) + "_"));
        assertTrue(bug.contains("IllegalStateException: boom") && bug.contains("RuntimeException: root"));

        // The next listener is told of the stored log at once.
        handler.setOnCrashListener(listener);
        assertEquals("true:" + bug, logs.get(2));

        // A listener that asks for a restart with a screen set schedules it and ends the process.
        handler.clearBugLogcat();
        // Created but not set up; it only supplies the class that the restart alarm targets.
        Activity screen = Robolectric.buildActivity(Activity.class).get();
        handler.setActivity(screen);
        restart = true;
        handler.addCrashInfo(new Exception("pay failed"), "pay");
        // The tag appears as info.pay, followed by a stack trace that starts in this test class.
        assertTrue(logs.get(3).contains("info.pay\nat " + getClass().getName()));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(Activity.class.getName(), shadowOf(alarms.getNextScheduledAlarm().operation)
                .getSavedIntent().getComponent().getClassName());
        // The shadow records that the handler killed the current process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        handler.setOnCrashListener(null);
    }
}
