package com.miretix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.input.InputManager;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.miretix.myinterface.OnMultiTouchEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowInputEvent;
import org.robolectric.shadows.ShadowSensor;

// Job L7
@RunWith(RobolectricTestRunner.class)
public class InputJobTest {

    private final List<String> seen = new ArrayList<>();

    @Test
    public void shakeFiresOncePerTwoSeconds() {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(accel);
        YaoyiyaoUtil.register(app, 15, () -> seen.add("shake"));
        float[][] readings = {{0, 9.8f, 3}, {0, 9.8f, -16}, {17, 9.8f, 0}};
        for (float[] xyz : readings) shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, xyz).build());
        assertEquals(1, seen.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, readings[2]).build());
        assertEquals(2, seen.size());
        YaoyiyaoUtil.unregister();
        assertTrue(shadowOf(sm).getListeners().isEmpty());
    }

    @Test
    public void externalGamepadIsListedTypedAndItsKeysRemapped() {
        Application app = RuntimeEnvironment.getApplication();
        InputManager im = (InputManager) app.getSystemService(Context.INPUT_SERVICE);
        shadowOf(im).addInputDevice(new InputDevice.Builder().setId(1).setName("kbd").build());
        int pad = InputDevice.SOURCE_KEYBOARD | InputDevice.SOURCE_JOYSTICK | InputDevice.SOURCE_GAMEPAD;
        shadowOf(im).addInputDevice(new InputDevice.Builder().setId(5).setName("pad").setExternal(true)
                .setSources(pad).setKeyboardType(InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC).build());

        InputDevicesUtil util = InputDevicesUtil.getService(app);
        assertEquals("[5]", util.getInputDeviceIdList().toString());
        assertEquals(InputDevicesUtil.DEVICE_TYPE_GAME_PAD, util.getDeviceType(5));
        assertEquals(0, util.getDeviceType(1));

        InputDevicesUtil.OnKeyEventListener keys = new InputDevicesUtil.OnKeyEventListener() {
            @Override public void onInputKeyEvent(int keyCode, KeyEvent event) { seen.add("key " + keyCode); }
            @Override public void onKeyBoardEscBackClick(boolean longPress) { seen.add("esc"); }
            @Override public void onKeyBoardEscClick() { seen.add("esc"); }
            @Override public void onEventExit() { seen.add("exit"); }
        };
        // A face button swallows the key after it; R1 then SELECT (as BACK) exits.
        assertFalse(press(util, keys, KeyEvent.KEYCODE_BUTTON_A, 5));
        assertTrue(press(util, keys, KeyEvent.KEYCODE_DPAD_UP, 5));
        assertTrue(press(util, keys, KeyEvent.KEYCODE_BUTTON_R1, 5));
        assertTrue(press(util, keys, KeyEvent.KEYCODE_BUTTON_SELECT, 5));
        assertFalse(press(util, keys, KeyEvent.KEYCODE_BACK, 1));
        assertEquals("[key 96, key 103, exit, exit, key 4]", seen.toString());
    }

    private boolean press(InputDevicesUtil util, InputDevicesUtil.OnKeyEventListener l, int code, int device) {
        KeyEvent e = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0, 0, device, 0);
        ((ShadowInputEvent) Shadow.extract(e)).setDevice(InputDevice.getDevice(device));
        return util.InputDevicesKeyEvent(code, e, true, l);
    }

    @Test
    public void multiTouchTracksTwoFingersInSlideAndStillModes() {
        View view = Robolectric.buildActivity(Activity.class).setup().get().getWindow().getDecorView();
        view.setOnTouchListener(new Fingers(true));
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 130, 150);
        assertTrue(view.isPressed());
        touch(view, MotionEvent.ACTION_UP, 130, 150);
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 10, 200, 200);
        touch(view, MotionEvent.ACTION_MOVE, 20, 20, 260, 220);

        view.setOnTouchListener(new Fingers(false));
        touch(view, MotionEvent.ACTION_DOWN, 50, 60);
        touch(view, MotionEvent.ACTION_UP, 50, 60);
        touch(view, MotionEvent.ACTION_DOWN, 70, 60);
        // Slide mode: position = anchor + drag, kept across gestures; the second finger has its own.
        // Still mode: offset of a new touch from the last tap.
        assertEquals("[1 0,0, 1 30,50, 1 30,50, 1 30,50, 2 0,0, 1 30,50, 2 60,20, 1 40,60,"
                + " 1 50,60, 1 50,60, 1 20,0]", seen.toString());
    }

    private void touch(View v, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private class Fingers extends OnMultiTouchEvent {
        private final boolean slide;

        Fingers(boolean slide) { this.slide = slide; }

        @Override public boolean isTouchSlideMode() { return slide; }

        @Override public void onSingleFinger(View v, MotionEvent e, float sx, float sy, float ox, float oy, float mx, float my) {
            seen.add("1 " + (int) (slide ? sx : ox) + "," + (int) (slide ? sy : oy));
        }

        @Override public void onDoubleFinger(View v, MotionEvent e, float sx, float sy, float ox, float oy, float mx, float my) {
            seen.add("2 " + (int) sx + "," + (int) sy);
        }
    }
}
