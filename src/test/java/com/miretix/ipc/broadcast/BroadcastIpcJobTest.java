// Job L11
package com.miretix.ipc.broadcast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BroadcastIpcJobTest {
    final Context app = RuntimeEnvironment.getApplication();
    /**
     * Each receiver stores the reported code and message as "code:msg"; a single-digit code puts
     * the message at index 2.
     */
    final List<String> server = new ArrayList<>();
    final List<String> client = new ArrayList<>();

    void register() {
        ServerUtil.with(app).registerServerMsgReceiver((code, msg) -> server.add(code + ":" + msg));
        ClientUtil.with(app).registerClientMsgReceiver((code, msg) -> client.add(code + ":" + msg));
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void clientAndServerTalkThroughBroadcasts() throws Exception {
        register();
        ClientUtil.with(app).sendMsg2Server("你好");
        idle();
        assertEquals(1, server.size());
        // Code 1 carries an encrypted JSON body whose from is "game" and to is "server". Its
        // content is encrypted a second time.
        MessageBodyBean received = JsonUtil.parseJson(CipherUtil.decryptData2DES(server.get(0).substring(2)));
        assertEquals("game", received.getFrom());
        assertEquals("server", received.getTo());
        assertEquals("你好", CipherUtil.decryptData2DES(received.getContent()));

        // Sending that encrypted body back to the client yields the plain content with code 1.
        ServerUtil.with(app).sendMsg2Client(server.get(0).substring(2));
        idle();
        assertEquals("[1:你好]", client.toString());

        // Packaging marks the body as from "phone", and parse returns the original text.
        String packed = DataUtil.getInstance().packaging("ping");
        assertEquals("ping", DataUtil.getInstance().parse(packed));
        assertEquals("phone", JsonUtil.parseJson(CipherUtil.decryptData2DES(packed)).getFrom());

        ServerUtil.with(app).unregisterServerMsgReceiver();
        ClientUtil.with(app).unregisterClientMsgReceiver();
        // After both receivers are unregistered, nothing more reaches the server list.
        ClientUtil.with(app).sendMsg2Server("gone");
        idle();
        assertEquals(1, server.size());
    }

    @Test
    public void brokenMessagesAreReportedAsFailures() {
        register();
        // Four malformed messages go out. The server list gets one entry, for an intent with no
        // msg extra, and the client list gets one for text that is not JSON.
        app.sendBroadcast(new Intent(""), "com.zjrx.permission.SERVER");
        app.sendBroadcast(new Intent("").putExtra("msg", "not json"), "com.zjrx.permission.CLIENT");
        ServerUtil.with(app).sendMsg2Client("");
        ServerUtil.with(app).sendMsg2Client("not json");
        idle();
        assertEquals("[0:msg is null]", server.toString());
        assertEquals("[0:JSONException]", client.toString());
        // Encrypting and then decrypting must give back the original text.
        assertEquals("text", CipherUtil.decryptData2DES(CipherUtil.encryptData2DES("text")));
        ServerUtil.with(app).unregisterServerMsgReceiver();
        ClientUtil.with(app).unregisterClientMsgReceiver();
    }
}
