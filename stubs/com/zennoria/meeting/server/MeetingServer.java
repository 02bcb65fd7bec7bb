// Stand-in for the meeting server, which this project cannot have: an HTTP server on loopback
// that keeps each room's members, banned users, mute-all flag, privacy settings and phone call, and answers
// the app's MeetingRequests from that state. Rooms and their members are set up through room().
package com.zennoria.meeting.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each request to /rooms/{roomId}/{action} goes through handle, which finds the room from the path
 * and, while holding that room's lock, passes the method and action (such as "POST ban") with the
 * parsed JSON body to Room.answer, which reads or changes the room's fields and builds the reply.
 * A Refusal becomes an error reply with its HTTP code, and a body that is not valid JSON becomes a
 * 400, each as {"error": message}. A room answers only after room() has made it: an unknown room
 * id, or a path with more or fewer parts, gets a 404. The constructor already listens, so url()
 * can be stored for the app at once, and stop() closes the server.
 */
public class MeetingServer {

    /** One meeting room; the server locks it while it answers a request on it. */
    public static class Room {
        /** userId to {name, avatar url, department} */
        public final Map<String, String[]> members = new LinkedHashMap<>();
        public final Set<String> banned = new LinkedHashSet<>();
        public boolean muteAll;
        public boolean allCanLook = true;
        public int forward = 1;
        public int displayConnect = 1;

        /** The phone call's creator (a member), and the call's state: waiting, talking or ended. */
        public String creatorId;
        public String phoneState = "waiting";

        public synchronized Room addMember(String userId, String name, String avatar) {
            return addMember(userId, name, avatar, null);
        }

        public synchronized Room addMember(String userId, String name, String avatar, String department) {
            members.put(userId, new String[]{name, avatar, department});
            return this;
        }

        JSONObject answer(String request, JSONObject body) throws JSONException, Refusal {
            switch (request) {
                case "GET banned":
                    JSONArray list = new JSONArray();
                    for (String userId : banned) {
                        String[] member = members.get(userId);
                        list.put(new JSONObject().put("userId", userId)
                                .put("personName", member[0]).put("personAvatar", member[1]));
                    }
                    return new JSONObject().put("list", list);
                case "POST ban":
                    String userId = body.getString("userId");
                    if (!members.containsKey(userId)) throw new Refusal(404, "no such user");
                    boolean mute = body.getBoolean("mute");
                    if (mute) banned.add(userId); else banned.remove(userId);
                    return new JSONObject().put("userId", userId).put("mute", mute);
                case "POST mute-all":
                    muteAll = body.getBoolean("mute");
                    return new JSONObject().put("muteAll", muteAll);
                case "POST privacy":
                    allCanLook = body.optBoolean("allCanLook", allCanLook);
                    forward = body.optInt("forward", forward);
                    displayConnect = body.optInt("displayConnect", displayConnect);
                    // the room's privacy after the change is the answer, as for a GET
                case "GET privacy":
                    return new JSONObject().put("allCanLook", allCanLook)
                            .put("forward", forward).put("displayConnect", displayConnect);
                case "GET phone":
                    JSONArray users = new JSONArray();
                    for (Map.Entry<String, String[]> member : members.entrySet()) {
                        users.put(new JSONObject().put("userId", member.getKey()).put("personName", member.getValue()[0])
                                .put("personAvatar", member.getValue()[1]).put("departmentName", member.getValue()[2]));
                    }
                    return new JSONObject().put("creatorId", creatorId).put("state", phoneState).put("members", users);
                case "POST phone":
                    String action = body.getString("action");
                    if (action.equals("hangup")) {
                        phoneState = "ended";
                    } else if (!phoneState.equals("waiting")) {
                        throw new Refusal(409, "the call is not ringing");
                    } else if (action.equals("accept") || action.equals("reject")) {
                        phoneState = action.equals("accept") ? "talking" : "ended";
                    } else {
                        throw new Refusal(400, "no such action");
                    }
                    return new JSONObject().put("state", phoneState);
                default:
                    throw new Refusal(404, "no such request");
            }
        }
    }

    static class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Map<String, Room> rooms = new ConcurrentHashMap<>();
    private final HttpServer server;

    /** Starts listening on a free loopback port. */
    public MeetingServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/rooms/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The room with this id, made empty if the server had none. */
    public Room room(String roomId) {
        return rooms.computeIfAbsent(roomId, id -> new Room());
    }

    public void stop() {
        server.stop(0);
    }

    // path /rooms/{roomId}/{action}
    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        int code = 200;
        JSONObject answer;
        try {
            Room room = path.length == 4 ? rooms.get(path[2]) : null;
            if (room == null) throw new Refusal(404, "no such room");
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (room) {
                answer = room.answer(exchange.getRequestMethod() + " " + path[3],
                        body.isEmpty() ? new JSONObject() : new JSONObject(body));
            }
        } catch (Refusal e) {
            code = e.code;
            answer = error(e.getMessage());
        } catch (JSONException e) {
            code = 400;
            answer = error(e.getMessage());
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("error", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
