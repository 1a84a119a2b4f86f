package com.lanrato.riversdk.server;

import com.lanrato.riversdk.core.constant.ApiPaths;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the game server stand-in: the log upload (create, resume, parts) and a file server
 * that answers HEAD with Content-Length and honours Range. A test reads what arrived with
 * {@link #uploads(GameServer)} and {@link #rangeRequests(GameServer, String)}.
 */
public final class TransferRoutes {

    /** Part answer code for an expired or unknown token; the client renews it via createUpload. */
    public static final int CODE_TOKEN_EXPIRED = -10001;

    private static final Map<GameServer, State> STATES = Collections.synchronizedMap(new WeakHashMap<GameServer, State>());
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    /** One log upload as the server keeps it. */
    public static final class Upload {
        public final String uploadId;
        volatile String token;
        /** Parts stored so far, by part number. */
        final Map<Integer, byte[]> parts = new TreeMap<>();
        /** Part numbers in the order they arrived (rejected ones left out). */
        public final List<Integer> received = new CopyOnWriteArrayList<>();
        /** How many times createUpload renewed the token. */
        public volatile int renewals;
        /** The whole file, set when the last part completes it. */
        public volatile byte[] assembled;

        Upload(String uploadId, String token) {
            this.uploadId = uploadId;
            this.token = token;
        }
    }

    private static final class ServedFile {
        final byte[] bytes;
        volatile long failAt = -1;
        final List<String> ranges = new CopyOnWriteArrayList<>();

        ServedFile(byte[] bytes) {
            this.bytes = bytes;
        }
    }

    private static final class State {
        final List<Upload> uploads = new CopyOnWriteArrayList<>();
        final Map<String, ServedFile> files = Collections.synchronizedMap(new TreeMap<String, ServedFile>());
        volatile boolean allowed = true;
        volatile int expireAtPart;
        volatile int refusePart;
        volatile int replyPart;
        volatile String reply;
        int counter;
    }

    private TransferRoutes() {
    }

    static void register(GameServer server) {
        final State state = new State();
        STATES.put(server, state);
        server.route(ApiPaths.LOG_CREATE_UPLOAD, request -> createUpload(state, request));
        server.route(ApiPaths.LOG_RESUME_UPLOAD, request -> resumeUpload(state, request));
        server.route(ApiPaths.LOG_UPLOAD_PART, request -> uploadPart(state, request));
    }

    /** Serves bytes at path (no leading "/"); returns the file's full address. */
    public static String serveFile(GameServer server, final String path, byte[] bytes) {
        final State state = STATES.get(server);
        state.files.put(path, new ServedFile(bytes));
        server.route(path, request -> file(state.files.get(path), request));
        return server.url() + path;
    }

    /** Range requests starting at start answer 500 until set back to -1. */
    public static void failRangeAt(GameServer server, String path, long start) {
        STATES.get(server).files.get(path).failAt = start;
    }

    /** The Range headers' "start-end" the file got, then any query params, in arrival order ("all" for a plain GET). */
    public static List<String> rangeRequests(GameServer server, String path) {
        return new ArrayList<>(STATES.get(server).files.get(path).ranges);
    }

    /** isAllowed answered by createUpload (1 unless set). */
    public static void setAllowed(GameServer server, boolean allowed) {
        STATES.get(server).allowed = allowed;
    }

    /** The token expires when this part number next arrives: it is answered -10001 once. */
    public static void expireTokenAtPart(GameServer server, int partNumber) {
        STATES.get(server).expireAtPart = partNumber;
    }

    /** The next upload of this part number is refused once (code 0), as by a busy server. */
    public static void refusePartOnce(GameServer server, int partNumber) {
        STATES.get(server).refusePart = partNumber;
    }

    /** The next upload of this part number is answered with reply once, and the part is not stored. */
    public static void answerPartOnce(GameServer server, int partNumber, String reply) {
        State state = STATES.get(server);
        state.reply = reply;
        state.replyPart = partNumber;
    }

    /** Uploads this server created, oldest first. */
    public static List<Upload> uploads(GameServer server) {
        State state = STATES.get(server);
        return state == null ? new ArrayList<Upload>() : new ArrayList<>(state.uploads);
    }

    private static Upload find(State state, String uploadId) {
        for (Upload upload : state.uploads) {
            if (upload.uploadId.equals(uploadId)) {
                return upload;
            }
        }
        return null;
    }

    /** An empty uploadId starts an upload; a known one gets a new token. */
    private static String createUpload(State state, GameServer.Request request) throws Exception {
        String uploadId = request.param("uploadId");
        JSONObject data = new JSONObject();
        if (!state.allowed) {
            data.put("isAllowed", 0);
            return answer(1, "log upload is not allowed for this device", data);
        }
        Upload upload;
        synchronized (state) {
            if (uploadId == null || uploadId.isEmpty()) {
                state.counter++;
                upload = new Upload("up" + state.counter + "-" + request.param("deviceId"), null);
                state.uploads.add(upload);
            } else {
                upload = find(state, uploadId);
                if (upload == null) {
                    return answer(0, "unknown uploadId " + uploadId, null);
                }
                upload.renewals++;
            }
            state.counter++;
            upload.token = "tk" + state.counter;
        }
        data.put("isAllowed", 1);
        data.put("uploadId", upload.uploadId);
        data.put("token", upload.token);
        return answer(1, "ok", data);
    }

    /** Lists the part numbers stored, e.g. "1,2,3". */
    private static String resumeUpload(State state, GameServer.Request request) throws Exception {
        Upload upload = find(state, request.param("uploadId"));
        if (upload == null) {
            return answer(0, "unknown uploadId", null);
        }
        StringBuilder parts = new StringBuilder();
        synchronized (upload) {
            for (Integer part : upload.parts.keySet()) {
                parts.append(parts.length() == 0 ? "" : ",").append(part);
            }
        }
        return answer(1, "ok", new JSONObject().put("parts", parts.toString()));
    }

    /** Stores one part; the last one (isLast 1) joins parts 1..n and checks the size. */
    private static String uploadPart(State state, GameServer.Request request) throws Exception {
        Upload upload = find(state, request.param("uploadId"));
        GameServer.FilePart body = request.files.get("body");
        int partNumber = parseInt(request.param("partNumber"));
        if (upload == null || body == null || partNumber < 1) {
            return answer(0, "uploadId, partNumber and body expected", null);
        }
        if (upload.token == null || !upload.token.equals(request.param("token"))) {
            return answer(CODE_TOKEN_EXPIRED, "token expired", null);
        }
        if (state.expireAtPart == partNumber) {
            state.expireAtPart = 0;
            upload.token = null;
            return answer(CODE_TOKEN_EXPIRED, "token expired", null);
        }
        if (state.refusePart == partNumber) {
            state.refusePart = 0;
            return answer(0, "server busy", null);
        }
        if (state.replyPart == partNumber) {
            state.replyPart = 0;
            return state.reply;
        }
        synchronized (upload) {
            upload.parts.put(partNumber, body.content);
            upload.received.add(partNumber);
            if ("1".equals(request.param("isLast"))) {
                ByteArrayOutputStream whole = new ByteArrayOutputStream();
                for (int i = 1; i <= partNumber; i++) {
                    byte[] part = upload.parts.get(i);
                    if (part == null) {
                        return answer(0, "part " + i + " missing", null);
                    }
                    whole.write(part);
                }
                if (whole.size() != parseInt(request.param("size"))) {
                    return answer(0, "size " + whole.size() + " != " + request.param("size"), null);
                }
                upload.assembled = whole.toByteArray();
            }
        }
        return answer(1, "ok", new JSONObject().put("part", partNumber));
    }

    private static Object file(ServedFile file, GameServer.Request request) {
        GameServer.Reply reply = new GameServer.Reply();
        reply.contentType = "application/octet-stream";
        if ("HEAD".equals(request.method)) {
            reply.headers.put("Content-Length", String.valueOf(file.bytes.length));
            reply.headers.put("Accept-Ranges", "bytes");
            return reply;
        }
        String range = request.header("Range");
        Matcher m = range == null ? null : RANGE.matcher(range);
        if (m == null || !m.matches()) {
            file.ranges.add("all");
            reply.body = file.bytes;
            return reply;
        }
        long start = Long.parseLong(m.group(1));
        long end = m.group(2).isEmpty() ? file.bytes.length - 1 : Math.min(Long.parseLong(m.group(2)), file.bytes.length - 1);
        file.ranges.add(start + "-" + end + (request.params.isEmpty() ? "" : " " + request.params));
        if (start == file.failAt) {
            return GameServer.text(500, "range " + start + " failed");
        }
        if (start > end) {
            reply.status = 416;
            return reply;
        }
        reply.status = 206;
        reply.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + file.bytes.length);
        reply.body = Arrays.copyOfRange(file.bytes, (int) start, (int) end + 1);
        return reply;
    }

    private static String answer(int code, String msg, JSONObject data) throws Exception {
        JSONObject answer = new JSONObject();
        answer.put("code", code);
        answer.put("result", code == 1 ? 1 : 0);
        answer.put("msg", msg);
        if (data != null) {
            answer.put("data", data);
        }
        return answer.toString();
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
