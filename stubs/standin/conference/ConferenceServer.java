/*
 * Stand-in for the conferencing SDK's (com.calvofen) servers: the session/REST API, the telemetry API and the session
 * websocket. None can be had, so this small server on this machine (the JDK's com.sun.net.httpserver for REST,
 * fastjson for JSON, and a plain RFC 6455 websocket on a second port, which the identify answer names as socketUrl)
 * keeps applications' tokens, users, conferences and their members in memory for one run, and computes its answers:
 * it answers a join with an offer carrying one stream per other member on air, takes the SDK's answer back, and
 * pushes ParticipantAdded / ParticipantUpdated / OfferCreated / ConferenceEndedEvent / ConferenceMessageReceived /
 * InvitationReceivedEvent to the members (and subscribers) of a conference. It carries no media. The SDK reaches it
 * through CalvofenEnvironmentHolder's setting: -Dcalvofen.server=http://localhost:<port>. It is not the product's
 * server and knows only the calls the SDK's Retrofit interfaces make.
 */
package standin.conference;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Start it with {@link #start(int)} (port 0 picks a free one) and set the system property calvofen.server to
 * {@link #baseUrl()}; or run {@link #main(String[])} with a port. Applications are known by key and secret: the app's
 * own pair is there, others are added with {@link #addApplication(String, String)} (or -Dcalvofen.standin.keys=k:s,...).
 */
public class ConferenceServer {

    public static final String ON_AIR = "ON_AIR";
    public static final String LEFT = "LEFT";

    private static final Pattern CONFERENCE_PATH = Pattern.compile("^/v1/conferences/([^/]+)/(.+)$");

    private final Map<String, String> applications = new ConcurrentHashMap<>();
    private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
    private final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();
    private final Map<String, User> usersByExternalId = new ConcurrentHashMap<>();
    private final Map<String, User> usersByToken = new ConcurrentHashMap<>();
    private final Map<String, User> usersById = new ConcurrentHashMap<>();
    private final Map<String, Conference> conferences = new ConcurrentHashMap<>();
    private final Map<String, List<WebSocket>> sockets = new ConcurrentHashMap<>();
    private final AtomicLong ssrc = new AtomicLong(1000);
    private final AtomicLong telemetryUploads = new AtomicLong();

    private HttpServer http;
    private ServerSocket webSocketServer;

    static final class User {
        final String id = "p-" + UUID.randomUUID();
        final String userToken = UUID.randomUUID().toString();
        String externalId, name, avatarUrl;
    }

    static final class Conference {
        final String id = UUID.randomUUID().toString();
        final String alias;
        final String ownerId;
        // participant id -> status, in joining order
        final Map<String, String> members = new LinkedHashMap<>();
        final Set<String> subscribers = new LinkedHashSet<>();
        final Map<String, String> answers = new ConcurrentHashMap<>();
        boolean ended;

        Conference(String alias, String ownerId) {
            this.alias = alias;
            this.ownerId = ownerId;
        }

        synchronized List<String> onAir() {
            List<String> ids = new ArrayList<>();
            for (Map.Entry<String, String> member : members.entrySet()) {
                if (ON_AIR.equals(member.getValue())) ids.add(member.getKey());
            }
            return ids;
        }
    }

    public ConferenceServer() {
        applications.put("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
        String keys = System.getProperty("calvofen.standin.keys");
        if (null != keys) {
            for (String pair : keys.split(",")) {
                int colon = pair.indexOf(':');
                if (colon > 0) applications.put(pair.substring(0, colon).trim(), pair.substring(colon + 1).trim());
            }
        }
    }

    public void addApplication(String key, String secret) {
        applications.put(key, secret);
    }

    public synchronized ConferenceServer start(int port) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(daemon("conference-http")));
        http.start();
        webSocketServer = new ServerSocket(0, 50, loopback);
        Thread accept = daemon("conference-ws").newThread(this::acceptWebSockets);
        accept.start();
        return this;
    }

    public synchronized void stop() {
        if (null != http) http.stop(0);
        try {
            if (null != webSocketServer) webSocketServer.close();
        } catch (IOException ignored) {
        }
        for (List<WebSocket> list : sockets.values()) for (WebSocket socket : list) socket.close();
        sockets.clear();
    }

    public String baseUrl() {
        return "http://localhost:" + http.getAddress().getPort();
    }

    public String webSocketUrl() {
        return "ws://localhost:" + webSocketServer.getLocalPort();
    }

    public static void main(String[] args) throws Exception {
        ConferenceServer server = new ConferenceServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("conference server stand-in at " + server.baseUrl() + " (websocket " + server.webSocketUrl() + ")");
        Thread.currentThread().join();
    }

    private static java.util.concurrent.ThreadFactory daemon(String name) {
        return runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        };
    }

    // ------------------------------------------------------------------ REST

    /** An answer: status and JSON body. */
    static final class Reply {
        final int status;
        final String body;

        Reply(int status, Object body) {
            this.status = status;
            this.body = body instanceof String ? (String) body : JSON.toJSONString(body);
        }
    }

    private static Reply ok(Object body) {
        return new Reply(200, body);
    }

    private static Reply error(int status, String message) {
        JSONObject body = new JSONObject();
        body.put("error_code", status);
        body.put("error_reason", message);
        body.put("error_description", message);
        return new Reply(status, body);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String body = read(exchange.getRequestBody());
            reply = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    header(exchange, "Authorization"), header(exchange, "Calvofen-Token"), body);
        } catch (Exception e) {
            reply = error(500, String.valueOf(e));
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String header(HttpExchange exchange, String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /**
     * Routes one call. Token calls need the application's Basic key:secret; every other call a Bearer token the
     * server gave; user calls also the Calvofen-Token of an identified user.
     */
    Reply route(String method, String path, String authorization, String userToken, String body) {
        path = path.replaceAll("/+", "/");
        if ("/v1/oauth2/token".equals(path)) return token(authorization);
        if ("/v1/oauth2/refresh".equals(path)) return refresh(authorization, body);

        if (!isBearer(authorization)) return error(401, "invalid or missing access token");
        if ("/v1/session".equals(path) && "POST".equals(method)) return identify(JSON.parseObject(body));
        if ("/v1/configuration".equals(path)) return telemetryConfiguration();
        if (path.startsWith("/v1/upload/")) {
            telemetryUploads.incrementAndGet();
            return ok(new JSONObject());
        }

        User user = null != userToken ? usersByToken.get(userToken) : null;
        if (null == user) return error(403, "user not identified");
        if ("/v1/session/logout".equals(path)) return logout(user);
        if ("/v1/conferences/create".equals(path)) return create(user, JSON.parseObject(body));
        if ("/v1/conferences/demo".equals(path)) return create(user, null);

        Matcher matcher = CONFERENCE_PATH.matcher(path);
        if (!matcher.matches()) return error(404, "unknown call " + method + " " + path);
        String key = matcher.group(1);
        String action = matcher.group(2);
        if ("subscribe".equals(action) || "unsubscribe".equals(action)) {
            return subscribe(user, findByAlias(key), "subscribe".equals(action));
        }
        Conference conference = conferences.get(key);
        if (null == conference) return error(404, "unknown conference " + key);
        JSONObject json = null == body || body.isEmpty() ? new JSONObject() : JSON.parseObject(body);

        switch (action) {
            case "join":
                return join(user, conference);
            case "leave":
                return leave(user, conference);
            case "answer":
                return answer(user, conference, json);
            case "decline":
                return setStatus(user, conference, "DECLINE");
            case "invite":
                return invite(user, conference, json);
            case "broadcast":
                return broadcast(user, conference, json.getString("message"));
            case "subscribe/call":
            case "unsubscribe/call":
                return subscribe(user, conference, "subscribe/call".equals(action));
            case "simulcast":
                return ok("true");
            default:
                if (action.matches("(media|video)/[^/]+/(start|stop)") || action.matches("screenshare/(start|stop)")) {
                    return media(user, conference);
                }
                if (action.matches("kick/[^/]+")) return kick(user, conference, action.substring(5));
                // recording, permissions, video forwarding, presentations, error reports, replay: taken note of
                if (!isMember(user, conference)) return error(403, "not a member of " + conference.id);
                return ok(new JSONObject());
        }
    }

    private boolean isBearer(String authorization) {
        if (null == authorization || !authorization.startsWith("Bearer ")) return false;
        String value = authorization.substring(7).trim();
        for (String token : accessTokens) if (value.endsWith(token)) return true;
        return false;
    }

    private String basicApplication(String authorization) {
        if (null == authorization || !authorization.startsWith("Basic ")) return null;
        String decoded;
        try {
            decoded = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = decoded.indexOf(':');
        if (colon <= 0) return null;
        String key = decoded.substring(0, colon);
        return decoded.substring(colon + 1).equals(applications.get(key)) ? key : null;
    }

    private Reply token(String authorization) {
        if (null == basicApplication(authorization)) return error(401, "invalid key/secret pair");
        return tokens();
    }

    private Reply refresh(String authorization, String body) {
        JSONObject json = null == body || body.isEmpty() ? new JSONObject() : JSON.parseObject(body);
        String refreshToken = json.getString("refresh_token");
        if (null == basicApplication(authorization) && (null == refreshToken || !refreshTokens.contains(refreshToken))) {
            return error(401, "invalid refresh token");
        }
        if (null != refreshToken) refreshTokens.remove(refreshToken);
        return tokens();
    }

    private Reply tokens() {
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.add(access);
        refreshTokens.add(refresh);
        JSONObject answer = new JSONObject();
        answer.put("access_token", access);
        answer.put("refresh_token", refresh);
        answer.put("expires_in", 3600);
        return ok(answer);
    }

    /** The same external id is the same user: its id stays, a new user token is not given. */
    private Reply identify(JSONObject info) {
        String externalId = null != info ? info.getString("externalId") : null;
        User user = null != externalId ? usersByExternalId.get(externalId) : null;
        if (null == user) {
            user = new User();
            user.externalId = externalId;
            if (null != externalId) usersByExternalId.put(externalId, user);
            usersById.put(user.id, user);
            usersByToken.put(user.userToken, user);
        }
        if (null != info) {
            if (null != info.getString("name")) user.name = info.getString("name");
            if (null != info.getString("avatarUrl")) user.avatarUrl = info.getString("avatarUrl");
        }
        JSONObject answer = new JSONObject();
        answer.put("id", user.id);
        answer.put("userToken", user.userToken);
        answer.put("jwtUserToken", user.userToken);
        answer.put("socketUrl", webSocketUrl());
        return ok(answer);
    }

    private Reply logout(User user) {
        for (Conference conference : conferences.values()) {
            if (isMember(user, conference)) leave(user, conference);
        }
        List<WebSocket> list = sockets.remove(user.id);
        if (null != list) for (WebSocket socket : list) socket.close();
        return ok(new JSONObject());
    }

    private Reply telemetryConfiguration() {
        JSONObject answer = new JSONObject();
        answer.put("enabled", true);
        answer.put("samplingFreqSec", 10);
        answer.put("batch", 3);
        answer.put("ttl", 3600);
        return ok(answer);
    }

    public long telemetryUploads() {
        return telemetryUploads.get();
    }

    private Conference findByAlias(String alias) {
        for (Conference conference : conferences.values()) {
            if (!conference.ended && null != alias && alias.equals(conference.alias)) return conference;
        }
        return null;
    }

    /** An alias names one live conference: creating it again gives that one (isNew false). */
    private Reply create(User user, JSONObject params) {
        String alias = null != params ? params.getString("conferenceAlias") : null;
        Conference conference;
        boolean isNew;
        synchronized (this) {
            conference = findByAlias(alias);
            isNew = null == conference;
            if (isNew) {
                conference = new Conference(null != alias ? alias : "demo-" + UUID.randomUUID(), user.id);
                conferences.put(conference.id, conference);
            }
        }
        JSONObject answer = new JSONObject();
        answer.put("conferenceId", conference.id);
        answer.put("conferenceAlias", conference.alias);
        answer.put("isNew", isNew);
        return ok(answer);
    }

    private boolean isMember(User user, Conference conference) {
        synchronized (conference) {
            return ON_AIR.equals(conference.members.get(user.id));
        }
    }

    /**
     * The member is on air; the answer carries the conference, its members and an offer with one stream per other
     * member on air. The others hear ParticipantAdded and get a new offer.
     */
    private Reply join(User user, Conference conference) {
        List<String> others;
        synchronized (conference) {
            if (conference.ended) return error(409, "conference " + conference.id + " ended");
            conference.members.put(user.id, ON_AIR);
            others = conference.onAir();
            others.remove(user.id);
        }
        JSONObject answer = new JSONObject();
        answer.put("conferenceId", conference.id);
        answer.put("conferenceAlias", conference.alias);
        answer.put("conferenceType", "standard");
        answer.put("participants", participants(conference));
        putOffer(answer, conference, user);

        JSONObject added = participantEvent("ParticipantAdded", conference, user, ON_AIR);
        added.put("externalId", user.externalId);
        added.put("name", user.name);
        added.put("avatarUrl", user.avatarUrl);
        added.put("conference_alias", conference.alias);
        pushToConference(conference, added, user.id);
        for (String other : others) pushOffer(conference, other);
        return ok(answer);
    }

    private Reply leave(User user, Conference conference) {
        List<String> others;
        boolean ended;
        synchronized (conference) {
            if (!ON_AIR.equals(conference.members.get(user.id))) return error(409, "not in conference " + conference.id);
            conference.members.put(user.id, LEFT);
            conference.answers.remove(user.id);
            others = conference.onAir();
            ended = others.isEmpty();
            if (ended) conference.ended = true;
        }
        pushToConference(conference, participantEvent("ParticipantUpdated", conference, user, LEFT), user.id);
        if (ended) {
            JSONObject event = new JSONObject();
            event.put("type", "ConferenceEndedEvent");
            event.put("conference_id", conference.id);
            pushToConference(conference, event, null);
        } else {
            for (String other : others) pushOffer(conference, other);
        }
        return ok(new JSONObject());
    }

    private Reply setStatus(User user, Conference conference, String status) {
        synchronized (conference) {
            if (ON_AIR.equals(conference.members.get(user.id))) return error(409, "already in conference " + conference.id);
            conference.members.put(user.id, status);
        }
        pushToConference(conference, participantEvent("ParticipantUpdated", conference, user, status), user.id);
        return ok(new JSONObject());
    }

    private Reply answer(User user, Conference conference, JSONObject body) {
        if (!isMember(user, conference)) return error(403, "not a member of " + conference.id);
        String sdp = body.getString("sdp");
        if (!"answer".equals(body.getString("type")) || null == sdp || !sdp.startsWith("v=0")) {
            return error(400, "not an answer");
        }
        conference.answers.put(user.id, sdp);
        return ok(new JSONObject());
    }

    /** The answer the member last sent, null when none. */
    public String answerOf(String conferenceId, String participantId) {
        Conference conference = conferences.get(conferenceId);
        return null == conference ? null : conference.answers.get(participantId);
    }

    /** Starting or stopping a medium renegotiates: the answer is a new offer for the caller. */
    private Reply media(User user, Conference conference) {
        if (!isMember(user, conference)) return error(403, "not a member of " + conference.id);
        JSONObject answer = new JSONObject();
        answer.put("participantId", user.id);
        putOffer(answer, conference, user);
        return ok(answer);
    }

    private Reply kick(User user, Conference conference, String participantId) {
        if (!user.id.equals(conference.ownerId)) return error(403, "only the owner kicks");
        User kicked = usersById.get(participantId);
        if (null == kicked || !isMember(kicked, conference)) return error(404, "not a member: " + participantId);
        return leave(kicked, conference);
    }

    /** Invited users (by participant id or external id) hear InvitationReceivedEvent; unknown ones are skipped. */
    private Reply invite(User user, Conference conference, JSONObject body) {
        if (!isMember(user, conference)) return error(403, "not a member of " + conference.id);
        List<User> invited = new ArrayList<>();
        JSONArray ids = body.getJSONArray("participants");
        if (null != ids) for (Object id : ids) {
            User found = usersById.containsKey(String.valueOf(id)) ? usersById.get(String.valueOf(id)) : usersByExternalId.get(String.valueOf(id));
            if (null != found) invited.add(found);
        }
        JSONArray profiles = body.getJSONArray("externalProfiles");
        if (null != profiles) for (Object profile : profiles) {
            String externalId = ((JSONObject) profile).getString("externalId");
            User found = null != externalId ? usersByExternalId.get(externalId) : null;
            if (null != found) invited.add(found);
        }
        for (User target : invited) {
            synchronized (conference) {
                if (!conference.members.containsKey(target.id)) conference.members.put(target.id, "RESERVED");
            }
            JSONObject event = new JSONObject();
            event.put("type", "InvitationReceivedEvent");
            event.put("conferenceId", conference.id);
            event.put("confAlias", conference.alias);
            event.put("userId", user.id);
            event.put("participantId", user.id);
            event.put("externalId", user.externalId);
            event.put("externalName", user.name);
            event.put("externalAvatarUrl", user.avatarUrl);
            push(target.id, event);
        }
        return ok(new JSONObject());
    }

    private Reply broadcast(User user, Conference conference, String message) {
        if (!isMember(user, conference)) return error(403, "not a member of " + conference.id);
        JSONObject event = new JSONObject();
        event.put("type", "ConferenceMessageReceived");
        event.put("conference_id", conference.id);
        event.put("user_id", user.id);
        event.put("externalId", user.externalId);
        event.put("message", message);
        pushToConference(conference, event, null);
        return ok(new JSONObject());
    }

    private Reply subscribe(User user, Conference conference, boolean subscribe) {
        if (null == conference) return error(404, "unknown conference");
        synchronized (conference) {
            if (subscribe) conference.subscribers.add(user.id);
            else conference.subscribers.remove(user.id);
        }
        return ok(new JSONObject());
    }

    private JSONArray participants(Conference conference) {
        JSONArray list = new JSONArray();
        synchronized (conference) {
            for (Map.Entry<String, String> member : conference.members.entrySet()) {
                User user = usersById.get(member.getKey());
                JSONObject participant = new JSONObject();
                participant.put("participantId", member.getKey());
                participant.put("externalId", null != user ? user.externalId : null);
                participant.put("name", null != user ? user.name : null);
                participant.put("avatarUrl", null != user ? user.avatarUrl : null);
                participant.put("status", member.getValue());
                list.add(participant);
            }
        }
        return list;
    }

    private JSONObject participantEvent(String type, Conference conference, User user, String status) {
        JSONObject event = new JSONObject();
        event.put("type", type);
        event.put("conference_id", conference.id);
        event.put("user_id", user.id);
        event.put("status", status);
        event.put("participantType", "user");
        return event;
    }

    // ------------------------------------------------------------------ offers

    private void putOffer(JSONObject answer, Conference conference, User user) {
        long offerSsrc = ssrc.getAndIncrement();
        List<String> streams = conference.onAir();
        streams.remove(user.id);
        JSONObject description = new JSONObject();
        description.put("ssrc", offerSsrc);
        description.put("type", "offer");
        description.put("sdp", offer(conference.id, offerSsrc, streams));
        answer.put("description", description);
        JSONArray candidates = new JSONArray();
        JSONObject candidate = new JSONObject();
        candidate.put("id", "audio");
        candidate.put("mLine", 0);
        candidate.put("candidate", "candidate:1 1 udp 2130706431 127.0.0.1 " + (10000 + offerSsrc % 50000) + " typ host");
        candidates.add(candidate);
        answer.put("candidates", candidates);
    }

    private void pushOffer(Conference conference, String participantId) {
        User user = usersById.get(participantId);
        if (null == user) return;
        JSONObject event = new JSONObject();
        event.put("type", "OfferCreated");
        event.put("conferenceId", conference.id);
        event.put("userId", user.id);
        event.put("externalId", user.externalId);
        event.put("name", user.name);
        event.put("avatarUrl", user.avatarUrl);
        putOffer(event, conference, user);
        push(participantId, event);
    }

    /** An offer of audio and video, with one stream (labelled with the member's id) per other member on air. */
    static String offer(String conferenceId, long ssrc, List<String> streams) {
        StringBuilder sdp = new StringBuilder();
        sdp.append("v=0\r\n")
                .append("o=- ").append(ssrc).append(" 1 IN IP4 127.0.0.1\r\n")
                .append("s=").append(conferenceId).append("\r\n")
                .append("t=0 0\r\n")
                .append("a=group:BUNDLE audio video\r\n")
                .append("a=msid-semantic: WMS");
        for (String stream : streams) sdp.append(' ').append(stream);
        sdp.append("\r\n");
        String[][] media = {{"audio", "111", "opus/48000/2"}, {"video", "96", "VP8/90000"}};
        for (String[] m : media) {
            sdp.append("m=").append(m[0]).append(" 9 UDP/TLS/RTP/SAVPF ").append(m[1]).append("\r\n")
                    .append("c=IN IP4 0.0.0.0\r\n")
                    .append("a=ice-ufrag:").append(Long.toHexString(ssrc)).append("\r\n")
                    .append("a=ice-pwd:").append(UUID.nameUUIDFromBytes((conferenceId + ssrc).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "")).append("\r\n")
                    .append("a=setup:actpass\r\n")
                    .append("a=mid:").append(m[0]).append("\r\n")
                    .append("a=rtcp-mux\r\n")
                    .append("a=rtpmap:").append(m[1]).append(' ').append(m[2]).append("\r\n")
                    .append("a=sendrecv\r\n");
            long i = 0;
            for (String stream : streams) {
                long streamSsrc = ssrc * 100 + (++i) * 2 + ("video".equals(m[0]) ? 1 : 0);
                sdp.append("a=ssrc:").append(streamSsrc).append(" msid:").append(stream).append(' ').append(stream).append('-').append(m[0]).append("\r\n");
            }
        }
        return sdp.toString();
    }

    // ------------------------------------------------------------------ websocket

    private void pushToConference(Conference conference, JSONObject event, String except) {
        Set<String> targets = new LinkedHashSet<>();
        synchronized (conference) {
            for (Map.Entry<String, String> member : conference.members.entrySet()) {
                if (ON_AIR.equals(member.getValue())) targets.add(member.getKey());
            }
            targets.addAll(conference.subscribers);
        }
        if (null != except) targets.remove(except);
        for (String target : targets) push(target, event);
    }

    private void push(String participantId, JSONObject event) {
        List<WebSocket> list = sockets.get(participantId);
        if (null == list) return;
        String text = event.toJSONString();
        for (WebSocket socket : list) socket.send(text);
    }

    private void acceptWebSockets() {
        while (!webSocketServer.isClosed()) {
            try {
                Socket socket = webSocketServer.accept();
                daemon("conference-ws-client").newThread(() -> serve(socket)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One websocket: the handshake names the user by its Calvofen-Token; then frames until it closes. */
    private void serve(Socket socket) {
        WebSocket webSocket = null;
        try {
            InputStream in = socket.getInputStream();
            Map<String, String> headers = new ConcurrentHashMap<>();
            String requestLine = readLine(in);
            for (String line = readLine(in); null != line && !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
            String key = headers.get("sec-websocket-key");
            User user = headers.containsKey("calvofen-token") ? usersByToken.get(headers.get("calvofen-token")) : null;
            OutputStream out = socket.getOutputStream();
            if (null == requestLine || null == key || null == user) {
                out.write(("HTTP/1.1 " + (null == user ? "401 Unauthorized" : "400 Bad Request") + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                socket.close();
                return;
            }
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.US_ASCII)));
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                    + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();

            webSocket = new WebSocket(socket);
            sockets.computeIfAbsent(user.id, id -> new CopyOnWriteArrayList<>()).add(webSocket);
            webSocket.readUntilClosed(in);
        } catch (Exception ignored) {
        } finally {
            if (null != webSocket) {
                for (List<WebSocket> list : sockets.values()) list.remove(webSocket);
                webSocket.close();
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') if (c != '\r') line.write(c);
        return c == -1 && line.size() == 0 ? null : line.toString("US-ASCII");
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    /** The server's end of one websocket: unmasked text frames out; masked client frames in (ping answered). */
    static final class WebSocket {
        private final Socket socket;

        WebSocket(Socket socket) {
            this.socket = socket;
        }

        synchronized void send(String text) {
            frame(0x1, text.getBytes(StandardCharsets.UTF_8));
        }

        private synchronized void frame(int opcode, byte[] payload) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write(0x80 | opcode);
                if (payload.length < 126) {
                    out.write(payload.length);
                } else if (payload.length < 65536) {
                    out.write(126);
                    out.write(payload.length >> 8);
                    out.write(payload.length & 0xff);
                } else {
                    out.write(127);
                    for (int i = 7; i >= 0; i--) out.write((int) ((long) payload.length >> (8 * i)) & 0xff);
                }
                out.write(payload);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void readUntilClosed(InputStream in) throws IOException {
            while (true) {
                int first = in.read();
                int second = in.read();
                if (first < 0 || second < 0) return;
                long length = second & 0x7f;
                if (length == 126) length = (in.read() << 8) | in.read();
                else if (length == 127) {
                    length = 0;
                    for (int i = 0; i < 8; i++) length = (length << 8) | in.read();
                }
                byte[] mask = new byte[4];
                if ((second & 0x80) != 0) readFully(in, mask);
                byte[] payload = new byte[(int) length];
                readFully(in, payload);
                if ((second & 0x80) != 0) for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];
                int opcode = first & 0x0f;
                if (opcode == 0x8) {
                    frame(0x8, payload);
                    return;
                }
                if (opcode == 0x9) frame(0xA, payload);
            }
        }

        private static void readFully(InputStream in, byte[] bytes) throws IOException {
            for (int read = 0; read < bytes.length; ) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) throw IOExceptionEnd();
                read += n;
            }
        }

        private static IOException IOExceptionEnd() {
            return new IOException("websocket closed");
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
