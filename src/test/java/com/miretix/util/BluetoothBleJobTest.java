package com.miretix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Job L9
@RunWith(RobolectricTestRunner.class)
public class BluetoothBleJobTest {

    private final ArrayList<String> events = new ArrayList<>();
    private byte[] received;

    @Test
    public void scansConnectsDiscoversEnablesNotifyAndReceives() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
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
        shadowOf(Looper.getMainLooper()).idle();

        String mac = "00:11:22:33:AA:BB";
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        BluetoothBleUtil.scanLeDevice(true);
        for (ScanCallback cb : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, -40, 0));
            cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, -41, 1));
        }

        BluetoothBleUtil.connect(mac);
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        UUID uuid = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        BluetoothGattDescriptor cccd = new BluetoothGattDescriptor(uuid, BluetoothGattDescriptor.PERMISSION_WRITE);
        ch.addDescriptor(cccd);
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(ch);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(ch);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);

        assertTrue(BluetoothBleUtil.isConnected());
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, cccd.getValue());
        ch.setValue(new byte[]{1, 2});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ch);
        assertArrayEquals(new byte[]{1, 2}, received);

        BluetoothBleUtil.connect("");
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        assertFalse(BluetoothBleUtil.isConnected());
        assertTrue(shadowOf(gatt).isClosed());
        // Discovery runs inside the connect callback, before the state reaches the listener.
        assertEquals("[on true, scan 1 x1, scan 0 x1, service " + uuid + ", state 2, state 0]",
                events.toString());
        BluetoothBleUtil.unRegisterBroadcast();
    }
}
