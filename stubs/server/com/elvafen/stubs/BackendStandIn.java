/*
 * Stands in for the cloud REST backend the app talks to (everything under the base URL
 * http://127.0.0.1:<port>/mobile/api/v4/). It is a plain test stand-in, not the real service.
 *
 * State: one JSON tree, seeded from backend-seed.json (loaded from the class path root). The
 * request path under /mobile/api/v4/ names a node of the tree: each segment is an object member,
 * or, inside an array, the element whose "_id", "id", "serialNumber", "roomIndex", "sgtin" or
 * "ski" equals the segment (else the element at that numeric index).
 *
 * GET answers the node at the path in the response envelope {"body": <node>, "meta": {...}}.
 * meta carries one sync state for the requested resource, {"state": "SYNCED", "timestamp": <now>,
 * "link": {"rel": "self", "resourceLink": "/<path>"}}, under both "syncState" and "resourceState",
 * because every write is applied at once. A missing node gives 404.
 *
 * POST and PUT store the request body at the path and answer the stored node in the envelope:
 *  - no body: the value true is stored (a switch such as system_off; DELETE switches it off);
 *  - a body object that has a member named like the last path segment: that member's value is
 *    stored (PUT .../configuration/mode with {"mode": "AUTO"} stores "AUTO");
 *  - a one-member body object written where the node is a plain value: that member's value
 *    ({"level": 3} written to .../night_level);
 *  - a body written where the node is an array: appended (a body array replaces it);
 *  - a body object written where the node is an object: members merged (body members win);
 *  - otherwise the body replaces the node. Missing objects on the way are created.
 * A path ending in "new" (other than the special cases below) writes to its parent: appended if
 * the parent is an array, a new array holding the body if the parent is missing, merged if it is
 * an object (no body: unchanged); the answer is the appended element or the parent.
 * DELETE removes the node (404 if missing).
 *
 * Special cases:
 *  1. GET facilities answers {"facilitiesList": <the facilities array>}.
 *  2. These GETs wrap the node in one member, and writes to the same path go to the node itself:
 *     account/user/v1/details (accountDetails), account/user/v1/locale (accountLocale),
 *     account/user/v1/accountsettings (accountSettings), facilities/S/system/v1/details
 *     (facilityDetails), facilities/S/system/v1/installerinfo (installerInfo),
 *     facilities/S/rbr/v1/rooms (rooms), facilities/S/rbr/v1/rooms/I/timeprogram (timeprogram).
 *  3. These GETs answer the bare node, without the envelope: facilities/S/events/v1,
 *     facilities/S/storage/default, facilities/S/storage/custom/X, account/user/v1/storage/X.
 *  4. GET facilities/S/emf/v1/devices/D answers the device's node reportData/<function>/<energyType>
 *     (query parameters function and energyType; an empty array when missing); where that node is
 *     an object, its member named like the query parameter timeRange (DAY, WEEK, MONTH, YEAR).
 *  5. POST facilities/registration/v1/new appends the body to the facilities array.
 *     POST facilities/S/registration/v1/uninstall removes facility S from it.
 *  6. GET common/username/v1/availability?username=U: 409 if U is the account's username, else 200.
 *  7. Authentication. The account's username and password are the tree's
 *     account/user/v1/accountsettings members "username" and "password".
 *     POST account/authentication/v1/token/new {username, password}: 401 unless both match, else
 *     a new token, {"authToken": T}. POST account/authentication/v1/authenticate
 *     {username, authToken}: 401 unless T was handed out to that username, else a session cookie
 *     SESSION=<id> (Path=/). POST account/authentication/v1/logout ends the session.
 *     POST account/user/v1/password/new {oldPassword, newPassword}: 400 unless oldPassword matches,
 *     else the password is replaced.
 *     Every other call without a live session cookie gets 401, except the public ones: common/...,
 *     facilities/S/public/..., the three calls above, account/user/v1/new,
 *     account/user/v1/password/resetTokenRequest and account/user/v1/username/request.
 *  8. A room's devices are addressed as facilities/S/rbr/v1/rooms/I/devices/... and kept in its
 *     configuration: such paths go to facilities/S/rbr/v1/rooms/I/configuration/devices/....
 *  9. PUT facilities/S/spine/v1/ship/devices/K/trust sets that SHIP device's "state" to
 *     AVAILABLE_TRUSTED_CONNECTED; DELETE of the same path sets it to
 *     AVAILABLE_NOT_TRUSTED_NOT_CONNECTED.
 * 10. PUT facilities/S/systemcontrol/v1/zones/Z/configuration/quick_veto (MultiMatic) stores the
 *     setpoint and marks the veto running, as the backend does: quick_veto "active" true and the
 *     zone's configuration/quickmode {"quickmode": "QM_QUICK_VETO"}; DELETE of the same path ends
 *     it (active false, that quickmode removed).
 * 11. facilities/S/public/... of a gateway that is not one of the account's facilities (not yet
 *     registered) is gateways/S/public/... of the tree (unknown there too: 404).
 * 12. POST account/user/v1/new {accountSettings, accountLocale, associatedFacility} makes the
 *     registered account the stand-in's one account: its username, email and password replace the
 *     account settings' ones, its facility becomes the only facility, and sessions end.
 * 13. Installing a room-by-room device, PUT facilities/S/rbr/v1/rooms/new {sgtin, name, iconId},
 *     .../rooms/I/devices/new {sgtin} or .../repeaters/new {sgtin}: the device (its type read from
 *     the SGTIN's type code, as the app reads it) joins a new room (the next roomIndex), room I or
 *     the repeaters, and rbr/v1/installationStatus reports {"lastProcess": {sgtin, processType
 *     INSTALL, status DONE, roomIndex}}. An SGTIN listed under rbr/v1/installationErrors (SGTIN:
 *     error code) is not installed: the status is FAILED with that errorCode.
 * 14. Events. A successful write (POST, PUT, DELETE) under facilities/S/... is listed once in the
 *     next GET facilities/S/events/v1, after the stored events, as {"error_state": "NO_ERROR",
 *     "resourceLink": "/<resource>"}: the longest start of the written path that is one of
 *     RESOURCES (a zone, a room, the repeaters, hot water, storage/default, the details, ...).
 * 15. Quick modes, after a write. Senso (systemcontrol/tli/v1): a write of configuration/away
 *     is applied to the away of every zone, the dhw and the ventilation; each of their
 *     configurations reports current_quickmode SYSTEM_OFF (configuration/system_off true),
 *     COOLING_FOR_X_DAYS (a zone while configuration/manual_cooling is set), AWAY (its away's
 *     end_datetime not past), HOTWATER_BOOST (its hotwater_boost) or VENTILATION_BOOST (its own
 *     or, but for the dhw, configuration/ventilation_boost), the first that holds; a QUICK_VETO is
 *     kept. MultiMatic (systemcontrol/v1): an active holidaymode (active not false,
 *     end_date not past) is configuration/quickmode {"quickmode": "QM_HOLIDAY"}; when it ends, that
 *     quickmode goes, and a PUT or DELETE of configuration/quickmode ends the holiday.
 * 16. A write to facilities/S/system/v1/details that holds facilityName renames facility S in the
 *     facilities list too (its "name"). GET facilities/S/system/v1/details answers facilityTime, the
 *     current local time to the minute in its facilityTimeZone (UTC if none), at each request.
 * 17. POST facilities/S/registration/v1/users {invitee_email_address, relation_level} lists an
 *     invited user: {"_id", "email_address", "relation_level", "invitation_status": "PENDING"}.
 * 18. A facility added by 5. or 12. is listed like the seeded ones: "name" from its
 *     facilityDetails' facilityName, system/v1/details from its facilityDetails, the gateway's
 *     public data (gateways/S/public) as its own, and the account as its one accepted user.
 * Error answers carry {"errorCode": "<code>"}. While setDown(true), every request gets 503, the
 * backend's answer while it is out of service.
 */
package com.elvafen.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendStandIn {

    public static final String SEED_RESOURCE = "/backend-seed.json";

    private static final String API_PREFIX = "/mobile/api/v4/";
    private static final String SESSION_COOKIE = "SESSION";
    private static final String[] ID_KEYS = {"_id", "id", "serialNumber", "roomIndex", "sgtin", "ski"};

    /** GET paths answered as {key: node}; "*" matches any one segment. */
    private static final String[][] WRAPPED = {
            {"account/user/v1/details", "accountDetails"},
            {"account/user/v1/locale", "accountLocale"},
            {"account/user/v1/accountsettings", "accountSettings"},
            {"facilities/*/system/v1/details", "facilityDetails"},
            {"facilities/*/system/v1/installerinfo", "installerInfo"},
            {"facilities/*/rbr/v1/rooms", "rooms"},
            {"facilities/*/rbr/v1/rooms/*/timeprogram", "timeprogram"},
    };

    /** GET paths answered without the envelope. */
    private static final String[] UNWRAPPED = {
            "facilities/*/events/v1",
            "facilities/*/storage/default",
            "facilities/*/storage/custom/*",
            "account/user/v1/storage/*",
    };

    /** Resources an event names after a write under them (special case 14). */
    private static final String[] RESOURCES = {
            "facilities/*/storage/default",
            "facilities/*/system/v1/details",
            "facilities/*/systemcontrol/v1/configuration",
            "facilities/*/systemcontrol/tli/v1/configuration",
            "facilities/*/systemcontrol/v1/status",
            "facilities/*/systemcontrol/tli/v1/status",
            "facilities/*/systemcontrol/v1/zones/*",
            "facilities/*/systemcontrol/tli/v1/zones/*",
            "facilities/*/systemcontrol/v1/dhw/*",
            "facilities/*/systemcontrol/tli/v1/dhw",
            "facilities/*/systemcontrol/v1/ventilation/*",
            "facilities/*/systemcontrol/tli/v1/ventilation",
            "facilities/*/rbr/v1/rooms/*",
            "facilities/*/rbr/v1/repeaters",
    };

    /** Paths that need no session. */
    private static final String[] PUBLIC = {
            "account/authentication/v1/token/new",
            "account/authentication/v1/authenticate",
            "account/authentication/v1/logout",
            "account/user/v1/new",
            "account/user/v1/password/resetTokenRequest",
            "account/user/v1/username/request",
    };

    private final Gson gson = new GsonBuilder().create();
    private final JsonObject tree;
    private final Map<String, String> tokens = new HashMap<>();
    private final Set<String> sessions = new HashSet<>();
    /** Per facility, the resource links the next events answer lists (special case 14). */
    private final Map<String, Set<String>> events = new HashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    /** A stand-in seeded from the default data file. */
    private volatile boolean down;

    public BackendStandIn() {
        this(loadDefaultSeed());
    }

    /** A stand-in seeded from the given tree (copied). */
    public BackendStandIn(JsonObject seed) {
        this.tree = seed.deepCopy();
    }

    /** Reads the default data file from the class path. */
    public static JsonObject loadDefaultSeed() {
        InputStream in = BackendStandIn.class.getResourceAsStream(SEED_RESOURCE);
        if (in == null) {
            throw new IllegalStateException(SEED_RESOURCE + " is not on the class path");
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + SEED_RESOURCE, e);
        }
    }

    /** Binds 127.0.0.1 on an ephemeral port and starts serving. */
    public synchronized BackendStandIn start() throws IOException {
        if (server != null) {
            return this;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    /**
     * While down, every request is answered 503 (Service Unavailable), as the backend answers while
     * it is out of service; the state is kept for when it is up again.
     */
    public void setDown(boolean down) {
        this.down = down;
    }

    public synchronized int port() {
        if (server == null) {
            throw new IllegalStateException("not started");
        }
        return server.getAddress().getPort();
    }

    /** The app's base URL for this stand-in, with the trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + API_PREFIX;
    }

    /**
     * A copy of the node at the path relative to the base URL ("" is the whole tree), or null if
     * there is none. Example: get("facilities/<serial>/systemcontrol/v1/zones/<id>").
     */
    public synchronized JsonElement get(String path) {
        JsonElement node = find(tree, split(path));
        return node == null ? null : node.deepCopy();
    }

    /**
     * Stores a copy of the value at the path relative to the base URL, as the backend itself
     * changes its state (missing objects on the way are created). Example:
     * put("facilities/<serial>/events/v1", events).
     */
    public synchronized void put(String path, JsonElement value) {
        List<String> segments = split(path);
        setChild(findOrCreate(segments.subList(0, segments.size() - 1)), segments.get(segments.size() - 1), value.deepCopy());
    }

    /**
     * Ends every open session, as the backend does when sessions expire: the next call gets 401.
     * With revokeTokens the auth tokens handed out are refused too, so a new session needs the password.
     */
    public synchronized void endSessions(boolean revokeTokens) {
        sessions.clear();
        if (revokeTokens) {
            tokens.clear();
        }
    }

    /** How many sessions are open. */
    public synchronized int openSessions() {
        return sessions.size();
    }

    // ---------------------------------------------------------------- HTTP

    private static final class Answer {
        final int status;
        final JsonElement json;
        final String setCookie;

        Answer(int status, JsonElement json, String setCookie) {
            this.status = status;
            this.json = json;
            this.setCookie = setCookie;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            String rawPath = exchange.getRequestURI().getRawPath();
            if (down) {
                answer = error(503, "SERVICE_UNAVAILABLE");
            } else if (!(rawPath + "/").startsWith(API_PREFIX)) {
                answer = error(404, "NOT_FOUND");
            } else {
                List<String> segments = new ArrayList<>();
                for (String s : rawPath.substring(API_PREFIX.length() - 1).split("/")) {
                    if (!s.isEmpty()) {
                        segments.add(decode(s));
                    }
                }
                Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
                JsonElement body = readBody(exchange.getRequestBody());
                synchronized (this) {
                    answer = route(exchange.getRequestMethod(), segments, query, body,
                            sessionOf(exchange));
                    if (!exchange.getRequestMethod().equals("GET") && answer.status < 300) {
                        written(segments);
                    }
                }
            }
        } catch (JsonParseException e) {
            answer = error(400, "BAD_REQUEST");
        } catch (RuntimeException e) {
            answer = error(500, "INTERNAL_ERROR");
        }
        byte[] bytes = answer.json == null ? new byte[0] : gson.toJson(answer.json).getBytes(StandardCharsets.UTF_8);
        if (answer.json != null) {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        if (answer.setCookie != null) {
            exchange.getResponseHeaders().add("Set-Cookie", answer.setCookie);
        }
        exchange.sendResponseHeaders(answer.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Answer route(String method, List<String> path, Map<String, String> query,
                         JsonElement body, String session) {
        String joined = String.join("/", path);
        boolean post = method.equals("POST");
        if (post && joined.equals("account/authentication/v1/token/new")) {
            return requestToken(body);
        }
        if (post && joined.equals("account/authentication/v1/authenticate")) {
            return authenticate(body);
        }
        if (post && joined.equals("account/authentication/v1/logout")) {
            if (session != null) {
                sessions.remove(session);
            }
            return new Answer(200, null, SESSION_COOKIE + "=; Path=/; Max-Age=0");
        }
        if (!isPublic(path) && (session == null || !sessions.contains(session))) {
            return error(401, "UNAUTHORIZED");
        }
        if (post && joined.equals("account/user/v1/new")) {
            return registerAccount(body);
        }
        if (path.size() >= 3 && path.get(0).equals("facilities") && path.get(2).equals("public")
                && find(tree, path.subList(0, 2)) == null) {
            path = new ArrayList<>(path);
            path.set(0, "gateways");
        }
        if (post && matches(path, "facilities/*/registration/v1/users")) {
            return invite(path, body);
        }
        if (post && joined.equals("account/user/v1/password/new")) {
            return changePassword(body);
        }
        if (path.size() > 6 && matches(path.subList(0, 7), "facilities/*/rbr/v1/rooms/*/devices")) {
            path = new ArrayList<>(path);
            path.add(6, "configuration");
        }
        if (matches(path, "facilities/*/spine/v1/ship/devices/*/trust")
                && (method.equals("PUT") || method.equals("DELETE"))) {
            return trust(path.subList(0, path.size() - 1), method.equals("PUT"));
        }
        if (matches(path, "facilities/*/systemcontrol/v1/zones/*/configuration/quick_veto")
                && (method.equals("PUT") || method.equals("DELETE"))) {
            return quickVeto(path, body, method.equals("PUT"));
        }
        if (method.equals("PUT") && (matches(path, "facilities/*/rbr/v1/rooms/new")
                || matches(path, "facilities/*/rbr/v1/rooms/*/configuration/devices/new")
                || matches(path, "facilities/*/rbr/v1/repeaters/new"))) {
            return install(path, body);
        }
        switch (method) {
            case "GET":
                return read(path, query);
            case "POST":
            case "PUT":
                if (post && joined.equals("facilities/registration/v1/new")) {
                    return addFacility(body);
                }
                if (post && matches(path, "facilities/*/registration/v1/uninstall")) {
                    return delete(path.subList(0, 2));
                }
                return write(path, body);
            case "DELETE":
                return delete(path);
            default:
                return error(405, "METHOD_NOT_ALLOWED");
        }
    }

    // ---------------------------------------------------------------- reads

    private Answer read(List<String> path, Map<String, String> query) {
        String joined = String.join("/", path);
        if (joined.equals("common/username/v1/availability")) {
            String taken = account().get("username").getAsString();
            return taken.equals(query.get("username")) ? error(409, "USERNAME_ALREADY_EXISTS")
                    : new Answer(200, null, null);
        }
        if (joined.equals("facilities")) {
            JsonObject list = new JsonObject();
            list.add("facilitiesList", tree.get("facilities"));
            return envelope(list, path);
        }
        JsonElement node = find(tree, path);
        if (node == null) {
            return error(404, "NOT_FOUND");
        }
        if (matches(path, "facilities/*/events/v1") && node.isJsonArray()) {
            JsonArray list = node.getAsJsonArray().deepCopy();
            for (String link : events.getOrDefault(path.get(1), Set.of())) {
                JsonObject event = new JsonObject();
                event.addProperty("error_state", "NO_ERROR");
                event.addProperty("resourceLink", link);
                list.add(event);
            }
            events.remove(path.get(1));
            return new Answer(200, list, null);
        }
        if (matches(path, "facilities/*/system/v1/details") && node.isJsonObject()) {
            node = node.deepCopy();
            String zone = member(node, "facilityTimeZone");
            node.getAsJsonObject().addProperty("facilityTime", LocalDateTime.now(zone == null ? ZoneOffset.UTC : ZoneId.of(zone))
                    .truncatedTo(ChronoUnit.MINUTES).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
        }
        if (matches(path, "facilities/*/emf/v1/devices/*")) {
            JsonElement data = find(node, Arrays.asList("reportData",
                    query.getOrDefault("function", ""), query.getOrDefault("energyType", "")));
            if (data != null && data.isJsonObject()) {
                data = data.getAsJsonObject().get(query.getOrDefault("timeRange", ""));
            }
            return envelope(data == null ? new JsonArray() : data, path);
        }
        for (String[] wrapped : WRAPPED) {
            if (matches(path, wrapped[0])) {
                JsonObject outer = new JsonObject();
                outer.add(wrapped[1], node);
                return envelope(outer, path);
            }
        }
        for (String pattern : UNWRAPPED) {
            if (matches(path, pattern)) {
                return new Answer(200, node, null);
            }
        }
        return envelope(node, path);
    }

    // ---------------------------------------------------------------- writes

    private Answer write(List<String> path, JsonElement body) {
        if (path.isEmpty()) {
            return error(405, "METHOD_NOT_ALLOWED");
        }
        String last = path.get(path.size() - 1);
        List<String> parentPath = path.subList(0, path.size() - 1);
        if (last.equals("new")) {
            return writeNew(parentPath, body);
        }
        JsonElement parent = findOrCreate(parentPath);
        if (parent == null || parent.isJsonPrimitive()) {
            return error(404, "NOT_FOUND");
        }
        JsonElement current = child(parent, last);
        if (parent.isJsonArray() && current == null) {
            return error(404, "NOT_FOUND");
        }
        JsonElement value;
        if (body == null) {
            value = new JsonPrimitive(true);
        } else if (body.isJsonObject() && body.getAsJsonObject().has(last)) {
            value = body.getAsJsonObject().get(last);
        } else if (body.isJsonObject() && current != null && current.isJsonPrimitive()
                && body.getAsJsonObject().size() == 1) {
            value = body.getAsJsonObject().entrySet().iterator().next().getValue();
        } else if (current != null && current.isJsonArray() && !body.isJsonArray()) {
            current.getAsJsonArray().add(body);
            return envelope(body, path);
        } else if (current != null && current.isJsonObject() && body.isJsonObject()) {
            body.getAsJsonObject().entrySet().forEach(e -> current.getAsJsonObject().add(e.getKey(), e.getValue()));
            return envelope(current, path);
        } else {
            value = body;
        }
        setChild(parent, last, value);
        return envelope(value, path);
    }

    private Answer writeNew(List<String> collectionPath, JsonElement body) {
        JsonElement collection = find(tree, collectionPath);
        if (collection == null) {
            if (body == null || collectionPath.isEmpty()) {
                return error(404, "NOT_FOUND");
            }
            JsonElement parent = findOrCreate(collectionPath.subList(0, collectionPath.size() - 1));
            if (parent == null || !parent.isJsonObject()) {
                return error(404, "NOT_FOUND");
            }
            JsonArray created = new JsonArray();
            created.add(body);
            parent.getAsJsonObject().add(collectionPath.get(collectionPath.size() - 1), created);
            return envelope(body, collectionPath);
        }
        if (body == null) {
            return envelope(collection, collectionPath);
        }
        if (collection.isJsonArray()) {
            collection.getAsJsonArray().add(body);
            return envelope(body, collectionPath);
        }
        if (collection.isJsonObject() && body.isJsonObject()) {
            body.getAsJsonObject().entrySet().forEach(e -> collection.getAsJsonObject().add(e.getKey(), e.getValue()));
            return envelope(collection, collectionPath);
        }
        return error(400, "BAD_REQUEST");
    }

    private Answer install(List<String> path, JsonElement body) {
        JsonElement rbr = find(tree, path.subList(0, 4));
        String sgtin = member(body, "sgtin");
        if (rbr == null || !rbr.isJsonObject() || sgtin == null) {
            return error(404, "NOT_FOUND");
        }
        JsonObject status = new JsonObject();
        status.addProperty("sgtin", sgtin);
        status.addProperty("processType", "INSTALL");
        JsonElement failure = find(rbr, List.of("installationErrors", sgtin));
        if (failure != null) {
            status.addProperty("status", "FAILED");
            status.add("errorCode", failure);
        } else {
            JsonObject device = new JsonObject();
            device.addProperty("name", "");
            device.addProperty("sgtin", sgtin);
            device.addProperty("deviceType", deviceType(sgtin));
            device.addProperty("isBatteryLow", false);
            device.addProperty("isRadioOutOfReach", false);
            status.addProperty("status", "DONE");
            if (path.get(4).equals("repeaters")) {
                if (!rbr.getAsJsonObject().has("repeaters")) rbr.getAsJsonObject().add("repeaters", new JsonArray());
                rbr.getAsJsonObject().getAsJsonArray("repeaters").add(device);
            } else if (path.size() == 6) {
                if (!rbr.getAsJsonObject().has("rooms")) rbr.getAsJsonObject().add("rooms", new JsonArray());
                JsonArray rooms = rbr.getAsJsonObject().getAsJsonArray("rooms");
                int index = 0;
                for (JsonElement room : rooms) index = Math.max(index, room.getAsJsonObject().get("roomIndex").getAsInt() + 1);
                JsonObject configuration = new JsonObject();
                configuration.addProperty("name", member(body, "name"));
                configuration.addProperty("iconId", member(body, "iconId"));
                configuration.addProperty("temperatureSetpoint", 20.0);
                configuration.addProperty("operationMode", "AUTO");
                configuration.addProperty("childLock", false);
                configuration.addProperty("isWindowOpen", false);
                JsonArray devices = new JsonArray();
                devices.add(device);
                configuration.add("devices", devices);
                JsonObject room = new JsonObject();
                room.addProperty("roomIndex", index);
                room.add("configuration", configuration);
                rooms.add(room);
                status.addProperty("roomIndex", index);
            } else {
                JsonElement devices = find(tree, path.subList(0, path.size() - 1));
                if (devices == null || !devices.isJsonArray()) {
                    return error(404, "NOT_FOUND");
                }
                devices.getAsJsonArray().add(device);
                status.addProperty("roomIndex", Integer.parseInt(path.get(5)));
            }
        }
        JsonObject installation = new JsonObject();
        installation.add("lastProcess", status);
        rbr.getAsJsonObject().add("installationStatus", installation);
        return envelope(status, path);
    }

    /** The device type by the type code in an SGTIN's last 15 hex digits, as the app reads it; null if unknown. */
    private static String deviceType(String sgtin) {
        try {
            int code = (int) (Long.parseLong(sgtin.substring(9), 16) >> 38 & 0xFFFFF);
            switch (code) {
                case 8: case 132: case 11: case 139: case 140: case 141: return "REPEATER";
                case 40: case 79: case 14: case 334: return "VALVE";
                case 42: case 12: return "THERMOSTAT";
                default: return null;
            }
        } catch (RuntimeException e) {
            return null;
        }
    }

    private Answer trust(List<String> devicePath, boolean trusted) {
        JsonElement device = find(tree, devicePath);
        if (device == null || !device.isJsonObject()) {
            return error(404, "NOT_FOUND");
        }
        device.getAsJsonObject().addProperty("state",
                trusted ? "AVAILABLE_TRUSTED_CONNECTED" : "AVAILABLE_NOT_TRUSTED_NOT_CONNECTED");
        return envelope(device, devicePath);
    }

    private Answer quickVeto(List<String> path, JsonElement body, boolean start) {
        JsonElement configuration = find(tree, path.subList(0, path.size() - 1));
        if (configuration == null || !configuration.isJsonObject()) {
            return error(404, "NOT_FOUND");
        }
        JsonObject zoneConfiguration = configuration.getAsJsonObject();
        JsonObject veto = zoneConfiguration.has("quick_veto") && zoneConfiguration.get("quick_veto").isJsonObject()
                ? zoneConfiguration.getAsJsonObject("quick_veto") : new JsonObject();
        if (start && body != null && body.isJsonObject()) {
            body.getAsJsonObject().entrySet().forEach(e -> veto.add(e.getKey(), e.getValue()));
        }
        veto.addProperty("active", start);
        zoneConfiguration.add("quick_veto", veto);
        if (start) {
            JsonObject quickMode = new JsonObject();
            quickMode.addProperty("quickmode", "QM_QUICK_VETO");
            zoneConfiguration.add("quickmode", quickMode);
        } else if (zoneConfiguration.has("quickmode") && zoneConfiguration.get("quickmode").isJsonObject()
                && "QM_QUICK_VETO".equals(zoneConfiguration.getAsJsonObject("quickmode").get("quickmode").getAsString())) {
            zoneConfiguration.remove("quickmode");
        }
        return envelope(veto, path);
    }

    private Answer addFacility(JsonElement body) {
        if (body == null || !body.isJsonObject()) {
            return error(400, "BAD_REQUEST");
        }
        tree.getAsJsonArray("facilities").add(listed(body.getAsJsonObject()));
        return envelope(body, List.of("facilities"));
    }

    private Answer registerAccount(JsonElement body) {
        if (body == null || !body.isJsonObject() || !body.getAsJsonObject().has("accountSettings")
                || !body.getAsJsonObject().has("associatedFacility")) {
            return error(400, "BAD_REQUEST");
        }
        JsonObject settings = body.getAsJsonObject().getAsJsonObject("accountSettings");
        JsonObject account = account();
        for (String key : new String[]{"username", "email", "password"}) {
            account.add(key, settings.get(key));
        }
        JsonArray facilities = new JsonArray();
        facilities.add(listed(body.getAsJsonObject().getAsJsonObject("associatedFacility")));
        tree.add("facilities", facilities);
        endSessions(true);
        return new Answer(200, null, null);
    }

    /** A registered facility as the facilities list holds it (special case 18). */
    private JsonObject listed(JsonObject facility) {
        JsonObject details = facility.getAsJsonObject("facilityDetails");
        if (details != null) {
            facility.add("name", details.get("facilityName"));
            JsonObject system = new JsonObject();
            JsonObject v1 = new JsonObject();
            v1.add("details", details.deepCopy());
            system.add("v1", v1);
            facility.add("system", system);
        }
        JsonElement gateway = find(tree, List.of("gateways", String.valueOf(member(facility, "serialNumber")), "public"));
        if (gateway != null) {
            facility.add("public", gateway.deepCopy());
        }
        JsonObject owner = new JsonObject();
        owner.addProperty("_id", "user-1");
        owner.add("username", account().get("username"));
        owner.addProperty("relation_level", "PARTNER");
        owner.addProperty("invitation_status", "SUCCESSFUL");
        owner.add("email_address", account().get("email"));
        JsonArray users = new JsonArray();
        users.add(owner);
        JsonObject v1 = new JsonObject();
        v1.add("users", users);
        JsonObject registration = new JsonObject();
        registration.add("v1", v1);
        facility.add("registration", registration);
        return facility;
    }

    private Answer invite(List<String> path, JsonElement body) {
        JsonElement users = findOrCreate(path.subList(0, path.size() - 1));
        if (users == null || !users.isJsonObject() || member(body, "invitee_email_address") == null) {
            return error(400, "BAD_REQUEST");
        }
        if (!users.getAsJsonObject().has("users")) users.getAsJsonObject().add("users", new JsonArray());
        JsonObject user = new JsonObject();
        user.addProperty("_id", UUID.randomUUID().toString());
        user.addProperty("email_address", member(body, "invitee_email_address"));
        user.addProperty("relation_level", member(body, "relation_level"));
        user.addProperty("invitation_status", "PENDING");
        users.getAsJsonObject().getAsJsonArray("users").add(user);
        return envelope(user, path);
    }

    // ---------------------------------------------------------------- after a write

    /** The state the backend derives from a write under facilities/S/..., and the event that reports it. */
    private void written(List<String> path) {
        JsonElement found = path.size() < 3 || !path.get(0).equals("facilities") ? null : find(tree, path.subList(0, 2));
        if (found == null) {
            return;
        }
        JsonObject facility = found.getAsJsonObject();
        JsonElement details = find(facility, split("system/v1/details"));
        if (matches(path, "facilities/*/system/v1/details") && member(details, "facilityName") != null) {
            facility.addProperty("name", member(details, "facilityName"));
        }
        senso(find(facility, split("systemcontrol/tli/v1")), matches(path, "facilities/*/systemcontrol/tli/v1/configuration/away"));
        multiMatic(find(facility, split("systemcontrol/v1/configuration")), matches(path, "facilities/*/systemcontrol/v1/configuration/quickmode"));
        for (int end = path.size(); end > 2; end--) {
            for (String resource : RESOURCES) {
                if (matches(path.subList(0, end), resource)) {
                    events.computeIfAbsent(path.get(1), k -> new LinkedHashSet<>()).add("/" + String.join("/", path.subList(0, end)));
                    return;
                }
            }
        }
    }

    /**
     * Senso quick modes (special case 15): a facility-wide away is applied to every zone, the hot
     * water and the ventilation; each of them reports its current_quickmode.
     */
    private static void senso(JsonElement systemControl, boolean awayWritten) {
        if (systemControl == null || !systemControl.isJsonObject()) {
            return;
        }
        JsonElement configuration = find(systemControl, List.of("configuration"));
        Map<JsonObject, String> modules = new IdentityHashMap<>();   // configuration -> "zone", "dhw", "ventilation"
        JsonElement zones = find(systemControl, List.of("zones"));
        for (JsonElement zone : zones != null && zones.isJsonArray() ? zones.getAsJsonArray() : new JsonArray()) {
            JsonElement zoneConfiguration = find(zone, List.of("configuration"));
            if (zoneConfiguration != null && zoneConfiguration.isJsonObject()) modules.put(zoneConfiguration.getAsJsonObject(), "zone");
        }
        for (String module : new String[]{"dhw", "ventilation"}) {
            JsonElement moduleConfiguration = find(systemControl, List.of(module, "configuration"));
            if (moduleConfiguration != null && moduleConfiguration.isJsonObject()) modules.put(moduleConfiguration.getAsJsonObject(), module);
        }
        JsonElement away = configuration == null ? null : find(configuration, List.of("away"));
        boolean cooling = configuration != null && find(configuration, List.of("manual_cooling")) != null;
        modules.forEach((module, kind) -> {
            if (awayWritten && away != null) {
                module.add("away", away.deepCopy());
            }
            String mode = isTrue(configuration, "system_off") ? "SYSTEM_OFF"
                    : kind.equals("zone") && cooling ? "COOLING_FOR_X_DAYS"
                    : module.has("away") && notPast(member(module.get("away"), "end_datetime")) ? "AWAY"
                    : isTrue(module, "hotwater_boost") ? "HOTWATER_BOOST"
                    : isTrue(module, "ventilation_boost") || !kind.equals("dhw") && isTrue(configuration, "ventilation_boost") ? "VENTILATION_BOOST"
                    : null;
            if (mode != null) {
                module.addProperty("current_quickmode", mode);
            } else if (!"QUICK_VETO".equals(member(module, "current_quickmode"))) {
                module.remove("current_quickmode");
            }
        });
    }

    private static boolean isTrue(JsonElement object, String name) {
        return "true".equals(member(object, name));
    }

    /** The holiday as configuration/quickmode QM_HOLIDAY, or ended by a write of that quickmode (special case 15). */
    private static void multiMatic(JsonElement configuration, boolean quickModeWritten) {
        if (configuration == null || !configuration.isJsonObject()) {
            return;
        }
        JsonObject config = configuration.getAsJsonObject();
        JsonElement holiday = config.get("holidaymode");
        if (holiday == null || !holiday.isJsonObject()) {
            return;
        }
        boolean active = !"false".equals(member(holiday, "active")) && notPast(member(holiday, "end_date"));
        if (quickModeWritten && active) {
            holiday.getAsJsonObject().addProperty("active", false);
        } else if (active) {
            JsonObject quickMode = new JsonObject();
            quickMode.addProperty("quickmode", "QM_HOLIDAY");
            config.add("quickmode", quickMode);
        } else if ("QM_HOLIDAY".equals(member(config.get("quickmode"), "quickmode"))) {
            config.remove("quickmode");
        }
    }

    /** Whether the date at the start of the text is today or later. */
    private static boolean notPast(String date) {
        return date != null && date.length() >= 10 && date.substring(0, 10).compareTo(LocalDate.now().toString()) >= 0;
    }

    private Answer delete(List<String> path) {
        if (path.isEmpty()) {
            return error(405, "METHOD_NOT_ALLOWED");
        }
        JsonElement parent = find(tree, path.subList(0, path.size() - 1));
        String last = path.get(path.size() - 1);
        if (parent == null || child(parent, last) == null) {
            return error(404, "NOT_FOUND");
        }
        if (parent.isJsonObject()) {
            parent.getAsJsonObject().remove(last);
        } else {
            parent.getAsJsonArray().remove(indexOf(parent.getAsJsonArray(), last));
        }
        return envelope(JsonNull.INSTANCE, path);
    }

    // ---------------------------------------------------------------- authentication

    private JsonObject account() {
        return find(tree, split("account/user/v1/accountsettings")).getAsJsonObject();
    }

    private Answer requestToken(JsonElement body) {
        String username = member(body, "username");
        String password = member(body, "password");
        JsonObject account = account();
        if (username == null || password == null
                || !username.equals(account.get("username").getAsString())
                || !password.equals(account.get("password").getAsString())) {
            return error(401, "INVALID_CREDENTIALS");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, username);
        JsonObject result = new JsonObject();
        result.addProperty("authToken", token);
        return envelope(result, split("account/authentication/v1/token/new"));
    }

    private Answer authenticate(JsonElement body) {
        String username = member(body, "username");
        String token = member(body, "authToken");
        if (username == null || token == null || !username.equals(tokens.get(token))
                || !username.equals(account().get("username").getAsString())) {
            return error(401, "INVALID_TOKEN");
        }
        String session = UUID.randomUUID().toString();
        sessions.add(session);
        return new Answer(200, null, SESSION_COOKIE + "=" + session + "; Path=/; HttpOnly");
    }

    private Answer changePassword(JsonElement body) {
        String oldPassword = member(body, "oldPassword");
        String newPassword = member(body, "newPassword");
        JsonObject account = account();
        if (oldPassword == null || newPassword == null
                || !oldPassword.equals(account.get("password").getAsString())) {
            return error(400, "INVALID_PASSWORD");
        }
        account.addProperty("password", newPassword);
        return new Answer(200, null, null);
    }

    private static boolean isPublic(List<String> path) {
        if (!path.isEmpty() && path.get(0).equals("common")) {
            return true;
        }
        if (path.size() >= 3 && path.get(0).equals("facilities") && path.get(2).equals("public")) {
            return true;
        }
        return Arrays.asList(PUBLIC).contains(String.join("/", path));
    }

    private static String sessionOf(HttpExchange exchange) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers == null) {
            return null;
        }
        for (String header : headers) {
            for (String cookie : header.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(SESSION_COOKIE)) {
                    return pair[1];
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- tree helpers

    private static JsonElement find(JsonElement root, List<String> path) {
        JsonElement node = root;
        for (String segment : path) {
            node = child(node, segment);
            if (node == null) {
                return null;
            }
        }
        return node;
    }

    /** Like find, but creates missing object members on the way. */
    private JsonElement findOrCreate(List<String> path) {
        JsonElement node = tree;
        for (String segment : path) {
            JsonElement next = child(node, segment);
            if (next == null) {
                if (!node.isJsonObject()) {
                    return null;
                }
                next = new JsonObject();
                node.getAsJsonObject().add(segment, next);
            }
            node = next;
        }
        return node;
    }

    private static JsonElement child(JsonElement node, String segment) {
        if (node.isJsonObject()) {
            return node.getAsJsonObject().get(segment);
        }
        if (node.isJsonArray()) {
            int index = indexOf(node.getAsJsonArray(), segment);
            return index < 0 ? null : node.getAsJsonArray().get(index);
        }
        return null;
    }

    private static void setChild(JsonElement parent, String segment, JsonElement value) {
        if (parent.isJsonObject()) {
            parent.getAsJsonObject().add(segment, value);
        } else {
            parent.getAsJsonArray().set(indexOf(parent.getAsJsonArray(), segment), value);
        }
    }

    /** The element whose id member equals the segment, else the element at that index, else -1. */
    private static int indexOf(JsonArray array, String segment) {
        for (int i = 0; i < array.size(); i++) {
            JsonElement element = array.get(i);
            if (!element.isJsonObject()) {
                continue;
            }
            for (String key : ID_KEYS) {
                JsonElement id = element.getAsJsonObject().get(key);
                if (id != null && id.isJsonPrimitive() && id.getAsString().equals(segment)) {
                    return i;
                }
            }
        }
        try {
            int index = Integer.parseInt(segment);
            return index >= 0 && index < array.size() ? index : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static boolean matches(List<String> path, String pattern) {
        String[] parts = pattern.split("/");
        if (parts.length != path.size()) {
            return false;
        }
        for (int i = 0; i < parts.length; i++) {
            if (!parts[i].equals("*") && !parts[i].equals(path.get(i))) {
                return false;
            }
        }
        return true;
    }

    private static List<String> split(String path) {
        List<String> segments = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                segments.add(s);
            }
        }
        return segments;
    }

    // ---------------------------------------------------------------- envelope and parsing

    private static Answer envelope(JsonElement body, List<String> path) {
        JsonObject link = new JsonObject();
        link.addProperty("rel", "self");
        link.addProperty("resourceLink", "/" + String.join("/", path));
        JsonObject state = new JsonObject();
        state.addProperty("state", "SYNCED");
        state.addProperty("timestamp", System.currentTimeMillis());
        state.add("link", link);
        JsonArray states = new JsonArray();
        states.add(state);
        JsonObject meta = new JsonObject();
        meta.add("syncState", states);
        meta.add("resourceState", states.deepCopy());
        JsonObject envelope = new JsonObject();
        envelope.add("body", body == null ? JsonNull.INSTANCE : body.deepCopy());
        envelope.add("meta", meta);
        return new Answer(200, envelope, null);
    }

    private static Answer error(int status, String code) {
        JsonObject json = new JsonObject();
        json.addProperty("errorCode", code);
        return new Answer(status, json, null);
    }

    private static String member(JsonElement body, String name) {
        if (body == null || !body.isJsonObject()) {
            return null;
        }
        JsonElement value = body.getAsJsonObject().get(name);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }

    private static JsonElement readBody(InputStream in) throws IOException {
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        return text.isBlank() ? null : JsonParser.parseString(text);
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(decodeQuery(kv[0]), kv.length == 2 ? decodeQuery(kv[1]) : "");
            }
        }
        return query;
    }

    /** Percent-decodes a path segment ('+' stays '+'). */
    private static String decode(String segment) {
        return URLDecoder.decode(segment.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static String decodeQuery(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }
}
