/*
 * Stand-in for the conferencing SDK's (com.calvofen) servers: the session/REST API, the telemetry API and the session
 * websocket. None can be had, so this small server on this machine (the JDK's com.sun.net.httpserver for REST,
 * fastjson for JSON, and a plain RFC 6455 websocket on a second port, which the identify answer names as socketUrl)
 * keeps applications' tokens, users, conferences and their members in memory for one run, and computes its answers:
 * it answers a join with an offer carrying one stream per other member on air, takes the SDK's answer back, and
 * pushes ParticipantAdded / ParticipantUpdated / OfferCreated / ConferenceEndedEvent / ConferenceMessageReceived /
 * InvitationReceivedEvent to the members (and subscribers) of a conference. It keeps, per conference, what each member
 * sends and which remote media it declined (the offers it makes follow them), permissions, video forwarding, recording,
 * screen share and the file and video presentations, and pushes their events (RecordingStatusUpdated,
 * VideoForwardedChanged, VideoPresentation*, FilePresentation*, FileConvertedEvent) and the subscribers' notifications
 * (ConferenceCreated/Ended, ParticipantJoined/Left Notification; ConferenceStatusNotification to those subscribed to
 * a call). It carries no media. The SDK reaches it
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
import java.util.Collections;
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
    private static final Pattern MEDIA_PATH = Pattern.compile("^(media|video)/([^/]+)/(start|stop)$");

    private final Map<String, String> applications = new ConcurrentHashMap<>();
    private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
    private final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();
    private final Map<String, User> usersByExternalId = new ConcurrentHashMap<>();
    private final Map<String, User> usersByToken = new ConcurrentHashMap<>();
    private final Map<String, User> usersById = new ConcurrentHashMap<>();
    private final Map<String, Conference> conferences = new ConcurrentHashMap<>();
    private final Map<String, List<WebSocket>> sockets = new ConcurrentHashMap<>();
    private final AtomicLong ssrc = new AtomicLong(1000);
    private final List<String> telemetryUploads = new CopyOnWriteArrayList<>();
    private volatile int telemetrySamplingSeconds = 10, telemetryBatch = 3;
    // alias -> users subscribed to its notifications
    private final Map<String, Set<String>> aliasSubscribers = new ConcurrentHashMap<>();
    // converted documents: file id -> FileConvertedEvent fields
    private final Map<String, JSONObject> files = new ConcurrentHashMap<>();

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
        // users subscribed to the call (subscribe/call)
        final Set<String> subscribers = new LinkedHashSet<>();
        final long created = System.currentTimeMillis();
        final Map<String, String> answers = new ConcurrentHashMap<>();
        // participant id -> the media it sends ("audio", "video")
        final Map<String, Set<String>> sending = new ConcurrentHashMap<>();
        // participant id -> the remote media it does not receive ("<participant id>/<kind>")
        final Map<String, Set<String>> declined = new ConcurrentHashMap<>();
        final Map<String, Set<String>> permissions = new ConcurrentHashMap<>();
        // participant id -> the participants whose video the server forwards to it
        final Map<String, List<String>> forwarded = new ConcurrentHashMap<>();
        String recordingBy, screenSharer;
        long recordingSince;
        // the video presentation: key, url, state, timestamp; null when none
        JSONObject videoPresentation;
        // the presented document and its page; null when none
        String presentedFile;
        int presentedPage;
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
            telemetryUploads.add(path);
            return ok(new JSONObject());
        }

        User user = null != userToken ? usersByToken.get(userToken) : null;
        if (null == user) return error(403, "user not identified");
        if ("/v1/session/logout".equals(path)) return logout(user);
        if ("/v1/conferences/create".equals(path)) return create(user, JSON.parseObject(body));
        if ("/v1/conferences/demo".equals(path)) return create(user, null);
        if ("/v1/files/convert".equals(path)) return convert(user, body);

        Matcher matcher = CONFERENCE_PATH.matcher(path);
        if (!matcher.matches()) return error(404, "unknown call " + method + " " + path);
        String key = matcher.group(1);
        String action = matcher.group(2);
        if ("subscribe".equals(action) || "unsubscribe".equals(action)) {
            return subscribeAlias(user, key, "subscribe".equals(action));
        }
        Conference conference = conferences.get(key);
        if (null == conference) return error(404, "unknown conference " + key);
        JSONObject json = null == body || body.isEmpty() ? new JSONObject() : JSON.parseObject(body);

        switch (action) {
            case "join":
                return join(user, conference, json.getJSONObject("options"));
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
            case "permissions":
                return permissions(user, conference, json);
            case "videoforwarding":
                return videoForwarding(user, conference, json);
            case "recording/start":
            case "recording/stop":
                return recording(user, conference, "recording/start".equals(action));
            case "screenshare/start":
            case "screenshare/stop":
                return screenShare(user, conference, "screenshare/start".equals(action));
            default:
                Matcher media = MEDIA_PATH.matcher(action);
                if (media.matches()) {
                    JSONArray kinds = "video".equals(media.group(1)) ? JSONArray.parseArray("[\"video\"]") : json.getJSONArray("media");
                    return media(user, conference, media.group(2), null != kinds ? kinds : new JSONArray(), "start".equals(media.group(3)));
                }
                if (action.startsWith("videopresentation/")) return videoPresentation(user, conference, action.substring(18), json);
                if (action.startsWith("filepresentation/")) return filePresentation(user, conference, action.substring(17), json);
                if (action.matches("kick/[^/]+")) return kick(user, conference, action.substring(5));
                // error reports, replay: taken note of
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
        answer.put("samplingFreqSec", telemetrySamplingSeconds);
        answer.put("batch", telemetryBatch);
        answer.put("ttl", 3600);
        return ok(answer);
    }

    /** The paths of the telemetry uploads received, in order. */
    public List<String> telemetryUploads() {
        return new ArrayList<>(telemetryUploads);
    }

    /** What the telemetry configuration answers from now on: seconds between samples, samples per upload. */
    public void setTelemetrySampling(int seconds, int batch) {
        telemetrySamplingSeconds = seconds;
        telemetryBatch = batch;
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
        if (isNew) notifySubscribers(conference, "ConferenceCreatedNotification", null);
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
     * The member is on air, sending what its options' constraints ask (audio alone without them); the answer carries
     * the conference, its members and an offer with one stream per other member on air. The others hear
     * ParticipantAdded and get a new offer.
     */
    private Reply join(User user, Conference conference, JSONObject options) {
        // what the member sends: its options' constraints, audio alone without them
        JSONObject constraints = null != options ? options.getJSONObject("constraints") : null;
        Set<String> sends = new LinkedHashSet<>();
        if (null == constraints || constraints.getBooleanValue("audio")) sends.add("audio");
        if (null != constraints && constraints.getBooleanValue("video")) sends.add("video");
        List<String> others;
        synchronized (conference) {
            if (conference.ended) return error(409, "conference " + conference.id + " ended");
            conference.members.put(user.id, ON_AIR);
            conference.sending.put(user.id, sends);
            conference.declined.remove(user.id);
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
        notifySubscribers(conference, "ParticipantJoinedNotification", user);
        notifyCallSubscribers(conference);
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
        notifySubscribers(conference, "ParticipantLeftNotification", user);
        notifyCallSubscribers(conference);
        if (ended) {
            JSONObject event = new JSONObject();
            event.put("type", "ConferenceEndedEvent");
            event.put("conference_id", conference.id);
            pushToConference(conference, event, null);
            notifySubscribers(conference, "ConferenceEndedNotification", null);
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

    /** The member's status in the conference (ON_AIR, LEFT, RESERVED, DECLINE), null when it is none of its members. */
    public String statusOf(String conferenceId, String participantId) {
        Conference conference = conferences.get(conferenceId);
        if (null == conference) return null;
        synchronized (conference) {
            return conference.members.get(participantId);
        }
    }

    /** The answer the member last sent, null when none. */
    public String answerOf(String conferenceId, String participantId) {
        Conference conference = conferences.get(conferenceId);
        return null == conference ? null : conference.answers.get(participantId);
    }

    /**
     * Starting or stopping a medium renegotiates. The caller's own media: what it sends changes, the others get a new
     * offer. A remote participant's media: the caller receives it again or no more. The answer is a new offer for
     * the caller (MediaResponse).
     */
    private Reply media(User user, Conference conference, String participantId, JSONArray kinds, boolean start) {
        if (!isMember(user, conference)) return error(403, "not a member of " + conference.id);
        List<String> others;
        synchronized (conference) {
            if (!ON_AIR.equals(conference.members.get(participantId))) return error(404, "not in the conference: " + participantId);
            if (user.id.equals(participantId)) {
                Set<String> sending = conference.sending.computeIfAbsent(user.id, id -> new LinkedHashSet<>());
                for (Object kind : kinds) {
                    if (start) sending.add(String.valueOf(kind));
                    else sending.remove(String.valueOf(kind));
                }
            } else {
                Set<String> declined = conference.declined.computeIfAbsent(user.id, id -> new LinkedHashSet<>());
                for (Object kind : kinds) {
                    if (start) declined.remove(participantId + "/" + kind);
                    else declined.add(participantId + "/" + kind);
                }
            }
            others = conference.onAir();
            others.remove(user.id);
        }
        JSONObject answer = new JSONObject();
        answer.put("participantId", user.id);
        putOffer(answer, conference, user);
        if (user.id.equals(participantId)) for (String other : others) pushOffer(conference, other);
        else pushOffer(conference, user.id);
        return ok(answer);
    }

    /** Whether the member sends the medium ("audio", "video"). */
    public boolean isSending(String conferenceId, String participantId, String kind) {
        Conference conference = conferences.get(conferenceId);
        return null != conference && conference.sending.getOrDefault(participantId, Collections.emptySet()).contains(kind);
    }

    /** Whether the member receives the other participant's medium. */
    public boolean receives(String conferenceId, String participantId, String from, String kind) {
        Conference conference = conferences.get(conferenceId);
        return null != conference && isSending(conferenceId, from, kind)
                && !conference.declined.getOrDefault(participantId, Collections.emptySet()).contains(from + "/" + kind);
    }

    /** One member shares its screen at a time; the answer is a new offer for the caller. */
    private Reply screenShare(User user, Conference conference, boolean start) {
        if (!isMember(user, conference)) return error(403, "not a member of " + conference.id);
        synchronized (conference) {
            if (start && null != conference.screenSharer && !user.id.equals(conference.screenSharer)) {
                return error(409, "the screen of " + conference.screenSharer + " is shared");
            }
            if (!start && !user.id.equals(conference.screenSharer)) return error(409, "no screen share of " + user.id);
            conference.screenSharer = start ? user.id : null;
        }
        JSONObject answer = new JSONObject();
        answer.put("participantId", user.id);
        putOffer(answer, conference, user);
        return ok(answer);
    }

    /** The member sharing its screen, null when none. */
    public String screenSharer(String conferenceId) {
        Conference conference = conferences.get(conferenceId);
        return null == conference ? null : conference.screenSharer;
    }

    /** The owner sets the permissions of members: {userPermissions: [{userId, newPermissions}]}. */
    private Reply permissions(User user, Conference conference, JSONObject body) {
        if (!isMember(user, conference)) return error(403, "not a member of " + conference.id);
        if (!user.id.equals(conference.ownerId)) return error(403, "only the owner sets permissions");
        JSONArray updates = body.getJSONArray("userPermissions");
        if (null == updates) return error(400, "no userPermissions");
        for (Object item : updates) {
            String userId = ((JSONObject) item).getString("userId");
            if (null == userId || !conference.members.containsKey(userId)) return error(404, "unknown participant " + userId);
        }
        for (Object item : updates) {
            JSONObject update = (JSONObject) item;
            Set<String> permissions = new LinkedHashSet<>();
            JSONArray list = update.getJSONArray("newPermissions");
            if (null != list) for (Object permission : list) permissions.add(String.valueOf(permission));
            conference.permissions.put(update.getString("userId"), permissions);
        }
        return ok(new JSONObject());
    }

    /** The permissions the owner gave the member, null when none. */
    public Set<String> permissionsOf(String conferenceId, String participantId) {
        Conference conference = conferences.get(conferenceId);
        return null == conference ? null : conference.permissions.get(participantId);
    }

    /**
     * The caller receives at most maxActiveStreams videos: the listed members on air first, then the others; it
     * hears VideoForwardedChanged with them.
     */
    private Reply videoForwarding(User user, Conference conference, JSONObject body) {
        if (!isMember(user, conference)) return error(403, "not a member of " + conference.id);
        JSONObject strategy = body.getJSONObject("forwardingStrategy");
        if (null == strategy) return error(400, "no forwardingStrategy");
        JSONObject params = strategy.getJSONObject("params");
        int max = null != params && params.containsKey("maxActiveStreams") ? params.getIntValue("maxActiveStreams") : 16;
        List<String> onAir = conference.onAir();
        onAir.remove(user.id);
        List<String> forwarded = new ArrayList<>();
        JSONArray listed = strategy.getJSONArray("forwardingVideoList");
        if (null != listed) for (Object id : listed) {
            if (onAir.contains(String.valueOf(id)) && !forwarded.contains(String.valueOf(id))) forwarded.add(String.valueOf(id));
        }
        for (String id : onAir) if (!forwarded.contains(id)) forwarded.add(id);
        while (forwarded.size() > max) forwarded.remove(forwarded.size() - 1);
        conference.forwarded.put(user.id, forwarded);
        JSONObject event = new JSONObject();
        event.put("type", "VideoForwardedChanged");
        event.put("conferenceId", conference.id);
        event.put("videoForwardedId", forwarded);
        push(user.id, event);
        return ok(new JSONObject());
    }

    /** Recording starts once and stops once; the members hear RecordingStatusUpdated. */
    private Reply recording(User user, Conference conference, boolean start) {
        if (!isMember(user, conference)) return error(403, "not a member of " + conference.id);
        long since;
        synchronized (conference) {
            if (start == (null != conference.recordingBy)) return error(409, start ? "already recording" : "not recording");
            conference.recordingBy = start ? user.id : null;
            if (start) conference.recordingSince = System.currentTimeMillis();
            since = conference.recordingSince;
        }
        JSONObject event = new JSONObject();
        event.put("type", "RecordingStatusUpdated");
        event.put("conference_id", conference.id);
        event.put("user_id", user.id);
        event.put("recording_status", start ? "RECORDING" : "NOT_RECORDING");
        event.put("start_record_timestamp", since);
        pushToConference(conference, event, null);
        return ok(new JSONObject());
    }

    /** Who records the conference, null when nobody. */
    public String recordingBy(String conferenceId) {
        Conference conference = conferences.get(conferenceId);
        return null == conference ? null : conference.recordingBy;
    }

    /**
     * One video presentation per conference: start {url}, stop, play, pause {timestamp}, seek {timestamp}; the members
     * hear VideoPresentationStarted / Stopped / Play / Pause / Seek.
     */
    private Reply videoPresentation(User user, Conference conference, String action, JSONObject body) {
        if (!isMember(user, conference)) return error(403, "not a member of " + conference.id);
        JSONObject event = new JSONObject();
        synchronized (conference) {
            JSONObject presentation = conference.videoPresentation;
            if ("start".equals(action)) {
                if (null == body.getString("url")) return error(400, "no url");
                presentation = new JSONObject();
                presentation.put("key", UUID.randomUUID().toString());
                presentation.put("url", body.getString("url"));
                presentation.put("timestamp", 0L);
                conference.videoPresentation = presentation;
                event.put("type", "VideoPresentationStarted");
                event.put("url", presentation.getString("url"));
            } else if (null == presentation) {
                return error(409, "no video presentation");
            } else if ("stop".equals(action)) {
                conference.videoPresentation = null;
                event.put("type", "VideoPresentationStopped");
            } else if ("play".equals(action)) {
                event.put("type", "VideoPresentationPlay");
            } else if ("pause".equals(action) || "seek".equals(action)) {
                presentation.put("timestamp", body.getLongValue("timestamp"));
                event.put("type", "pause".equals(action) ? "VideoPresentationPause" : "VideoPresentationSeek");
            } else {
                return error(404, "unknown call videopresentation/" + action);
            }
            presentation.put("state", action);
            event.put("key", presentation.getString("key"));
            event.put("timestamp", presentation.getLongValue("timestamp"));
        }
        event.put("conferenceId", conference.id);
        event.put("userId", user.id);
        pushToConference(conference, event, null);
        return ok(new JSONObject());
    }

    /** The state of the conference's video presentation (start, play, pause, seek), null when none. */
    public String videoPresentationState(String conferenceId) {
        Conference conference = conferences.get(conferenceId);
        if (null == conference) return null;
        synchronized (conference) {
            return null == conference.videoPresentation ? null : conference.videoPresentation.getString("state");
        }
    }

    /**
     * Presents a converted document: start {fileId} from page 0, update {fileId, position}, stop {fileId}; the members
     * hear FilePresentationStarted / Updated / Stopped.
     */
    private Reply filePresentation(User user, Conference conference, String action, JSONObject body) {
        if (!isMember(user, conference)) return error(403, "not a member of " + conference.id);
        String fileId = body.getString("fileId");
        JSONObject file = null != fileId ? files.get(fileId) : null;
        if (null == file) return error(404, "unknown file " + fileId);
        int imageCount = file.getIntValue("imageCount");
        JSONObject event = new JSONObject();
        synchronized (conference) {
            if ("start".equals(action)) {
                conference.presentedFile = fileId;
                conference.presentedPage = 0;
                event.put("type", "FilePresentationStarted");
            } else if (!fileId.equals(conference.presentedFile)) {
                return error(409, "file " + fileId + " is not presented");
            } else if ("update".equals(action)) {
                int position = body.getIntValue("position");
                if (position < 0 || position >= imageCount) return error(400, "no page " + position);
                conference.presentedPage = position;
                event.put("type", "FilePresentationUpdated");
            } else if ("stop".equals(action)) {
                conference.presentedFile = null;
                event.put("type", "FilePresentationStopped");
            } else {
                return error(404, "unknown call filepresentation/" + action);
            }
            event.put("position", conference.presentedPage);
        }
        event.put("conferenceId", conference.id);
        event.put("fileId", fileId);
        event.put("userId", user.id);
        event.put("imageCount", imageCount);
        pushToConference(conference, event, null);
        return ok(new JSONObject());
    }

    /** The page of the document presented in the conference, -1 when none. */
    public int presentedPage(String conferenceId) {
        Conference conference = conferences.get(conferenceId);
        return null == conference || null == conference.presentedFile ? -1 : conference.presentedPage;
    }

    /**
     * Converts an uploaded document (multipart, the part with a filename): its pages are its PDF page objects (one
     * when it has none); the uploader hears FileConvertedEvent.
     */
    private Reply convert(User user, String body) {
        if (null == body || !body.startsWith("--") || body.indexOf("\r\n") < 0) return error(400, "not a multipart body");
        String boundary = body.substring(0, body.indexOf("\r\n"));
        String name = null, content = null;
        for (String part : body.split(Pattern.quote(boundary))) {
            Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(part);
            int start = part.indexOf("\r\n\r\n");
            if (filename.find() && start >= 0) {
                name = filename.group(1);
                content = part.substring(start + 4, Math.max(start + 4, part.length() - 2));
            }
        }
        if (null == name) return error(400, "no file");
        int pages = 0;
        Matcher page = Pattern.compile("/Type\\s*/Page(?!s)").matcher(content);
        while (page.find()) pages++;
        String conferenceId = null;
        for (Conference conference : conferences.values()) if (isMember(user, conference)) conferenceId = conference.id;

        JSONObject file = new JSONObject();
        file.put("type", "FileConvertedEvent");
        file.put("fileId", UUID.randomUUID().toString());
        file.put("name", name);
        file.put("ownerId", user.id);
        file.put("conferenceId", conferenceId);
        file.put("imageCount", Math.max(1, pages));
        file.put("size", content.length());
        files.put(file.getString("fileId"), file);
        push(user.id, file);
        return ok(new JSONObject());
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

    /** Subscribing to an alias (whether or not its conference exists yet) brings its notifications. */
    private Reply subscribeAlias(User user, String alias, boolean subscribe) {
        Set<String> subscribers = aliasSubscribers.computeIfAbsent(alias, a -> ConcurrentHashMap.newKeySet());
        if (subscribe) subscribers.add(user.id);
        else subscribers.remove(user.id);
        return ok(new JSONObject());
    }

    /** The users subscribed to the alias. */
    public Set<String> subscribersOf(String alias) {
        return new LinkedHashSet<>(aliasSubscribers.getOrDefault(alias, Collections.emptySet()));
    }

    /** Tells the alias's subscribers: {type, conference: {confId, confAlias}, participant: {userId, ...}}. */
    private void notifySubscribers(Conference conference, String type, User participant) {
        Set<String> subscribers = aliasSubscribers.get(conference.alias);
        if (null == subscribers || subscribers.isEmpty()) return;
        JSONObject event = new JSONObject();
        event.put("type", type);
        JSONObject about = new JSONObject();
        about.put("confId", conference.id);
        about.put("confAlias", conference.alias);
        event.put("conference", about);
        if (null != participant) {
            JSONObject who = new JSONObject();
            who.put("userId", participant.id);
            who.put("externalId", participant.externalId);
            who.put("externalName", participant.name);
            who.put("externalPhotoUrl", participant.avatarUrl);
            synchronized (conference) {
                who.put("status", conference.members.get(participant.id));
            }
            event.put("participant", who);
        }
        for (String subscriber : subscribers) push(subscriber, event);
    }

    /**
     * Tells the call's subscribers how it stands: ConferenceStatusNotification {confId, confAlias, live,
     * startTimestamp, participants: [{userId, externalId, externalName, externalPhotoUrl, status}]}.
     */
    private void notifyCallSubscribers(Conference conference) {
        List<String> targets;
        JSONObject event = new JSONObject();
        event.put("type", "ConferenceStatusNotification");
        event.put("confId", conference.id);
        event.put("confAlias", conference.alias);
        event.put("startTimestamp", conference.created);
        JSONArray participants = new JSONArray();
        synchronized (conference) {
            targets = new ArrayList<>(conference.subscribers);
            event.put("live", !conference.ended);
            for (Map.Entry<String, String> member : conference.members.entrySet()) {
                User user = usersById.get(member.getKey());
                JSONObject participant = new JSONObject();
                participant.put("userId", member.getKey());
                participant.put("externalId", null != user ? user.externalId : null);
                participant.put("externalName", null != user ? user.name : null);
                participant.put("externalPhotoUrl", null != user ? user.avatarUrl : null);
                participant.put("status", member.getValue());
                participants.add(participant);
            }
        }
        event.put("participants", participants);
        for (String target : targets) push(target, event);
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
        // one stream per other member on air, with the media it sends and the caller receives
        Map<String, Set<String>> streams = new LinkedHashMap<>();
        for (String member : conference.onAir()) {
            if (member.equals(user.id)) continue;
            Set<String> kinds = new LinkedHashSet<>();
            for (String kind : new String[]{"audio", "video"}) if (receives(conference.id, user.id, member, kind)) kinds.add(kind);
            streams.put(member, kinds);
        }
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

    /**
     * An offer of audio and video, with one stream (labelled with the member's id) per other member on air, carried by
     * the m-sections of the media it gives.
     */
    static String offer(String conferenceId, long ssrc, Map<String, Set<String>> streams) {
        StringBuilder sdp = new StringBuilder();
        sdp.append("v=0\r\n")
                .append("o=- ").append(ssrc).append(" 1 IN IP4 127.0.0.1\r\n")
                .append("s=").append(conferenceId).append("\r\n")
                .append("t=0 0\r\n")
                .append("a=group:BUNDLE audio video\r\n")
                .append("a=msid-semantic: WMS");
        for (String stream : streams.keySet()) sdp.append(' ').append(stream);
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
            for (Map.Entry<String, Set<String>> entry : streams.entrySet()) {
                String stream = entry.getKey();
                long streamSsrc = ssrc * 100 + (++i) * 2 + ("video".equals(m[0]) ? 1 : 0);
                if (!entry.getValue().contains(m[0])) continue;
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
