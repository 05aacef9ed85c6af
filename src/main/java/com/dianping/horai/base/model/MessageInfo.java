/*
 * Serializable holder for one message record with an id, title, content, creation time, url,
 * status, type and againPushCount. It has no logic and no equals, so two instances compare by
 * identity.
 */
package com.dianping.horai.base.model;

import java.io.Serializable;

public class MessageInfo implements Serializable {
    private long id;
    private String title;
    private String content;
    private long createTime;
    private String url;
    private int status;
    private int type;
    private int againPushCount;

    /**
     * Leaves every number at 0 and every string null, for code that fills the fields through
     * setters.
     */
    public MessageInfo() {
    }

    /**
     * Arguments are positional and several share a type: id and createTime are both long, and
     * status, type and againPushCount are all int, so swapping two of them compiles without error.
     */
    public MessageInfo(long id, String title, String content, long createTime, String url, int status, int type, int againPushCount) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.createTime = createTime;
        this.url = url;
        this.status = status;
        this.type = type;
        this.againPushCount = againPushCount;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAgainPushCount() {
        return againPushCount;
    }

    public void setAgainPushCount(int againPushCount) {
        this.againPushCount = againPushCount;
    }
}
