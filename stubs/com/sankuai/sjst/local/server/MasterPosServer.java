// Stand-in for the master POS cashier, another program on the shop's LAN: a plain HTTP server on port 3028 of this
// machine (the port the queue app's NgLocalServerProvider calls, at the IP the user types), serving the local-server
// calls of ConnectPosManager: the master's info (/api/v1/pos/master), the queue device's sign-in and sign-out
// (/api/v1/account/login/control, /api/v1/account/logout), the tables (/api/v1/waiter-tables, /api/v1/tables/free) and
// opening or cancelling a table's order (/api/v1/order-tables/open, /cancel). Its data is kept in memory for the life
// of the process (one JVM is one POS): the shop the cashier signed the POS into and the tables set up on it come from
// the public calls a test or run makes (signIn, signOut, addTable); every answer is computed from them and from what the app
// sent. Answers are {"code", "message", "data"} as the app's ApiResponse reads them; code 0 is success.
package com.sankuai.sjst.local.server;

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
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class MasterPosServer {
    /** The port of the master POS's local server. */
    public static final int PORT = 3028;
    /** This POS program's version, which the queue app checks against its lowest supported one. */
    public static final int VERSION = 60000;
    /** Error codes the queue app handles (BusinessExceptionCode). */
    private static final int POS_NOT_LOGIN = 7007;
    private static final int POI_CHECK_ERROR = 7008;
    private static final int TABLE_ERROR = 7101;

    /** One table on the POS: its area and seats, and the order open on it (null when free). */
    public static final class Table {
        public final long tableId;
        public final String name;
        public final String area;
        public final int seats;
        public String orderId;
        public int customerCount;

        Table(long tableId, String name, String area, int seats) {
            this.tableId = tableId;
            this.name = name;
            this.area = area;
            this.seats = seats;
        }
    }

    private static HttpServer server;
    private static final String unionId = UUID.randomUUID().toString();
    private static final int deviceId = 50000 + (int) (Math.random() * 10000);
    private static int poiId;
    private static String poiName = "";
    private static long configVersion;
    private static int lastOrder;
    private static final Map<Long, Table> tables = new LinkedHashMap<>();
    /** The queue devices signed in to this POS, by account login. */
    private static final Map<String, JSONObject> users = new LinkedHashMap<>();

    private MasterPosServer() {
    }

    /** Starts the server on this machine's port 3028 (once per process; later calls keep it running). */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(PORT), 0);
        http.createContext("/", MasterPosServer::handle);
        http.start();
        server = http;
    }

    /** The cashier signs the POS in to a shop. */
    public static synchronized void signIn(int shopPoiId, String shopName) {
        poiId = shopPoiId;
        poiName = shopName;
        configVersion++;
    }

    /** The cashier signs the POS out: it serves no shop until signed in again. */
    public static synchronized void signOut() {
        poiId = 0;
        poiName = "";
        users.clear();
    }

    /** A table set up on the POS. */
    public static synchronized void addTable(String area, long tableId, String name, int seats) {
        tables.put(tableId, new Table(tableId, name, area, seats));
        configVersion++;
    }

    /** The table of this id, or null. */
    public static synchronized Table table(long tableId) {
        return tables.get(tableId);
    }

    /** Whether a queue device with this account is signed in to the POS. */
    public static synchronized boolean isSignedIn(String login) {
        return users.containsKey(login);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            answer = answer(exchange.getRequestMethod(), exchange.getRequestURI(),
                    exchange.getRequestHeaders().getFirst("p"), read(exchange.getRequestBody()));
        } catch (JSONException e) {
            answer = error(400, "bad request: " + e.getMessage());
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static synchronized JSONObject answer(String method, URI uri, String callerPoi, String body) throws JSONException {
        String path = uri.getPath();
        if (poiId == 0) {
            return error(POS_NOT_LOGIN, "主收银台未登录");
        }
        if (callerPoi != null && !"0".equals(callerPoi) && !String.valueOf(poiId).equals(callerPoi)) {
            return error(POI_CHECK_ERROR, "当前设备与主收银台不是同一门店");
        }
        if ("/api/v1/pos/master".equals(path)) {
            return ok(new JSONObject().put("unionId", unionId).put("configVersion", configVersion)
                    .put("merchantNo", "M" + poiId).put("poiId", poiId).put("poiName", poiName)
                    .put("deviceId", deviceId).put("masterPosVersion", VERSION));
        }
        if ("/api/v1/account/login/control".equals(path)) {
            JSONObject user = new JSONObject(body);
            String login = user.optString("login");
            if (login.isEmpty() || user.optInt("poiId") != 0 && user.optInt("poiId") != poiId) {
                return error(POI_CHECK_ERROR, "账号不属于当前门店");
            }
            users.put(login, user);
            return ok(true);
        }
        if ("/api/v1/account/logout".equals(path)) {
            users.clear();
            return ok(true);
        }
        if (users.isEmpty()) {
            return error(POS_NOT_LOGIN, "请先登录主收银台");
        }
        if ("/api/v1/waiter-tables".equals(path) || "/api/v1/tables/free".equals(path)) {
            boolean freeOnly = path.endsWith("/free");
            Map<String, JSONArray> byArea = new LinkedHashMap<>();
            for (Table table : tables.values()) {
                if (freeOnly && table.orderId != null) {
                    continue;
                }
                if (!byArea.containsKey(table.area)) {
                    byArea.put(table.area, new JSONArray());
                }
                byArea.get(table.area).put(new JSONObject().put("orderId", table.orderId == null ? "" : table.orderId).put("name", table.name));
            }
            JSONArray areaTables = new JSONArray();
            for (Map.Entry<String, JSONArray> area : byArea.entrySet()) {
                areaTables.put(new JSONObject().put("area", new JSONObject().put("name", area.getKey()))
                        .put("tableComboTOList", area.getValue()));
            }
            return ok(new JSONObject().put("areaTables", areaTables));
        }
        if ("/api/v1/order-tables/open".equals(path)) {
            JSONObject req = new JSONObject(body);
            Table table = tables.get(req.optLong("tableId"));
            if (table == null) {
                return error(TABLE_ERROR, "桌台不存在");
            }
            if (table.orderId != null) {
                return error(TABLE_ERROR, table.name + "已开台");
            }
            if (req.optInt("customerCount") <= 0) {
                return error(TABLE_ERROR, "就餐人数有误");
            }
            table.orderId = "POS" + poiId + "-" + (++lastOrder);
            table.customerCount = req.optInt("customerCount");
            return ok(new JSONObject().put("orderId", table.orderId).put("name", table.name));
        }
        if ("/api/v1/order-tables/cancel".equals(path)) {
            String orderId = query(uri, "orderId");
            for (Table table : tables.values()) {
                if (orderId != null && orderId.equals(table.orderId)) {
                    table.orderId = null;
                    table.customerCount = 0;
                    return ok(true);
                }
            }
            return error(TABLE_ERROR, "订单不存在");
        }
        return error(404, "no such api: " + method + " " + path);
    }

    private static String query(URI uri, String name) {
        String query = uri.getQuery();
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        String text = new String(out.toByteArray(), StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? "{}" : text;
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("code", 0).put("message", "").put("data", data);
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("code", code).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
