/*
 * Launches a separate JVM that runs the server in stubs/NorratiaStandIn.java on a fixed local port
 * with the test key and secret. It waits until that port accepts connections, then installs a
 * JVM-wide URL handler that sends every https URL to the local server over plain http. Tests call
 * start before any network use, and later calls return at once.
 */
package com.norratia.android;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/** Starts the stand-in (stubs/NorratiaStandIn.java) once per JVM and maps every https URL to it. */
public final class StandIn {
    public static final String KEY = "test-key", SECRET = "test-secret";
    public static final String EMAIL = "player@example.com", PASSWORD = "secret123", USERNAME = "PlayerOne";
    public static final String FACEBOOK_ID = "YOUR_FACEBOOK_APP_ID", FACEBOOK_SECRET = "YOUR_FACEBOOK_APP_SECRET";
    public static final String NICO_ID = "nico-app", NICO_SECRET = "nico-secret";
    public static final String YOUTUBE_ID = "youtube-app", YOUTUBE_SECRET = "youtube-secret";
    public static final String TWITTER_KEY = "twitter-key", TWITTER_SECRET = "twitter-secret";
    /**
     * Passed to the child process as its listening port and used by the URL handler, so both sides
     * agree on it.
     */
    static final int PORT = 8091;

    /** Robolectric loads test classes in several class loaders, so "started" is a System property. */
    public static synchronized void start() {
        // The guard also matters because URL.setURLStreamHandlerFactory may only be set once per
        // JVM; a second call throws an Error.
        if (System.getProperty("standin.started") != null) return;
        try {
            // The child's output is redirected into target, so the directory must exist before
            // start.
            new File("target").mkdirs();
            // java given a .java file runs it in single-source-file mode; the arguments are port,
            // key and secret.
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/NorratiaStandIn.java",
                    "" + PORT, KEY, SECRET).redirectErrorStream(true).redirectOutput(new File("target/standin.log")).start();
            // Kills the child process when the test JVM exits, so no server outlives the run.
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
            // Polls every 100 ms for up to 30 seconds; a successful connect means the server is
            // listening.
            for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(100)) {
                try (Socket s = new Socket("127.0.0.1", PORT)) {
                    break;
                } catch (IOException e) {
                    // Gives up early if the child has exited, otherwise only after the deadline.
                    if (System.currentTimeMillis() > end || !p.isAlive()) throw e;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("stand-in did not start, see target/standin.log", e);
        }
        // https://HOST/PATH?Q -> http://127.0.0.1:PORT/HOST/PATH?Q; other protocols keep their handlers
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                return new URL("http", "127.0.0.1", PORT, "/" + u.getHost() + u.getFile()).openConnection();
            }
        });
        // Set only after success, so a failed start is retried on the next call.
        System.setProperty("standin.started", "true");
    }
}
