package console;

import codec.ChannelCodec;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the console's side of a tool's data link (the URI of its TOOL_SVC_REQ), part of
 * the support console, which is not rebuilt here. It listens on a loopback port for one link at a
 * time, framed by the app's ChannelCodec, echoes keep-alive frames, keeps every bearer message
 * the tool sends in {@link #received} and sends the console's bearer messages to the tool.
 */
public class BearerStandIn implements AutoCloseable {
    public final LinkedBlockingQueue<byte[]> received = new LinkedBlockingQueue<>();

    private final ServerSocket server;
    private final ChannelCodec codec = new ChannelCodec();
    private volatile OutputStream out;

    public BearerStandIn() throws IOException {
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::acceptLoop, "BearerStandIn");
        thread.setDaemon(true);
        thread.start();
    }

    /** The data-link URI to put in a tool request. */
    public String uri(String id) {
        return "stcp://127.0.0.1:" + server.getLocalPort() + "/" + id;
    }

    public boolean isConnected() {
        return out != null;
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                out = s.getOutputStream();
                InputStream in = s.getInputStream();
                byte[] buffer = new byte[65536];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    codec.decode(Arrays.copyOf(buffer, n), frame -> {
                        if (frame.length == 0) {
                            send(frame);
                        } else {
                            received.add(frame);
                        }
                    });
                }
            } catch (IOException e) {
                // The link closed; wait for the next one.
            } finally {
                out = null;
            }
        }
    }

    /** The next bearer message of the given type that the tool sends, waiting up to the timeout. */
    public byte[] next(int type, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        for (long left = timeoutMs; left > 0; left = end - System.currentTimeMillis()) {
            byte[] message = received.poll(left, TimeUnit.MILLISECONDS);
            if (message != null && message[0] == (byte) type) {
                return message;
            }
        }
        return null;
    }

    public synchronized void send(byte[] message) {
        OutputStream stream = out;
        if (stream == null) {
            return;
        }
        try {
            stream.write(codec.encode(message));
            stream.flush();
        } catch (IOException e) {
            // The link is gone; the app reports it on its side.
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
