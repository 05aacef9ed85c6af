/*
 * Submits the user's answer to the NineDiagram captcha. createCall sends the behavior JSON as
 * "behavior", together with id 103 and the request code, plus the touch-exploration flag, via
 * NetworkHelper.requestVerify with 103. Its BehaviorBuilder differs from the NewImgSelection one
 * in two ways. env holds flat two-value arrays, and trajectory is a JSONArray to which each
 * setPoint or setVector call appends one object. build serializes everything with org.json.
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NineDiagramVerifyCaller extends BaseCaller {

    private final static String TAG = "NineDiagramVerifyCaller";

    private String behavior;

    private String action;

    public NineDiagramVerifyCaller(FragmentActivity activity, IRequestListener<YodaResult> requestCallback,
                                   String behavior, String action) {
        super(activity, requestCallback);
        this.behavior = behavior;
        this.action = action;
    }

    @Override
    public void createCall(String requestCode) {
        HashMap<String, String> additions = new HashMap<>();
        additions.put("behavior", this.behavior);
        // Matches the 103 passed to requestVerify below, so the two have to change together.
        additions.put("id", "103");
        additions.put("request_code", requestCode);
        Activity activity = getActivity();
        boolean isFeedback = false;
        if (activity != null) {
            AccessibilityManager accessibilityManager = (AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (accessibilityManager != null) {
                isFeedback = accessibilityManager.isTouchExplorationEnabled();
            }
        }
        NetworkHelper.instance().requestVerify(TAG, 103, action, requestCode, "0", isFeedback, additions, yodaRequestCallback);
    }


    /*
     * 组装用户操作行为数据：env 为环境信息，trajectory 按操作顺序记录点击点和方向
     */
    public static class BehaviorBuilder {

        private Map<String, Object> env;
        /**
         * Append-only; its element order is the order in which setPoint and setVector were called.
         */
        private JSONArray trajectory;
        /**
         * Only ever holds the key "point", so each object setPoint appends has that single key.
         */
        private Map<String, Object> points;
        private Map<String, Object> behavior;
        private int counter;

        public BehaviorBuilder() {
            counter = 0;
            env = new HashMap<>();
            trajectory = new JSONArray();
            points = new HashMap<>();
            behavior = new HashMap<>();
        }

        /**
         * Two floats only, unlike the four-value zone of the NewImgSelection builder.
         */
        public BehaviorBuilder setZone(float width, float height) {
            float[] zone = new float[]{width, height};
            env.put("zone", zone);
            return this;
        }

        public BehaviorBuilder setClient(float x, float y) {
            float[] client = new float[]{x, y};
            env.put("client", client);
            return this;
        }

        public BehaviorBuilder setDialogZone(float width, float height) {
            float[] dialogZone = new float[]{width, height};
            env.put("dialogZone", dialogZone);
            return this;
        }

        public BehaviorBuilder setDialogClient(float x, float y) {
            float[] dialogClient = new float[]{x, y};
            env.put("dialogClient", dialogClient);
            return this;
        }

        /**
         * Two timestamps: check start, then check end.
         */
        public BehaviorBuilder setTimestamp(long checkStart, long checkEnd) {
            long[] timestamp = new long[]{checkStart, checkEnd};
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

        public BehaviorBuilder setPoint(float[][] point) {
            points.put("point", point);
            // new JSONObject copies the map's current entries, so the next setPoint overwriting
            // "point" leaves this element unchanged.
            trajectory.put(new JSONObject(points));
            return this;
        }

        public BehaviorBuilder setVector(String orientation) {
            try {
                // If put throws, the trace is printed and nothing is appended, so the trajectory
                // stays as it was.
                trajectory.put(new JSONObject().put("orientation", orientation));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * The trajectory array itself is placed in behavior, so elements appended after one build
         * also appear in a later build.
         */
        public String build() {
            behavior.put("env", env);
            behavior.put("trajectory", trajectory);
            return new JSONObject(behavior).toString();
        }

    }

}
