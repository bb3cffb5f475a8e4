/*
 * Detects a shake from accelerometer readings and calls one static listener once per shake, then
 * ignores readings for two seconds. register stores the threshold, listener and SensorManager in
 * static fields and subscribes one of two listener objects chosen by API level. Both objects route
 * every event to yaoYiYaoOperation. unregister removes the object picked by the same test, and it
 * needs register to have run first because manager is only assigned there. All state is static, so
 * a second register replaces the first one's threshold and listener.
 */
package com.miretix.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorEventListener2;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;

/**
 * 摇一摇工具类
 */
public class YaoyiyaoUtil {
    //触发摇一摇的加速度阈值
    private static int threshold;
    private static boolean isShake = false;
    private static OnYaoyiyaoListener listener;
    private static SensorManager manager;

    /**
     * speed is compared against each axis in the accelerometer's units (m/s²); for example, 15
     * fires when any axis reads 15 or more, or -15 or less. If no SensorManager is returned,
     * nothing is registered and no shake is ever reported.
     */
    public static void register(Context context, int speed, OnYaoyiyaoListener listener){
        threshold = speed;
        YaoyiyaoUtil.listener = listener;
        manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (manager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // On API 24 and above the plain listener is used, and below it the
                // SensorEventListener2 one; their onSensorChanged bodies are identical.
                manager.registerListener(sensorEventListener,
                        manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        SensorManager.SENSOR_DELAY_UI);
            }else {
                manager.registerListener(sensorEventListener2,
                        manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    /**
     * Uses the same API-level test as register, so the listener object removed is the one that was
     * added.
     */
    public static void unregister(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            manager.unregisterListener(sensorEventListener);
        }else {
            manager.unregisterListener(sensorEventListener2);
        }
    }

    /** 传感器监听 */
    private static final SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            yaoYiYaoOperation(event);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private static final SensorEventListener2 sensorEventListener2 = new SensorEventListener2() {
        @Override
        public void onFlushCompleted(Sensor sensor) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            yaoYiYaoOperation(event);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /** 判断摇一摇响应 */
    private static void yaoYiYaoOperation(SensorEvent event){
        Sensor sensor = event.sensor;
        // Only accelerometer events carry the three axis values read below.
        if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float[] values = event.values;
            float x = values[0];// x轴方向的加速度
            float y = values[1];// y轴方向的加速度
            float z = values[2];// z轴方向的加速度

            // Values from -threshold to threshold on all three axes are ignored; gravity alone adds about
            // 9.8 on one axis, so a threshold below that fires with the phone at rest.
            if (!isShake && (x >= threshold || x <= -threshold || y >= threshold
                    || y <= -threshold || z >= threshold || z <= -threshold)){
                // Set before the callback so the !isShake test drops readings for the next two
                // seconds; a shake at 0 s and another at 1.5 s give one onFinish call.
                isShake = true;
                if (listener != null){
                    listener.onFinish();
                }
                //打开休眠模式，两秒后取消
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Clears the flag, which re-arms detection; the Handler posts to the
                        // looper of the thread that created it.
                        isShake = false;
                    }
                }, 2000);
            }
        }
    }

    public interface OnYaoyiyaoListener{
        //摇一摇结束
        void onFinish();
    }
}
