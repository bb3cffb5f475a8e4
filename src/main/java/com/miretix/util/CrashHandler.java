/*
 * Records crashes and caught exceptions as text, and can relaunch the app afterwards. Each report
 * goes through uncaughtException, which formats it with getBugText, stores it in an ACache store
 * keyed by version and time, and hands it to the listener; when the listener returns true and a
 * restart page is set, resetApp schedules a relaunch and kills the process. One shared instance
 * holds the context, the restart target and the listener. init must run before anything that
 * touches ACache or AppUtil, because those calls read appContext.
 */
package com.miretix.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Locale;

/**
 * description:错误处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Cache name under which every crash report is stored, read back by getBugLogcat and emptied
     * by clearBugLogcat.
     */
    private final String TAG_BUG_LOGCAT = "bugLogcat";
    private Context appContext;
    private PendingIntent restartIntent;
    private String packageName;
    private String className;
    private OnCrashListener onCrashListener;


    /**
     * Lazily created shared instance; getInstance is synchronized so concurrent first calls still
     * produce one object.
     */
    private static CrashHandler INSTANCE;

    private CrashHandler() {

    }

    /**
     * 只获取一个实例
     *
     * @return 错误处理实例
     */
    public static synchronized CrashHandler getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CrashHandler();
        }
        return INSTANCE;
    }

    /**
     * Returns this so setup calls can be chained. The stored context is later used for ACache,
     * AppUtil and the PendingIntent and alarm service, so it must be set before any crash is
     * recorded or setOnCrashListener is called.
     */
    public CrashHandler init(Context context) {
        this.appContext = context;
        return this;
    }

    /**
     * 设置重启时打开的页面
     *
     * @param activity 重启时打开的页面
     */
    public void setActivity(Context activity) {
        // Only the package and class name are kept; resetApp builds an explicit Intent from them.
        // An empty packageName is what stops the restart in uncaughtException.
        packageName = activity.getPackageName();
        className = activity.getClass().getName();
    }

    /**
     * 设置逻辑结果监听
     */
    public void setOnCrashListener(OnCrashListener onCrashListener) {
        this.onCrashListener = onCrashListener;
        if (onCrashListener != null) {
            // Reports logs saved earlier right away, so a caller can upload them at startup; the
            // flag is derived from BaseUtil.isEmpty on the joined text.
            String bugLogcat = getBugLogcat();
            onCrashListener.onCheckHasBugLogcat(!BaseUtil.isEmpty(bugLogcat), bugLogcat);
        }
    }

    /**
     * 输入Exception直接添加bug log
     *
     * @param ex 自定义的Exception
     */
    public void setCrashByException(Exception ex) {
        // Goes through the full crash path, so if the listener returns true the process is killed
        // and restarted even though nothing actually crashed.
        CrashHandler.this.uncaughtException(Thread.currentThread(), ex);
    }

    /**
     * 输入Exception添加额外调试信息，出bug出提升 唯一定位信息
     *
     * @param ex    自定义的Exception
     * @param debug 调试主题
     */
    public void addCrashInfo(Exception ex, String debug) {
        StackTraceElement[] trace = ex.getStackTrace();
        String oldClassName = trace[0].getClassName();
        String methodName = trace[0].getMethodName();
        String fileName = trace[0].getFileName();
        int lineNumber = trace[0].getLineNumber();

        // Rewrites the top frame's class name so the printed trace carries the label. With debug
        // "login" and class "a.B", that frame prints as "at info.login", then on the next line "at
        // a.B.method(...)".
        String className = String.format("info.%s\nat %s", debug, oldClassName);
        trace[0] = new StackTraceElement(className, methodName, fileName, lineNumber);
        ex.setStackTrace(trace);
        uncaughtException(Thread.currentThread(), ex);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        System.out.println("程序挂掉了 ");
        LogUtil.e("程序挂掉了");

        // A null throwable is replaced so getBugText always has a stack trace to print.
        final Throwable throwable = ex == null ? new Exception("throwable = null") : ex;
        String bugString = getBugText(throwable);
        LogUtil.e(bugString);

        //存取bug信息
        String key = String.format(Locale.getDefault(), "%d_%s_%s", AppUtil.getVersionCode(appContext),
                AppUtil.getVersionName(appContext), TimeUtil.getCurrTime("yyyy_MM_dd_HH_mm_ss"));
        // The key joins versionCode, versionName and the current time to the second; versionCode 5
        // with versionName "1.0" gives a key starting "5_1.0_".
        ACache.get(appContext, TAG_BUG_LOGCAT).put(key, bugString);

        // The listener decides: true requests a restart, but it happens only if setActivity
        // supplied a package name.
        if (onCrashListener != null && onCrashListener.onBugInfo(bugString)) {
            //拦截 handled == true
            if (!BaseUtil.isEmpty(packageName)) {
                //重启应用
                resetApp();
            }
        }
    }

    /**
     * 获取所有保存的bug日志
     *
     * @return 保存的bug日志
     */
    private String getBugLogcat() {
        ArrayList<String> filenameList = ACache.get(appContext, TAG_BUG_LOGCAT).getKeys();
        StringBuilder logcat = new StringBuilder();
        // Entries are joined in the order getKeys returns them, with a dashed separator between
        // neighbours and none after the last.
        for (int i = 0; i < filenameList.size(); i++) {
            String filename = filenameList.get(i);
            logcat.append(ACache.get(appContext, TAG_BUG_LOGCAT).getAsString(filename));
            if (i != filenameList.size() - 1) {
                logcat.append("\n--------------------------\n");
            }
        }
        return logcat.toString();
    }

    /**
     * 清理历史bug日志
     */
    public void clearBugLogcat() {
        ACache.get(appContext, TAG_BUG_LOGCAT).clear();
    }

    /**
     * 重启应用
     */
    private void resetApp() {
        Intent intent = new Intent();
        intent.setClassName(packageName, className);
        // FLAG_ONE_SHOT lets this PendingIntent fire once. The alarm is set before the kill
        // because nothing in this process runs afterwards; the system then launches the target
        // activity 1000 ms later.
        restartIntent = PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_ONE_SHOT);//重启应用
        final AlarmManager mgr = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        //退出程序, 1秒后启动程序
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 获取错误报告内容
     */
    public String getBugText(Throwable ex) {
        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String crashInfo = result.toString();
        // Hyphens in the device model become underscores so the header stays underscore-separated;
        // model "ABC-1", versionCode 5, versionName "1.0" gives the prefix "(ABC_1_5_1.0)" before
        // the trace.
        String model = (Build.MODEL).replaceAll("-", "_");
        return String.format(Locale.getDefault(), "(%s_%d_%s)%s", model, AppUtil.getVersionCode(appContext),
                AppUtil.getVersionName(appContext), crashInfo);
    }


    public interface OnCrashListener {
        /**
         * 监听返回bug日志
         *
         * @param bugInfo bug日志
         * @return 是否需要重新启动应用， true：设置了重启页面时会自动重新启动
         */
        boolean onBugInfo(String bugInfo);

        /**
         * 返回bug检查结果
         *
         * @param hasBugLogcat 是否有bug日志
         * @param bugLogcat    日志
         */
        void onCheckHasBugLogcat(boolean hasBugLogcat, String bugLogcat);
    }

}
