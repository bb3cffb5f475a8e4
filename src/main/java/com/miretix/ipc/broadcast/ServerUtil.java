/*
 * Acts as the server end of the broadcast exchange. The receiver passes the raw, still-encrypted
 * msg extra to an OnServiceListener without decrypting it. sendMsg2Client takes such an envelope,
 * decrypts its outer layer and marks it as sent from "server". It then re-encrypts the envelope
 * and broadcasts it under the client permission. with() must come first because it sets the shared
 * Context.
 */
package com.miretix.ipc.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import org.json.JSONException;

/**
 * 服务端模块
 */
public class ServerUtil {
    private static Context context;
    private static ServerUtil instance;

    private BroadcastReceiver serverReceiver;

    private ServerUtil() {
    }

    /*
     * 单例模式
     */
    public static ServerUtil with(Context newContext) {
        // The context is replaced on every call, even after the singleton exists.
        context = newContext;

        if (instance == null) {
            synchronized (ServerUtil.class) {
                if (instance == null) {
                    instance = new ServerUtil();
                }
            }
        }

        return instance;
    }

    public ServerUtil registerServerMsgReceiver(final OnServiceListener listener) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("");

        serverReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String msg = intent.getStringExtra("msg");

                // A missing extra is reported with code 0; otherwise code 1 comes with the
                // still-encrypted text.
                if (msg != null) {
                    listener.onReceiverMsg2Service(1, msg);
                } else {
                    listener.onReceiverMsg2Service(0, "msg is null");
                }

            }
        };

        context.registerReceiver(serverReceiver, intentFilter, "com.zjrx.permission.SERVER", null);

        return instance;
    }

    public void sendMsg2Client(String encryptData) {
        // Null or empty input is dropped without broadcasting anything.
        if (TextUtils.isEmpty(encryptData)) {
            return;
        }

        String value = CipherUtil.decryptData2DES(encryptData);

        try {
            MessageBodyBean messageBodyBean = JsonUtil.parseJson(value);
            // Only the sender is rewritten, and the content field keeps its inner encryption
            // untouched.
            messageBodyBean.setFrom("server");

            Intent intent = new Intent(String.format("", messageBodyBean.getTo()));

            intent.putExtra("msg", CipherUtil.encryptData2DES(messageBodyBean.toJson()));

            context.sendBroadcast(intent, "com.zjrx.permission.CLIENT");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void unregisterServerMsgReceiver() {
        // Only the receiver from the most recent registration is removed.
        context.unregisterReceiver(serverReceiver);
    }

}
