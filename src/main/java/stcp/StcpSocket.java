package stcp;

import transport.ConnectionState;
import transport.PinningTrustManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

/**
 * Client TCP socket for the signal link, wrapped in TLS checked against the pins when secure is
 * set. Connecting and reading run on their own threads and report through the listener.
 */
public class StcpSocket {
    private final ChannelListener listener;
    private final boolean secure;
    private final List<String> pins;
    private volatile Socket socket;

    public StcpSocket(ChannelListener channelListener) {
        this(channelListener, false, null);
    }

    public StcpSocket(ChannelListener channelListener, boolean secure, List<String> list) {
        this.listener = channelListener;
        this.secure = secure;
        this.pins = list;
    }

    /**
     * Reports Connected, Failed, or SecurityException when the TLS handshake or its setup fails.
     */
    public void connect(String host, int port) {
        new Thread(() -> {
            int result;
            Socket plain = null;
            try {
                plain = new Socket(host, port);
                if (secure) {
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    sslContext.init(null, new TrustManager[]{new PinningTrustManager(pins)}, null);
                    SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(plain, host, port, true);
                    sslSocket.startHandshake();
                    socket = sslSocket;
                } else {
                    socket = plain;
                }
                result = ConnectionState.Connected.ordinal();
            } catch (SSLException | GeneralSecurityException e) {
                closeQuietly(plain);
                result = ConnectionState.SecurityException.ordinal();
            } catch (Exception e) {
                closeQuietly(plain);
                result = ConnectionState.Failed.ordinal();
            }
            listener.OnChannelConnectionResultDelegate(this, result);
        }, "StcpSocket.connect").start();
    }

    /**
     * Reads until the stream ends or fails, then reports the disconnect once.
     */
    public void startRead() {
        Socket s = socket;
        new Thread(() -> {
            Exception error = null;
            try {
                InputStream in = s.getInputStream();
                byte[] buffer = new byte[65536];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    listener.OnDataReceivedDelegate(this, buffer, length);
                }
            } catch (Exception e) {
                error = e;
            }
            listener.OnChannelDisconnectedDelegate(this, error);
        }, "StcpSocket.read").start();
    }

    public void send(byte[] bArr) throws IOException {
        OutputStream out = socket.getOutputStream();
        synchronized (this) {
            out.write(bArr);
            out.flush();
        }
    }

    public void close() throws IOException {
        Socket s = socket;
        if (s != null) {
            s.close();
        }
    }

    private static void closeQuietly(Socket s) {
        try {
            if (s != null) {
                s.close();
            }
        } catch (IOException ignored) {
        }
    }
}
