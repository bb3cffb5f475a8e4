/*
 * Drives one Bluetooth Low Energy link through static state that every caller shares. init stores
 * the context and the default adapter, scanLeDevice runs a timed scan that collects distinct
 * devices, and connect opens a GATT client to a single address. Once connected, the GATT callback
 * discovers services, reports each characteristic to the listener, enables notifications by
 * writing descriptors one at a time from a queue, and then forwards changed values. init must
 * succeed before isEnabled, enable or connect use the adapter. setOnBluetoothBleListener must run
 * before any event arrives, because the callbacks call the listener directly.
 */
package com.miretix.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.miretix.myinterface.OnBltBleListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>这是一个蓝牙Ble工具</p>
 */

public class BluetoothBleUtil {
    /**
     * Set by init and used later by connectGatt and by receiver registration, so init must run
     * first.
     */
    private static Context context;
    private static BluetoothAdapter mBluetoothAdapter;
    private static BluetoothReceiver mReceiver;
    /**
     * Holds the last newState from onConnectionStateChange; connect compares it with
     * STATE_CONNECTED to decide whether a repeat request can be skipped.
     */
    private static int connectState;
    /**
     * Created lazily by scanLeDevice and cleared when each scan starts. The listener always
     * receives this same list object, so it sees the list grow across results.
     */
    private static ArrayList<BluetoothDevice> scanDeviceList;
    /**
     * Address of the most recent connect request, which connect uses to spot a repeat request for
     * the same device.
     */
    private static String connectMacAddr = "";
    private static OnBltBleListener listener;
    /**
     * isScanning stops a second scan from starting and lets the timer skip its stop when the scan
     * was already stopped by hand.
     */
    private static boolean isScanning, isConnected;
    /**
     * Scan length in milliseconds, used as the timer delay.
     */
    private static int scanTime = 10000;
    private static BluetoothLeScanner mBluetoothLeScanner;
    private static BluetoothGatt mBluetoothGatt;
    /**
     * The head is the descriptor write in flight and the rest wait their turn; onDescriptorWrite
     * advances the queue.
     */
    private static final LinkedList<BluetoothGattDescriptor> descriptorQueue = new LinkedList<>();

    /**
     * Only one timer is kept; starting a new scan cancels the previous one.
     */
    private static Timer scanTimer;
    
    public static void setOnBluetoothBleListener(OnBltBleListener l) {
        listener = l;
    }

    /**
     * 广播
     */
    private static class BluetoothReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registers four actions, but only adapter on/off is reported; turning-on,
            // turning-off and other actions are ignored.
            if (TextUtils.equals(intent.getAction(), BluetoothAdapter.ACTION_STATE_CHANGED)) {
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                    case BluetoothAdapter.STATE_OFF:
                        listener.onTurnState(false);
                        break;
                    case BluetoothAdapter.STATE_ON:
                        listener.onTurnState(true);
                        break;
                }
            }
        }
    }

    /**
     * 扫描回调
     */
    private static ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice bluetoothDevice = result.getDevice();
            // contains relies on BluetoothDevice equality, which compares addresses, so repeated
            // advertisements from one device are reported once. Code 1 means the scan is still
            // running.
            if (!scanDeviceList.contains(bluetoothDevice)) {
                scanDeviceList.add(bluetoothDevice);
                listener.onScanResult(scanDeviceList, 1);
            }
        }
    };

    /**
     * 连接回调
     */
    private static BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // The state is recorded for every change, including connecting and disconnecting,
            // before the branches act on it.
            connectState = newState;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Service discovery starts as soon as the link is up; its result arrives in
                // onServicesDiscovered.
                mBluetoothGatt.discoverServices();
                isConnected = true;
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                isConnected = false;
                // Closing on disconnect frees the client, so reconnecting needs a fresh
                // connectGatt from connect.
                mBluetoothGatt.close();
            }
            listener.onConnectState(newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // 扫描到已注册的服务
                List<BluetoothGattService> services = mBluetoothGatt.getServices();
                // Writes left over from an earlier connection are dropped so the queue starts
                // empty for the new service list.
                descriptorQueue.clear();
                for (BluetoothGattService service : services) {
                    List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                    for (BluetoothGattCharacteristic characteristic : characteristics) {
                        listener.onServicesDiscovered(mBluetoothGatt, characteristic);
                        // Notification is enabled for every characteristic of every service, right
                        // after the listener has seen it.
                        setNotify(characteristic, true);
                    }
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (characteristic.getValue() != null)
                listener.onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Removes the write that just completed, whatever its status, and starts the next one.
            // With three descriptors queued, the first is written by setNotify and each callback
            // writes the next until the queue empties.
            descriptorQueue.poll();
            if (!descriptorQueue.isEmpty()) mBluetoothGatt.writeDescriptor(descriptorQueue.peek());
        }

        public void setNotify(BluetoothGattCharacteristic characteristic, boolean enable){
            // 注册数据通知
            boolean isEnableNotify = mBluetoothGatt.setCharacteristicNotification(characteristic, enable);
            // If the local notification call returns false, no descriptor is written. Otherwise
            // every descriptor of the characteristic gets ENABLE_NOTIFICATION_VALUE. Only one
            // descriptor write may be pending, so the rest are queued and written one by one from
            // onDescriptorWrite.
            if (isEnableNotify) {
                List<BluetoothGattDescriptor> list = characteristic.getDescriptors();
                if (list != null && list.size()>0) {
                    for (final BluetoothGattDescriptor descriptor : list) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        descriptorQueue.add(descriptor);
                        // A write is issued at once only when the queue was empty before this add;
                        // otherwise onDescriptorWrite picks it up later.
                        if (descriptorQueue.size() == 1) mBluetoothGatt.writeDescriptor(descriptor);
                    }
                }
            }
        }
    };

    /**
     * 获取蓝牙适配器
     *
     * @return 是否支持
     */
    public static boolean init(Context c) {
        context = c;
        // Devices without the BLE system feature are rejected before the adapter is looked up.
        boolean isBle = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        if (!isBle) return false;

        // The adapter is fetched only once; later init calls only replace the context.
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) return false;
        }

        return true;
    }

    /**
     * 蓝牙是否开启
     *
     * @return 是否开启
     */
    public static boolean isEnabled() {
        // Needs a successful init, because mBluetoothAdapter is otherwise null.
        return mBluetoothAdapter.isEnabled();
    }

    /**
     * 操作蓝牙
     *
     * @param enable 是否打开
     */
    public static void enable(boolean enable) {
        if (enable) {
            // Each call only acts when the state differs; the result is reported later through the
            // ACTION_STATE_CHANGED receiver.
            if (!mBluetoothAdapter.isEnabled()) mBluetoothAdapter.enable();
        } else {
            if (mBluetoothAdapter.isEnabled()) mBluetoothAdapter.disable();
        }
    }

    public static void scanLeDevice(boolean enable) {
        // When the adapter is missing or switched off, both starting and stopping a scan do
        // nothing.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) return;

        if (scanDeviceList == null) scanDeviceList = new ArrayList<>();
        if (mBluetoothLeScanner == null) mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();

        if (enable) {
            if (!isScanning) {
                isScanning = true;
                scanDeviceList.clear();

                mBluetoothLeScanner.startScan(mScanCallback);
                // Any earlier timer is cancelled so only the timer of the newest scan can end it.
                if (scanTimer != null) {
                    scanTimer.cancel();
                    scanTimer.purge();
                }
                // After scanTime ms (10000, so 10 s) the timer hands the stop to the main thread,
                // where the scan results arrive. Code 0 tells the listener the scan has ended.
                scanTimer = new Timer("scanTimer", false);
                scanTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // If the scan was already stopped by hand, the timer does nothing,
                                // so the listener never gets a second end code 0.
                                if (!isScanning) return;
                                isScanning = false;
                                listener.onScanResult(scanDeviceList, 0);
                                mBluetoothLeScanner.stopScan(mScanCallback);
                            }
                        });
                    }
                }, scanTime);
            }
        } else {
            // A manual stop reports code 0 with the collected devices and cancels the pending
            // timer.
            if (isScanning) {
                isScanning = false;
                listener.onScanResult(scanDeviceList, 0);
                mBluetoothLeScanner.stopScan(mScanCallback);
                if (scanTimer != null) {
                    scanTimer.cancel();
                    scanTimer.purge();
                }
            }
        }
    }

    public static void connect(String macAddr) {
        // A blank address means disconnect. The device list is cleared only when a link is
        // actually up.
        if (macAddr == null || macAddr.trim().equals("")) {
            if (mBluetoothGatt != null && connectState == BluetoothGatt.STATE_CONNECTED) {
                mBluetoothGatt.disconnect();
                scanDeviceList.clear();
            }
            return;
        }

        // A request for the current address returns only while connected; if that device is
        // connecting or disconnected, a fresh connection is made.
        if (connectMacAddr != null && connectMacAddr.equals(macAddr)) {
            // 已连接
            if (connectState == BluetoothGatt.STATE_CONNECTED) return;
        }

        // 已经连接, or a connect is still in progress: the previous GATT client is closed.
        if (mBluetoothGatt != null) mBluetoothGatt.close();

        // Any running scan is stopped, and the listener is told, before the connection starts.
        scanLeDevice(false);

        BluetoothDevice bluetoothDevice = mBluetoothAdapter.getRemoteDevice(macAddr);
        // getRemoteDevice throws IllegalArgumentException for a malformed address instead of
        // returning null.
        if (bluetoothDevice == null) return;

        connectMacAddr = macAddr;
        // autoConnect is false, so this is a direct connection attempt whose events all go to
        // mGattCallback.
        mBluetoothGatt = bluetoothDevice.connectGatt(context, false, mGattCallback);
    }

    public static boolean isConnected() {
        // Mirrors the last connected or disconnected event; the in-between states leave it
        // unchanged.
        return isConnected;
    }

    /**
     * 注册广播
     */
    public static void registerBroadcast() {
        // 注册广播
        if (mReceiver == null) mReceiver = new BluetoothReceiver();

        // Each call registers the same receiver again; unRegisterBroadcast removes it with the
        // stored context.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(mReceiver, filter);
    }

    /**
     * 注销广播
     */
    public static void unRegisterBroadcast() {
        // 注销广播
        context.unregisterReceiver(mReceiver);
    }
}
