/*
 * Stand-in for the app's backend server (see README), which can't be had here. A plain JDK HTTP
 * server answering SbAPI's calls at /Service/<call>, with its pins seeded from a data file and
 * its users in memory. Users are free (isProUser "0"); only a test's own call to setProUser
 * makes one pro.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class BackendServer {

    static class StoredPin {
        String pinId, pinTypeId, businessName = "", phoneNumber = "", address = "", websiteUrl = "", couponsUrl = "";
        String createdOn, modifiedOn, poePinFinalStatus = "0";
        double latitude, longitude;
        int verifyCount;
    }

    static class StoredUser {
        String userId, isProUser = "0", deviceId;
        double latitude, longitude;
        int isBackground;
        final Set<String> favourites = new HashSet<>();
        final Set<String> verified = new HashSet<>();
        final Map<Integer, JsonObject> settings = new HashMap<>();
    }

    private static final double EARTH_RADIUS_MILES = 3958.8;

    private final Gson mGson = new Gson();
    private final HttpServer mServer;
    private final List<StoredPin> mPins;
    private final Map<String, StoredUser> mUsers = new HashMap<>();
    private final Map<String, JsonObject> mLastRequests = new HashMap<>();
    private int mNextId = 1000;

    public BackendServer(int port, String dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            mPins = mGson.fromJson(reader, new TypeToken<ArrayList<StoredPin>>() {}.getType());
        }
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/Service/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                JsonObject answer;
                try (Reader body = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                    answer = answer(path.substring(path.lastIndexOf('/') + 1), JsonParser.parseReader(body).getAsJsonObject());
                } catch (RuntimeException e) {
                    answer = null;
                }
                byte[] bytes = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        });
        mServer.start();
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The last request body of the named call, or null. */
    public synchronized JsonObject lastRequest(String call) {
        return mLastRequests.get(call);
    }

    public synchronized void forgetRequests() {
        mLastRequests.clear();
    }

    public synchronized void setProUser(String userId) {
        mUsers.get(userId).isProUser = "1";
    }

    synchronized JsonObject answer(String call, JsonObject request) {
        mLastRequests.put(call, request);
        StoredUser user = mUsers.get(string(request, "user_id"));
        StoredPin pin = findPin(string(request, "pin_id"));
        switch (call) {
            case "getNearPins":
                return nearPins(request, user);
            case "getMapPinDetailsById":
                if (pin == null) {
                    return status("0", "Pin not found.");
                }
                JsonObject details = status("1", null);
                details.add("pins", array(pinJson(pin, user, request, "latitude", "longitude")));
                return details;
            case "setFavoritePin":
                if (user == null || pin == null) {
                    return status("0", "User or pin not found.");
                }
                if (!user.favourites.remove(pin.pinId)) {
                    user.favourites.add(pin.pinId);
                    return status("1", "Pin added to favourites.");
                }
                return status("1", "Pin removed from favourites.");
            case "verifyPin":
                if (user == null || pin == null) {
                    return status("0", "User or pin not found.");
                }
                if (!user.verified.add(pin.pinId)) {
                    return status("0", "You have already verified this pin.");
                }
                pin.verifyCount++;
                if ("4".equals(pin.pinTypeId)) {
                    pin.poePinFinalStatus = string(request, "poe_pin_status");
                    pin.modifiedOn = String.valueOf(System.currentTimeMillis());
                }
                return status("1", "Pin verified.");
            case "createPin":
                if (user == null) {
                    return status("0", "User not found.");
                }
                StoredPin created = new StoredPin();
                created.pinId = String.valueOf(mNextId++);
                created.pinTypeId = string(request, "pin_type_id");
                created.latitude = request.get("latitude").getAsDouble();
                created.longitude = request.get("longitude").getAsDouble();
                created.address = string(request, "address");
                created.createdOn = String.valueOf(System.currentTimeMillis());
                mPins.add(created);
                return status("1", "Pin created.");
            case "getFavoritePinDetails":
                JsonArray favourites = new JsonArray();
                for (StoredPin favourite : mPins) {
                    if (user != null && user.favourites.contains(favourite.pinId)) {
                        JsonObject row = new JsonObject();
                        row.addProperty("pinId", favourite.pinId);
                        row.addProperty("pinTypeId", favourite.pinTypeId);
                        row.addProperty("businessName", favourite.businessName);
                        row.addProperty("address", favourite.address);
                        row.addProperty("miles", miles(favourite, request, "user_latitude", "user_longitude"));
                        favourites.add(row);
                    }
                }
                JsonObject favouritesAnswer = status("1", null);
                favouritesAnswer.add("favorityPins", favourites);
                return favouritesAnswer;
            case "updateSetting":
                if (user == null) {
                    return status("0", "User not found.");
                }
                user.settings.put(request.get("setting_type_id").getAsInt(), request);
                return status("1", "Setting updated.");
            default:
                return null;
        }
    }

    /**
     * Answers the user, the device's own when the id is unknown or a new one, with the pins of the
     * asked types within the radius.
     */
    private JsonObject nearPins(JsonObject request, StoredUser user) {
        for (StoredUser known : mUsers.values()) {
            if (user == null && known.deviceId.equals(string(request, "device_id"))) {
                user = known;
            }
        }
        if (user == null) {
            user = new StoredUser();
            user.userId = String.valueOf(mNextId++);
            user.deviceId = string(request, "device_id");
            mUsers.put(user.userId, user);
        }
        JsonObject answer = status("1", null);
        JsonArray pins = new JsonArray();
        if (request.has("latitude")) {
            user.latitude = request.get("latitude").getAsDouble();
            user.longitude = request.get("longitude").getAsDouble();
            user.isBackground = request.has("is_background") ? request.get("is_background").getAsInt() : 0;
            String filter = request.has("filter_type_ids") ? string(request, "filter_type_ids") : "";
            List<String> types = Arrays.asList(filter.split(","));
            double radius = request.has("radius") ? request.get("radius").getAsDouble() : 30;
            for (StoredPin pin : mPins) {
                if ((filter.isEmpty() || types.contains(pin.pinTypeId)) && distance(pin, request, "latitude", "longitude") <= radius) {
                    pins.add(pinJson(pin, user, request, "latitude", "longitude"));
                }
            }
        }
        answer.add("pins", pins);
        JsonObject userJson = new JsonObject();
        userJson.addProperty("userId", user.userId);
        userJson.addProperty("isProUser", user.isProUser);
        answer.add("user", userJson);
        return answer;
    }

    private JsonObject pinJson(StoredPin pin, StoredUser user, JsonObject request, String latitude, String longitude) {
        JsonObject json = mGson.toJsonTree(pin).getAsJsonObject();
        json.addProperty("miles", miles(pin, request, latitude, longitude));
        json.addProperty("isFavourite", user != null && user.favourites.contains(pin.pinId) ? "1" : "0");
        json.addProperty("isVeryfiedByMe", user != null && user.verified.contains(pin.pinId) ? "1" : "0");
        return json;
    }

    private StoredPin findPin(String pinId) {
        for (StoredPin pin : mPins) {
            if (pin.pinId.equals(pinId)) {
                return pin;
            }
        }
        return null;
    }

    private static String miles(StoredPin pin, JsonObject request, String latitude, String longitude) {
        return String.format(Locale.US, "%.2f", distance(pin, request, latitude, longitude));
    }

    /** Great-circle distance in miles from the request's position to the pin. */
    static double distance(StoredPin pin, JsonObject request, String latitude, String longitude) {
        double lat1 = Math.toRadians(request.get(latitude).getAsDouble());
        double lat2 = Math.toRadians(pin.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(pin.longitude - request.get(longitude).getAsDouble());
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_MILES * Math.asin(Math.sqrt(a));
    }

    private static String string(JsonObject request, String name) {
        JsonElement value = request.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject status(String statusId, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("statusId", statusId);
        if (message != null) {
            json.addProperty("message", message);
        }
        return json;
    }

    private static JsonArray array(JsonElement element) {
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }

    /** Arguments: the port (8080) and the data file (stubs/pins.json). */
    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "stubs/pins.json");
        System.out.println("Backend stand-in on http://127.0.0.1:" + server.port() + "/Service/");
    }
}
