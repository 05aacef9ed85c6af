/*
 * Submits a slider-verification request and assembles the behavior JSON that goes with it. A
 * caller is built with a prebuilt behavior string and an action. createCall sends both through
 * NetworkHelper, along with its auto-SMS argument and whether touch exploration is on, and the
 * result comes back on the inherited yodaRequestCallback. BehaviorBuilder is a separate fluent
 * builder: its setters fill an env map and a trajectory array, and build() serializes both into
 * one JSON string.
 */
package com.meituan.android.yoda.callbacks;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.accessibility.AccessibilityManager;

import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.network.NetworkHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.json.JSONObject;

public final class SliderVerifyCaller extends BaseCaller {

    private static final String TAG = SliderVerifyCaller.class.getSimpleName();

    private String behavior;

    private String action;

    public SliderVerifyCaller(final FragmentActivity activity, final IRequestListener<YodaResult> callback,
                              final String behavior, final String action) {
        super(activity, callback);
        this.behavior = behavior;
        this.action = action;
    }

    @Override
    public void createCall(String autoSms) {
        // The behavior string travels in this extra-parameter map under the key behavior rather
        // than as its own request argument.
        final HashMap<String, String> unknownMap = new HashMap<>();
        unknownMap.put("behavior", this.behavior);
        // Stays false when there is no activity or the accessibility service is unavailable, so
        // the request still goes out in those cases.
        boolean touchExploreEnabled = false;
        final Activity activity = getActivity();
        if (activity != null) {
            AccessibilityManager accessibility = (AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (accessibility != null) {
                touchExploreEnabled = accessibility.isTouchExplorationEnabled();
            }
        }
        NetworkHelper.instance().requestVerify(TAG, 71, action, autoSms, "0", touchExploreEnabled, unknownMap, yodaRequestCallback);
    }

    public static class BehaviorBuilder {

        /**
         * Device and timing values keyed by name; each setter overwrites only its own key, so
         * repeated calls keep the last value.
         */
        private Map<String, Object> env;
        private Map<String, Object> behavior;
        private int counter = 0;
        /**
         * One map per non-empty stroke from setPoint; stays null until setPoint receives a
         * non-empty queue, and an empty or null queue later keeps the previous array.
         */
        private HashMap<String, Object>[] trajectory;

        public BehaviorBuilder() {
            env = new HashMap<>();
            behavior = new HashMap<>();
        }

        public BehaviorBuilder setZone(float x, float y) {
            float[] zone = new float[]{x, y};
            env.put("zone", zone);
            return this;
        }

        public BehaviorBuilder setClient(float x, float y) {
            float[] client = new float[]{x, y};
            env.put("client", client);
            return this;
        }

        public BehaviorBuilder setTimestamp(long start, long end) {
            long[] timestamp = new long[]{start, end};
            env.put("Timestamp", timestamp);
            return this;
        }

        public BehaviorBuilder setCount(int count) {
            env.put("count", count);
            return this;
        }

        public BehaviorBuilder setTimeout(int timeout) {
            env.put("timeout", timeout);
            return this;
        }

        public BehaviorBuilder setPoint(Queue<List<float[]>> pathQueue) {
            if (pathQueue == null || pathQueue.size() == 0) {
                return this;
            }
            // The array is sized to the whole queue, but only non-empty lists fill slots, in
            // order. With lists of sizes 3, 0 and 5, slots 0 and 1 are filled and slot 2 stays
            // null.
            trajectory = new HashMap[pathQueue.size()];
            counter = 0;
            for (List<float[]> list : pathQueue) {
                int size = list.size();
                if (size > 0) {
                    float[][] points = new float[size][4];
                    for (int j = 0; j < size; j++) {
                        // Each float[] must hold at least four values or this throws
                        // ArrayIndexOutOfBoundsException; values past the fourth are dropped.
                        for (int k = 0; k < 4; k++) {
                            float point = list.get(j)[k];
                            // Truncates toward zero to three decimals: 12.34567 becomes 12.345 and
                            // -1.2345 becomes -1.234.
                            points[j][k] = ((int) (point * 1000.0f)) / 1000.0f;
                        }
                    }
                    trajectory[counter] = new HashMap<>();
                    Map<String, Object> singleTrajectory = trajectory[counter++];
                    singleTrajectory.put("point", points);
                    singleTrajectory.put("orientation", "h");
                }
            }
            return this;
        }

        /**
         * Can be called repeatedly; env and trajectory are put again each time, so the latest
         * setter values appear in every new build.
         */
        public String build() {
            behavior.put("env", env);
            behavior.put("trajectory", trajectory);
            // JSONObject's map constructor turns the nested env map and the arrays into JSON
            // objects and arrays.
            return new JSONObject(behavior).toString();
        }
    }
}
