/*
 * Stand-in server for the outside services that this app talks to and that can't be had here:
 * the site (its start page), the update check, card recognition and liveness checking. Each
 * reply is computed from the request. It listens on 127.0.0.1 only.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Answers each request with a reply computed from it, on a loopback HttpServer that the
 * constructor starts: route reads the whole body and dispatches by exact path, and unknown paths
 * get a 404 with no body. The update check compares dotted numeric versions part by part, counting
 * a missing part as 0, and a withdrawn version wins over that comparison: 3 for withdrawn, 1 for
 * older than the newest, 2 otherwise. Card recognition takes the multipart "upfile" part, read as
 * ISO-8859-1 so its bytes come through unchanged, and reports the card type and image size.
 * Liveness tries each Base64 run of at least 16 characters until one decodes as an image. url uses
 * the bound port, so it also works when the server was built with port 0.
 */
public class StandInServer {
    public static final int DEFAULT_PORT = 8765;
    private static final Pattern BASE64_RUN = Pattern.compile("[A-Za-z0-9+/]{16,}={0,2}");

    private final HttpServer server;
    private final String newestVersion;
    private final List<String> withdrawnVersions;

    /**
     * @param port 0 for any free port
     * @param newestVersion the version that the update check offers
     * @param withdrawnVersions versions that the update check reports as faulty
     */
    public StandInServer(int port, String newestVersion, String... withdrawnVersions) throws IOException {
        this.newestVersion = newestVersion;
        this.withdrawnVersions = Arrays.asList(withdrawnVersions);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                route(exchange);
            }
        });
        server.start();
    }

    /** The address of a path on this server, e.g. url("/update"). */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private void route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        String reply;
        if (path.equals("/update")) {
            reply = update(form(body));
        } else if (path.equals("/ocr/idcard")) {
            reply = recognize("身份证", exchange.getRequestHeaders().getFirst("Content-Type"), body);
        } else if (path.equals("/ocr/bankcard")) {
            reply = recognize("银行卡", exchange.getRequestHeaders().getFirst("Content-Type"), body);
        } else if (path.equals("/liveness")) {
            reply = liveness(form(body).get("LivenessData"));
        } else if (path.equals("/")) {
            send(exchange, "text/html", "<html><body><h1>stand-in site</h1></body></html>");
            return;
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        send(exchange, "application/json", reply);
    }

    private String update(Map<String, String> form) {
        String version = form.get("version");
        String code;
        if (withdrawnVersions.contains(version)) {
            code = "3";
        } else if (compareVersions(version, newestVersion) < 0) {
            code = "1";
        } else {
            code = "2";
        }
        return "{\"flag\":\"success\",\"defmap\":{\"versioncode\":\"" + code + "\",\"versionmessage\":\"新版本 "
                + newestVersion + " 可用，当前版本 " + version + "\",\"download_url\":\""
                + url("/download/app-" + newestVersion + ".apk") + "\"}}";
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /** Reads the multipart field "upfile": an image gets the card type and its size. */
    private String recognize(String cardType, String contentType, byte[] body) {
        BufferedImage image = null;
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b >= 0) {
            String boundary = "--" + contentType.substring(b + 9).replace("\"", "");
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split(Pattern.quote(boundary))) {
                int headerEnd = part.indexOf("\r\n\r\n");
                if (headerEnd > 0 && part.substring(0, headerEnd).contains("name=\"upfile\"")) {
                    String content = part.substring(headerEnd + 4, part.lastIndexOf("\r\n"));
                    image = decode(content.getBytes(StandardCharsets.ISO_8859_1));
                }
            }
        }
        if (image == null) {
            return "{\"type\":\"未知类型\"}";
        }
        return "{\"type\":\"" + cardType + "\",\"width\":" + image.getWidth() + ",\"height\":" + image.getHeight() + "}";
    }

    /** Passes the data when it carries a Base64 image that decodes. */
    private String liveness(String data) {
        Matcher run = BASE64_RUN.matcher(data == null ? "" : data);
        while (run.find()) {
            BufferedImage face = decode(Base64.getDecoder().decode(run.group()));
            if (face != null) {
                return "{\"result\":\"success\",\"width\":" + face.getWidth() + ",\"height\":" + face.getHeight() + "}";
            }
        }
        return "{\"result\":\"fail\",\"reason\":\"no image in LivenessData\"}";
    }

    private static BufferedImage decode(byte[] bytes) {
        try {
            return ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    private static Map<String, String> form(byte[] body) throws IOException {
        Map<String, String> fields = new HashMap<String, String>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + ";charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
