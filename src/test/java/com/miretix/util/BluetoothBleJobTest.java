/*
 * Exercises BluetoothBleUtil against Robolectric's Bluetooth shadows. Each test declares BLE
 * support, enables the shadow adapter and calls init. It then feeds the util simulated state
 * broadcasts, scan results, GATT connection changes, descriptor confirmations and notifications. A
 * listener records each callback into events, so the first test can assert the full order of what
 * the util reported. The util holds its adapter and scanner in static fields, which the @After
 * method clears, and one test lowers the static scanTime and then sets it back.
 */
package com.miretix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.miretix.myinterface.OnBltBleListener;

import java.util.ArrayList;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

// Job L9
@RunWith(RobolectricTestRunner.class)
public class BluetoothBleJobTest {

    /**
     * Every listener callback in arrival order; the first test compares the whole list against the
     * expected sequence.
     */
    private final ArrayList<String> events = new ArrayList<>();
    /**
     * Payload of the last characteristic change delivered to the listener.
     */
    private byte[] received;

    @After
    public void forgetTheAdapter() {
        // the util keeps adapter and scanner statically, while each test gets a new adapter
        ReflectionHelpers.setStaticField(BluetoothBleUtil.class, "mBluetoothAdapter", null);
        ReflectionHelpers.setStaticField(BluetoothBleUtil.class, "mBluetoothLeScanner", null);
    }

    @Test
    public void scansConnectsDiscoversEnablesNotifyAndReceives() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Declaring BLE support and enabling the adapter is the setup under which init is asserted
        // to return true.
        shadowOf(adapter).setEnabled(true);

        BluetoothBleUtil.setOnBluetoothBleListener(new OnBltBleListener() {
            @Override public void onScanResult(ArrayList<BluetoothDevice> devices, int state) {
                events.add("scan " + state + " x" + devices.size());
            }
            @Override public void onConnectState(int status) { events.add("state " + status); }
            @Override public void onTurnState(boolean isON) { events.add("on " + isON); }
            @Override public void onServicesDiscovered(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
                events.add("service " + c.getUuid());
            }
            @Override public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
                received = c.getValue();
            }
        });
        assertTrue(BluetoothBleUtil.init(app));
        BluetoothBleUtil.registerBroadcast();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // The registered receiver runs on the main looper, so idling is needed before 'on true' is
        // recorded.
        shadowOf(Looper.getMainLooper()).idle();

        String mac = "00:11:22:33:AA:BB";
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        BluetoothBleUtil.scanLeDevice(true);
        // Every scan callback registered with the shadow scanner gets two results for one address;
        // the expected events hold a single 'scan 1 x1', so the repeated address neither grows the
        // list nor is reported again.
        for (ScanCallback cb : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, -40, 0));
            cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, -41, 1));
        }

        BluetoothBleUtil.connect(mac);
        // connect opened a GATT on the device through the shadow, which keeps it so the test can
        // drive it.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        UUID uuid = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        // The descriptor carries the characteristic's UUID; once allowCharacteristicNotification
        // lets notification be enabled, the util is expected to write ENABLE_NOTIFICATION_VALUE
        // into it.
        BluetoothGattDescriptor cccd = new BluetoothGattDescriptor(uuid, BluetoothGattDescriptor.PERMISSION_WRITE);
        ch.addDescriptor(cccd);
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(ch);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(ch);
        // This single CONNECTED report drives connection, service discovery and the descriptor
        // write that the next asserts check.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);

        assertTrue(BluetoothBleUtil.isConnected());
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, cccd.getValue());
        ch.setValue(new byte[]{1, 2});
        // Calls the util's own GATT callback directly, as the device would for a notification
        // carrying the bytes 1 and 2.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ch);
        assertArrayEquals(new byte[]{1, 2}, received);

        BluetoothBleUtil.connect("");
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        // After an empty-address connect and a DISCONNECTED report, the util is not connected and
        // has closed the GATT; the states log as 2 and 0, the values of STATE_CONNECTED and
        // STATE_DISCONNECTED.
        assertFalse(BluetoothBleUtil.isConnected());
        assertTrue(shadowOf(gatt).isClosed());
        // Discovery runs inside the connect callback, before the state reaches the listener.
        assertEquals("[on true, scan 1 x1, scan 0 x1, service " + uuid + ", state 2, state 0]",
                events.toString());
        // Unregisters the state receiver so it does not stay registered after the test.
        BluetoothBleUtil.unRegisterBroadcast();
    }

    @Test
    public void aNewConnectClosesTheAttemptInProgressAndDescriptorsAreWrittenOneAtATime() {
        BluetoothAdapter adapter = enabledAdapter();
        BluetoothBleUtil.setOnBluetoothBleListener(new OnBltBleListener() { });
        BluetoothBleUtil.connect("00:11:22:33:AA:01");
        BluetoothBleUtil.connect("00:11:22:33:AA:02");
        // Connecting to a second address while the first attempt is still open closes the first
        // GATT.
        assertTrue(shadowOf(shadowOf(adapter.getRemoteDevice("00:11:22:33:AA:01")).getBluetoothGatts().get(0)).isClosed());

        BluetoothGatt gatt = shadowOf(adapter.getRemoteDevice("00:11:22:33:AA:02")).getBluetoothGatts().get(0);
        BluetoothGattCallback util = shadowOf(gatt).getGattCallback();
        ArrayList<BluetoothGattDescriptor> written = new ArrayList<>();
        // the device confirms each descriptor write later, not at once
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override public void onServicesDiscovered(BluetoothGatt g, int status) { util.onServicesDiscovered(g, status); }
            @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) { written.add(d); }
        });
        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // Two notifiable characteristics, each with one descriptor, so two writes are pending.
        for (int i = 0; i < 2; i++) {
            BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(UUID.randomUUID(),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            ch.addDescriptor(new BluetoothGattDescriptor(UUID.randomUUID(), BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(ch);
            shadowOf(gatt).allowCharacteristicNotification(ch);
        }
        shadowOf(gatt).addDiscoverableService(service);
        gatt.discoverServices();
        // Only one descriptor is written before any confirmation arrives.
        assertEquals(1, written.size());
        // Handing that confirmation to the util triggers the write of the second, distinct
        // descriptor.
        util.onDescriptorWrite(gatt, written.get(0), BluetoothGatt.GATT_SUCCESS);
        assertEquals(2, written.size());
        assertFalse(written.get(0) == written.get(1));
    }

    @Test
    public void scanTimeoutReportsOnTheMainThread() throws Exception {
        enabledAdapter();
        // A one-element array so the anonymous listener can store the thread it was called on.
        Thread[] reportedOn = new Thread[1];
        BluetoothBleUtil.setOnBluetoothBleListener(new OnBltBleListener() {
            @Override public void onScanResult(ArrayList<BluetoothDevice> devices, int state) {
                if (state == 0) reportedOn[0] = Thread.currentThread();
            }
        });
        // A scanTime of 1 lets the scan timeout fire almost at once; the finally block sets 10000
        // back even if scanning throws.
        ReflectionHelpers.setStaticField(BluetoothBleUtil.class, "scanTime", 1);
        try {
            BluetoothBleUtil.scanLeDevice(true);
            // Up to 100 rounds of 10 ms: sleeping lets the timeout thread run, and idling runs
            // whatever it posted to the main looper.
            for (int i = 0; i < 100 && reportedOn[0] == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            ReflectionHelpers.setStaticField(BluetoothBleUtil.class, "scanTime", 10000);
        }
        // The state-0 report must arrive on the main looper's thread, not on the thread that timed
        // out.
        assertSame(Looper.getMainLooper().getThread(), reportedOn[0]);
    }

    /**
     * Setup shared by the tests that need no broadcast; it asserts that init succeeds and returns
     * the enabled default adapter.
     */
    private static BluetoothAdapter enabledAdapter() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        assertTrue(BluetoothBleUtil.init(app));
        return adapter;
    }
}
