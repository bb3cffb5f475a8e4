/*
 * Robolectric tests that run Socket2ServerUtil and Socket2ClientUtil over real loopback TCP
 * sockets, with NSD discovery and resolution triggered by hand through ShadowNsdManager. Callbacks
 * on both sides push strings into one blocking queue. await drains that queue into a set until the
 * string it wants shows up, so events may arrive in any order. The first test covers registration,
 * discovery, connecting, messages both ways, disconnect and unregister, then stopping and
 * restarting discovery. The second checks that repeated server drops leave at most one extra retry
 * timer thread once the client disconnects.
 */
package com.miretix.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.util.ReflectionHelpers;

// Job L10
@RunWith(RobolectricTestRunner.class)
public class LanSocketJobTest {

    /**
     * Callback threads write into this queue, and the test thread polls it with a timeout.
     */
    private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
    /**
     * This set is used only on the test thread, inside await. It keeps events that arrived early,
     * so a later await still finds them.
     */
    private final Set<String> seen = new HashSet<>();
    /**
     * Set on the server's callback thread and read on the test thread to send replies, hence
     * volatile.
     */
    private volatile Socket serverSide;

    @Test
    public void nsdFindsTheServerAndBothSidesTalk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int port;
        // Binding port 0 gets a free port, and closing it at once leaves that port open for the
        // server to bind.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String type = "_miretix._tcp";
        Socket2ServerUtil server = Socket2ServerUtil.getInstance();
        // The dynamic proxy answers every OnNsdListener method by recording "nsd " plus the
        // method's name, so the test does not depend on which methods the interface declares.
        server.setOnSocket2Server2NsdListener((Socket2ServerUtil.OnSocket2ServerListener.OnNsdListener)
                java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class[]{Socket2ServerUtil.OnSocket2ServerListener.OnNsdListener.class},
                        (p, m, a) -> events.add("nsd " + m.getName())));
        server.createServer(app, "box", type, port, new Socket2ServerUtil.OnSocket2ServerListener() {
            @Override public void onConnectSuccess(Socket socket) {
                serverSide = socket;
                events.add("server connected");
            }
            @Override public void onReadFromClientMsg(String msg) { events.add("server got " + msg); }
            @Override public void onClientClose(Socket socket) { events.add("server closed"); }
        });
        await("nsd onServiceRegistered");
        // Registration may be reported before the server is listening. Each try binds the port
        // itself: if that works, no one is listening yet, so it closes and sleeps 100 ms. A
        // BindException means the server holds the port. It gives up after 50 tries, about 5 s.
        for (int i = 0; i < 50; i++) {
            try {
                new ServerSocket(port).close();
                Thread.sleep(100);
            } catch (BindException listening) {
                break;
            }
        }

        Socket2ClientUtil client = Socket2ClientUtil.getInstance();
        client.createClient(app, type, new Socket2ClientUtil.OnSocket2ClientListener() {
            @Override public void onConnectState(int state, Socket socket) { events.add("client state " + state); }
            @Override public void onReadFromServerMsg(String msg) { events.add("client got " + msg); }
            @Override public void onNsdServiceInfo(NsdServiceInfo info) {
                // Once a service is resolved, the client connects to the host and port it was
                // given.
                client.connect2Server(info.getHost().getHostAddress(), info.getPort());
            }
            @Override public void onServerClose(Socket socket) { events.add("client lost"); }
            @Override public void onReconnection(boolean isStart) { }
        });
        // The shadow finds nothing by itself. The test calls the first discovery listener with
        // onServiceFound, then calls the resolve listener registered for that service with
        // loopback and the real port.
        ShadowNsdManager nsd = Shadow.extract(app.getSystemService(Context.NSD_SERVICE));
        NsdServiceInfo found = new NsdServiceInfo();
        found.setServiceName("box");
        found.setServiceType(type);
        nsd.getDiscoveryListeners(type).get(0).onServiceFound(found);
        NsdServiceInfo resolved = new NsdServiceInfo();
        resolved.setServiceName("box");
        resolved.setHost(InetAddress.getByName("127.0.0.1"));
        resolved.setPort(port);
        nsd.getResolveListeners(found).get(0).onServiceResolved(resolved);

        // Client and server each report from their own threads, so the test waits for both before
        // checking isConnected.
        await("client state " + Socket2ClientUtil.CONNECT_STATE_SUCCESS);
        await("server connected");
        assertTrue(client.isConnected());
        client.sendMsgToServer("ping");
        await("server got ping");
        // serverSide is the socket the server handed to onConnectSuccess.
        server.sendMsgToClient(serverSide, "pong");
        await("client got pong");
        // back to back sends, each from its own pool thread, arrive whole
        String pad = new String(new char[1000]).replace('\0', '.');
        // Each message is more than 1000 characters, and sends alternate between the two
        // directions. Every await needs the whole string, so a message that is cut or merged with
        // another never matches and the test times out.
        for (int i = 0; i < 12; i++) {
            client.sendMsgToServer("c" + i + pad);
            server.sendMsgToClient(serverSide, "s" + i + pad);
        }
        for (int i = 0; i < 12; i++) {
            await("server got c" + i + pad);
            await("client got s" + i + pad);
        }

        // When the client disconnects, the server must report onClientClose.
        client.disconnect();
        await("server closed");
        server.unregisterNsdService();
        await("nsd onServiceUnregistered");

        // discovery starts again after it was stopped
        client.stopDiscoveryNsdServer();
        // A null listener is enough here, since only discovery registration is being checked.
        client.createClient(app, type, null);
        assertNotNull(nsd.getDiscoveryListeners(type));
        // a second createClient keeps the registered listener, so stop (even twice) stops discovery
        client.createClient(app, type, null);
        client.stopDiscoveryNsdServer();
        client.stopDiscoveryNsdServer();
        // The shadow returns null once no discovery listener is left for this type.
        assertNull(nsd.getDiscoveryListeners(type));
    }

    @Test
    public void serverDropsKeepOneHeartbeatAndDisconnectEndsTheRetries() throws Exception {
        Socket2ClientUtil client = Socket2ClientUtil.getInstance();
        // This type is never resolved. Only onServerClose is recorded, as "lost".
        client.createClient(RuntimeEnvironment.getApplication(), "_drop._tcp", new Socket2ClientUtil.OnSocket2ClientListener() {
            @Override public void onConnectState(int state, Socket socket) { }
            @Override public void onReadFromServerMsg(String msg) { }
            @Override public void onNsdServiceInfo(NsdServiceInfo info) { }
            @Override public void onServerClose(Socket socket) { events.add("lost"); }
            @Override public void onReconnection(boolean isStart) { }
        });
        // Timer threads that already exist are counted first, so only the ones this test creates
        // are compared.
        long before = timerThreads();
        try (ServerSocket server = new ServerSocket(0)) {
            for (int i = 0; i < 3; i++) {
                // In each round the server accepts and closes at once, so the client sees a drop
                // and reports it within the 5 s poll.
                client.connect2Server("127.0.0.1", server.getLocalPort());
                server.accept().close();
                assertNotNull(events.poll(5, TimeUnit.SECONDS));
                // the client has seen the drop and started its retry timer
                while ((boolean) ReflectionHelpers.getField(client, "isConnect")
                        || ReflectionHelpers.getField(client, "timer") == null) Thread.sleep(5);
            }
        }
        // Disconnecting must clear the timer field, which stops further reconnect tries.
        client.disconnect();
        assertNull(ReflectionHelpers.getField(client, "timer"));
        // A cancelled Timer's thread ends asynchronously, so the check polls up to 100 × 20 ms = 2
        // s. It allows one extra thread, not the three a timer per drop would leave.
        for (int i = 0; i < 100 && timerThreads() > before + 1; i++) Thread.sleep(20);
        assertTrue("timer threads " + before + " -> " + timerThreads(), timerThreads() <= before + 1);
        // The client is a shared instance, so the discovery started by createClient is stopped
        // here.
        client.stopDiscoveryNsdServer();
    }

    /**
     * java.util.Timer names its threads "Timer-" plus a number by default, so a name-prefix count
     * finds them.
     */
    private static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    /**
     * await returns as soon as the event is in seen. Each poll waits up to 5 s, and a null poll
     * fails the test with the events seen so far. Since seen is a set, a repeated event cannot be
     * waited for twice.
     */
    private void await(String event) throws InterruptedException {
        while (!seen.contains(event)) {
            String e = events.poll(5, TimeUnit.SECONDS);
            assertTrue("waiting for " + event + ", saw " + seen, e != null);
            seen.add(e);
        }
    }
}
