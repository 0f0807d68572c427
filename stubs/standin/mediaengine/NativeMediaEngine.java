/*
 * Stand-in for the media engine's native code (libMediaEngineJni and libdvclient), which can't be had. The small
 * JNI library stubs/native/media_engine_jni.c hands each native of com.calvofen.android.media.MediaEngine,
 * MediaStream and client.DvcClientDump to the static method of the same name here (the engine first). It carries
 * no media: it keeps the peer connections and their descriptions, answers an offer with an answer made from it,
 * and calls back the upcalls the SDK waits for (session created, ICE candidates and gathering complete, a stream
 * added per remote stream of the offer, connection state). Handles (streams, sources, renderers, dumps) are
 * numbers it hands out.
 */
package standin.mediaengine;

import android.content.Context;

import com.calvofen.android.media.MediaEngine;
import com.calvofen.android.media.SdpCandidate;
import com.calvofen.android.media.client.DvcClientDump;
import com.calvofen.android.media.errors.CreatePeerConnectionError;
import com.calvofen.android.media.errors.MediaEngineException;
import com.calvofen.android.media.utils.DvcAlarm;
import com.calvofen.android.media.utils.DvcSeverity;
import com.calvofen.android.media.utils.MediaStats;
import com.calvofen.android.media.crypto.AbstractNativeMediaCryptoCallback;

import org.webrtc.EglBaseInteracts;
import org.webrtc.PeerConnection;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;
import org.webrtc.VideoSink;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class NativeMediaEngine {

    public static final String SDP_VERSION = "standin-1";

    private static final AtomicLong HANDLES = new AtomicLong(1);
    private static final Map<MediaEngine, Engine> ENGINES = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<Long, String> STREAM_LABELS = new ConcurrentHashMap<>();
    private static final Map<Long, byte[]> DUMPS = new ConcurrentHashMap<>();

    private NativeMediaEngine() {
    }

    /** One peer connection: the remote description set on it and the streams announced to the engine. */
    static final class Peer {
        final boolean withVideo;
        String remoteType;
        String remoteSdp;
        final List<String> remoteCandidates = new ArrayList<>();
        // stream label -> handle given to onStreamAdded
        final Map<String, Long> streams = new LinkedHashMap<>();
        boolean muted;

        Peer(boolean withVideo) {
            this.withVideo = withVideo;
        }
    }

    /** The state of one MediaEngine. */
    static final class Engine {
        final Map<String, Peer> peers = new LinkedHashMap<>();
        final Map<Long, Boolean> videoSources = new HashMap<>();
        final Map<Long, VideoSink> renderers = new HashMap<>();
        final Map<Long, String> attachments = new HashMap<>();
        AbstractNativeMediaCryptoCallback crypto;
        boolean masterStream, audio, muted, outputMuted, transparent;
        long video, screenShare;
        MediaEngine.ComfortNoiseLevel comfortNoiseLevel = MediaEngine.ComfortNoiseLevel.DEFAULT;
    }

    private static Engine engine(MediaEngine mediaEngine) throws MediaEngineException {
        Engine engine = ENGINES.get(mediaEngine);
        if (null == engine) throw new MediaEngineException("media engine not initialized");
        return engine;
    }

    private static Engine engineOrNull(MediaEngine mediaEngine) {
        return ENGINES.get(mediaEngine);
    }

    public static String getSDPVersion() {
        return SDP_VERSION;
    }

    public static boolean Init(MediaEngine mediaEngine, Context context, String authUrl, EglBaseInteracts.Context rootEglBase,
                               VideoCapturer videoCapturer, VideoEncoderFactory encoderFactory, VideoDecoderFactory decoderFactory,
                               AbstractNativeMediaCryptoCallback crypto,
                               long audioDeviceModule, boolean lowLatency, boolean soloCapable) {
        if (null == authUrl || authUrl.isEmpty()) return false;
        Engine engine = new Engine();
        engine.crypto = crypto;
        ENGINES.put(mediaEngine, engine);
        return true;
    }

    public static boolean Release(MediaEngine mediaEngine) {
        Engine engine = ENGINES.remove(mediaEngine);
        if (null == engine) return false;
        synchronized (engine) {
            for (Peer peer : engine.peers.values()) {
                for (Long handle : peer.streams.values()) STREAM_LABELS.remove(handle);
            }
            engine.peers.clear();
        }
        return true;
    }

    // ---- peer connections and descriptions

    public static void CreatePeerConnection(MediaEngine mediaEngine, String peerId, boolean withVideo) throws MediaEngineException {
        Engine engine = engineOrNull(mediaEngine);
        if (null == engine) throw new CreatePeerConnectionError("media engine not initialized");
        boolean created;
        synchronized (engine) {
            Peer old = engine.peers.get(peerId);
            // a new offer for a known peer renegotiates its connection: the streams stay known
            created = null == old;
            Peer peer = new Peer(withVideo);
            if (null != old) peer.streams.putAll(old.streams);
            engine.peers.put(peerId, peer);
        }
        if (created) mediaEngine.onPeerConnectionStatusChanged(peerId, PeerConnection.PeerConnectionState.NEW);
    }

    /** @return null when set, the reason otherwise */
    public static String SetPeerDescription(MediaEngine mediaEngine, String peerId, long sessionToken, String type, String sdp) {
        Engine engine = engineOrNull(mediaEngine);
        if (null == engine) return "media engine not initialized";
        synchronized (engine) {
            Peer peer = engine.peers.get(peerId);
            if (null == peer) return "no peer connection for " + peerId;
            if (!"offer".equals(type) && !"answer".equals(type)) return "unknown description type " + type;
            // The only checks here are the "v=0" prefix and that at least one m= section exists. A
            // WebRTC implementation parses the whole description and rejects one with malformed or
            // missing required lines.
            if (null == sdp || !sdp.startsWith("v=0") || Sdp.sections(sdp).isEmpty()) return "invalid session description";
            peer.remoteType = type;
            peer.remoteSdp = sdp;
            return null;
        }
    }

    public static boolean SetPeerCandidate(MediaEngine mediaEngine, String peerId, String sdpMid, int sdpMLineIndex, String candidate) {
        Engine engine = engineOrNull(mediaEngine);
        if (null == engine) return false;
        synchronized (engine) {
            Peer peer = engine.peers.get(peerId);
            if (null == peer || null == peer.remoteSdp || null == candidate || !candidate.contains("candidate")) return false;
            peer.remoteCandidates.add(candidate);
            return true;
        }
    }

    /** True once, when a remote description is set on one of the connections. */
    public static boolean CheckMasterStream(MediaEngine mediaEngine) {
        Engine engine = engineOrNull(mediaEngine);
        if (null == engine) return false;
        synchronized (engine) {
            if (engine.masterStream) return false;
            for (Peer peer : engine.peers.values()) {
                if (null != peer.remoteSdp) return engine.masterStream = true;
            }
            return false;
        }
    }

    /**
     * Makes the answer to the peer's offer and calls the engine back as a real engine would: session created, the
     * local candidate, gathering complete, the streams of the offer added (and those gone removed), connected.
     */
    public static void CreateAnswer(MediaEngine mediaEngine, String peerId, boolean withVideo) throws MediaEngineException {
        Engine engine = engine(mediaEngine);
        String answer;
        String mid;
        Map<String, Long> added = new LinkedHashMap<>();
        Map<String, Long> removed = new LinkedHashMap<>();
        synchronized (engine) {
            Peer peer = engine.peers.get(peerId);
            if (null == peer || !"offer".equals(peer.remoteType)) throw new MediaEngineException("no offer to answer for " + peerId);
            answer = Sdp.answer(peer.remoteSdp, peerId);
            mid = Sdp.firstMid(peer.remoteSdp);

            List<String> labels = Sdp.streamLabels(peer.remoteSdp);
            for (Map.Entry<String, Long> known : new ArrayList<>(peer.streams.entrySet())) {
                if (!labels.contains(known.getKey())) {
                    removed.put(known.getKey(), known.getValue());
                    peer.streams.remove(known.getKey());
                }
            }
            for (String label : labels) {
                if (!peer.streams.containsKey(label)) {
                    long handle = HANDLES.getAndIncrement();
                    STREAM_LABELS.put(handle, label);
                    peer.streams.put(label, handle);
                    added.put(label, handle);
                }
            }
        }

        mediaEngine.onSessionCreated(peerId, "answer", answer);
        // The stub announces one fixed host candidate on the loopback address and the discard port
        // 9. WebRTC ICE gathering instead yields candidates for the device's network interfaces,
        // plus server-reflexive and relay candidates when STUN or TURN servers are configured.
        mediaEngine.onIceCandidateDiscovered(peerId, new SdpCandidate[]{
                new SdpCandidate(mid, 0, "candidate:1 1 udp 2130706431 127.0.0.1 9 typ host")});
        mediaEngine.onIceGatheringComplete(peerId);
        // The connection is reported CONNECTED as soon as the answer is made, with no checks run.
        // In WebRTC a peer connection reaches the connected state only after ICE connectivity
        // checks and the DTLS handshake succeed.
        mediaEngine.onPeerConnectionStatusChanged(peerId, PeerConnection.PeerConnectionState.CONNECTED);
        // a stream is labelled with the participant it comes from
        for (Map.Entry<String, Long> stream : removed.entrySet()) {
            mediaEngine.onStreamRemoved(stream.getKey(), stream.getValue());
            STREAM_LABELS.remove(stream.getValue());
        }
        for (Map.Entry<String, Long> stream : added.entrySet()) {
            mediaEngine.onStreamAdded(stream.getKey(), stream.getValue());
        }
    }

    public static String GetLabel(long nativeStream) {
        return STREAM_LABELS.get(nativeStream);
    }

    // ---- audio

    public static boolean HasAudio(MediaEngine mediaEngine) {
        Engine engine = engineOrNull(mediaEngine);
        return null != engine && engine.audio;
    }

    public static void StartAudio(MediaEngine mediaEngine) throws MediaEngineException {
        engine(mediaEngine).audio = true;
    }

    public static void StopAudio(MediaEngine mediaEngine) throws MediaEngineException {
        engine(mediaEngine).audio = false;
    }

    public static void SetMute(MediaEngine mediaEngine, boolean mute) throws MediaEngineException {
        engine(mediaEngine).muted = mute;
    }

    public static boolean IsMuted(MediaEngine mediaEngine) {
        Engine engine = engineOrNull(mediaEngine);
        return null != engine && engine.muted;
    }

    public static boolean SetMuteOutput(MediaEngine mediaEngine, boolean mute) {
        Engine engine = engineOrNull(mediaEngine);
        if (null == engine) return false;
        engine.outputMuted = mute;
        return true;
    }

    public static boolean SetMutePeer(MediaEngine mediaEngine, String peerId, boolean mute) {
        Engine engine = engineOrNull(mediaEngine);
        if (null == engine) return false;
        synchronized (engine) {
            Peer peer = engine.peers.get(peerId);
            if (null == peer) return false;
            peer.muted = mute;
            return true;
        }
    }

    public static boolean IsPeerMuted(MediaEngine mediaEngine, String peerId) {
        Engine engine = engineOrNull(mediaEngine);
        if (null == engine) return false;
        synchronized (engine) {
            Peer peer = engine.peers.get(peerId);
            return null != peer && peer.muted;
        }
    }

    public static void SetTransparentMode(MediaEngine mediaEngine, boolean transparent) throws MediaEngineException {
        engine(mediaEngine).transparent = transparent;
    }

    public static void SetComfortNoiseLevel(MediaEngine mediaEngine, MediaEngine.ComfortNoiseLevel level) throws MediaEngineException {
        if (null == level) throw new MediaEngineException("no comfort noise level");
        engine(mediaEngine).comfortNoiseLevel = level;
    }

    public static MediaEngine.ComfortNoiseLevel GetComfortNoiseLevel(MediaEngine mediaEngine) throws MediaEngineException {
        return engine(mediaEngine).comfortNoiseLevel;
    }

    /** No media: every peer is silent. */
    public static void FetchTalkingLevels(MediaEngine mediaEngine, HashMap<String, Float> mapToFill) {
        Engine engine = engineOrNull(mediaEngine);
        if (null == engine || null == mapToFill) return;
        synchronized (engine) {
            for (String peerId : engine.peers.keySet()) mapToFill.put(peerId, 0f);
        }
    }

    public static double FetchTalkingLevel(MediaEngine mediaEngine) {
        // This stub always returns 0 for the local talking level, since no audio is captured.
        return 0d;
    }

    // ---- video

    public static long CreateVideoSource(MediaEngine mediaEngine, boolean isScreenShare) {
        Engine engine = engineOrNull(mediaEngine);
        if (null == engine) return 0L;
        long handle = HANDLES.getAndIncrement();
        synchronized (engine) {
            engine.videoSources.put(handle, isScreenShare);
        }
        return handle;
    }

    public static void StartVideo(MediaEngine mediaEngine, long videoSource) {
        Engine engine = engineOrNull(mediaEngine);
        if (null != engine) engine.video = videoSource;
    }

    public static void StopVideo(MediaEngine mediaEngine) {
        Engine engine = engineOrNull(mediaEngine);
        if (null != engine) engine.video = 0L;
    }

    public static void StartScreenShare(MediaEngine mediaEngine, long videoSource) {
        Engine engine = engineOrNull(mediaEngine);
        if (null != engine) engine.screenShare = videoSource;
    }

    public static void StopScreenShare(MediaEngine mediaEngine) {
        Engine engine = engineOrNull(mediaEngine);
        if (null != engine) engine.screenShare = 0L;
    }

    public static long CreateVideoSinkRenderer(MediaEngine mediaEngine, VideoSink videoSink) {
        Engine engine = engineOrNull(mediaEngine);
        if (null == engine || null == videoSink) return 0L;
        long handle = HANDLES.getAndIncrement();
        synchronized (engine) {
            engine.renderers.put(handle, videoSink);
        }
        return handle;
    }

    public static void FreeVideoSinkRenderer(MediaEngine mediaEngine, long renderer) {
        Engine engine = engineOrNull(mediaEngine);
        if (null == engine) return;
        synchronized (engine) {
            engine.renderers.remove(renderer);
            engine.attachments.remove(renderer);
        }
    }

    /** The renderer shows the stream from now on (no frame ever comes). */
    public static void AttachMediaStream(MediaEngine mediaEngine, String peerId, String streamLabel, long renderer) {
        Engine engine = engineOrNull(mediaEngine);
        if (null == engine) return;
        synchronized (engine) {
            if (engine.renderers.containsKey(renderer)) engine.attachments.put(renderer, peerId + "/" + streamLabel);
        }
    }

    public static void UnAttachMediaStream(MediaEngine mediaEngine, String peerId, String streamLabel, long renderer) {
        Engine engine = engineOrNull(mediaEngine);
        if (null == engine) return;
        synchronized (engine) {
            engine.attachments.remove(renderer, peerId + "/" + streamLabel);
        }
    }

    // ---- stats, alarms, crypto, dumps

    public static MediaStats GetMediaStats(MediaEngine mediaEngine, String peerId) {
        MediaStats stats = new MediaStats(peerId);
        Engine engine = engineOrNull(mediaEngine);
        if (null == engine) return stats;
        synchronized (engine) {
            Peer peer = engine.peers.get(peerId);
            if (null != peer) {
                // The stats string has a fixed shape, and its byte counters are always 0 because
                // no media flows. It is not a WebRTC stats report of transports, candidate pairs
                // and RTP streams.
                stats.setStats("[{\"type\":\"peer-connection\",\"id\":\"" + peerId + "\",\"remoteDescription\":"
                        + (null != peer.remoteSdp) + ",\"streams\":" + peer.streams.size() + ",\"bytesReceived\":0,\"bytesSent\":0}]");
            }
        }
        return stats;
    }

    public static MediaStats GetTelemetryMetrics(MediaEngine mediaEngine, String peerId) {
        return GetMediaStats(mediaEngine, peerId);
    }

    /** No media, no alarm. */
    public static HashMap<DvcAlarm, DvcSeverity> GetAlarmsStatus(MediaEngine mediaEngine) {
        return null == engineOrNull(mediaEngine) ? null : new HashMap<>();
    }

    public static boolean SetCryptoDelegate(MediaEngine mediaEngine, AbstractNativeMediaCryptoCallback callback) {
        Engine engine = engineOrNull(mediaEngine);
        if (null == engine) return false;
        engine.crypto = callback;
        return true;
    }

    /** A dump of the engine's state: its peers, their descriptions and streams. */
    public static long CreateClientDump(MediaEngine mediaEngine) throws MediaEngineException {
        Engine engine = engine(mediaEngine);
        StringBuilder dump = new StringBuilder();
        synchronized (engine) {
            for (Map.Entry<String, Peer> peer : engine.peers.entrySet()) {
                dump.append("peer ").append(peer.getKey()).append(" streams ").append(peer.getValue().streams.keySet()).append('\n');
                if (null != peer.getValue().remoteSdp) dump.append(peer.getValue().remoteSdp).append('\n');
            }
        }
        long handle = HANDLES.getAndIncrement();
        DUMPS.put(handle, dump.toString().getBytes(StandardCharsets.UTF_8));
        return handle;
    }

    public static void releaseNative(DvcClientDump dump, long handle) {
        DUMPS.remove(handle);
    }

    public static long sizeNative(DvcClientDump dump, long handle) {
        byte[] bytes = DUMPS.get(handle);
        return null == bytes ? 0 : bytes.length;
    }

    public static ByteBuffer pointerToByteBuffer(DvcClientDump dump, long handle) {
        byte[] bytes = DUMPS.get(handle);
        if (null == bytes) return null;
        ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length);
        buffer.put(bytes).flip();
        return buffer;
    }

    /** Reading and answering session descriptions. */
    static final class Sdp {

        /** The media sections (each from its m= line), in order. */
        static List<List<String>> sections(String sdp) {
            List<List<String>> sections = new ArrayList<>();
            for (String line : sdp.split("\r?\n")) {
                if (line.startsWith("m=")) sections.add(new ArrayList<>());
                if (!sections.isEmpty() && !line.isEmpty()) sections.get(sections.size() - 1).add(line);
            }
            return sections;
        }

        static String firstMid(String sdp) {
            for (String line : sdp.split("\r?\n")) {
                if (line.startsWith("a=mid:")) return line.substring(6).trim();
            }
            return "0";
        }

        /** The stream ids of the a=msid lines (or a=ssrc ... msid:), in order, once each. */
        static List<String> streamLabels(String sdp) {
            List<String> labels = new ArrayList<>();
            for (String line : sdp.split("\r?\n")) {
                String value = null;
                if (line.startsWith("a=msid:")) value = line.substring(7);
                else if (line.startsWith("a=ssrc:") && line.contains(" msid:")) value = line.substring(line.indexOf(" msid:") + 6);
                if (null == value) continue;
                String label = value.trim().split(" ")[0];
                if (!label.isEmpty() && !"-".equals(label) && !labels.contains(label)) labels.add(label);
            }
            return labels;
        }

        /**
         * The answer: one section per offered section, same media, formats and mid, the direction reversed, this
         * side's ICE credentials and fingerprint, and setup active.
         */
        static String answer(String offer, String peerId) {
            // The ICE ufrag, password, fingerprint and session id all come from a SHA-256 of the
            // peer id and the offer, so the same offer to the same peer always gets the same
            // answer. WebRTC generates random ICE credentials per session, and its fingerprint is
            // the hash of a real DTLS certificate.
            String seed = sha256(peerId + "\n" + offer);
            StringBuilder answer = new StringBuilder();
            answer.append("v=0\r\n")
                    .append("o=- ").append(Long.parseUnsignedLong(seed.substring(0, 15), 16)).append(" 2 IN IP4 127.0.0.1\r\n")
                    .append("s=-\r\n")
                    .append("t=0 0\r\n");
            for (String line : offer.split("\r?\n")) {
                if (line.startsWith("m=")) break;
                if (line.startsWith("a=group:") || line.startsWith("a=msid-semantic")) answer.append(line).append("\r\n");
            }
            String fingerprint = fingerprint(seed);
            for (List<String> section : sections(offer)) {
                String[] m = section.get(0).substring(2).split(" ");
                // The answer puts port 9 and copies the offered format list unchanged. A WebRTC
                // answer keeps only the codecs it supports and also rejects a section by setting
                // port 0; this stub never does either.
                answer.append("m=").append(m[0]).append(" 9");
                for (int i = 2; i < m.length; i++) answer.append(' ').append(m[i]);
                answer.append("\r\n")
                        .append("c=IN IP4 0.0.0.0\r\n")
                        .append("a=ice-ufrag:").append(seed, 16, 24).append("\r\n")
                        .append("a=ice-pwd:").append(seed, 24, 48).append("\r\n")
                        .append("a=fingerprint:sha-256 ").append(fingerprint).append("\r\n")
                        .append("a=setup:active\r\n");
                String direction = "a=sendrecv";
                for (String line : section) {
                    if (line.startsWith("a=mid:") || line.startsWith("a=rtpmap:") || line.startsWith("a=fmtp:")
                            || line.startsWith("a=rtcp-fb:") || line.equals("a=rtcp-mux") || line.startsWith("a=extmap:")) {
                        answer.append(line).append("\r\n");
                    } else if (line.equals("a=sendonly")) {
                        direction = "a=recvonly";
                    } else if (line.equals("a=recvonly")) {
                        direction = "a=sendonly";
                    } else if (line.equals("a=inactive")) {
                        direction = "a=inactive";
                    }
                }
                answer.append(direction).append("\r\n");
            }
            return answer.toString();
        }

        private static String fingerprint(String seed) {
            String hash = sha256(seed);
            StringBuilder fingerprint = new StringBuilder();
            for (int i = 0; i < hash.length(); i += 2) {
                if (i > 0) fingerprint.append(':');
                fingerprint.append(hash.substring(i, i + 2).toUpperCase());
            }
            return fingerprint.toString();
        }

        private static String sha256(String text) {
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
                StringBuilder hex = new StringBuilder();
                for (byte b : digest) hex.append(String.format("%02x", b));
                return hex.toString();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
