// Stand-in for the cloud file storage (an S3-style object store) the queue server hands the app in appconfig's
// uploadS3ParamDetail: the app's UploadManager / UploadTask post recorded voices and broadcast audio to it as S3 browser
// uploads (multipart AWSAccessKeyId, policy, Signature, key, filename to host + "/" + bucket), and the app downloads
// them, and pictures the queue server stores there (the shop's QR poster), by URL (host/bucket/key). A plain HTTP server
// on 127.0.0.1 of this machine, on a free port, started by the first call that needs it; the objects are kept in memory
// for the life of the process. An upload must carry this server's access key, a policy it signed (HMAC-SHA1 with its
// secret) that is not expired, and a key under the policy's folder; otherwise 403, as S3 answers. A stored object is
// served back with its content type; an unknown one gets 404.
package com.dianping.dataservice.upload;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class UploadServer {
    /** The bucket the app posts to (host + "/horai") and whose objects it reads (filePath). */
    public static final String BUCKET = "horai";
    /** The access key the storage issued the queue server; the secret that signs its policies stays here. */
    public static final String ACCESS_KEY = "AKQUEUE" + Long.toHexString(Double.doubleToLongBits(Math.random())).toUpperCase();
    private static final String SECRET = UUID.randomUUID().toString();
    /** How long a signed policy allows uploads. */
    private static final long POLICY_MILLIS = 24L * 3600 * 1000;

    private static final class StoredObject {
        final byte[] bytes;
        final String type;

        StoredObject(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    private static HttpServer server;
    private static final Map<String, StoredObject> OBJECTS = new ConcurrentHashMap<>();

    private UploadServer() {
    }

    /** Starts the server (once per process) and returns its address, http://127.0.0.1:port. */
    public static synchronized String host() {
        if (server == null) {
            try {
                HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                http.createContext("/", UploadServer::handle);
                http.start();
                server = http;
            } catch (IOException e) {
                throw new IllegalStateException("upload server: " + e, e);
            }
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A policy (base64 JSON, as S3's) allowing uploads into {@code folder} of the bucket for a day. */
    public static String policy(String folder) {
        try {
            JSONObject policy = new JSONObject()
                    .put("expiration", System.currentTimeMillis() + POLICY_MILLIS)
                    .put("conditions", new JSONArray()
                            .put(new JSONObject().put("bucket", BUCKET))
                            .put(new JSONArray().put("starts-with").put("$key").put(folder + "/")));
            return Base64.getEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The signature of a policy: base64 HMAC-SHA1 under the secret. */
    public static String sign(String policy) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(policy.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stores an object under {@code key} of the bucket (as the queue server stores its pictures); returns its URL. */
    public static String put(String key, byte[] bytes, String type) {
        OBJECTS.put(key, new StoredObject(bytes, type));
        return host() + "/" + BUCKET + "/" + key;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status;
        byte[] body;
        String type = "application/xml";
        String path = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod()) && ("/" + BUCKET).equals(path)) {
            String error = upload(exchange.getRequestHeaders().getFirst("Content-Type"), read(exchange.getRequestBody()));
            status = error == null ? 200 : 403;
            body = (error == null ? "" : "<Error><Code>AccessDenied</Code><Message>" + error + "</Message></Error>")
                    .getBytes(StandardCharsets.UTF_8);
        } else {
            StoredObject object = path.startsWith("/" + BUCKET + "/") ? OBJECTS.get(path.substring(BUCKET.length() + 2)) : null;
            status = object == null ? 404 : 200;
            body = object == null ? "<Error><Code>NoSuchKey</Code></Error>".getBytes(StandardCharsets.UTF_8) : object.bytes;
            type = object == null ? type : object.type;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Checks and stores a browser upload; returns why it is refused, or null when stored. */
    private static String upload(String contentType, byte[] body) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return "not a multipart form";
        }
        Map<String, byte[]> fields = new HashMap<>();
        Map<String, String> types = new HashMap<>();
        byte[] boundary = ("--" + contentType.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        for (int start = indexOf(body, boundary, 0); start >= 0; ) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, boundary, start + boundary.length);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt >= 0) {
                String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                fields.put(name, Arrays.copyOfRange(body, headersEnd + 4, next - 2));
                int typeAt = headers.toLowerCase().indexOf("content-type:");
                types.put(name, typeAt < 0 ? "application/octet-stream" : headers.substring(typeAt + 13).split("\r\n")[0].trim());
            }
            start = next;
        }
        String key = text(fields.get("key"));
        String policy = text(fields.get("policy"));
        if (!ACCESS_KEY.equals(text(fields.get("AWSAccessKeyId")))) {
            return "unknown access key";
        }
        if (policy == null || !sign(policy).equals(text(fields.get("Signature")))) {
            return "signature does not match";
        }
        if (key == null || key.isEmpty() || !fields.containsKey("filename")) {
            return "key and file required";
        }
        try {
            JSONObject terms = new JSONObject(new String(Base64.getDecoder().decode(policy), StandardCharsets.UTF_8));
            if (terms.getLong("expiration") < System.currentTimeMillis()) {
                return "policy expired";
            }
            JSONArray conditions = terms.getJSONArray("conditions");
            for (int i = 0; i < conditions.length(); i++) {
                JSONArray rule = conditions.optJSONArray(i);
                if (rule != null && "$key".equals(rule.getString(1)) && !key.startsWith(rule.getString(2))) {
                    return "key not allowed by policy";
                }
            }
        } catch (JSONException | IllegalArgumentException e) {
            return "malformed policy";
        }
        OBJECTS.put(key, new StoredObject(fields.get("filename"), types.get("filename")));
        return null;
    }

    private static String text(byte[] value) {
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
