// Stand-in for the Dianping Shark push library (com.dianping.sharkpush): a push registration's callback.
package com.dianping.sharkpush;

public class SharkPushRequest {
    public interface PushCallback {
        void onReceive(String cmd, byte[] data);

        void onError(String cmd, int code, String msg);
    }
}
