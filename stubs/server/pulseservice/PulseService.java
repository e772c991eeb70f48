// Stand-in for the app's server, which can't be had: a small HTTP server on 127.0.0.1 that keeps
// accounts and uploaded pulse rows in memory and answers the four form-encoded POST endpoints that
// FoodDetectiveClient calls, in the forms that ResponseParser and UploadData read.
// Start: java stubs/server/pulseservice/PulseService.java [port]
package pulseservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PulseService {

    private final HttpServer server;
    private final Map<String, String[]> accounts = new LinkedHashMap<>();
    private final List<Map<String, String>> rows = new ArrayList<>();

    private PulseService(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on the given port of 127.0.0.1; port 0 takes a free one. */
    public static PulseService start(int port) throws IOException {
        return new PulseService(port);
    }

    /** The base URL for FoodDetectiveClient, ending in a slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Creates an account; its reply is id,email,password,birthyear,gender,created or an ERROR. */
    public synchronized String createAccount(String email, String password, String birthYear, String gender) {
        if (isBlank(email) || isBlank(password))
            return "ERROR: email and password are required";
        if (accounts.containsKey(email))
            return "ERROR: an account for " + email + " exists already";
        String[] account = {String.valueOf(accounts.size() + 1), email, password,
                new SimpleDateFormat("yyyy/MM/dd").format(new Date()), birthYear, gender};
        accounts.put(email, account);
        return String.join(",", account[0], email, password, birthYear, gender, account[3]);
    }

    /** The rows stored for a user id, each as the fields that were posted. */
    public synchronized List<Map<String, String>> rows(String userId) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> row : rows)
            if (row.get("user_id").equals(userId))
                found.add(row);
        return found;
    }

    private synchronized String checkLogin(String email, String password) {
        String[] account = accounts.get(email);
        if (account == null)
            return "ERROR: no account for " + email;
        if (!account[2].equals(password))
            return "ERROR: wrong password";
        return String.join(",", account);
    }

    private synchronized String forgot(String email) {
        return accounts.containsKey(email) ? "Your password has been sent to " + email
                : "No account was found for " + email;
    }

    private synchronized String update(Map<String, String> form) {
        String command = form.get("command");
        String userId = form.get("user_id");
        boolean known = false;
        for (String[] account : accounts.values())
            known |= account[0].equals(userId);
        if (!known)
            return "ERROR: unknown user " + userId;
        String reading = "2".equals(command) ? "pulseReadings" : "pulse";
        if (!("1".equals(command) || "2".equals(command) || "3".equals(command))
                || isBlank(form.get("date")) || isBlank(form.get(reading)))
            return "ERROR: command " + command + " needs a date and " + reading;
        rows.add(form);
        return userId + "-" + rows.size() + "-0";
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath();
        String reply;
        int status = 200;
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply = "POST only";
            status = 405;
        } else if (path.endsWith("/alpha_createlogin.php")) {
            reply = createAccount(form.get("username"), form.get("password"), form.get("birthyear"), form.get("gender"));
        } else if (path.endsWith("/alpha_checklogin.php")) {
            reply = checkLogin(form.get("username"), form.get("password"));
        } else if (path.endsWith("/forgot.php")) {
            reply = forgot(form.get("email"));
        } else if (path.endsWith("/sweetbeat_pulse_test_update.php")) {
            reply = update(form);
        } else {
            reply = "Not found";
            status = 404;
        }
        byte[] body = reply.getBytes(StandardCharsets.US_ASCII);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=US-ASCII");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The app's forms are encoded as ISO-8859-1, the default of its UrlEncodedFormEntity. */
    private static Map<String, String> parseForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
            bytes.write(buffer, 0, n);
        Map<String, String> form = new HashMap<>();
        for (String pair : bytes.toString("ISO-8859-1").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), "ISO-8859-1"),
                        URLDecoder.decode(pair.substring(eq + 1), "ISO-8859-1"));
        }
        return form;
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static void main(String[] args) throws IOException {
        PulseService service = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Pulse service stand-in at " + service.url());
    }
}
