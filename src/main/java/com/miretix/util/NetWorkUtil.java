/*
 * Two independent network monitors. Ping runs one background thread per registration: it resolves
 * the host, probes it up to four times, and turns the reply times into min, avg, max and mdev. It
 * posts them through MainHandler to the listener and repeats after a one-second pause until
 * unregister clears isRunning and interrupts the thread. WirelessInfo registers one
 * BroadcastReceiver for Wi-Fi signal, connection and scan broadcasts. On each broadcast it reads
 * the connection and scan list from WifiManager and passes count, RSSI, link speed and a level
 * text to its listener; registerReceiver must come before unregisterReceiver.
 */
package com.miretix.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: 网络状态（延迟、Wi-Fi信息）
 */
public class NetWorkUtil {

    /**
     * 持续测量到host的往返延迟：每轮探测4次（InetAddress.isReachable，ICMP或TCP echo），
     * 在主线程回调本轮的 min/avg/max/mdev（毫秒），每轮之间间隔1秒；一轮都不可达时不回调
     */
    public static class Ping {
        /**
         * Probes per round; each may wait up to TIMEOUT, so a round with no replies lasts about
         * four seconds before the one-second pause.
         */
        private static final int COUNT = 4;
        /**
         * Milliseconds passed to isReachable for each probe.
         */
        private static final int TIMEOUT = 1000;
        private final String host;
        private final OnPingListener onPingListener;
        /**
         * Written by register and unregister on the caller's thread and read by the worker loop,
         * so it is volatile and the loop sees the stop.
         */
        private volatile boolean isRunning;
        private Thread thread;

        public Ping(String host, OnPingListener onPingListener) {
            this.host = host;
            this.onPingListener = onPingListener;
        }

        /**
         * 开始测量（后台线程）
         */
        public synchronized void register() {
            // A second register while running is ignored, so this method starts at most one loop
            // per instance.
            if (isRunning) return;
            isRunning = true;
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (isRunning) {
                        final float[] data = ping();
                        // Checked again after the round, since a round can last seconds and
                        // unregister may have come meanwhile; data is final so the posted Runnable
                        // can read it.
                        if (data != null && isRunning) {
                            // The listener runs on the main thread through MainHandler, not on the
                            // worker.
                            MainHandler.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    onPingListener.onPingData(data[0], data[1], data[2], data[3]);
                                }
                            });
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            // unregister interrupts this sleep, and returning ends the thread at
                            // once instead of waiting out the second.
                            return;
                        }
                    }
                }
            }, "Ping-" + host);
            thread.start();
        }

        /**
         * 停止测量
         */
        public synchronized void unregister() {
            // Clearing the flag first lets a worker busy in a probe stop after it, since the probe
            // loop and the post both check it.
            isRunning = false;
            if (thread != null) {
                thread.interrupt();
                thread = null;
            }
        }

        /**
         * @return {min, avg, max, mdev}，无法解析host或全部超时时返回null
         */
        private float[] ping() {
            List<Float> times = new ArrayList<>();
            try {
                InetAddress address = InetAddress.getByName(host);
                // Having isRunning in the condition cuts a round short after unregister.
                for (int i = 0; i < COUNT && isRunning; i++) {
                    // The nanoTime difference divided by 1,000,000 gives milliseconds, e.g.
                    // 12,500,000 ns becomes 12.5.
                    long start = System.nanoTime();
                    // Probes that time out add nothing, so times holds only replies and may have
                    // fewer than COUNT entries.
                    if (address.isReachable(TIMEOUT)) {
                        times.add((System.nanoTime() - start) / 1000000f);
                    }
                }
            } catch (IOException e) {
                // An unresolvable host or an I/O failure is logged; any times already collected
                // are still summarised.
                LogUtil.e(e.getMessage());
            }
            // No replies gives null, which the loop in register treats as nothing to report.
            if (times.isEmpty()) return null;
            // min starts at Float.MAX_VALUE and max at 0, so the first time replaces both.
            float min = Float.MAX_VALUE, max = 0, sum = 0, sumOfSquares = 0;
            for (float t : times) {
                min = Math.min(min, t);
                max = Math.max(max, t);
                sum += t;
                sumOfSquares += t * t;
            }
            float avg = sum / times.size();
            // mdev as ping prints it: sqrt(mean(t²) - mean(t)²)
            float mdev = (float) Math.sqrt(Math.max(0, sumOfSquares / times.size() - avg * avg));
            return new float[]{min, avg, max, mdev};
        }

        public interface OnPingListener {
            void onPingData(float min, float avg, float max, float mdev);
        }
    }

    /**
     * 监听Wi-Fi广播（信号变化、连接变化、扫描结果），每次收到时回调当前Wi-Fi信息
     */
    public static class WirelessInfo {
        private static final String[] LEVEL_TIPS = {"无信号", "信号很弱", "信号较弱", "信号较好", "信号很好"};
        private final OnWirelessInfoListener onWirelessInfoListener;
        private BroadcastReceiver receiver;

        public WirelessInfo(OnWirelessInfoListener onWirelessInfoListener) {
            this.onWirelessInfoListener = onWirelessInfoListener;
        }

        public void registerReceiver(Context context) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The Wi-Fi service is taken from the application context, whatever context
                    // the broadcast arrives with.
                    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    int rssi = wifiInfo.getRssi();
                    // calculateSignalLevel maps the RSSI to 0..length-1, so its result indexes
                    // LEVEL_TIPS directly, from the weakest text to the strongest.
                    String tips = LEVEL_TIPS[WifiManager.calculateSignalLevel(rssi, LEVEL_TIPS.length)];
                    // Some platform versions answer null instead of an empty list before any scan.
                    List<ScanResult> scanResults = wifiManager.getScanResults();
                    int wifiCount = scanResults == null ? 0 : scanResults.size();
                    onWirelessInfoListener.onWifiInfo(wifiCount, rssi,
                            wifiInfo.getLinkSpeed(), WifiInfo.LINK_SPEED_UNITS, tips);
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            // Every broadcast matching the three actions triggers a full read of the current
            // state, so the listener may be called several times in a row with equal values.
            context.registerReceiver(receiver, filter);
        }

        public void unregisterReceiver(Context context) {
            // Needs the receiver created by registerReceiver on this same instance.
            context.unregisterReceiver(receiver);
        }

        public interface OnWirelessInfoListener {
            /**
             * @param wifiCount      扫描到的Wi-Fi数量
             * @param wifiLevel      当前连接的信号强度RSSI（dBm）
             * @param wifiSpeedValue 连接速率
             * @param wifiSpeedUnits 速率单位（Mbps）
             * @param tips           信号强弱描述
             */
            void onWifiInfo(int wifiCount, int wifiLevel, int wifiSpeedValue, String wifiSpeedUnits, String tips);
        }
    }
}
