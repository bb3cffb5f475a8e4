/*
 * Acts as the client end of a broadcast exchange. Outgoing text is encrypted and placed in a
 * MessageBodyBean addressed to "server". The whole JSON envelope is then encrypted again and
 * broadcast under the server permission. Incoming broadcasts are unwrapped through the same two
 * layers in reverse and handed to an OnClientListener. with() must be called first because it
 * stores the Context that every other method uses.
 */
package com.miretix.ipc.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.json.JSONException;

/**
 * 客户端模块
 */
public class ClientUtil {
    private static Context context;
    private static ClientUtil instance;

    private BroadcastReceiver clientReceiver;

    private ClientUtil() {
    }

    /*
     * 单例模式
     */
    public static ClientUtil with(Context newContext) {
        // The context is replaced on every call, even when the singleton already exists, so later
        // sends and registrations use the Context passed most recently.
        context = newContext;

        if (instance == null) {
            synchronized (ClientUtil.class) {
                if (instance == null) {
                    instance = new ClientUtil();
                }
            }
        }

        return instance;
    }


    public ClientUtil registerClientMsgReceiver(OnClientListener listener) {
        return registerClientMsgReceiver("game", listener);
    }

    /**
     * 注册接收服务端消息的广播
     *
     * @param from     客户端标识
     * @param listener {@link OnClientListener}
     * @return {@link ClientUtil}
     */
    @SuppressWarnings("SameParameterValue")
    private ClientUtil registerClientMsgReceiver(String from, final OnClientListener listener) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(String.format("", from));

        // Each registration overwrites the stored receiver, so unregisterClientMsgReceiver can
        // only remove the latest one.
        clientReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String encryptMsg = intent.getStringExtra("msg");
                // The first decryption opens the outer layer, which is the encrypted JSON
                // envelope. The envelope's content field is itself encrypted and is decrypted
                // separately below.
                String value = CipherUtil.decryptData2DES(encryptMsg);

                try {
                    MessageBodyBean messageBodyBean = JsonUtil.parseJson(value);
                    String content = messageBodyBean.getContent();
                    String finalValue = CipherUtil.decryptData2DES(content);

                    listener.onReceiverMsg2Client(1, finalValue);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure is reported with code 0 and the text "JSONException", while
                    // success uses code 1 with the decrypted content.
                    listener.onReceiverMsg2Client(0, "JSONException");
                }

            }
        };

        // Only broadcasters holding this permission can deliver to the receiver.
        context.registerReceiver(clientReceiver, intentFilter, "com.zjrx.permission.CLIENT", null);

        return instance;
    }

    public void sendMsg2Server(String msg) {
        sendMsg2Server("game", msg);
    }

    private void sendMsg2Server(String from, String msg) {
        Intent intent = new Intent("");
        MessageBodyBean messageBodyBean = new MessageBodyBean(from, "server", CipherUtil.encryptData2DES(msg));

        try {
            // If toJson throws, the intent is still broadcast below, just without a msg extra.
            intent.putExtra("msg", CipherUtil.encryptData2DES(messageBodyBean.toJson()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        context.sendBroadcast(intent, "com.zjrx.permission.SERVER");
    }

    public void unregisterClientMsgReceiver() {
        context.unregisterReceiver(clientReceiver);
    }
}
