/*
 * Tests the app's input helpers on Robolectric. It covers YaoyiyaoUtil shake detection from
 * accelerometer events and InputDevicesUtil's device listing and gamepad key mapping. It also
 * covers OnMultiTouchEvent finger tracking in both of its modes and PhysicsMouseListener's button,
 * wheel and motion reports. Each test logs callbacks into the shared seen list and asserts the
 * exact sequence. The private helpers at the end build the events and give every pointer fixed
 * relative-X and vertical-scroll axis values.
 */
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
import android.hardware.input.InputManagerGlobal;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.miretix.myinterface.OnMultiTouchEvent;
import com.miretix.myinterface.PhysicsMouseListener;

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
import org.robolectric.util.ReflectionHelpers;

// Job L7
@RunWith(RobolectricTestRunner.class)
public class InputJobTest {

    /**
     * Per-test log of callbacks and return values, compared as one string.
     */
    private final List<String> seen = new ArrayList<>();

    @Test
    public void shakeFiresOncePerTwoSeconds() {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(accel);
        YaoyiyaoUtil.register(app, 15, () -> seen.add("shake"));
        float[][] readings = {{0, 9.8f, 3}, {0, 9.8f, -16}, {17, 9.8f, 0}};
        // Three readings sent back to back with a threshold of 15 produce a single shake.
        for (float[] xyz : readings) shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, xyz).build());
        assertEquals(1, seen.size());
        // Advancing the virtual clock by 2 s lets the repeated third reading count as a new shake.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, readings[2]).build());
        assertEquals(2, seen.size());
        YaoyiyaoUtil.unregister();
        // unregister removes the util's sensor listener.
        assertTrue(shadowOf(sm).getListeners().isEmpty());
    }

    @Test
    public void externalGamepadIsListedTypedAndItsKeysRemapped() {
        Application app = RuntimeEnvironment.getApplication();
        InputManager im = (InputManager) app.getSystemService(Context.INPUT_SERVICE);
        // An internal keyboard with no external flag and no gamepad sources; it is left out of the
        // id list and gets type 0.
        shadowOf(im).addInputDevice(new InputDevice.Builder().setId(1).setName("kbd").build());
        int pad = InputDevice.SOURCE_KEYBOARD | InputDevice.SOURCE_JOYSTICK | InputDevice.SOURCE_GAMEPAD;
        shadowOf(im).addInputDevice(new InputDevice.Builder().setId(5).setName("pad").setExternal(true)
                .setSources(pad).setKeyboardType(InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC).build());

        InputDevicesUtil util = InputDevicesUtil.getService(app);
        // Only the external pad, id 5, is listed.
        assertEquals("[5]", util.getInputDeviceIdList().toString());
        assertEquals(InputDevicesUtil.DEVICE_TYPE_GAME_PAD, util.getDeviceType(5));
        assertEquals(0, util.getDeviceType(1));
        // A face button swallows the key after it; R1 then SELECT (as BACK) exits.
        int[][] presses = {{KeyEvent.KEYCODE_BUTTON_A, 5}, {KeyEvent.KEYCODE_DPAD_UP, 5},
                {KeyEvent.KEYCODE_BUTTON_R1, 5}, {KeyEvent.KEYCODE_BUTTON_SELECT, 5}, {KeyEvent.KEYCODE_BACK, 1}};
        for (int[] p : presses) {
            KeyEvent e = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, p[0], 0, 0, p[1], 0);
            ((ShadowInputEvent) Shadow.extract(e)).setDevice(InputDevice.getDevice(p[1]));
            seen.add("" + util.InputDevicesKeyEvent(p[0], e, true, new InputDevicesUtil.OnKeyEventListener() {
                @Override public void onInputKeyEvent(int keyCode, KeyEvent event) { seen.add("key " + keyCode); }
                @Override public void onKeyBoardEscBackClick(boolean longPress) { seen.add("esc"); }
                @Override public void onKeyBoardEscClick() { seen.add("esc"); }
                @Override public void onEventExit() { seen.add("exit"); }
            }));
        }
        // Traced with keycodes BUTTON_A 96, BUTTON_R1 103 and BACK 4: A is passed on and returns
        // false; DPAD_UP after it is swallowed and returns true; R1 is passed on and returns true;
        // SELECT exits and returns true; BACK from keyboard 1 exits, passes key 4 on and returns
        // false.
        assertEquals("[key 96, false, true, key 103, true, exit, true, exit, key 4, false]", seen.toString());

        // A pad plugged in before any OnInputDevicesListener is set, as the system reports it.
        List<?> delegates = ReflectionHelpers.getField(InputManagerGlobal.getInstance(), "mInputDeviceListeners");
        InputManager.InputDeviceListener system = ReflectionHelpers.getField(delegates.get(delegates.size() - 1), "mListener");
        // A hotplug of id 7 is appended after 5 even though no device with that id was added to
        // the shadow.
        system.onInputDeviceAdded(7);
        assertEquals("[5, 7]", util.getInputDeviceIdList().toString());
    }

    @Test
    public void multiTouchTracksTwoFingersInSlideAndStillModes() {
        View view = Robolectric.buildActivity(Activity.class).setup().get().getWindow().getDecorView();
        view.setOnTouchListener(new Fingers(true));
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 130, 150);
        // The view stays pressed while a finger moves.
        assertTrue(view.isPressed());
        touch(view, MotionEvent.ACTION_UP, 130, 150);
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        // Pointer index 1, shifted into the action's index bits, marks the second finger going
        // down.
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 10, 200, 200);
        // Worked example: the second finger moves 260-200=60 and 220-200=20, while the first
        // finger adds 10,10 to its kept 30,50, giving 40,60.
        touch(view, MotionEvent.ACTION_MOVE, 20, 20, 260, 220);

        view.setOnTouchListener(new Fingers(false));
        touch(view, MotionEvent.ACTION_DOWN, 50, 60);
        touch(view, MotionEvent.ACTION_UP, 50, 60);
        // The tap at 50,60 followed by a touch at 70,60 gives 70-50=20 and 60-60=0.
        touch(view, MotionEvent.ACTION_DOWN, 70, 60);
        // Slide mode: position = anchor + drag, kept across gestures; the second finger has its own,
        // its offset signed as the first finger's.
        // Still mode: offset of a new touch from the last tap.
        assertEquals("[1 0,0, 1 30,50, 1 30,50, 1 30,50, 2 0,0 0, 1 30,50, 2 60,20 60, 1 40,60,"
                + " 1 50,60, 1 50,60, 1 20,0]", seen.toString());
    }

    @Test
    public void mouseButtonsWheelAndMotionAreReported() {
        View view = Robolectric.buildActivity(Activity.class).setup().get().getWindow().getDecorView();
        PhysicsMouseListener mouse = new PhysicsMouseListener();
        mouse.setListener(view, true);
        mouse.setOnPhysicsMouseListener(new PhysicsMouseListener.OnPhysicsMouseListener() {
            @Override public boolean onMouseMotion(View v, MotionEvent e, float x, float y, float dx, float dy) {
                // Logs the integer x and relative dx, and returns true from ArrayList.add.
                return seen.add("move " + (int) x + " " + (int) dx);
            }
            @Override public boolean onMouseClick(int type) { return seen.add(Integer.toHexString(type)); }
        });
        view.dispatchTouchEvent(mouse(MotionEvent.ACTION_DOWN, MotionEvent.BUTTON_PRIMARY, 0));
        view.dispatchTouchEvent(mouse(MotionEvent.ACTION_MOVE, MotionEvent.BUTTON_PRIMARY, 4));
        view.dispatchTouchEvent(mouse(MotionEvent.ACTION_UP, 0, 0));
        view.dispatchGenericMotionEvent(mouse(MotionEvent.ACTION_HOVER_MOVE, MotionEvent.BUTTON_SECONDARY, 0));
        view.dispatchGenericMotionEvent(mouse(MotionEvent.ACTION_HOVER_MOVE, 0, 0));
        view.dispatchGenericMotionEvent(mouse(MotionEvent.ACTION_HOVER_MOVE, 0, -2));
        view.dispatchGenericMotionEvent(mouse(MotionEvent.ACTION_SCROLL, 0, 0));
        // Dispatching directly returns the listener's result, which is true here.
        assertTrue(mouse.dispatchGenericMotionEvent(view, mouse(MotionEvent.ACTION_MOVE, 0, 7)));
        // Click types are logged in hex; each motion carries x 50 from the coordinates and dx from
        // AXIS_RELATIVE_X, with one entry per dispatched event.
        assertEquals("[1001, move 50 4, 1002, 1003, 1004, move 50 -2, 1008, move 50 7]", seen.toString());
    }

    /**
     * Mouse events at 50,60 with dx as the relative X.
     */
    private MotionEvent mouse(int action, int buttons, float dx) {
        return event(action, MotionEvent.TOOL_TYPE_MOUSE, buttons, dx, 50, 60);
    }

    /**
     * Finger events from coordinate pairs, with no buttons and no relative motion.
     */
    private void touch(View v, int action, float... xy) {
        v.dispatchTouchEvent(event(action, MotionEvent.TOOL_TYPE_FINGER, 0, 0, xy));
    }

    private static MotionEvent event(int action, int tool, int buttons, float dx, float... xy) {
        // The pointer count is half the number of coordinates; an odd trailing value is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = tool;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].setAxisValue(MotionEvent.AXIS_RELATIVE_X, dx);
            // Every pointer carries a vertical scroll of 1, so scroll events have a non-zero wheel
            // value.
            coords[i].setAxisValue(MotionEvent.AXIS_VSCROLL, 1);
        }
        // Precision is 1 and device id 0; the source is mouse for mouse tools and touchscreen
        // otherwise.
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, buttons, 1, 1, 0, 0,
                tool == MotionEvent.TOOL_TYPE_MOUSE ? InputDevice.SOURCE_MOUSE : InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /**
     * Logs sx, sy in slide mode and ox, oy otherwise for one finger; for two fingers it logs sx,
     * sy and ox.
     */
    private class Fingers extends OnMultiTouchEvent {
        private final boolean slide;

        Fingers(boolean slide) { this.slide = slide; }

        @Override public boolean isTouchSlideMode() { return slide; }

        @Override public void onSingleFinger(View v, MotionEvent e, float sx, float sy, float ox, float oy, float mx, float my) {
            seen.add("1 " + (int) (slide ? sx : ox) + "," + (int) (slide ? sy : oy));
        }

        @Override public void onDoubleFinger(View v, MotionEvent e, float sx, float sy, float ox, float oy, float mx, float my) {
            seen.add("2 " + (int) sx + "," + (int) sy + " " + (int) ox);
        }
    }
}
