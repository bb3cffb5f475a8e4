/*
 * Keeps one shared TCP client that finds servers through DNS-SD service discovery and exchanges
 * strings framed by writeUTF and readUTF. createClient starts discovery, resolved services go to
 * the listeners, and connect2Server hands a ConnectServer task to the pool, which opens the
 * socket, starts a heartbeat and launches a reader thread that dispatches incoming messages. When
 * a read fails while connected, the socket is torn down and a reconnect timer retries the stored
 * host and port every 10 s; rediscovered services with that address also trigger attempts. The
 * connection fields and flags are shared by caller, pool, reader and timer threads.
 */
package com.miretix.util;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Socket2ClientUtil
{
    /**
     * A server message equal to this marker is not passed to onReadFromServerMsg. It is what makes
     * the client report CONNECT_STATE_SUCCESS and end a reconnect phase.
     */
    private String CONNECT_SUCCESS = "miretix_socket_connect_success"; //是否连接成功的消息
    /**
     * These codes are the state argument of onConnectState: success after the marker arrives,
     * failure when opening the connection throws, and an existing connection when connect2Server
     * is called while connected.
     */
    public static final int CONNECT_STATE_SUCCESS = 0X0001;
    public static final int CONNECT_STATE_FAIL = 0X0002;
    public static final int CONNECT_STATE_EXIST_CONNECT = 0X0003;
    private static Socket2ClientUtil instance;
    private DataInputStream fromServer;
    private DataOutputStream toServer;
    /**
     * Connect attempts, outgoing messages and reconnect ticks run here, so none of them blocks the
     * caller; a cached pool may run queued sends on separate threads at once.
     */
    private final ExecutorService executorService = Executors.newCachedThreadPool();
    private OnSocket2ClientListener.OnNsdListener onNsdListener;
    private OnSocket2ClientListener listener;
    private String hostAddress;
    private int port;
    private Socket socket;
    private Timer timer;
    private TimerTask timerTask;
    private TimerUtil heartbeatTimer;
    private NsdManager mNsdManager;
    private NsdManager.DiscoveryListener mNsdDiscoveryListener;
    /**
     * isConnect turns true once a socket is open and false on disconnect or server drop.
     * isReconnect is true from the first reconnect tick until the marker arrives or disconnect is
     * called, and isDiscoveringNsdServer tracks whether discovery was started.
     */
    private boolean isConnect, isDiscoveringNsdServer, isReconnect;
    private String nsdType;

    private Socket2ClientUtil() { }

    /**
     * Lazily creates the single shared client; the second null check inside the lock keeps two
     * racing threads from both creating one.
     */
    public static Socket2ClientUtil getInstance()
    {
        if (instance == null)
        {
            synchronized (Socket2ClientUtil.class)
            {
                if (instance == null) instance = new Socket2ClientUtil();
            }
        }
        return instance;
    }

    /**
     * 具体使用
     */
    public void createClient(Context context, String nsdType, OnSocket2ClientListener listener)
    {
        this.nsdType = nsdType;
        this.listener = listener;
        // Calling this again replaces the listener. The NsdManager and its discovery listener are
        // replaced, and discovery started, only if discovery is not running: never started, or
        // stopped with stopDiscoveryNsdServer.
        initNsdServer(context);
    }

    public void setOnSocket2Client2NsdListener(OnSocket2ClientListener.OnNsdListener onNsdListener)
    {
        this.onNsdListener = onNsdListener;
    }

    /**************************** 连接 ****************************/
    /**
     * 连接指定的服务器
     */
    public void connect2Server(String hostAddress, int port)
    {
        // Host and port are stored even when a connection already exists, and the reconnect timer
        // and resolved-service reconnects use these stored values, not the ones of the live
        // socket.
        this.hostAddress = hostAddress;
        this.port = port;
        if (!isConnect)
        {
            executorService.execute(new ConnectServer(hostAddress, port));
        } else
        {
            if (listener != null) listener.onConnectState(CONNECT_STATE_EXIST_CONNECT, socket);
        }
    }

    /**
     * 连接服务器
     */
    class ConnectServer implements Runnable
    {
        private String hostAddress;
        private int port;

        public ConnectServer(String hostAddress, int port)
        {
            this.hostAddress = hostAddress;
            this.port = port;
        }

        @Override
        public void run()
        {
            try
            {
                // A socket left in the field is reused; otherwise new Socket connects, blocking
                // this pool thread until it succeeds or throws.
                if (socket == null) socket = new Socket(hostAddress, port);
                // Success is not reported here; onConnectState(CONNECT_STATE_SUCCESS) fires only
                // when the reader sees the marker from the server.
                isConnect = true;
                // The heartbeat is started before the streams are created. Its first write happens
                // after 10 s, and it skips writing while toServer is null. Every successful connect
                // stops the previous heartbeat timer and starts a new one.
                sendHeartbeat();
                fromServer = new DataInputStream(socket.getInputStream());
                toServer = new DataOutputStream(socket.getOutputStream());
                // The reader gets its own thread rather than a pool task, because it blocks in
                // readUTF for the life of the connection.
                new Thread(new ReadFromServerMsg()).start();
            } catch (IOException e)
            {
                e.printStackTrace();
                // The socket passed here is null when creating it threw.
                if (listener != null) listener.onConnectState(CONNECT_STATE_FAIL, socket);
            }
        }

        private void sendHeartbeat()
        {
            if (heartbeatTimer != null) heartbeatTimer.stop();
            heartbeatTimer = new TimerUtil()
            {
                @Override
                public void runnable()
                {
                    if (toServer != null && isConnect) try
                    {
                        // Heartbeats and sendMsgToServer both lock toServer, so two writeUTF
                        // frames cannot interleave on the stream.
                        synchronized (toServer)
                        {
                            toServer.writeUTF("heartbeat");
                            toServer.flush();
                        }
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            };
            heartbeatTimer.start(10 * 1000, 10 * 1000);
        }
    }

    /**
     * 读取服务器的消息
     */
    class ReadFromServerMsg implements Runnable
    {
        @Override
        public void run()
        {
            while (true)
            {
                String fromServerMsg = readFromServerMsg();
                // A null means the read failed, which ends the loop and this thread; a new
                // connection starts a new reader.
                if (fromServerMsg == null) break;
                else if (fromServerMsg.equals(CONNECT_SUCCESS))
                {
                    // After a reconnect, the marker stops the retry timer and tells the listener
                    // the reconnect phase is over before reporting success.
                    if (isReconnect && listener != null)
                    {
                        isReconnect = false;
                        stopTimer();
                        listener.onReconnection(false);
                    }
                    if (listener != null) listener.onConnectState(CONNECT_STATE_SUCCESS, socket);
                    continue;
                }
                if (listener != null) listener.onReadFromServerMsg(fromServerMsg);
            }
        }

        private String readFromServerMsg()
        {
            try
            {
                return fromServer.readUTF();
            } catch (Exception e)
            {
                // disconnect sets isConnect false before closing the socket, so the read failure
                // it causes ends the reader quietly, with no onServerClose and no reconnect timer.
                if (!isConnect) return null;
                if (listener != null) listener.onServerClose(socket);
                try
                {
                    System.out.println("服务器关闭/ " + socket.getInetAddress());
                    fromServer.close();
                    toServer.close();
                    socket.close();
                } catch (IOException e1)
                {
                    e1.printStackTrace();
                } finally
                {
                    fromServer = null;
                    toServer = null;
                    socket = null;
                    isConnect = false;
                    // The fields are cleared even if closing throws, so connect2Server can open a
                    // new socket; retries then start after 10 s and repeat every 10 s until
                    // stopped.
                    startTimer(10 * 1000, 10 * 1000);
                }
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * 断开连接
     */
    public void disconnect()
    {
        // Reconnect attempts end here too, also when the server has already dropped the socket.
        stopTimer();
        isReconnect = false;
        // With no socket, only the reconnect state is reset.
        if (socket == null) return;
        // isConnect is cleared before closing so the reader thread treats the resulting read
        // failure as a deliberate close. If the socket reports not connected, the streams and
        // socket stay as they are.
        if (socket.isConnected()) try
        {
            isConnect = false;
            System.out.println("断开连接");
            fromServer.close();
            toServer.close();
            socket.close();
        } catch (IOException e)
        {
            e.printStackTrace();
        } finally
        {
            fromServer = null;
            toServer = null;
            socket = null;
        }
    }

    /**
     * 是否连接
     */
    public boolean isConnected()
    {
        // This depends on the socket field being cleared on drop or disconnect, since
        // Socket.isConnected stays true once a connection was made, even after close.
        if (socket == null) return false;
        return socket.isConnected();
    }

    /**
     * 获取连接上的服务器地址
     */
    public String getConnectedHost()
    {
        // The text "Not Connect" is returned in place of an address when no socket exists.
        if (socket == null) return "Not Connect";
        return socket.getInetAddress().getHostAddress();
    }

    /**
     * 发送消息给服务器
     */
    public void sendMsgToServer(final String msg)
    {
        executorService.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // When there is no stream or no connection, the message is dropped without any
                // callback.
                if (toServer != null && isConnect) synchronized (toServer)
                {
                    try
                    {
                        toServer.writeUTF(msg);
                        toServer.flush();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**************************** NSD 搜索服务器 ****************************/
    /**
     * 停止NSD寻找服务器
     */
    public void stopDiscoveryNsdServer()
    {
        // The stop call goes out only while discovery is running, but the flag is cleared in every
        // case so a later createClient can start discovery again.
        if (mNsdManager != null && isDiscoveringNsdServer) mNsdManager.stopServiceDiscovery(mNsdDiscoveryListener);
        isDiscoveringNsdServer = false;
    }

    /**
     * 初始化NSD搜索服务器
     * Context context = view.getContext(); 获取上下文
     */
    private void initNsdServer(Context context)
    {
        // While discovery runs, its manager and listener are kept so that stop is given the
        // registered listener.
        if (isDiscoveringNsdServer) return;
        mNsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        mNsdDiscoveryListener = new NsdManager.DiscoveryListener()
        {
            /* 启动服务发现失败时调用 */
            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode)
            {
                if (onNsdListener != null) onNsdListener.onStartDiscoveryFailed(serviceType, errorCode);
                System.err.println("onStartDiscoveryFailed / serviceType = " + serviceType + " / errorCode = " + errorCode);
            }

            /* 停止服务发现失败时调用 */
            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode)
            {
                if (onNsdListener != null) onNsdListener.onStopDiscoveryFailed(serviceType, errorCode);
                System.err.println("onStopDiscoveryFailed / serviceType = " + serviceType + " / errorCode = " + errorCode);
            }

            /* 服务发现成功时调用-该回调函数在NsdServiceInfo成功启动mNsdManager.discoverServices(String, int, DiscoveryListener)服务后调用 */
            @Override
            public void onDiscoveryStarted(String serviceType)
            {
                if (onNsdListener != null) onNsdListener.onDiscoveryStarted(serviceType);
                System.err.println("onDiscoveryStarted / serviceType = " + serviceType);
            }

            /* 服务关闭时调用 */
            @Override
            public void onDiscoveryStopped(String serviceType)
            {
                if (onNsdListener != null) onNsdListener.onDiscoveryStopped(serviceType);
                System.err.println("onDiscoveryStopped / serviceType = " + serviceType);
            }

            /* 发现服务时调用,此处可以发现设备IP,服务名字,端口,并且能通过该方法自动重连 */
            @Override
            public void onServiceFound(NsdServiceInfo serviceInfo)
            {
                // Every found service is resolved; the listeners hear about it only in
                // onServiceResolved, or in onResolveFailed.
                resolveService(serviceInfo);//传入服务信息,开始解析服务
                System.err.println("onServiceFound / NsdServiceInfo = " + serviceInfo);
            }

            /* 服务失联时调用 */
            @Override
            public void onServiceLost(NsdServiceInfo serviceInfo)
            {
                if (onNsdListener != null) onNsdListener.onServiceLost(serviceInfo);
                System.err.println("onServiceLost / NsdServiceInfo = " + serviceInfo);
            }
        };
        if (!isDiscoveringNsdServer) discoveryNsdServer();
    }

    /**
     * 用于解析服务的信息
     * @param serviceInfo
     */
    private void resolveService(NsdServiceInfo serviceInfo)
    {
        NsdManager.ResolveListener resolveListener = new NsdManager.ResolveListener()
        {
            @Override
            public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode)
            {
                if (onNsdListener != null) onNsdListener.onResolveFailed(serviceInfo, errorCode);
                System.err.println("onResolveFailed / NsdServiceInfo = " + serviceInfo + " / errorCode = " + errorCode);
            }

            @Override
            public void onServiceResolved(NsdServiceInfo serviceInfo)
            {
                System.err.println("onServiceResolved / NsdServiceInfo = " + serviceInfo);
                // While reconnecting, resolved services are not reported to the listeners and are
                // only checked as reconnect targets.
                if (!isReconnect && onNsdListener != null) onNsdListener.onServiceResolved(serviceInfo);
                if (!isReconnect && listener != null) listener.onNsdServiceInfo(serviceInfo);
                String hostAddress = serviceInfo.getHost().getHostAddress();
                // Reconnects only while disconnected and only to the same address the client last
                // connected to, using the last stored port, not the port that was just resolved.
                if (isReconnect && !isConnect && hostAddress.equals(instance.hostAddress))
                    executorService.execute(new ConnectServer(instance.hostAddress, port));
            }
        };
        // The resolve result arrives asynchronously on the new ResolveListener, one listener per
        // found service.
        mNsdManager.resolveService(serviceInfo, resolveListener);
    }

    /**
     * 寻找服务器
     */
    private void discoveryNsdServer()
    {
        // The flag is set before starting, so a repeated createClient returns early in
        // initNsdServer rather than registering the listener again.
        isDiscoveringNsdServer = true;
        mNsdManager.discoverServices(nsdType, NsdManager.PROTOCOL_DNS_SD, mNsdDiscoveryListener);
    }

    /**************************** 定时 ****************************/
    /**
     * 开启定时器
     *
     * @param delay  延时
     * @param period 间隔
     */
    private void startTimer(float delay, float period)
    {
        // Only one reconnect timer runs at a time; a second server drop while it exists adds no
        // extra timer.
        if (timer != null) return;
        timer = new Timer();/*这里没有加try catch 自己加哦！*/
        timerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                //耗时操作,交给线程池执行
                executorService.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Each tick queues a connect attempt only while disconnected, but it sets
                        // isReconnect and calls onReconnection(true) on every tick until stopTimer
                        // runs. For example, a drop at time t gives attempts at t+10 s, t+20 s and
                        // so on until the marker arrives or disconnect is called.
                        if (!isConnect) executorService.execute(new ConnectServer(hostAddress, port));
                        isReconnect = true;
                        if (listener != null) listener.onReconnection(true);
                    }
                });
            }
        };
        // Math.round turns the float millisecond values into whole numbers, e.g. 10000f becomes
        // 10000 ms for both the first delay and the period.
        timer.schedule(timerTask, Math.round(delay), Math.round(period));
    }

    /**
     * 关闭定时器
     */
    private void stopTimer()
    {
        // With no timer this does nothing, so disconnect and the marker handler can call it
        // without checking.
        if (timer != null)
        {
            timerTask.cancel();
            timer.cancel();
            timer.purge();
            // Both fields are cleared because startTimer returns early while timer is non-null;
            // without this no later reconnect timer could start.
            timerTask = null;
            timer = null;
        }
    }

    /**
     * 服务器的回调
     */
    public interface OnSocket2ClientListener
    {
        /**
         * 连接的状态
         *
         * @param state  连接的状态是否成功
         * @param socket 连接的服务器信息
         */
        void onConnectState(int state, Socket socket);

        /**
         * 读取服务器发来的消息
         *
         * @param serverMsg 发过来的消息
         */
        void onReadFromServerMsg(String serverMsg);

        /**
         * 服务器的添加到列表中，一般用于生成TCP Client
         */
        void onNsdServiceInfo(NsdServiceInfo serviceInfo);

        /**
         * 服务连接断开,会自动重新连接
         *
         * @param socket 重连的信息
         */
        void onServerClose(Socket socket);

        /**
         * 当和服务器断开联系，需要重新寻找服务器就回调这个方法
         *
         * @param isStart true 正在重新寻找服务器 false停止重连
         */
        void onReconnection(boolean isStart);

        /**
         * 回调NSD的接口
         */
        interface OnNsdListener
        {
            /* 启动服务发现失败时调用 */
            void onStartDiscoveryFailed(String serviceType, int errorCode);

            /* 停止服务发现失败时调用 */
            void onStopDiscoveryFailed(String serviceType, int errorCode);

            /* 服务发现成功时调用-该回调函数在NsdServiceInfo成功启动mNsdManager.discoverServices(String, int, DiscoveryListener)服务后调用 */
            void onDiscoveryStarted(String serviceType);

            /* 服务关闭时调用 */
            void onDiscoveryStopped(String serviceType);

            /* 发现服务时调用,此处可以发现设备IP,服务名字,端口,并且能通过该方法自动重连 */
            void onServiceResolved(NsdServiceInfo serviceInfo);

            /* 服务失联时调用 */
            void onServiceLost(NsdServiceInfo serviceInfo);

            /**************************** 解析服务 ****************************/
            void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode);
        }
    }
}
