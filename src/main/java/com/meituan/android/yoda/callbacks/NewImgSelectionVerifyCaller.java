/*
 * Submits the user's answer to the NewImgSelection captcha. createCall sends the behavior JSON as
 * "bv", together with id 130 and the request code, plus the touch-exploration flag, through
 * NetworkHelper.requestVerify using the same 130. The nested BehaviorBuilder produces that JSON.
 * Callers fill the env and trajectory maps through chained setters, then build wraps them as env
 * and trajectory keys of one object and serializes it with Gson.
 */
package com.meituan.android.yoda.callbacks;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.accessibility.AccessibilityManager;

import com.google.gson.Gson;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.network.NetworkHelper;
import com.meituan.android.yoda.widget.tool.Point;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewImgSelectionVerifyCaller extends BaseCaller {

    private final static String TAG = "NewImgSelectionVerifyCaller";

    /**
     * JSON string, normally from BehaviorBuilder.build, sent unchanged.
     */
    private String behavior;

    private String action;

    public NewImgSelectionVerifyCaller(FragmentActivity activity, IRequestListener<YodaResult> requestCallback,
                                       String behavior, String action) {
        super(activity, requestCallback);
        this.behavior = behavior;
        this.action = action;
    }

    @Override
    public void createCall(String requestCode) {
        HashMap<String, String> additions = new HashMap<>();
        additions.put("bv", this.behavior);
        // The id entry and the numeric argument to requestVerify are both 130 and have to change
        // together.
        additions.put("id", "130");
        additions.put("request_code", requestCode);
        Activity activity = getActivity();
        // False unless the activity exists and touch exploration is enabled.
        boolean isFeedback = false;
        if (activity != null) {
            AccessibilityManager accessibilityManager = (AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (accessibilityManager != null) {
                isFeedback = accessibilityManager.isTouchExplorationEnabled();
            }
        }
        NetworkHelper.instance().requestVerify(TAG, 130, action, requestCode, "0", isFeedback, additions, yodaRequestCallback);
    }


    /**
     * 组装用户操作行为数据（env 与 trajectory），序列化为 JSON
     */
    public static class BehaviorBuilder {

        /**
         * Each setter writes one key, so calling a setter again replaces its earlier value.
         */
        private Map<String, Object> env;
        private Map<String, Object> trajectory;
        private Map<String, Object> behavior;
        private Gson gson;

        public BehaviorBuilder() {
            env = new HashMap<>();
            trajectory = new HashMap<>();
            behavior = new HashMap<>();
            gson = new Gson();
        }

        public BehaviorBuilder setZone(float width, float height, float left, float top) {
            // Serialized as nested arrays; for example setZone(300, 200, 10, 20) gives
            // [[300.0,200.0],[10.0,20.0]].
            float[][] zone = new float[][]{{width, height}, {left, top}};
            env.put("zone", zone);
            return this;
        }

        public BehaviorBuilder setClient(int[] position, int[] offset) {
            // The two arrays are stored by reference, so changes made to them before build show up
            // in the output.
            int[][] client = new int[][]{position, offset};
            env.put("client", client);
            return this;
        }

        public BehaviorBuilder setTimestamp(long collectStart, long checkStart, long checkEnd) {
            // Three timestamps in this order: collection start, check start, check end.
            long[] timestamp = new long[]{collectStart, checkStart, checkEnd};
            env.put("Timestamp", timestamp);
            return this;
        }

        public BehaviorBuilder setCount(int count) {
            env.put("count", count);
            return this;
        }

        public BehaviorBuilder setVector(String orientation) {
            Map<String, String> vector = new HashMap<>();
            vector.put("orientation", orientation);
            env.put("vector", vector);
            return this;
        }

        /**
         * Each point's toArray result becomes one list element in the list's order. An empty list
         * gives an empty array, and a null list throws.
         */
        public BehaviorBuilder setPoint1(List<Point> point) {
            List<Object> point1 = new ArrayList<>();
            for (Point p : point) {
                point1.add(p.toArray());
            }
            trajectory.put("point1", point1);
            return this;
        }


        public BehaviorBuilder setPoint2(List<Point> point) {
            List<Object> point2 = new ArrayList<>();
            for (Point p : point) {
                point2.add(p.toArray());
            }
            trajectory.put("point2", point2);
            return this;
        }

        /**
         * Can be called more than once, and later setter calls are included because the same maps
         * are reused.
         */
        public String build() {
            behavior.put("env", env);
            behavior.put("trajectory", trajectory);
            return gson.toJson(behavior);
        }

    }
}
