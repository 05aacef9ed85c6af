/*
 * Holds one upload's settings (destination, file, headers, extra info, tag) and its lifecycle
 * state, and turns lifecycle events into messages for BeeHive.mainHandler, which calls the
 * FlyListener on the main thread. fly() hands the bee to its BeeLine for scheduling. The uploading
 * code then calls prepareFly, startFlying, flying for progress and finally endFlying. Cancelling
 * only sets a flag, which suppresses later progress and end callbacks.
 */
package com.dianping.bee;

import android.os.Message;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A Bee represent a single uploading event
 * 
 */
public class Bee {
    /**
     * Created lazily by addHeader, so it stays null until a non-empty header is added or
     * setHeaders is called.
     */
    private Map<String, String> headers;

    /**
     * Also lazy, and filled only through addInfo since there is no setter for the map.
     */
    private Map<String, String> infoMap;

    private String destUrl;

    private String fileUrl;

    private byte[] info;

    private FlyListener flyListener;

    private Object tag;

    private BeeLine beeLine;

    private UploadTask uploadTask;

    private Response response;

    // Status
    private boolean isEnd = false;

    /**
     * Set only by cancel(). The main-thread handler reads it to drop progress and end callbacks.
     */
    private boolean cancelled = false;

    /**
     * Allocated only if debug mode was on when the bee was made, so it stays null even if debug is
     * turned on later.
     */
    private List<String> debugInfos;

    /**
     * Package-private, so bees are obtained through BeeLine.catchABee, which binds each one to the
     * line whose capacity it counts against.
     */
    Bee(BeeLine beeLine) {
        this.beeLine = beeLine;
        if (BeeHive.isDebug) {
            debugInfos = new LinkedList<String>();
            recordDebugInfo("a_new");
        }
    }

    /**
     * 
     * @return true if the fly can go ahead.
     */
    public boolean prepareFly() {
        if (BeeHive.isDebug) {
            recordDebugInfo("b_prepare");
        }
        // Without a listener there is nothing to veto the upload, so it goes ahead.
        if (flyListener != null) {
            return flyListener.flyPrepare(this);
        }
        return true;
    }

    /**
     * Should call this method before fly
     */
    public void startFlying() {
        // Once the bee has ended, a late start event is dropped.
        if (isEnd) {
            return;
        }
        if (BeeHive.isDebug) {
            recordDebugInfo("c_start");
        }
        // what=1 maps to flyStart in BeeHive's handler. Posting instead of calling directly keeps
        // the callback on the main thread whatever thread calls this.
        if (flyListener != null) {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = this;
            BeeHive.mainHandler.sendMessage(message);
        }
    }

    /**
     * flyed and total travel as the message's arg1 and arg2, and what=2 maps to the flying
     * callback. Calls after the bee has ended are ignored.
     */
    public void flying(int flyed, int total) {
        if (isEnd) {
            return;
        }
        if (flyListener != null) {
            if (BeeHive.isDebug) {
                recordDebugInfo("d_process");
            }
            Message message = Message.obtain();
            message.what = 2;
            message.obj = this;
            message.arg1 = flyed;
            message.arg2 = total;
            BeeHive.mainHandler.sendMessage(message);
        }
    }

    public void endFlying(boolean recycle) {
        // Marks the bee ended before posting, so later flying or startFlying calls from the worker
        // are dropped.
        isEnd = true;
        if (BeeHive.isDebug) {
            recordDebugInfo("d_end");
        }
        // what=3 leads to flyEnd, unless the bee was cancelled before the handler runs.
        if (flyListener != null) {
            Message message = Message.obtain();
            message.what = 3;
            message.obj = this;
            BeeHive.mainHandler.sendMessage(message);
        }
        // Recycling frees this bee's slot on its BeeLine, which may start the next queued bee.
        // releaseBeesByTag passes false because it is iterating the line's queue itself.
        if (recycle) {
            beeLine.releaseBee(this);
        }
    }

    /**
     * Cancel this Bee.
     */
    void cancel() {
        // Does not stop the upload or set isEnd. It only makes the handler skip progress and end
        // callbacks.
        cancelled = true;
        if (BeeHive.isDebug) {
            recordDebugInfo("e_cancel");
        }
    }

    public FlyListener getFlyListener() {
        return flyListener;
    }

    public Bee setFlyListener(FlyListener flyListener) {
        this.flyListener = flyListener;
        return this;
    }

    public Bee addHeader(String headerName, String headerValue) {
        // A null or empty name or value is ignored, and the chain continues.
        if (TextUtils.isEmpty(headerName) || TextUtils.isEmpty(headerValue)) {
            return this;
        }
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        headers.put(headerName, headerValue);
        return this;
    }

    /**
     * Replaces the whole map reference and drops earlier addHeader entries. Later addHeader calls
     * write into the map passed here.
     */
    public Bee setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Bee addInfo(String infoName, String infoValue) {
        if (TextUtils.isEmpty(infoName) || TextUtils.isEmpty(infoValue)) {
            return this;
        }
        if (infoMap == null) {
            infoMap = new HashMap<String, String>();
        }
        infoMap.put(infoName, infoValue);
        return this;
    }

    public String getDestUrl() {
        return destUrl;
    }

    public Bee setDestUrl(String destUrl) {
        this.destUrl = destUrl;
        return this;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public Bee setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
        return this;
    }

    public byte[] getInfo() {
        return info;
    }

    public Bee setInfo(byte[] info) {
        this.info = info;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    public Bee setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Response getResponse() {
        return response;
    }

    public Bee setResponse(Response response) {
        this.response = response;
        return this;
    }

    public BeeLine getBeeLine() {
        return beeLine;
    }

    public UploadTask getUploadTask() {
        return uploadTask;
    }

    public void setUploadTask(UploadTask uploadTask) {
        this.uploadTask = uploadTask;
    }

    /**
     * True from construction until endFlying, so it is also true for a bee still waiting in the
     * queue.
     */
    public boolean isFlying() {
        return !isEnd;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public Map<String, String> getInfoMap() {
        return infoMap;
    }

    /**
     * Goes through BeeLine, so the line's max-bees limit decides whether the upload starts now or
     * waits in its queue.
     */
    public void fly() {
        beeLine.flyABee(this);
    }

    public void recordDebugInfo(String debugInfo) {
        // Each entry is the label followed by " [Time: <current epoch millis>]".
        if (BeeHive.isDebug && debugInfos != null) {
            debugInfos.add(debugInfo + " [Time: " + System.currentTimeMillis() + "]");
        }
    }

    public List<String> getDebugInfos() {
        return debugInfos;
    }

}
