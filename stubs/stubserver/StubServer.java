/*
 * StubServer: a small working replacement of the app's account/file server, for runs and tests on this
 * machine (the app's own server can't be had). Plain JDK. Run: java stubs/stubserver/StubServer.java PORT DATA_DIR
 * DATA_DIR/users.txt: one user a line, username<TAB>passwordMd5<TAB>points, re-read on every request.
 * DATA_DIR/version.properties: versionCode, versionName, url, content (missing: /version answers code 0).
 * DATA_DIR/files/: unit files, served by URL path (GET /mei/101.mp4 -> files/mei/101.mp4).
 * POST /user/{register,login,modify}, /point/{query,spend}, /version, /pay/order (always unpaid) answer JSON.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class StubServer {
    private final HttpServer server;
    private final File dataDir;

    private StubServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        new File(dataDir, "files").mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StubServer start(int port, File dataDir) throws IOException {
        return new StubServer(port, dataDir);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("StubServer on http://127.0.0.1:" + s.getPort() + ", data in " + new File(args[1]).getAbsolutePath());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String answer = "GET".equals(ex.getRequestMethod()) ? null : api(path, form(ex));
            if (answer != null) {
                byte[] body = answer.getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                return;
            }
            Path base = new File(dataDir, "files").toPath().toAbsolutePath().normalize();
            Path file = base.resolve(path.replaceFirst("^/+", "")).normalize();
            if (!"GET".equals(ex.getRequestMethod()) || !file.startsWith(base) || !Files.isRegularFile(file)) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.sendResponseHeaders(200, Files.size(file));
            try (OutputStream out = ex.getResponseBody()) {
                Files.copy(file, out);
            }
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = ex.getRequestURI().getRawQuery();
        Map<String, String> f = new HashMap<>();
        for (String kv : ((query == null ? "" : query) + "&" + body).split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                f.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return f;
    }

    private String api(String path, Map<String, String> f) throws IOException {
        Map<String, String[]> users = loadUsers();
        String name = f.getOrDefault("username", "");
        String pwd = f.getOrDefault("password", "");
        String[] u = users.get(name);
        boolean auth = u != null && u[1].equals(pwd);
        switch (path) {
            case "/user/register":
                if (bad(name) || bad(pwd)) {
                    return fail("用户名或密码不合法");
                }
                if (u != null) {
                    return fail("用户名已存在");
                }
                users.put(name, new String[]{name, pwd, "0"});
                saveUsers(users);
                return json(1, "注册成功", "username", name, "points", 0);
            case "/user/login":
                return auth ? json(1, "登录成功", "username", name, "points", Integer.parseInt(u[2])) : fail("用户名或密码错误");
            case "/user/modify":
                String newPwd = f.getOrDefault("newPassword", "");
                if (u == null || !u[1].equals(f.get("oldPassword"))) {
                    return fail("旧密码错误");
                }
                if (bad(newPwd)) {
                    return fail("新密码不合法");
                }
                u[1] = newPwd;
                saveUsers(users);
                return json(1, "修改成功");
            case "/point/query":
                return auth ? json(1, "查询成功", "countPoints", Integer.parseInt(u[2])) : fail("用户名或密码错误");
            case "/point/spend":
                if (!auth) {
                    return fail("用户名或密码错误");
                }
                int have = Integer.parseInt(u[2]);
                int spend;
                try {
                    spend = Integer.parseInt(f.getOrDefault("points", ""));
                } catch (NumberFormatException e) {
                    spend = -1;
                }
                if (spend < 0) {
                    return fail("积分数不正确");
                }
                if (have - spend < 0) {
                    return json(0, "积分不足", "countPoints", have);
                }
                u[2] = String.valueOf(have - spend);
                saveUsers(users);
                return json(1, "扣除成功", "countPoints", have - spend);
            case "/version":
                File vf = new File(dataDir, "version.properties");
                if (!vf.isFile()) {
                    return fail("暂无版本信息");
                }
                Properties p = new Properties();
                try (Reader r = new FileReader(vf, StandardCharsets.UTF_8)) {
                    p.load(r);
                }
                return json(1, "", "versionCode", Integer.parseInt(p.getProperty("versionCode", "0").trim()),
                        "versionName", p.getProperty("versionName", ""), "url", p.getProperty("url", ""),
                        "content", p.getProperty("content", ""));
            case "/pay/order":
                return fail("未支付");
            default:
                return null;
        }
    }

    private static boolean bad(String s) {
        return s.isEmpty() || s.matches(".*[\\t\\r\\n].*");
    }

    private Map<String, String[]> loadUsers() throws IOException {
        Map<String, String[]> users = new LinkedHashMap<>();
        File file = new File(dataDir, "users.txt");
        if (file.isFile()) {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                String[] c = line.split("\t");
                if (c.length == 3) {
                    users.put(c[0], c);
                }
            }
        }
        return users;
    }

    private void saveUsers(Map<String, String[]> users) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String[] c : users.values()) {
            sb.append(String.join("\t", c)).append('\n');
        }
        Files.write(new File(dataDir, "users.txt").toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String fail(String msg) {
        return json(0, msg);
    }

    private static String json(int code, String msg, Object... kv) {
        StringBuilder sb = new StringBuilder("{\"code\":").append(code).append(",\"msg\":").append(quote(msg));
        for (int i = 0; i < kv.length; i += 2) {
            sb.append(",").append(quote((String) kv[i])).append(':')
                    .append(kv[i + 1] instanceof String ? quote((String) kv[i + 1]) : kv[i + 1]);
        }
        return sb.append('}').toString();
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                sb.append('\\').append(ch);
            } else if (ch < 0x20) {
                sb.append(String.format("\\u%04x", (int) ch));
            } else {
                sb.append(ch);
            }
        }
        return sb.append('"').toString();
    }
}
