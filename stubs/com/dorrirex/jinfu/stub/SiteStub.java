// A small stand-in for the app's web site, which can't be had here. Tests start it on a free
// loopback port and it points the JVM's http.proxyHost/http.proxyPort at itself, so the app's
// requests to http://mobile.app-portal.example/... reach it. It issues sessions and stores pictures.
package com.dorrirex.jinfu.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.*;
import javax.imageio.ImageIO;

public final class SiteStub {
    private static final String SITE = "http://mobile.app-portal.example", JSON = "application/json; charset=utf-8";
    private static final Pattern SESSION = Pattern.compile("JSESSIONID=([0-9A-Za-z]+)");
    private static final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private static HttpServer server;
    private static Path uploads;

    /** Starts the server (once) on a free port of 127.0.0.1, routes the JVM's HTTP through it and returns the port. */
    public static synchronized int start() throws IOException {
        if (server == null) {
            uploads = Files.createTempDirectory("site-stub");
            uploads.toFile().deleteOnExit();
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            server.createContext("/h5/user/logDecrypt.do", SiteStub::login);
            server.createContext("/h5/user/uploadFile.do", SiteStub::upload);
            server.start();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server.getAddress().getPort();
    }

    /** Stops the server, forgets its sessions and pictures (a new start uses a new folder) and clears the proxy settings. */
    public static synchronized void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (server == null) return;
        server.stop(0);
        server = null;
        sessions.clear();
    }

    // POST /h5/user/logDecrypt.do?encrypt=X: a non-empty X opens a session derived from it.
    private static void login(HttpExchange ex) throws IOException {
        String encrypt = param(ex.getRequestURI().getRawQuery(), "encrypt");
        if (!"POST".equals(ex.getRequestMethod())) { reply(ex, 405, "text/plain", "POST only"); return; }
        if (encrypt == null || encrypt.isEmpty()) { reply(ex, 403, "text/plain", "refused"); return; }
        String session = sha256Hex(encrypt.getBytes(StandardCharsets.UTF_8)).substring(0, 32);
        sessions.add(session);
        ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
        reply(ex, 200, JSON, "{\"status\":1,\"message\":\"ok\"}");
    }

    // POST /h5/user/uploadFile.do, form field fileStream = URL-encoded (MIME) Base64 of a picture.
    private static void upload(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) { reply(ex, 405, "text/plain", "POST only"); return; }
        Scanner scanner = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
        String body = scanner.hasNext() ? scanner.next() : "";
        boolean known = false;
        for (String cookie : ex.getRequestHeaders().getOrDefault("Cookie", Collections.<String>emptyList())) {
            for (Matcher m = SESSION.matcher(cookie); m.find(); ) known |= sessions.contains(m.group(1));
        }
        if (!known) { reply(ex, 200, JSON, "{\"status\":0,\"message\":\"未登录\"}"); return; }
        byte[] image;
        try {
            String value = param(body, "fileStream");
            image = value == null ? null : Base64.getMimeDecoder().decode(value);
            if (image != null && ImageIO.read(new ByteArrayInputStream(image)) == null) image = null;
        } catch (IllegalArgumentException | IOException e) {
            image = null;
        }
        if (image == null) { reply(ex, 200, JSON, "{\"status\":0,\"message\":\"图片无效\"}"); return; }
        String name = sha256Hex(image).substring(0, 16);
        Files.write(uploads.resolve(name + ".png"), image).toFile().deleteOnExit();
        reply(ex, 200, JSON, "{\"status\":1,\"message\":\"ok\",\"imgUrl\":\"" + SITE + "/upload/" + name + ".png\"}");
    }

    /** The URL-decoded value of {@code name} in a query or form body; null if absent or malformed. */
    private static String param(String form, String name) throws UnsupportedEncodingException {
        Matcher m = Pattern.compile("(?:^|&)" + name + "=([^&]*)").matcher(form == null ? "" : form);
        try {
            return m.find() ? URLDecoder.decode(m.group(1), "UTF-8") : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    private static String sha256Hex(byte[] data) {
        try {
            return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
