package com.miretix.ipc.broadcast;

/**
 * 客户端收到服务端消息的回调
 */
public interface OnClientListener {
    /**
     * @param code 1：成功，msg为解密后的内容；0：失败，msg为错误说明
     */
    void onReceiverMsg2Client(int code, String msg);
}
