package com.lanrato.riversdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the game's backend server: a small HTTP server on loopback
 * with one handler per path of ApiPaths. Answers are computed from the request; accounts, orders
 * and the rest are kept in memory by the per-area route classes.
 */
public class GameServer {

    /** One path's handler: returns the body to answer with (JSON unless it sets a type). */
    public interface Route {
        Object handle(Request request) throws Exception;
    }

    /** A raw answer: status, content type, bytes and headers, for files and errors. */
    public static class Reply {
        public int status = 200;
        public String contentType = "application/json; charset=utf-8";
        public byte[] body = new byte[0];
        public final Map<String, String> headers = new LinkedHashMap<>();
    }

    /** One file part of a multipart/form-data body. */
    public static class FilePart {
        public final byte[] content;

        FilePart(byte[] content) {
            this.content = content;
        }
    }

    /**
     * The parsed request: query, form and multipart text fields in params, multipart file parts
     * in files (by field name), the raw body kept.
     */
    public static class Request {
        public String method;
        public String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, FilePart> files = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public byte[] body = new byte[0];

        public String param(String key) {
            return params.get(key);
        }

        public String header(String key) {
            return headers.get(key.toLowerCase());
        }
    }

    private final HttpServer server;
    private final Map<String, Route> routes = new LinkedHashMap<>();

    private GameServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::dispatch);
        CoreRoutes.register(this);
        LoginRoutes.register(this);
        PurchaseRoutes.register(this);
        SocialRoutes.register(this);
        WebRoutes.register(this);
        PushRoutes.register(this);
        FloatRoutes.register(this);
        TransferRoutes.register(this);
        server.start();
    }

    /** Starts on the given loopback port; 0 picks a free one. */
    public static GameServer start(int port) throws IOException {
        return new GameServer(port);
    }

    /** Base address ending with "/", as ApiPaths.SDK_DOMAIN expects. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Registers a handler for a path, given without the leading "/". */
    public void route(String path, Route route) {
        routes.put("/" + path, route);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath();
        for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
            request.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        parseForm(exchange.getRequestURI().getRawQuery(), request.params);
        request.body = readAll(exchange.getRequestBody());
        String type = request.header("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(request.body, StandardCharsets.UTF_8), request.params);
        } else if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(type, request);
        }
        Reply reply;
        Route route = routes.get(request.path);
        try {
            if (route == null) {
                reply = text(404, "no route " + request.path);
            } else {
                Object result = route.handle(request);
                reply = result instanceof Reply ? (Reply) result : text(200, String.valueOf(result));
            }
        } catch (Exception e) {
            reply = text(500, String.valueOf(e));
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        boolean noBody = "HEAD".equals(request.method);
        exchange.sendResponseHeaders(reply.status, noBody ? -1 : reply.body.length);
        if (!noBody) {
            OutputStream out = exchange.getResponseBody();
            out.write(reply.body);
            out.close();
        }
        exchange.close();
    }

    public static Reply text(int status, String body) {
        Reply reply = new Reply();
        reply.status = status;
        reply.body = body.getBytes(StandardCharsets.UTF_8);
        return reply;
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** Splits a multipart/form-data body on its boundary: text parts to params, files to files. */
    private static void parseMultipart(String contentType, Request request) {
        int at = contentType.indexOf("boundary=");
        if (at < 0) {
            return;
        }
        String boundary = contentType.substring(at + 9).replace("\"", "");
        int semicolon = boundary.indexOf(';');
        if (semicolon >= 0) {
            boundary = boundary.substring(0, semicolon);
        }
        // ISO-8859-1 maps bytes 1:1 to chars, so part contents keep their exact bytes.
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        for (String part : body.split(Pattern.quote(delimiter))) {
            if (part.startsWith("--") || part.trim().isEmpty()) {
                continue;
            }
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            if (name == null) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (fileName == null) {
                request.params.put(name, new String(bytes, StandardCharsets.UTF_8));
            } else {
                request.files.put(name, new FilePart(bytes));
            }
        }
    }

    /** Value of key="..." in a part's Content-Disposition header. */
    private static String headerValue(String headers, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
