/*
 * Reassembles text that arrives in pieces into whole messages separated by an end tag. append adds
 * the incoming text to a buffer, then repeatedly takes everything before the first end tag, hands
 * it to the listener, and drops it along with the tag. Text after the last tag stays buffered for
 * the next append, and clear discards it.
 */
package com.dianping.edmobile.bluetoothserver.model;

/**
 * 读取数据的处理类，处理断包数据的组装，当读取到结束标识符后自动返回读取的数据。
 */
public class ReadData {

    private String endTag;

    private String processingData = "";

    private ReadDataListener onReadDataListener;

    public ReadData(String endTag) {
        this.endTag = endTag;
    }

    public synchronized void append(String str) {

        processingData += str;
        while (true) {
            int index = processingData.indexOf(endTag);
            if (index == -1) {
                break;
            }

            String data = processingData.substring(0, index);
            if (onReadDataListener != null) {
                onReadDataListener.onReadData(data);
            }
            // The message is removed even when no listener is set. For example, with tag "#" and
            // buffer "ab#c", the listener gets "ab" and "c" remains.
            processingData = processingData.substring(data.length() + endTag.length(), processingData.length());
        }

    }

    public void clear() {
        processingData = "";
    }

    public void setOnReadDataListener(ReadDataListener onReadDataListener) {
        this.onReadDataListener = onReadDataListener;
    }

    public interface ReadDataListener {
        void onReadData(String readData);
    }
}
