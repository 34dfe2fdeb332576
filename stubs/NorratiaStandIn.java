/*
 * A plain local stand-in, for tests and tries, for servers the SDK talks to that cannot be reached
 * here: the SDK's own server (log in, log out, device settings) and the sign-in and graph services of
 * Facebook, NicoNico, Google (YouTube) and Twitter. It keeps the codes, tokens, refresh tokens and user
 * sessions it issues in memory and refuses what it did not issue. Data in stubs/data.
 * Run: java stubs/NorratiaStandIn.java [port] [developerKey] [developerSecret] (8091 test-key test-secret).
 * The SDK server answers under /api/<method>, a sign-in service under /<its https host><its path>.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class NorratiaStandIn {
  static String key, secret;
  static Path data = Path.of("stubs", "data");
  static final Map<String, String[]> users = new HashMap<>();  // email -> {password, username}
  static final Map<String, String> apps = new HashMap<>(), profile = new HashMap<>(), sessions = new HashMap<>(),
      codes = new HashMap<>(), refresh = new HashMap<>(),  // -> "service clientId"
      tokens = new HashMap<>();  // access token -> service
  record Tw(boolean access, String consumer, String secret, String callback, String verifier) {}
  static final Map<String, Tw> tw = new HashMap<>();  // Twitter request and access tokens

  public static void main(String[] a) throws Exception {
    int port = a.length > 0 ? Integer.parseInt(a[0]) : 8091;
    key = a.length > 1 ? a[1] : "test-key";
    secret = a.length > 2 ? a[2] : "test-secret";
    try {  // beside this source file, else ./stubs/data
      Path p = Path.of(NorratiaStandIn.class.getProtectionDomain().getCodeSource().getLocation().toURI()).resolveSibling("data");
      if (Files.isDirectory(p)) data = p;
    } catch (Exception e) { }
    for (String[] f : lines("users.txt", 3)) users.put(f[0], new String[] {f[1], f[2]});
    for (String[] f : lines("apps.txt", 2)) apps.put(f[0], f[1]);
    for (String[] f : lines("profile.txt", 2)) profile.put(f[0], f[1]);
    HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    s.createContext("/", x -> {
      try { handle(x); } catch (Exception e) { e.printStackTrace(); err(x, 500, "" + e); } finally { x.close(); }
    });
    s.start();
    System.out.println("stand-in listening on 127.0.0.1:" + port);
  }

  static List<String[]> lines(String file, int n) throws IOException {
    List<String[]> r = new ArrayList<>();
    for (String l : Files.readAllLines(data.resolve(file))) if (!l.isBlank()) r.add(l.trim().split(" ", n));
    return r;
  }

  static void handle(HttpExchange x) throws Exception {
    String method = x.getRequestMethod(), path = x.getRequestURI().getPath();
    String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), b = hdr(x, "Authorization");
    List<String[]> f = form(x.getRequestURI().getRawQuery());
    if (hdr(x, "Content-Type").contains("form-urlencoded")) f.addAll(form(body));
    Map<String, String> p = new HashMap<>();
    for (String[] kv : f) p.putIfAbsent(kv[0], kv[1]);
    if (path.startsWith("/api/")) { server(x, method, path.substring(5), body, p); return; }
    String t = b.startsWith("Bearer ") ? b.substring(7) : p.get("access_token"), rt, v;
    Tw w;
    switch (path.substring(1)) {
      case "www.facebook.com/v2.0/dialog/oauth": authorize(x, "facebook", p); break;
      case "oauth.nicovideo.jp/oauth2/authorize": authorize(x, "nico", p); break;
      case "accounts.google.com/o/oauth2/auth": authorize(x, "google", p); break;
      case "graph.facebook.com/v2.0/oauth/access_token": token(x, "facebook", p); break;
      case "oauth.nicovideo.jp/oauth2/token": token(x, "nico", p); break;
      case "accounts.google.com/o/oauth2/token": token(x, "google", p); break;
      case "graph.facebook.com/v2.0/me": me(x, "facebook", t, pick("first_name", "last_name")); break;
      case "tool-upload.smilevideo.jp/auth": me(x, "nico", t, "{\"user\":" + pick("nickname") + "}"); break;
      case "www.googleapis.com/oauth2/v3/userinfo": me(x, "google", t, pick("name")); break;
      case "graph.facebook.com/v2.0/me/feed":
        if (!method.equals("POST") || !"facebook".equals(tokens.get(t))) { err(x, 400, "invalid_token"); break; }
        // The real Graph API publishes the post to the user's feed, but this stub only prints the
        // message and link and returns a fresh id.
        System.out.println("feed post " + (v = newId()) + ": " + p.get("message") + " " + p.get("link"));
        reply(x, 200, obj("id", v));
        break;
      case "api.twitter.com/oauth/request_token":
        if ((w = twitter(x, method, path, f, 0)) == null) break;
        tw.put(rt = newId(), new Tw(false, w.consumer(), v = newId(), auth(x).getOrDefault("oauth_callback", "oob"), null));
        text(x, "oauth_token=" + rt + "&oauth_token_secret=" + v + "&oauth_callback_confirmed=true");
        break;
      case "api.twitter.com/oauth/authorize":  // the user approves: a verifier for the request token
        // Real Twitter shows the user an approval page before issuing a verifier. This stub issues
        // one at once for any request token not yet verified.
        w = tw.get(rt = String.valueOf(p.get("oauth_token")));
        if (w == null || w.access() || w.verifier() != null) { err(x, 400, "Unknown request token."); break; }
        tw.put(rt, new Tw(false, w.consumer(), w.secret(), w.callback(), v = newId()));
        if (w.callback().equals("oob")) text(x, "PIN " + v);
        else redirect(x, w.callback(), "oauth_token=" + rt + "&oauth_verifier=" + v);
        break;
      case "api.twitter.com/oauth/access_token":
        if ((w = twitter(x, method, path, f, 1)) == null) break;
        v = auth(x).getOrDefault("oauth_verifier", p.get("oauth_verifier"));
        if (v == null || !v.equals(w.verifier())) { err(x, 401, "Bad verifier."); break; }
        tw.remove(auth(x).get("oauth_token"));
        tw.put(rt = newId(), new Tw(true, w.consumer(), v = newId(), null, null));
        text(x, "oauth_token=" + rt + "&oauth_token_secret=" + v + "&screen_name=" + enc(profile.get("screen_name")));
        break;
      case "api.twitter.com/1.1/account/verify_credentials.json":
        if (twitter(x, method, path, f, 2) != null) reply(x, 200, pick("screen_name"));
        break;
      default: err(x, 404, "Not found.");
    }
  }

  /** The SDK's own server: POST only, each request signed with the developer secret. */
  static void server(HttpExchange x, String verb, String name, String body, Map<String, String> p) throws Exception {
    String user = hdr(x, "user-token");
    String sig = HexFormat.of().formatHex(hmac("HmacSHA256", secret, key + user + hdr(x, "device-token") + body.replaceAll("[\r\n]", "")));
    if (!verb.equals("POST")) { err(x, 405, "POST only."); return; }
    if (!sig.equals(hdr(x, "signature"))) { err(x, 401, "Bad signature."); return; }
    switch (name) {
      case "loginUser":
        String[] u = users.get(p.get("email"));
        if (u == null || !u[0].equals(p.get("password"))) { err(x, 401, "Incorrect email or password."); return; }
        sessions.put(user = newId(), p.get("email"));
        reply(x, 200, "{\"response\":" + obj("username", u[1], "email", p.get("email"), "user_token", user) + "}");
        return;
      case "logoutUser":
        if (sessions.remove(user) == null) err(x, 401, "Not logged in.");
        else reply(x, 200, obj("response", "ok"));
        return;
      case "getDeviceInfo":
        String d = Objects.toString(p.get("device"), "");
        Path file = data.resolve("devices").resolve(d + ".json");
        if (!d.matches("\\w[\\w.-]*") || !Files.isRegularFile(file)) err(x, 404, "Unknown device.");
        else reply(x, 200, "{\"response\":" + Files.readString(file).trim() + "}");
        return;
      default: err(x, 404, "Unknown method.");
    }
  }

  /** OAuth 2.0 authorize: a known client is sent back to its redirect_uri with a new code. */
  static void authorize(HttpExchange x, String service, Map<String, String> p) throws IOException {
    // The real Facebook and Google sign-in pages show the user a sign-in and consent page and
    // accept only a redirect_uri registered for the client. This stub redirects straight away to
    // whatever redirect_uri is given and ignores scope and response_type.
    String id = p.get("client_id"), to = p.get("redirect_uri"), code = newId();
    if (id == null || !apps.containsKey(id) || to == null) { err(x, 400, "invalid_client"); return; }
    codes.put(code, service + " " + id);
    redirect(x, to, "code=" + code);
  }

  /** OAuth 2.0 token: for a single-use code or a refresh token this stand-in issued to the same client. */
  static void token(HttpExchange x, String service, Map<String, String> p) throws IOException {
    boolean fb = service.equals("facebook");
    String id = p.get("client_id"), grant = fb ? "authorization_code" : p.get("grant_type"), client = service + " " + id, r = null;
    boolean ok = id != null && Objects.equals(apps.get(id), p.get("client_secret"));
    if ("authorization_code".equals(grant)) ok &= client.equals(codes.remove(p.get("code")));
    else if (!fb && "refresh_token".equals(grant)) ok &= client.equals(refresh.get(r = p.get("refresh_token")));
    else ok = false;
    if (!ok) { err(x, 400, "invalid_grant"); return; }
    String t = newId();
    // Tokens here never lapse, since the stated lifetimes (3600 and 5183999 seconds) are only
    // reported. The real services reject an access token once its lifetime has passed.
    tokens.put(t, service);
    if (fb) { text(x, "access_token=" + t + "&expires=5183999"); return; }
    if (r == null) refresh.put(r = newId(), client);
    reply(x, 200, "{\"access_token\":" + str(t) + ",\"token_type\":\"Bearer\",\"expires_in\":3600,\"refresh_token\":" + str(r) + "}");
  }

  static void me(HttpExchange x, String service, String token, String profile) throws IOException {
    if (service.equals(tokens.get(token))) reply(x, 200, profile);
    else err(x, 401, "invalid_token");
  }

  /** Checks an OAuth 1.0a HMAC-SHA1 Authorization header naming no token (kind 0), a request token (1) or an
   *  access token (2) that this stand-in issued; returns that token (a blank one for kind 0), else replies 401. */
  static Tw twitter(HttpExchange x, String method, String path, List<String[]> f, int kind) throws Exception {
    Map<String, String> h = auth(x);
    String consumer = h.get("oauth_consumer_key"), tok = h.get("oauth_token");
    boolean none = tok == null || tok.isEmpty();
    Tw w = !apps.containsKey(consumer) || none != (kind == 0) ? null : none ? new Tw(false, consumer, "", null, null) : tw.get(tok);
    // Only the HMAC signature is verified here: oauth_timestamp and oauth_nonce are signed but
    // never checked. Twitter rejects requests whose timestamp is too far from its own clock.
    if (w != null && w.access() == (kind == 2) && w.consumer().equals(consumer)) {
      String given = String.valueOf(h.remove("oauth_signature"));
      h.remove("realm");
      List<String> pairs = new ArrayList<>();  // query, form and oauth_* params, sorted by name, then value
      for (String[] kv : f) pairs.add(enc(kv[0]) + "=" + enc(kv[1]));
      for (Map.Entry<String, String> e : h.entrySet()) pairs.add(enc(e.getKey()) + "=" + enc(e.getValue()));
      pairs.sort(Comparator.comparing((String kv) -> kv.substring(0, kv.indexOf('='))).thenComparing(kv -> kv));
      String base = method + "&" + enc("https://" + path.substring(1)) + "&" + enc(String.join("&", pairs));
      byte[] sig = hmac("HmacSHA1", enc(apps.get(consumer)) + "&" + enc(w.secret()), base);
      if (MessageDigest.isEqual(Base64.getEncoder().encode(sig), given.getBytes())) return w;
    }
    err(x, 401, "Could not authenticate you.");
    return null;
  }

  /** The params of an 'OAuth k="v", ...' Authorization header. */
  static Map<String, String> auth(HttpExchange x) {
    Map<String, String> m = new HashMap<>();
    String a = hdr(x, "Authorization");
    if (a.startsWith("OAuth ")) for (String kv : a.substring(6).split(",")) {
      String[] s = kv.trim().split("=", 2);
      if (s.length == 2) m.put(dec(s[0]), dec(s[1].replaceAll("^\"|\"$", "")));
    }
    return m;
  }

  static List<String[]> form(String s) {
    List<String[]> r = new ArrayList<>();
    if (s != null) for (String kv : s.split("&")) {
      String[] p = kv.split("=", 2);
      if (!kv.isEmpty()) r.add(new String[] {dec(p[0]), p.length > 1 ? dec(p[1]) : ""});
    }
    return r;
  }

  static byte[] hmac(String alg, String k, String content) throws Exception {
    Mac mac = Mac.getInstance(alg);
    mac.init(new SecretKeySpec(k.getBytes(StandardCharsets.UTF_8), alg));
    return mac.doFinal(content.getBytes(StandardCharsets.UTF_8));
  }

  static String hdr(HttpExchange x, String name) { return Objects.toString(x.getRequestHeaders().getFirst(name), ""); }
  static String newId() { return UUID.randomUUID().toString().replace("-", ""); }
  static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }
  static String enc(String s) {  // RFC 3986, as OAuth 1.0a wants
    return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
  }

  static String obj(String... kv) {
    StringJoiner j = new StringJoiner(",", "{", "}");
    for (int i = 0; i < kv.length; i += 2) j.add(str(kv[i]) + ":" + str(kv[i + 1]));
    return j.toString();
  }
  static String pick(String... fields) {  // the user's profile fields
    StringJoiner j = new StringJoiner(",", "{", "}");
    for (String k : fields) j.add(str(k) + ":" + str(profile.get(k)));
    return j.toString();
  }
  static String str(String s) {
    return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replaceAll("[\\x00-\\x1f]", " ") + "\"";
  }

  static void redirect(HttpExchange x, String to, String params) throws IOException {
    x.getResponseHeaders().set("Location", to + (to.contains("?") ? "&" : "?") + params);
    x.sendResponseHeaders(302, -1);
  }

  static void err(HttpExchange x, int code, String message) throws IOException { reply(x, code, obj("error", message)); }
  static void text(HttpExchange x, String s) throws IOException { send(x, 200, "text/plain", s); }
  static void reply(HttpExchange x, int code, String s) throws IOException { send(x, code, "application/json", s); }
  static void send(HttpExchange x, int code, String type, String s) throws IOException {
    byte[] b = s.getBytes(StandardCharsets.UTF_8);
    x.getResponseHeaders().set("Content-Type", type);
    x.sendResponseHeaders(code, b.length);
    x.getResponseBody().write(b);
  }
}
