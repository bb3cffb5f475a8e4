/*
 * One message passed between client and server. The three-argument constructor makes a new message
 * with a random UUID id and the current time, and the five-argument one rebuilds an existing
 * message. toJson hands all five fields to JsonUtil, and setFrom lets the sender be replaced
 * afterwards.
 */
package com.miretix.ipc.broadcast;

import org.json.JSONException;

import java.util.UUID;

/**
 * 消息体：id、发送时间、发送方、接收方、内容
 */
public class MessageBodyBean {
    private String id;
    private long timeSend;
    private String from;
    private String to;
    private String content;

    /**
     * 新消息，生成id，发送时间为当前时间
     */
    public MessageBodyBean(String from, String to, String content) {
        // A random UUID keeps ids distinct between messages; the send time is in epoch
        // milliseconds.
        this(UUID.randomUUID().toString(), System.currentTimeMillis(), from, to, content);
    }

    public MessageBodyBean(String id, long timeSend, String from, String to, String content) {
        this.id = id;
        this.timeSend = timeSend;
        this.from = from;
        this.to = to;
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public String toJson() throws JSONException {
        return JsonUtil.toJson(id, timeSend, from, to, content);
    }
}
