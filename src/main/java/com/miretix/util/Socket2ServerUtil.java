/*
 * Runs a singleton TCP server that advertises itself on the local network through Android NSD
 * (DNS-SD) and exchanges length-prefixed UTF strings with each connected client. createServer
 * stores the listener and submits two pool tasks: NSD registration and, unless the flag shows a
 * server already bound, the accept loop in CreateServer. Each accepted socket becomes a
 * DataHandler, which records its output stream in toClientMap, sends the greeting, then reads
 * messages on its own pool thread until a read fails. sendMsgToClient looks the socket up in that
 * shared map, so it reaches only clients whose handler has been built. OnSocket2ServerListener
 * callbacks fire on pool threads, not on the caller's thread.
 */
package com.miretix.util;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Description: Socket服务器工具类(单例)
 */
public class Socket2ServerUtil {

    /**
     * Created on first use by getInstance; every caller shares the same server state, streams and
     * thread pool.
     */
    private static Socket2ServerUtil instance;
    /**
     * Written with writeUTF as the first frame each new client receives, before any other message.
     */
    private String CONNECT_SUCCESS = "miretix_socket_connect_success";
    private NsdManager mNsdManager;  // 系统提供的NSD(Network Service Discovery)服务，用于局域网内设备彼此发现
    private boolean isCreateServerSuccess; // 是否创建服务成功
    /**
     * Wrapped as synchronized because the accept thread adds sockets while each handler thread
     * removes its own.
     */
    private List<Socket> socketList = Collections.synchronizedList(new ArrayList<>()); // 存放已连接的客户Socket
    /**
     * Keyed by the accepted Socket and filled by the DataHandler constructor; sendMsgToClient and
     * sendMsgToAllClient write only to sockets found here.
     */
    private Map<Socket, DataOutputStream> toClientMap = Collections.synchronizedMap(new HashMap<>()); // 存放每个客户Socket的DataOutputStream
    private NsdManager.RegistrationListener mNsdRegisterListener; // Nsd注册监听
    private OnSocket2ServerListener listener;
    private OnSocket2ServerListener.OnNsdListener onNsdListener;
    /**
     * Cached pool: the accept loop, one reader loop per client and each send all get a thread, and
     * idle threads are reused.
     */
    private final ExecutorService executorService = Executors.newCachedThreadPool();

    private Socket2ServerUtil() {
    }

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from building two instances.
     */
    public static Socket2ServerUtil getInstance() {
        if (instance == null) {
            synchronized (Socket2ServerUtil.class) {
                if (instance == null) {
                    instance = new Socket2ServerUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 创建基于TCP/IP协议的Socket服务器，推荐先创建服务器再连接客户端
     *
     * @param nsdName      nsd服务名
     * @param nsdType      nsd设备服务类型
     * @param port         端口号（0~1023为保留端口）
     * @param listener     回调在子线程中执行
     */
    public void createServer(Context context, String nsdName, String nsdType, int port, OnSocket2ServerListener listener) {
        // Stored before any task starts so the accept and reader threads see it; a later call
        // replaces the listener for every existing client as well.
        this.listener = listener;
        // 注册NSD服务
        executorService.execute(new RegisterNsdService(context, nsdName, nsdType, port));
        // The flag turns true only after the ServerSocket binds and back to false if the accept
        // loop fails, so a call after a failure starts a fresh server, while NSD registration is
        // repeated on every call.
        if (!isCreateServerSuccess) {
            // 开启创建Socket服务子线程
            executorService.execute(new CreateServer(port));
        }
    }

    /**
     * 给Socket2Server2Nsd设置回调监听
     *
     * @param onNsdListener 回调
     */
    public void setOnSocket2Server2NsdListener(OnSocket2ServerListener.OnNsdListener onNsdListener) {
        this.onNsdListener = onNsdListener;
    }

    /**
     * 注销取消NSD服务
     */
    public void unregisterNsdService() {
        // Skips calls made before any registration ran, since mNsdManager is assigned only inside
        // registerNsdService.
        if (mNsdManager != null) {
            mNsdManager.unregisterService(mNsdRegisterListener);
        }
    }

    /**
     * 服务器发送回发消息给客户端
     *
     * @param socket   指定具体客户套接字：只给该客户发送，未连接的客户不发送
     * @param sendMsg  发送的消息
     */
    public void sendMsgToClient(final Socket socket, final String sendMsg) {
        // The write runs on a pool thread so socket I/O stays off the caller's thread, which on
        // Android may be the main thread where network I/O is not allowed.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                DataOutputStream toClient = toClientMap.get(socket);
                // Locking on the stream keeps two sends from this method to the same client from
                // interleaving their bytes; an unknown socket is ignored without error.
                if (toClient != null) synchronized (toClient) {
                    try {
                        // writeUTF sends a two-byte length and then modified UTF-8, so the client
                        // must read with matching framing; text that encodes to more than 65535
                        // bytes raises UTFDataFormatException, which is caught and printed.
                        toClient.writeUTF(sendMsg);
                        toClient.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 注册NSD（Network Service Discovery）服务——同一局域网下可以发现该NSD服务
     *
     * @param context   上下文（请传ApplicationContext，防止内存泄露）
     * @param nsdName   nsd服务名
     * @param nsdType   nsd设备服务类型
     * @param port      端口号（0~1023为保留端口）
     */
    private void registerNsdService(Context context, String nsdName, String nsdType, int port) {
        // The listener must exist before registerService reports to it; each call builds a new
        // one, so unregisterNsdService cancels only the latest registration.
        initNsdRegisterListener();
        mNsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        NsdServiceInfo nsdServiceInfo = new NsdServiceInfo();
        nsdServiceInfo.setServiceName(nsdName);
        nsdServiceInfo.setPort(port);
        nsdServiceInfo.setServiceType(nsdType);
        int protocolType = NsdManager.PROTOCOL_DNS_SD; // 采用Zeroconf协议
        // Registration is asynchronous: the outcome arrives later through the listener callbacks,
        // not as a return value.
        mNsdManager.registerService(nsdServiceInfo, protocolType, mNsdRegisterListener);
    }

    /**
     * 初始化Nsd注册监听
     */
    private void initNsdRegisterListener() {
        // Each callback checks onNsdListener when it fires, so setOnSocket2Server2NsdListener
        // works whether it is called before or after createServer, as long as it precedes the
        // result.
        mNsdRegisterListener = new NsdManager.RegistrationListener() {
            @Override
            public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
                if (onNsdListener != null) {
                    onNsdListener.onRegisterFailed(serviceInfo, errorCode);
                }
                System.err.println("onRegistrationFailed = " + serviceInfo + " / errorCode = " + errorCode);
            }

            @Override
            public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
                if (onNsdListener != null) {
                    onNsdListener.onUnregisterFailed(serviceInfo, errorCode);
                }
                System.err.println("onUnregistrationFailed = " + serviceInfo + " / errorCode = " + errorCode);
            }

            @Override
            public void onServiceRegistered(NsdServiceInfo serviceInfo) {
                if (onNsdListener != null) {
                    onNsdListener.onServiceRegistered(serviceInfo);
                }
                System.err.println("onServiceRegistered = " + serviceInfo);
            }

            @Override
            public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
                if (onNsdListener != null) {
                    onNsdListener.onServiceUnregistered(serviceInfo);
                }
                System.err.println("onServiceUnregistered = " + serviceInfo);
            }
        };
    }

    /**
     * 注册Nsd服务
     *
     * @Run: (多线程)子线程执行
     */
    class RegisterNsdService implements Runnable {
        private final Context context; // 上下文
        private final String nsdName;  // nsd名字
        private final String nsdType;  // nsd类型
        private final int port;        // 端口号

        public RegisterNsdService(Context context, String nsdName, String nsdType, int port) {
            this.context = context;
            this.nsdName = nsdName;
            this.nsdType = nsdType;
            this.port = port;
        }

        @Override
        public void run() {
            // 注册NSD服务让同一局域网其它设备发现与连接
            registerNsdService(context, nsdName, nsdType, port);
        }
    }

    /**
     * 创建Server服务器，接收客户连接（多线程）
     * @Run: 子线程执行
     */
    class CreateServer implements Runnable {
        private int port;
        public CreateServer(int port) {
            this.port = port;
        }

        @Override
        public void run() {
            ServerSocket server;
            try {
                // Binding throws IOException when the port is taken or not permitted; that lands
                // in the catch and leaves the flag false.
                server = new ServerSocket(port);
                System.err.println("服务器创建成功");
                isCreateServerSuccess = true;
                while (true) {
                    // accept blocks this pool thread until a client connects; the loop ends only
                    // when accept throws.
                    Socket socket = server.accept(); // 接收一个客户连接
                    // The DataHandler constructor runs here on the accept thread, so the greeting
                    // and onConnectSuccess finish before the next accept; only the read loop moves
                    // to a new thread.
                    executorService.execute(new DataHandler(socket));
                }
            } catch (IOException e) {
                e.printStackTrace();
                isCreateServerSuccess = false; // 让这个Socket服务器可以重复创建
            }
        }
    }

    /**
     * 与连接成功的客户进行数据交流（多线程）
     * @Run: 子线程执行
     */
    class DataHandler implements Runnable {
        private Socket socket;
        private DataInputStream fromClient;
        private DataOutputStream toClient;
        public DataHandler(Socket socket) {
            this.socket = socket;
            // The socket is listed before its streams open, so it stays in socketList even when
            // opening them fails.
            socketList.add(socket); // 往列表中添加这个客户的Socket
            try {
                fromClient = new DataInputStream(socket.getInputStream());
                toClient = new DataOutputStream(socket.getOutputStream());
                // The stream is stored before the greeting so that sendMsgToClient can reach this
                // client as soon as onConnectSuccess hands out the socket.
                toClientMap.put(socket, toClient);

                // 给客户端发数据：告知客户，我这里是Socket2Server
                toClient.writeUTF(CONNECT_SUCCESS);
                toClient.flush();
                if (listener != null) listener.onConnectSuccess(socket);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        @Override
        public void run() {
            // Loops until readFromClientMsg returns null, which happens only after a failed read
            // has closed the connection; heartbeat frames are dropped without reaching the
            // listener.
            while (true) {
                String readClientMsg = readFromClientMsg();
                if (readClientMsg == null) break;
                if ("heartbeat".equals(readClientMsg)) { // 这里是心跳支持，所以检测客户发出来的心跳
                    System.err.println("心跳接收");
                    continue;
                }
                if (listener != null) listener.onReadFromClientMsg(readClientMsg); // 读取客户端发来过来的消息
            }
        }
        /**
         * 服务器端监听并获取客户发来的消息
         * @return  读取到的客户端消息
         */
        private String readFromClientMsg() {
            String readClientMsg;
            try {
                // readUTF blocks until a whole length-prefixed frame arrives; a client disconnect
                // shows up as EOFException and takes the same path as any other failure.
                readClientMsg = fromClient.readUTF();
            } catch (Exception e) {
                // onClientClose fires before the streams close, while the socket is still open for
                // the listener to inspect.
                if (listener != null) listener.onClientClose(socket);
                try {
                    System.out.println("客户/ " + socket.getInetAddress() + " /退出");
                    socketList.remove(socket); // 移出socket列表中的这个客户
                    fromClient.close();
                    toClient.close();
                    socket.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
                return null;
            }
            return readClientMsg;
        }

        /**
         * 把消息发给所有客户端
         * @param sendClientMsg  回发的客户端消息
         */
        @SuppressWarnings("unused")
        private void sendMsgToAllClient(String sendClientMsg) {
            try {
                // A single IOException ends the whole loop, so clients after the failing one do
                // not receive the message.
                for (int i = 0; i < socketList.size(); i++) {
                    DataOutputStream toClient = toClientMap.get(socketList.get(i)); // 遍历得到指定序列号的客户数据交流
                    if (toClient != null) {
                        toClient.writeUTF(sendClientMsg);
                        toClient.flush();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * Socket服务器对外回调监听
     */
    public interface OnSocket2ServerListener {
        /** 连接成功 */
        void onConnectSuccess(Socket socket);

        /** 读取到客户端发送端消息 */
        void onReadFromClientMsg(String client2ServerMsg);

        /** 客户端关闭 */
        void onClientClose(Socket socket);

        /**
         * NSD服务回调监听
         */
        interface OnNsdListener {
            /** nsd服务注册成功 */
            void onServiceRegistered(NsdServiceInfo serviceInfo);

            /** nsd服务被注销 */
            void onServiceUnregistered(NsdServiceInfo serviceInfo);

            /** nsd服务注册失败 */
            void onRegisterFailed(NsdServiceInfo serviceInfo, int errorCode);

            /** nsd服务注销失败 */
            void onUnregisterFailed(NsdServiceInfo serviceInfo, int errorCode);
        }
    }
}
