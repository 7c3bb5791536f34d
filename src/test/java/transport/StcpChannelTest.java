package transport;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;

import codec.ChannelCodec;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StcpChannelTest {
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

    private TransportChannel listen(Transport transport) {
        TransportChannel channel = (TransportChannel) transport;
        channel.connectionListener = (c, status) -> {
            events.add(status.state);
            if (status.state == ConnectionState.Connected) {
                c.beginDataRead();
            }
        };
        channel.dataListener = data -> events.add(new String(data, UTF_8));
        channel.disconnectListener = () -> events.add("disconnected");
        return channel;
    }

    @Test
    public void sendsFramedMessageAndReadsFramesBackUntilPeerCloses() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            TransportChannel channel = listen(TransportChannel.createInstance(TransportType.STCP, new ChannelCodec()));
            channel.connectToPort("127.0.0.1", server.getLocalPort());
            try (Socket peer = server.accept()) {
                assertEquals(ConnectionState.Connected, events.poll(10, SECONDS));
                channel.send("hello".getBytes(UTF_8));
                DataInputStream in = new DataInputStream(peer.getInputStream());
                byte[] message = new byte[in.readInt()];
                in.readFully(message);
                assertEquals("hello", new String(message, UTF_8));

                // Two frames, the second split across writes.
                OutputStream out = peer.getOutputStream();
                out.write(new byte[]{0, 0, 0, 2, 'h', 'i', 0, 0});
                out.flush();
                Thread.sleep(100);
                out.write(new byte[]{0, 3, 'b', 'y', 'e'});
                out.flush();
                assertEquals("hi", events.poll(10, SECONDS));
                assertEquals("bye", events.poll(10, SECONDS));
            }
            assertEquals("disconnected", events.poll(10, SECONDS));
            channel.dispose();
        }
    }

    @Test
    public void refusedOrFailedHandshakeReportsFailure() throws Exception {
        int closedPort;
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = probe.getLocalPort();
        }
        listen(TransportChannel.createInstance(TransportType.STCP, new ChannelCodec())).connectToPort("127.0.0.1", closedPort);
        assertEquals(ConnectionState.Failed, events.poll(10, SECONDS));

        // A peer that does not speak TLS fails the secure handshake.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            listen(TransportChannel.createInstanceWithPins(TransportType.STCP, new ChannelCodec(), true, Collections.singletonList("pin")))
                    .connectToPort("127.0.0.1", server.getLocalPort());
            try (Socket peer = server.accept()) {
                peer.getOutputStream().write("not tls\r\n\r\n".getBytes(UTF_8));
                peer.getOutputStream().flush();
                assertEquals(ConnectionState.SecurityException, events.poll(10, SECONDS));
            }
        }
    }
}
