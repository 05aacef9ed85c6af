/*
 * Turns a stream of request result codes into network status decisions. Each code goes into a
 * sliding window of the last eight results, which keeps running counts of timeout codes, negative
 * network-error codes and trailing no-network codes. updateStatusCode then checks for offline
 * before bad and reports the first condition that holds to the listener. A false return means
 * neither condition held.
 */
package com.dianping.nvnetwork.shark.monitor;

import android.support.annotation.NonNull;
import android.util.Log;

import java.util.LinkedList;

/**
 * 用于自定义一个请求结果策略。每次请求完请求结果通知给此类。
 * 此类根据一定的策略计算当前的网络质量，并通过监听器通知外界。
 */
class RequestResultPolicy {

    private static final int BAD_MIN_COUNT = 3;//超时次数达到3次则认为是弱网
    private static final int LIST_COUNT = 8;//存储网络结果的LIST的大小

    private OnInternalNetStatusListener listener;
    private ResultList resultList = new ResultList(LIST_COUNT);


    RequestResultPolicy(@NonNull OnInternalNetStatusListener listener) {
        this.listener = listener;
    }

    /**
     * 返回当前网络质量是否发生了变化
     */
    public boolean updateStatusCode(int resultCode) {

        resultList.update(resultCode);
        // Offline is checked first, so a window that is both offline and bad reports only OFFLINE.
        // The listener is called on every update while a condition holds, not only when it first
        // becomes true.
        if (resultList.isOffline()) {
            Log.d("RequestResultPolicy", "network is offline");
            listener.onChange(NetMonitorStatus.OFFLINE, new NetStatusData(8));
            return true;//网络状态发生改变
        }

        if (resultList.isBad()) {
            Log.d("RequestResultPolicy", "network is Bad");
            listener.onChange(NetMonitorStatus.BAD, new NetStatusData(8));
            return true;//网络状态发生改变
        }

        return false;//网络状态未发生改变
    }

    public void clear() {
        resultList.clear();
    }

    static class ResultList extends LinkedList<Integer> {

        private final int limit;
        private volatile int timeOutCount;//超时结果代码的个数
        private volatile int errorCount;//网络错误结果代码的个数
        private volatile int unconnectedCount;//处于没有连接环境下的结果代码的个数


        public ResultList(int limit) {
            this.limit = limit;
        }

        @Override
        public void clear() {
            super.clear();
            timeOutCount = 0;
            errorCount = 0;
            unconnectedCount = 0;
        }

        /**
         * 更新列表并推出过期的请求结果
         */
        public boolean update(Integer result) {

            // Once the window is full, the oldest code is removed and its counts are taken back.
            // Because of the else-if, a code counted as a timeout never also decrements
            // unconnectedCount, which is correct since timeout and no-network codes never overlap.
            if (size() == limit) {
                int outCode = poll().intValue();
                if ((timeOutCount > 0) && isTimeOutCode(outCode)) {
                    timeOutCount--;
                } else if ((unconnectedCount > 0) && isUnconnectedCode(outCode)) {
                    unconnectedCount--;
                }
                if (errorCount > 0 && isErrorCodeByNetwork(outCode)) {
                    errorCount--;
                }
            }

            boolean isAdded = this.offer(result);

            if (isAdded) {

                if (isTimeOutCode(result)) {
                    timeOutCount++;
                }

                if (isUnconnectedCode(result)) {
                    unconnectedCount++;
                } else {
                    // Any result other than no-network resets the run, so this counts consecutive
                    // trailing -102 codes; for example, -102, -102, 0, -102 leaves 1.
                    unconnectedCount = 0;
                }
                if (isErrorCodeByNetwork(result)) {
                    errorCount++;
                }

                return true;
            }
            return false;
        }

        public boolean isBad() {
            return timeOutCount >= BAD_MIN_COUNT;
        }

        public boolean isOffline() {
            // The network counts as offline when all eight window slots hold negative codes, or
            // when three or more no-network codes arrive in a row.
            return errorCount == LIST_COUNT || unconnectedCount >= BAD_MIN_COUNT;
        }

        private boolean isErrorCodeByNetwork(int code) {
            return code < 0;
        }

        private boolean isTimeOutCode(int code) {
            switch (code) {
                case -172://connect time out
                case -153://receive time out
                case -151://send time out
                case -103:
                case -104:
                    return true;
            }
            return false;
        }

        private boolean isUnconnectedCode(int code) {
            return code == -102;//mars code no network
        }
    }
}
