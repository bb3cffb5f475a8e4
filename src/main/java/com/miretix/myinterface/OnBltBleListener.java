package com.miretix.myinterface;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.ArrayList;

/**
 * 蓝牙接口
 * */
public abstract class OnBltBleListener {
    /** 搜索到设备 */
    public void onScanResult(ArrayList<BluetoothDevice> devices, int state){}

    /** 连接到设备, 或设备连接状态改变 */
    public void onConnectState(int status){}

    /** 开或关蓝牙 */
    public void onTurnState(boolean isON){}

    /** 发现服务 */
    public void onServicesDiscovered(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic){}

    /** 收到数据 */
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic){}
}
