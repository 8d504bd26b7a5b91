/*
 * Replacement for the store server, which can't be had: a small HTTP server on 127.0.0.1 that
 * answers the store's JSON methods from the catalogue in stubs/catalogue.json, serves apk files
 * (with Range resumes) and one placeholder PNG for every image url.
 *
 * Request: reqData=<json> in a POST form body or a GET query, the JSON holding id, method and
 * params. Reply: {"id":n,"result":{"resultCode":0,"resultMsg":"ok",...}}; a resultCode above 1000
 * is an error. Start: main, with the port in the system property store.port (0 or none picks one).
 */
package com.yz.tv.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The constructor loads the catalogue and puts its apps array and its numbered run into one list;
 * copy i of the run gets appId firstId+i-1, with name and packageName formatted with i, so firstId
 * 500 and count 3 give ids 500 to 502. It then binds to loopback and starts serving at once.
 * handle sends /img/ paths to the placeholder and /apk/ paths to sendApk, cutting the prefix and
 * the four-character suffix. Any other path goes to answer, which takes reqData from the query
 * before the body. answer picks a builder by method name; each builder starts from ok() and turns
 * catalogue image paths into absolute urls on base.
 */
public final class StoreServer {
    private final HttpServer server;
    private final JsonObject catalogue;
    private final List<JsonObject> apps = new ArrayList<JsonObject>();
    private final byte[] placeholder;
    private final String base;

    public StoreServer(int port, File catalogueFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(catalogueFile.toPath(), StandardCharsets.UTF_8)) {
            catalogue = JsonParser.parseReader(reader).getAsJsonObject();
        }
        placeholder = Files.readAllBytes(new File(catalogueFile.getParentFile(), "placeholder.png").toPath());
        for (JsonElement app : catalogue.getAsJsonArray("apps")) {
            apps.add(app.getAsJsonObject());
        }
        JsonObject run = catalogue.getAsJsonObject("numbered");
        for (int i = 1; i <= run.get("count").getAsInt(); i++) {
            JsonObject app = run.deepCopy();
            app.addProperty("appId", String.valueOf(run.get("firstId").getAsInt() + i - 1));
            app.addProperty("name", String.format(run.get("name").getAsString(), i));
            app.addProperty("packageName", String.format(run.get("packageName").getAsString(), i));
            apps.add(app);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on the port with the catalogue in stubs/. */
    public static StoreServer start(int port) throws IOException {
        return new StoreServer(port, new File("stubs/catalogue.json"));
    }

    public static void main(String[] args) throws IOException {
        System.out.println("store server: " + start(Integer.getInteger("store.port", 0)).getApiUrl());
    }

    public String getApiUrl() {
        return base + "/as.htm";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                send(exchange, 200, "image/png", placeholder);
            } else if (path.startsWith("/apk/")) {
                sendApk(exchange, path.substring(5, path.length() - 4));
            } else {
                String reqData = formValue(exchange.getRequestURI().getRawQuery());
                byte[] body = exchange.getRequestBody().readAllBytes();
                if (reqData == null) {
                    reqData = formValue(new String(body, StandardCharsets.UTF_8));
                }
                send(exchange, 200, "application/json;charset=UTF-8",
                        answer(reqData).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private static String formValue(String form) {
        if (form == null) {
            return null;
        }
        for (String pair : form.split("&")) {
            if (pair.startsWith("reqData=")) {
                return URLDecoder.decode(pair.substring(8), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The apk of a package: its name repeated to the catalogue's length; "Range: bytes=N-" gets the rest. */
    private void sendApk(HttpExchange exchange, String packageName) throws IOException {
        JsonObject store = catalogue.getAsJsonObject("store");
        JsonObject app = store.get("packageName").getAsString().equals(packageName) ? store : findApp(packageName);
        if (app == null || app.has("noApk")) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        byte[] name = packageName.getBytes(StandardCharsets.UTF_8);
        byte[] apk = new byte[app.get("bytes").getAsInt()];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = name[i % name.length];
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length);
            send(exchange, 206, "application/vnd.android.package-archive", java.util.Arrays.copyOfRange(apk, from, apk.length));
        } else {
            send(exchange, 200, "application/vnd.android.package-archive", apk);
        }
    }

    private String answer(String reqData) {
        JsonObject request;
        try {
            request = JsonParser.parseString(reqData).getAsJsonObject();
        } catch (RuntimeException e) {
            return reply(null, error(1002, "bad request"));
        }
        String method = request.has("method") ? request.get("method").getAsString() : "";
        JsonObject params = request.has("params") ? request.getAsJsonObject("params") : new JsonObject();
        System.out.println("store server: " + method + " " + params);
        JsonObject result;
        switch (method) {
            case "queryCrackedHomePage":
                result = "homepage".equals(str(params, "type")) ? page(catalogue.getAsJsonObject("homepage")) : error(1003, "no such page");
                break;
            case "queryCrackedSecCatPage":
                result = secondPage(str(params, "type"));
                break;
            case "queryCrackedCatAppList":
                result = categoryApps(str(params, "catCode"), params.get("page").getAsInt(), params.get("itemsPerPage").getAsInt());
                break;
            case "queryCrackedAppDetail":
                result = detail(findApp(str(params, "appId")));
                break;
            case "crackedSearchApp":
                result = search(str(params, "keyWord"));
                break;
            case "appVersionCheck":
                result = versionCheck(params.getAsJsonArray("appVerList"));
                break;
            case "appStoreUpdateCheck":
                result = storeUpdate(str(params, "version"), str(params, "packageName"));
                break;
            case "oauthTokenLogin":
                result = isEmpty(str(params, "deviceId")) ? error(1005, "no device id") : ok();
                break;
            default:
                result = error(1001, "unknown method " + method);
        }
        return reply(request.get("id"), result);
    }

    private static String reply(JsonElement id, JsonObject result) {
        JsonObject reply = new JsonObject();
        reply.add("id", id);
        reply.add("result", result);
        return new Gson().toJson(reply);
    }

    private static JsonObject ok() {
        JsonObject result = new JsonObject();
        result.addProperty("resultCode", 0);
        result.addProperty("resultMsg", "ok");
        return result;
    }

    private static JsonObject error(int code, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("resultCode", code);
        result.addProperty("resultMsg", message);
        return result;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private String url(String path) {
        return path == null ? null : base + path;
    }

    private JsonObject findApp(String idOrPackage) {
        for (JsonObject app : apps) {
            if (app.get("appId").getAsString().equals(idOrPackage) || app.get("packageName").getAsString().equals(idOrPackage)) {
                return app;
            }
        }
        return null;
    }

    private JsonObject category(String catCode) {
        for (JsonElement c : catalogue.getAsJsonArray("categories")) {
            if (c.getAsJsonObject().get("catCode").getAsString().equals(catCode)) {
                JsonObject category = c.getAsJsonObject().deepCopy();
                for (String key : new String[] { "icon", "iconFocus", "background" }) {
                    if (category.has(key)) {
                        category.addProperty(key, url(category.get(key).getAsString()));
                    }
                }
                return category;
            }
        }
        return null;
    }

    /** Background and tiles of the home page or a second page, image paths made into urls. */
    private JsonObject page(JsonObject page) {
        JsonObject result = ok();
        result.addProperty("background", url(page.get("background").getAsString()));
        JsonArray positions = new JsonArray();
        for (JsonElement p : page.getAsJsonArray("positions")) {
            JsonObject position = p.getAsJsonObject().deepCopy();
            for (String key : new String[] { "normalIcon", "animationIcon" }) {
                if (position.has(key)) {
                    position.addProperty(key, url(position.get(key).getAsString()));
                }
            }
            positions.add(position);
        }
        result.add("dataList", positions);
        return result;
    }

    private JsonObject secondPage(String type) {
        JsonObject page = catalogue.getAsJsonObject("pages").getAsJsonObject(type == null ? "" : type);
        if (page == null) {
            return error(1003, "no such page");
        }
        JsonObject result = page(page);
        JsonArray categories = new JsonArray();
        for (JsonElement code : page.getAsJsonArray("categories")) {
            categories.add(category(code.getAsString()));
        }
        result.add("categoryList", categories);
        return result;
    }

    private JsonObject categoryApps(String catCode, int page, int itemsPerPage) {
        JsonObject category = category(catCode);
        if (category == null) {
            return error(1004, "no such category");
        }
        List<JsonObject> matches = new ArrayList<JsonObject>();
        for (JsonObject app : apps) {
            if (catCode.equals(app.get("catCode").getAsString())
                    || (app.has("subjects") && app.getAsJsonArray("subjects").contains(category.get("catCode")))) {
                matches.add(app);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = Math.max(0, (page - 1) * itemsPerPage); i < Math.min(matches.size(), page * itemsPerPage); i++) {
            JsonObject app = matches.get(i);
            JsonObject item = new JsonObject();
            item.add("appId", app.get("appId"));
            item.add("uniqIdentity", app.get("packageName"));
            item.add("name", app.get("name"));
            item.add("downloadTimes", app.get("downloads"));
            item.addProperty("logo", image("logo", app));
            item.addProperty("appSubjectIcon", image("subject", app));
            item.addProperty("appDetailIcon", image("detail", app));
            list.add(item);
        }
        JsonObject result = ok();
        result.add("catDesc", category);
        result.add("appList", list);
        result.addProperty("items", matches.size());
        result.addProperty("page", page);
        result.addProperty("itemsPerPage", itemsPerPage);
        return result;
    }

    private static String size(JsonObject app) {
        return String.format(Locale.US, "%.2fM", app.get("bytes").getAsInt() / 1024f / 1024f);
    }

    /** The url of one of the app's images; every image url gets the placeholder. */
    private String image(String kind, JsonObject app) {
        return url("/img/" + kind + "_" + app.get("appId").getAsString() + ".png");
    }

    private String apkUrl(JsonObject app) {
        return app.has("noApk") ? "" : url("/apk/" + app.get("packageName").getAsString() + ".apk");
    }

    private JsonObject detail(JsonObject app) {
        if (app == null) {
            return error(1030, "no such app");
        }
        JsonObject category = category(app.get("catCode").getAsString());
        int downloads = app.get("downloads").getAsInt();
        int level = 0;
        for (int step = 100; step <= downloads; step *= 10) {
            level = step;
        }
        JsonObject result = ok();
        result.add("appID", app.get("appId"));
        result.add("uniqIdentity", app.get("packageName"));
        result.addProperty("appType", app.get("appType").getAsString());
        result.add("catCode", app.get("catCode"));
        result.add("catName", category == null ? null : category.get("name"));
        result.add("appName", app.get("name"));
        result.add("appVer", app.get("version"));
        result.addProperty("verCode", app.get("versionCode").getAsString());
        result.addProperty("apkUrl", apkUrl(app));
        result.addProperty("size", size(app));
        result.addProperty("downloadTimes", String.valueOf(downloads));
        result.addProperty("downloadTimesLevel", String.valueOf(level));
        result.addProperty("logoAddr", image("logo", app));
        result.addProperty("appDetailIcon", image("detail", app));
        result.add("developer", app.get("developer"));
        result.add("appIntro", app.get("intro"));
        result.add("appVerTime", app.get("date"));
        result.add("buyKey", app.get("buyKey"));
        return result;
    }

    private JsonObject search(String keyWord) {
        JsonArray list = new JsonArray();
        if (!isEmpty(keyWord)) {
            String key = keyWord.toLowerCase(Locale.ROOT);
            for (JsonObject app : apps) {
                if (app.get("name").getAsString().toLowerCase(Locale.ROOT).contains(key)) {
                    JsonObject info = new JsonObject();
                    info.add("appId", app.get("appId"));
                    info.add("uniqIdentity", app.get("packageName"));
                    info.add("name", app.get("name"));
                    info.addProperty("verCode", app.get("versionCode").getAsString());
                    info.add("ver", app.get("version"));
                    info.addProperty("size", size(app));
                    info.addProperty("logo", image("logo", app));
                    info.addProperty("downloadTimes", app.get("downloads").getAsString());
                    info.add("developer", app.get("developer"));
                    list.add(info);
                }
            }
        }
        JsonObject result = ok();
        result.add("appList", list);
        result.addProperty("items", list.size());
        return result;
    }

    /** The catalogue's entry of each listed "package:versionCode" whose catalogue version is newer. */
    private JsonObject versionCheck(JsonArray appVerList) {
        JsonArray list = new JsonArray();
        for (JsonElement e : appVerList == null ? new JsonArray() : appVerList) {
            String[] entry = e.getAsString().split(":");
            JsonObject app = findApp(entry[0]);
            if (app != null && entry.length == 2 && app.get("versionCode").getAsInt() > Integer.parseInt(entry[1])) {
                JsonObject category = category(app.get("catCode").getAsString());
                JsonObject version = new JsonObject();
                version.addProperty("appId", app.get("appId").getAsInt());
                version.add("uniqIdentity", app.get("packageName"));
                version.add("appType", app.get("appType"));
                version.add("catCode", app.get("catCode"));
                version.add("catName", category == null ? null : category.get("name"));
                version.addProperty("resAddr", apkUrl(app));
                version.addProperty("size", size(app));
                version.addProperty("logoAddr", image("logo", app));
                version.addProperty("verCode", app.get("versionCode").getAsString());
                version.add("appName", app.get("name"));
                list.add(version);
            }
        }
        JsonObject result = ok();
        result.add("appVerList", list);
        return result;
    }

    /** The url of the store's apk when the catalogue's store version is newer than the asking one. */
    private JsonObject storeUpdate(String version, String packageName) {
        JsonObject store = catalogue.getAsJsonObject("store");
        String latest = store.get("version").getAsString();
        boolean newer = store.get("packageName").getAsString().equals(packageName) && compareVersions(latest, version) > 0;
        JsonObject result = ok();
        result.addProperty("version", latest);
        result.addProperty("packageName", store.get("packageName").getAsString());
        result.addProperty("os", "a");
        result.addProperty("url", newer ? apkUrl(store) : "");
        return result;
    }

    /** Compares dotted version names part by part as numbers; a missing part counts as 0. */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = isEmpty(b) ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }
}
