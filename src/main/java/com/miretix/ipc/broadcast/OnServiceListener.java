package com.miretix.ipc.broadcast;

/**
 * 服务端收到客户端消息的回调
 */
public interface OnServiceListener {
    /**
     * @param code 1：成功，msg为收到的（加密）消息；0：失败，msg为错误说明
     */
    void onReceiverMsg2Service(int code, String msg);
}
