/*
 * Checks the network-status widgets under Robolectric. NetworkDelayView pings a loopback address
 * and shows the average delay. NetWorkUtil.WirelessInfo and WifiSignalView react to Wi-Fi
 * broadcasts, whose data come from the shadow WifiManager. Idling the main looper after each
 * broadcast or sleep delivers work posted there. The second test watches live threads to see that
 * pings end.
 */
package com.miretix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.miretix.library.R;
import com.miretix.util.NetWorkUtil;
import com.miretix.widget.NetworkDelayView;
import com.miretix.widget.WifiSignalView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

// Job L8
@RunWith(RobolectricTestRunner.class)
public class NetworkStatusJobTest {

    @Test
    public void delayAndWifiSignalAreShown() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // A plain activity with a LinearLayout hosts the views, so they are attached to a window
        // as in an app.
        LinearLayout root = new LinearLayout(activity);
        activity.setContentView(root);

        // Ping: the average delay to 127.0.0.1 appears as "x.xxms", green below 100 ms
        NetworkDelayView delayView = new NetworkDelayView(activity);
        root.addView(delayView);
        delayView.start("127.0.0.1");
        // Waits up to 100 rounds of 50 ms for the first result, idling the main looper so the text
        // update posted there is applied.
        for (int i = 0; i < 100 && delayView.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Stopped before the checks so that pinging does not go on past the test.
        delayView.stop();
        // Expects digits, a point, two decimals, then ms. The text itself is the failure message.
        assertTrue(delayView.getText().toString(), delayView.getText().toString().matches("\\d+\\.\\d\\dms"));
        assertEquals(ContextCompat.getColor(activity, R.color.dark_green), delayView.getCurrentTextColor());

        // WirelessInfo: each Wi-Fi broadcast reports the current connection
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Connection info and scan results are set on this manager's shadow, and WirelessInfo
        // reads them when a broadcast arrives.
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setRssi(-70);
        shadowOf(wifiInfo).setLinkSpeed(72);
        shadowOf(wifiManager).setConnectionInfo(wifiInfo);
        ShadowWifiManager.setSignalLevelInPercent(0.5f); // Robolectric's level for any RSSI: 2 of 0..4
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("home", "00:11:22:33:44:55", "", -70, 2412),
                ShadowScanResult.newInstance("shop", "00:11:22:33:44:66", "", -80, 2437)));
        List<String> reports = new ArrayList<>();
        // The expected report joins the five callback values with spaces, with the speed written
        // directly before its units.
        NetWorkUtil.WirelessInfo wirelessInfo = new NetWorkUtil.WirelessInfo(
                (count, level, speed, units, tips) -> reports.add(count + " " + level + " " + speed + units + " " + tips));
        wirelessInfo.registerReceiver(activity);

        WifiSignalView signalView = new WifiSignalView(activity);
        root.addView(signalView);
        signalView.setStyle(WifiSignalView.Style.RECT); // an app can choose the style
        // One broadcast reaches both WirelessInfo, registered just above, and the view attached to
        // root.
        activity.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one report for one broadcast.
        assertEquals(Arrays.asList("2 -70 72Mbps 信号较弱"), reports);
        // The view keeps its level in a private field, read here by reflection.
        assertEquals(2, (int) ReflectionHelpers.getField(signalView, "wifiSignalLevel"));

        // once detached and unregistered, broadcasts no longer reach them
        root.removeView(signalView);
        wirelessInfo.unregisterReceiver(activity);
        shadowOf(wifiInfo).setRssi(-50);
        activity.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, reports.size());
        assertEquals(2, (int) ReflectionHelpers.getField(signalView, "wifiSignalLevel"));
    }

    @Test
    public void secondStartStopsTheFirstPing() throws Exception {
        // Two starts in a row on one view, followed by a single stop.
        NetworkDelayView delayView = new NetworkDelayView(Robolectric.setupActivity(Activity.class));
        delayView.start("127.0.0.3");
        delayView.start("127.0.0.4");
        delayView.stop();
        // Ping threads are found by name, Ping- followed by the host, among all live threads.
        BooleanSupplier pinging = () -> Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getName().matches("Ping-127\\.0\\.0\\.[34]"));
        // Threads may take a moment to end, so the check retries for up to 5 seconds.
        for (int i = 0; i < 100 && pinging.getAsBoolean(); i++) Thread.sleep(50);
        assertFalse(pinging.getAsBoolean());
    }
}
