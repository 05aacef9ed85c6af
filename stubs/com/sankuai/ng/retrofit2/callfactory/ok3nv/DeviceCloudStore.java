// Stand-in for the device cloud behind the device SDK (CloudApiService, "/api/v1/devices/..." on the merchant back
// end): the requests Ok3NvCallFactory would send off this machine are answered here, from state kept in memory for the
// life of the process (one JVM is one server). A device registers by its union id and gets a device id (the same id
// again for the same union id); an app on a registered device binds to the shop of its login token (a device bound
// to another token needs the forced bind: code 11100 otherwise); info sync, heartbeat and unbind act on that binding.
// Nothing is sent.
package com.sankuai.ng.retrofit2.callfactory.ok3nv;

import android.util.Log;

import com.sankuai.ng.retrofit2.Header;
import com.sankuai.ng.retrofit2.Request;
import com.sankuai.ng.retrofit2.ResponseBody;
import com.sankuai.ng.retrofit2.raw.RawCall;
import com.sankuai.ng.retrofit2.raw.RawResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DeviceCloudStore {
    private static final String TAG = "DeviceCloudStore";
    private static final String PATH = "/api/v1/devices/";
    /** The bind answer that asks the app to bind by force (DeviceManager.bindPoi reads it). */
    private static final int CODE_FORCE_BIND = 11100;

    private static final Map<String, Integer> deviceIds = new HashMap<>();
    /** Bound device id to the login token of the app bound on it. */
    private static final Map<Integer, String> bindings = new HashMap<>();
    private static int lastDeviceId = 70000;

    private DeviceCloudStore() {
    }

    /** Whether the request is one of the device cloud's. */
    static boolean serves(Request request) {
        String path = URI.create(request.url()).getPath();
        return path != null && path.startsWith(PATH);
    }

    /** The device id the cloud gave this union id, or 0. */
    public static synchronized int deviceIdOf(String unionId) {
        Integer id = deviceIds.get(unionId);
        return id == null ? 0 : id;
    }

    /** Whether an app is bound on this device. */
    public static synchronized boolean isBound(int deviceId) {
        return bindings.containsKey(deviceId);
    }

    static RawCall call(final Request request) {
        return new RawCall() {
            @Override
            public Request request() {
                return request;
            }

            @Override
            public RawResponse execute() throws IOException {
                JSONObject answer;
                try {
                    answer = answer(request);
                } catch (JSONException e) {
                    answer = error(400, "bad request: " + e.getMessage());
                }
                Log.i(TAG, request.method() + " " + request.url() + " -> " + answer);
                return response(request.url(), answer.toString());
            }

            @Override
            public void cancel() {
            }
        };
    }

    private static synchronized JSONObject answer(Request request) throws JSONException, IOException {
        URI uri = URI.create(request.url());
        String path = uri.getPath().substring(PATH.length());
        JSONObject body = body(request);
        String token = header(request, "loginToken");
        if ("register".equals(path)) {
            String unionId = body.optString("unionId");
            if (unionId.isEmpty()) {
                return error(400, "unionId为空");
            }
            Integer id = deviceIds.get(unionId);
            if (id == null) {
                id = ++lastDeviceId;
                deviceIds.put(unionId, id);
            }
            return ok(new JSONObject().put("deviceId", id));
        }
        if ("app/register".equals(path)) {
            int deviceId = body.optInt("deviceId");
            if (!deviceIds.containsValue(deviceId)) {
                return error(404, "设备未注册");
            }
            if (token == null || token.isEmpty()) {
                return error(401, "未登录");
            }
            String bound = bindings.get(deviceId);
            if (bound != null && !bound.equals(token) && !body.optBoolean("force")) {
                return error(CODE_FORCE_BIND, "该设备已绑定其他门店，是否强制绑定");
            }
            bindings.put(deviceId, token);
            return ok(new JSONObject().put("result", true));
        }
        int deviceId = deviceIdOfRequest(uri, body);
        if (!bindings.containsKey(deviceId)) {
            return error(404, "设备未绑定门店");
        }
        if ("app/info/sync".equals(path)) {
            // The cloud does not ask for a heartbeat; the mapping id follows the device.
            return ok(new JSONObject().put("heartbeat", false).put("delay", 0).put("dxMappingId", "dx" + deviceId));
        }
        if ("app/heartbeat/active".equals(path)) {
            return ok(new JSONObject().put("periodSecond", 60));
        }
        if ("app/unbind/poi".equals(path)) {
            bindings.remove(deviceId);
            return ok(new JSONObject().put("result", true));
        }
        return error(404, "no such api: " + uri.getPath());
    }

    private static int deviceIdOfRequest(URI uri, JSONObject body) {
        if (body.has("deviceId")) {
            return body.optInt("deviceId");
        }
        String query = uri.getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("deviceId=")) {
                    try {
                        return Integer.parseInt(pair.substring("deviceId=".length()));
                    } catch (NumberFormatException e) {
                        return 0;
                    }
                }
            }
        }
        return 0;
    }

    private static String header(Request request, String name) {
        for (Header header : request.headers()) {
            if (name.equalsIgnoreCase(header.getName())) {
                return header.getValue();
            }
        }
        return null;
    }

    private static JSONObject body(Request request) throws IOException, JSONException {
        if (request.body() == null) {
            return new JSONObject();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        request.body().writeTo(out);
        String text = new String(out.toByteArray(), StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("code", 0).put("message", "").put("data", data);
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("code", code).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static RawResponse response(final String url, String json) {
        final ResponseBody body = ResponseBody.create(json.getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
        final List<Header> headers = new ArrayList<>();
        headers.add(new Header("Content-Type", "application/json;charset=UTF-8"));
        return new RawResponse() {
            @Override
            public String url() {
                return url;
            }

            @Override
            public int code() {
                return 200;
            }

            @Override
            public String reason() {
                return "OK";
            }

            @Override
            public List<Header> headers() {
                return headers;
            }

            @Override
            public ResponseBody body() {
                return body;
            }
        };
    }
}
