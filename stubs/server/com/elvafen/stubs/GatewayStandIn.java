/*
 * Stands in for the local HTTP service of the gateway device (GatewayServiceInterface), reached
 * while the phone is on the gateway's own access point. It is a plain test stand-in, not the device.
 * An HTTP server on 127.0.0.1 with an ephemeral port; baseUrl() is the service's base URL.
 *
 * State: the gateway's serial number, the Wi-Fi networks it sees (each with its passphrase), the
 * network it is connected to (none at first) and whether its access point is open.
 *  GET  getDeviceSerialNumber           {"serialNumber": S}
 *  GET  getAvailableWifiNetworks        {"networks": [{"ssid", "isEncrypted", "signalStrength"}]}
 *  POST setWifiConfiguration (form ssid, passphrase): 200; with a seen network's passphrase the
 *       gateway connects to it, else it stays unconnected
 *  GET  activateWpsPbc?timeout=T        200; the gateway connects to the first network it sees (WPS
 *       pressed at the router)
 *  GET  getConnectionStatus             {"wlanConnection", "backendConnection", "updateConnection"}
 *  GET  stopAccessPointMode?timeout=T   200; the access point is closed
 * When the gateway connects it reaches the backend stand-in: that one then reports the facility's
 * public status ONLINE (facilities/S/public/v1/status).
 */
package com.elvafen.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class GatewayStandIn {

    private final String serialNumber;
    private final BackendStandIn backend;
    private final Map<String, String> networks = new LinkedHashMap<>();
    private String connectedSsid;
    private boolean accessPointOpen = true;
    private HttpServer server;

    /** A gateway with the given serial number that reports to the given backend stand-in once connected. */
    public GatewayStandIn(String serialNumber, BackendStandIn backend) {
        this.serialNumber = serialNumber;
        this.backend = backend;
    }

    /** Adds a Wi-Fi network the gateway sees, with its passphrase. */
    public GatewayStandIn withNetwork(String ssid, String passphrase) {
        networks.put(ssid, passphrase);
        return this;
    }

    public synchronized GatewayStandIn start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The service's base URL, with the trailing slash. */
    public synchronized String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The network the gateway is connected to, or null. */
    public synchronized String connectedSsid() {
        return connectedSsid;
    }

    public synchronized boolean accessPointOpen() {
        return accessPointOpen;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().replaceAll("^/+", "");
        JsonObject answer = new JsonObject();
        int status = 200;
        synchronized (this) {
            switch (call) {
                case "getDeviceSerialNumber":
                    answer.addProperty("serialNumber", serialNumber);
                    break;
                case "getAvailableWifiNetworks":
                    JsonArray list = new JsonArray();
                    int signal = -40;
                    for (String ssid : networks.keySet()) {
                        JsonObject network = new JsonObject();
                        network.addProperty("ssid", ssid);
                        network.addProperty("isEncrypted", true);
                        network.addProperty("signalStrength", signal);
                        signal -= 10;
                        list.add(network);
                    }
                    answer.add("networks", list);
                    break;
                case "setWifiConfiguration":
                    Map<String, String> form = parseForm(exchange.getRequestBody());
                    String ssid = form.get("ssid");
                    if (ssid != null && networks.containsKey(ssid) && networks.get(ssid).equals(form.get("passphrase"))) {
                        connect(ssid);
                    }
                    break;
                case "activateWpsPbc":
                    if (!networks.isEmpty()) {
                        connect(networks.keySet().iterator().next());
                    }
                    break;
                case "getConnectionStatus":
                    answer.addProperty("wlanConnection", connectedSsid != null);
                    answer.addProperty("backendConnection", connectedSsid != null);
                    answer.addProperty("updateConnection", connectedSsid != null);
                    break;
                case "stopAccessPointMode":
                    accessPointOpen = false;
                    break;
                default:
                    status = 404;
                    answer = null;
            }
        }
        byte[] bytes = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void connect(String ssid) {
        connectedSsid = ssid;
        JsonObject online = new JsonObject();
        online.addProperty("status", "ONLINE");
        String root = backend.get("facilities/" + serialNumber) != null ? "facilities/" : "gateways/";
        backend.put(root + serialNumber + "/public/v1/status/onlineStatus", online);
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
