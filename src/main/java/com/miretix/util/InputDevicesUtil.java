/*
 * Keeps one shared record of which input devices count as external, and uses it both to classify a
 * device and to filter key events. The constructor registers an InputManager device listener and
 * seeds the id list from every device whose description lacks "built-in". Later add and remove
 * callbacks edit that list and are passed on to an optional OnInputDevicesListener. getDeviceType
 * matches substrings of InputDevice.toString() against the list to pick a DEVICE_TYPE_ constant.
 * InputDevicesKeyEvent remaps and intercepts keys through OnKeyEventListener, keeping two fields
 * across calls, so the order of the events fed in decides which ones are swallowed.
 */
package com.miretix.util;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Handler;
import android.view.InputDevice;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * InputDevice 输入设备工具
 *
 * 仅处理非内置(外接)输入设备
 */
public class InputDevicesUtil {

    /**
     * Taken once from the context of the first getService call and reused for every lookup.
     */
    private InputManager inputManager;

    /**
     * -999999 means no face button is pending; any other value marks that the next non-face key
     * event should be swallowed.
     */
    private int faceButtonScanCode = -999999;
    /**
     * Holds KEYCODE_BUTTON_R1 after an R1 event and 0 otherwise; any event that reaches the end of
     * InputDevicesKeyEvent clears it.
     */
    private int RB_KeyCode;

    /**
     * getInputDeviceIdList returns this same list, so callers see the listener's later additions
     * and removals.
     */
    private List<Integer> inputDeviceIdList = new ArrayList<>();

    //键鼠
    public static final int DEVICE_TYPE_MOUSE = 8193;

    //十字方向键 键盘
    public static final int DEVICE_TYPE_KEYBOARD_DPAD = 8194;

    //十字方向键+摇杆
    public static final int DEVICE_TYPE_KEYBOARD_DPAD_JOYSTICK = 8195;

    //外接游戏手柄
    public static final int DEVICE_TYPE_GAME_PAD = 8196;

    //遥控器
    public static final int DEVICE_TYPE_REMOTE_CONTROL = 8197;

    private InputDevicesUtil(Context context) {
        // The listener is registered with new Handler(), which binds to the calling thread's
        // Looper, so the first getService call must come from a thread with a Looper, and the
        // callbacks run on that thread.
        inputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
        //输入设备监听
        inputManager.registerInputDeviceListener(new InputManager.InputDeviceListener() {

            @Override
            public void onInputDeviceAdded(int deviceId) {
                // Events before setOnInputDevicesListener still update the list; the listener
                // is told only once it is set.
                if (onInputDevicesListener != null) onInputDevicesListener.onInputDeviceAdded(deviceId);
                // The id is added after the added callback but before the changed callback, so a
                // listener that calls getDeviceType in onInputDeviceChanged already finds the new
                // device in the list. Unlike the startup loop, this path stores the id without the
                // built-in check.
                inputDeviceIdList.add(deviceId);
                if (onInputDevicesListener != null) onInputDevicesListener.onInputDeviceChanged(deviceId);
            }

            @Override
            public void onInputDeviceRemoved(int deviceId) {
                // The removed callback fires while the id is still in the list.
                if (onInputDevicesListener != null) onInputDevicesListener.onInputDeviceRemoved(deviceId);
                // The position is looked up first because List.remove(int) removes by index, and
                // passing deviceId directly would drop whatever sits at that position. An index of
                // -1 means the id was never recorded, for example a built-in device present at
                // startup.
                int removeIndex = inputDeviceIdList.indexOf(deviceId);
                if (removeIndex != -1) inputDeviceIdList.remove(removeIndex);
                if (onInputDevicesListener != null) onInputDevicesListener.onInputDeviceChanged(deviceId);
            }

            @Override
            public void onInputDeviceChanged(int deviceId) {
                // A change event is only forwarded; the list stays as it is.
                if (onInputDevicesListener != null) onInputDevicesListener.onInputDeviceChanged(deviceId);
            }

        }, new Handler());
        // Seeds the list with the devices already attached when the instance is built.
        for (int id : inputManager.getInputDeviceIds()) {
            InputDevice inputDevice = inputManager.getInputDevice(id);
            //跳过 built-in 内置设备,仅记录外接设备
            if (!inputDevice.toString().contains("built-in")) inputDeviceIdList.add(inputDevice.getId());
        }
    }


    /**
     * Only one instance is created, so the context passed to later getService calls is ignored.
     */
    private static InputDevicesUtil instance;

    /**
     * 获取工具类
     *
     * @param context context
     */
    public static InputDevicesUtil getService(Context context) {
        if (null == instance) {
            synchronized (InputDevicesUtil.class) {
                if (null == instance)
                    instance = new InputDevicesUtil(context);
            }
        }
        return instance;
    }


    /**
     * 根据 speDeviceId 获取 输入设备类型
     *     当speDeviceId为 {@link KeyEvent#getDeviceId()} 相当于获取实时输入源类型
     *
     * @param speDeviceId 设备ID
     * @return 设备类型, 无法识别时返回 0
     */
    public int getDeviceType(int speDeviceId) {
        // An id with no device gives null from getInputDevice, so the toString call throws; that
        // exception is caught here and the method returns 0.
        try {
            InputDevice inputDevice = inputManager.getInputDevice(speDeviceId);
            // The text is lowercased so that every substring test below can use lowercase
            // patterns.
            String toStr = inputDevice.toString().toLowerCase();
            boolean isJoystick = false;
            // isJoystick is set only when all three substrings appear together.
            if ((toStr.contains("0x1000311") && toStr.contains("keyboard dpad joystick") && toStr.contains("axis")))
                isJoystick = true;
            // Ids outside the list can only be classed as a remote control. Ids inside it are
            // tested against the other four types. For example, a listed external device with
            // keyboard type NON_ALPHABETIC and isJoystick true returns 8195, while the same
            // description for an unlisted id returns 8197.
            if (!inputDeviceIdList.contains(speDeviceId)) {
                if (toStr.contains("external") && isJoystick) return DEVICE_TYPE_REMOTE_CONTROL;
            } else {
                if (toStr.contains("external")) {
                    // The keyboard dpad test in the final else-if runs only when the keyboard type
                    // is neither NONE nor NON_ALPHABETIC.
                    if (inputDevice.getKeyboardType() == InputDevice.KEYBOARD_TYPE_NONE) {
                        if (toStr.contains("0x2002") && toStr.contains("mouse")) return DEVICE_TYPE_MOUSE;
                    } else if (inputDevice.getKeyboardType() == InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC) {
                        if (isJoystick) return DEVICE_TYPE_KEYBOARD_DPAD_JOYSTICK;
                        if ((toStr.contains("0x1000511") && toStr.contains("keyboard joystick gamepad"))) return DEVICE_TYPE_GAME_PAD;
                    } else if (toStr.contains("0x301") && toStr.contains("keyboard dpad")) return DEVICE_TYPE_KEYBOARD_DPAD;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 0 stands for anything unmatched, including devices that are not external.
        return 0;
    }

    public InputManager getInputManager() {
        return inputManager;
    }

    public List<Integer> getInputDeviceIdList() {
        return inputDeviceIdList;
    }


    /*------------------------------------------------------------键盘遥控器事件(重映射)---------------------------------------------------------------------*/


    /**
     * 键盘遥控器按键重映射  十字方向键遥控器/键鼠系 分发拦截
     *
     * @param keyCode            按键键值
     * @param event              按键事件
     * @param selectToBack       是否将 SELECT 键重映射为 BACK
     * @param onKeyEventListener 按键事件回调
     * @return true 事件已拦截 / false 交给系统处理
     */
    public boolean InputDevicesKeyEvent(int keyCode, KeyEvent event, boolean selectToBack, OnKeyEventListener onKeyEventListener) {

        // The remap happens before every check, so a remapped SELECT follows the BACK rules below
        // and reaches the callbacks as KEYCODE_BACK.
        if (selectToBack && keyCode == KeyEvent.KEYCODE_BUTTON_SELECT) keyCode = KeyEvent.KEYCODE_BACK;

        //外接设备
        if (inputDeviceIdList.contains(event.getDevice().getId())) {
            //BACK/ESC 单独处理
            if (event.getDevice().getKeyboardType() == InputDevice.KEYBOARD_TYPE_ALPHABETIC) {//全键盘
                // On a full keyboard, a BACK down with repeat count 0 gives a short notice and is
                // still forwarded. Repeat count 2 gives a long notice and is consumed. Other
                // repeat counts and the up event pass through with no Esc callback.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) onKeyEventListener.onKeyBoardEscBackClick(false);
                    else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 2) {
                        onKeyEventListener.onKeyBoardEscBackClick(true);
                        return true;
                    }
                } else if (keyCode == KeyEvent.KEYCODE_ESCAPE) onKeyEventListener.onKeyBoardEscClick();

            } else {
                /*
                 * A/B/X/Y 记录扫描码, 其后紧随的一次其他按键被拦截
                 */
                if (keyCode == KeyEvent.KEYCODE_BUTTON_B || keyCode == KeyEvent.KEYCODE_BUTTON_A || keyCode == KeyEvent.KEYCODE_BUTTON_X || keyCode == KeyEvent.KEYCODE_BUTTON_Y)
                    faceButtonScanCode = event.getScanCode();
                else {
                    // Trace: A down stores its scan code, and A up stores it again and is
                    // forwarded. The next DPAD event is then swallowed and the sentinel restored,
                    // so only that key's first event is lost and its later events pass.
                    if (faceButtonScanCode != -999999) {
                        faceButtonScanCode = -999999;
                        return true;
                    }
                }

                //R1 + BACK 组合键退出
                if (keyCode == KeyEvent.KEYCODE_BACK && RB_KeyCode + keyCode == 107) {
                    //清除组合键记录
                    RB_KeyCode = 0;
                    // The sum above is 107 only when RB_KeyCode holds KEYCODE_BUTTON_R1 (103) and
                    // the key is BACK (4); with RB_KeyCode at 0 it is 4. Any other key between R1
                    // and BACK clears the marker at the end of the method and breaks the combo.
                    onKeyEventListener.onEventExit();
                    return true;
                }
                //R1
                else if (keyCode == KeyEvent.KEYCODE_BUTTON_R1) {
                    // Both the down and the up events of R1 set the marker and are consumed after
                    // being forwarded.
                    RB_KeyCode = keyCode;
                    onKeyEventListener.onInputKeyEvent(keyCode, event);
                    return true;
                }
            }
        } else {//非外接设备
            // For devices outside the list, every BACK event, down and up alike, calls onEventExit
            // and is then still forwarded below.
            if (keyCode == KeyEvent.KEYCODE_BACK) onKeyEventListener.onEventExit();
        }

        //交给回调处理, 并由系统继续处理
        RB_KeyCode = 0;
        // Returning false lets the system handle the event too, after the callback has seen it.
        onKeyEventListener.onInputKeyEvent(keyCode, event);
        return false;
    }

    /**
     * Stays null until setOnInputDevicesListener runs, so earlier device events are not reported.
     */
    private OnInputDevicesListener onInputDevicesListener;

    public interface OnInputDevicesListener {

        void onInputDeviceAdded(int deviceId);

        void onInputDeviceChanged(int deviceId);

        void onInputDeviceRemoved(int deviceId);
    }

    public void setOnInputDevicesListener(OnInputDevicesListener onInputDevicesListener) {
        this.onInputDevicesListener = onInputDevicesListener;
        // -1 is passed as the id to say that no particular device changed; the call runs at once
        // on the caller's thread.
        onInputDevicesListener.onInputDeviceChanged(-1);//立即通知一次当前状态
    }

    public interface OnKeyEventListener{

        void onInputKeyEvent(int keyCode, KeyEvent event);

        void onKeyBoardEscBackClick(boolean longPress);

        void onKeyBoardEscClick();

        void onEventExit();
    }

    /**
     * 0 or any value other than the five constants gives "unknown".
     */
    public static String deviceTypeToString(int deviceType) {
        switch (deviceType) {
            case DEVICE_TYPE_MOUSE:
                return "DEVICE_TYPE_MOUSE";
            case DEVICE_TYPE_KEYBOARD_DPAD:
                return "DEVICE_TYPE_KEYBOARD_DPAD";
            case DEVICE_TYPE_KEYBOARD_DPAD_JOYSTICK:
                return "DEVICE_TYPE_KEYBOARD_DPAD_JOYSTICK";
            case DEVICE_TYPE_GAME_PAD:
                return "DEVICE_TYPE_GAME_PAD";
            case DEVICE_TYPE_REMOTE_CONTROL:
                return "DEVICE_TYPE_REMOTE_CONTROL";
        }
        return "unknown";
    }

}
