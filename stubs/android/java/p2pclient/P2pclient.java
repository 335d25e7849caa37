/*
 * STAND-IN for the native P2P library `p2pclient.P2pclient` (a gomobile binding of a Go package,
 * shipped as an AAR with libgojni.so; not obtainable here). Only the members the app calls
 * (app/p2p/P2pController.kt) exist. It does no mesh, WebRTC or UPnP: start(json) opens a small
 * HTTP server on 127.0.0.1 whose one URL relays the channel's stream from the relay given in the
 * JSON, so the app's P2P path plays through it. Stream fetched from the relay:
 * {relay_url}/live/{chan}.ts?t={token} (relay_url is the origin of the first relay URL; the stub
 * relays serve this path). Phase and trace files are written to trace_dir as the library does
 * (p2p-phase.txt, p2p-trace.log).
 */
package p2pclient;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public final class P2pclient {
    private static final Object LOCK = new Object();
    private static final ArrayDeque<String> LOG = new ArrayDeque<>();
    private static final AtomicLong directBytes = new AtomicLong();
    private static volatile String phase = "ocioso";
    private static volatile long playerBufferMs;
    private static Session session;

    private P2pclient() {
    }

    /** One started session: the local server and the relay stream it serves. */
    private static final class Session {
        final ServerSocket server;
        final String upstream;
        final String netKind;
        final File traceDir;
        final List<Socket> clients = new ArrayList<>();
        final Thread acceptThread;
        volatile boolean stopped;

        Session(ServerSocket server, String upstream, String netKind, File traceDir) {
            this.server = server;
            this.upstream = upstream;
            this.netKind = netKind;
            this.traceDir = traceDir;
            this.acceptThread = new Thread(this::acceptLoop, "p2pclient-accept");
            this.acceptThread.setDaemon(true);
        }

        void acceptLoop() {
            while (!stopped) {
                try {
                    Socket client = server.accept();
                    synchronized (clients) {
                        clients.add(client);
                    }
                    Thread t = new Thread(() -> serve(this, client), "p2pclient-serve");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }

        void close() {
            stopped = true;
            try {
                server.close();
            } catch (IOException ignored) {
            }
            synchronized (clients) {
                for (Socket c : clients) {
                    try {
                        c.close();
                    } catch (IOException ignored) {
                    }
                }
                clients.clear();
            }
        }
    }

    /**
     * Starts a session and returns its local URL. Throws "bad_config: ..." for a JSON without
     * relay_url/chan, and "start_failed: ..." when the relay stream cannot be opened.
     */
    public static String start(String json) throws Exception {
        synchronized (LOCK) {
            stopLocked(false);
            JSONObject cfg = new JSONObject(json);
            String relay = cfg.optString("relay_url", "");
            String chan = cfg.optString("chan", "");
            File traceDir = cfg.has("trace_dir") ? new File(cfg.getString("trace_dir")) : null;
            if (relay.isEmpty() || chan.isEmpty()) {
                throw new Exception("bad_config: relay_url/chan");
            }
            setPhase("start", traceDir);
            String upstream = relay.replaceAll("/+$", "") + "/live/" + chan + ".ts?t="
                    + URLEncoder.encode(cfg.optString("token", ""), "UTF-8");
            // The relay must answer before the session counts as started.
            HttpURLConnection probe = null;
            try {
                probe = open(upstream);
                int code = probe.getResponseCode();
                if (code != 200) {
                    setPhase("start:erro", traceDir);
                    throw new Exception("start_failed: relay http " + code);
                }
            } catch (IOException e) {
                setPhase("start:erro", traceDir);
                throw new Exception("start_failed: " + e.getClass().getSimpleName());
            } finally {
                if (probe != null) probe.disconnect();
            }
            ServerSocket server = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
            directBytes.set(0);
            session = new Session(server, upstream, cfg.optString("net_kind", ""), traceDir);
            session.acceptThread.start();
            setPhase("relay", traceDir);
            return "http://127.0.0.1:" + server.getLocalPort() + "/stream.ts";
        }
    }

    public static String phase() {
        return phase;
    }

    public static String statsJSON() {
        Session s = session;
        try {
            return new JSONObject()
                    .put("active", s != null && !s.stopped)
                    .put("mode", "http")
                    .put("phase", phase)
                    .put("net_kind", s != null ? s.netKind : "")
                    .put("direct_bytes", directBytes.get())
                    .put("mesh_bytes", 0)
                    .put("reach", "unknown")
                    .toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    /** The last n lines of this process's trace. */
    public static String logTail(long n) {
        synchronized (LOG) {
            List<String> lines = new ArrayList<>(LOG);
            int from = (int) Math.max(0, lines.size() - n);
            return String.join("\n", lines.subList(from, lines.size()));
        }
    }

    public static void setPlayerBufferMs(long ms) {
        playerBufferMs = ms;
    }

    public static void stop() {
        synchronized (LOCK) {
            stopLocked(false);
        }
    }

    /** Like stop, and waits until the accept thread has ended. */
    public static void stopWait() {
        synchronized (LOCK) {
            stopLocked(true);
        }
    }

    private static void stopLocked(boolean wait) {
        Session s = session;
        session = null;
        if (s == null) return;
        s.close();
        if (wait) {
            try {
                s.acceptThread.join(2000);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        }
        setPhase("stop", s.traceDir);
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(3000);
        c.setReadTimeout(15000);
        c.setInstanceFollowRedirects(false);
        return c;
    }

    /**
     * Serves one local request: relays the stream, or answers 502 with X-P2P-Err: unreachable when
     * the relay cannot be reached, or the relay's own error status (with its Retry-After).
     */
    private static void serve(Session s, Socket client) {
        HttpURLConnection up = null;
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            readRequestHead(in);
            OutputStream out = c.getOutputStream();
            int code;
            try {
                up = open(s.upstream);
                code = up.getResponseCode();
            } catch (IOException e) {
                trace("relay inalcancavel: " + e.getClass().getSimpleName(), s.traceDir);
                out.write(("HTTP/1.1 502 Bad Gateway\r\nX-P2P-Err: unreachable\r\nContent-Length: 0\r\n"
                        + "Connection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                return;
            }
            if (code != 200) {
                String retryAfter = up.getHeaderField("Retry-After");
                trace("relay respondeu http " + code, s.traceDir);
                out.write(("HTTP/1.1 " + code + " Relay\r\n"
                        + (retryAfter != null ? "Retry-After: " + retryAfter + "\r\n" : "")
                        + "Content-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.write("HTTP/1.1 200 OK\r\nContent-Type: video/mp2t\r\nConnection: close\r\n\r\n"
                    .getBytes(StandardCharsets.US_ASCII));
            out.flush();
            try (InputStream body = up.getInputStream()) {
                byte[] buf = new byte[16 * 1024];
                int r;
                while (!s.stopped && (r = body.read(buf)) >= 0) {
                    out.write(buf, 0, r);
                    out.flush();
                    directBytes.addAndGet(r);
                }
            }
        } catch (IOException ignored) {
            // client went away or the session was stopped
        } finally {
            if (up != null) up.disconnect();
            synchronized (s.clients) {
                s.clients.remove(client);
            }
        }
    }

    private static void readRequestHead(InputStream in) throws IOException {
        // Up to the blank line that ends the headers; the request itself is not needed.
        int state = 0;
        int b;
        while ((b = in.read()) >= 0) {
            if (b == '\r') continue;
            if (b == '\n') {
                if (++state == 2) return;
            } else {
                state = 0;
            }
        }
    }

    private static void setPhase(String p, File traceDir) {
        phase = p;
        trace("fase " + p, traceDir);
        if (traceDir == null) return;
        try (FileWriter w = new FileWriter(new File(traceDir, "p2p-phase.txt"))) {
            w.write("phase=" + p + " pid=" + android.os.Process.myPid() + " lib=stub\n");
        } catch (IOException ignored) {
        }
    }

    private static void trace(String line, File traceDir) {
        synchronized (LOG) {
            LOG.addLast(line);
            while (LOG.size() > 200) LOG.removeFirst();
        }
        if (traceDir == null) return;
        try (FileWriter w = new FileWriter(new File(traceDir, "p2p-trace.log"), true)) {
            w.write(line + "\n");
        } catch (IOException ignored) {
        }
    }
}
