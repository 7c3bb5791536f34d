package console;

import app.message.ByteArrayValue;
import app.message.DataType;
import app.message.MessageParamList;
import app.message.StringParameterValue;
import app.message.UInt8Value;
import app.protocol.Packet;
import app.protocol.Param;
import app.protocol.SignalCode;
import codec.ChannelCodec;
import com.google.gson.Gson;
import com.lannotia.aplistener.messages.GetQueryMessage$Query;
import com.lannotia.aplistener.messages.GetQueryMessage$QueryResult;
import com.lannotia.aplistener.messages.Message;
import com.lannotia.aplistener.messages.MessageType;
import com.lannotia.aplistener.messages.Node;
import com.lannotia.aplistener.messages.Participants;
import com.lannotia.aplistener.messages.QueryNodeResult;
import anchor.AnchorServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import util.unsigned.UnsignedShort;

/**
 * Stand-in for the support console, a server that commands other machines; it is not rebuilt
 * here. It listens on a loopback port for one signal link at a time, framed by the app's own
 * ChannelCodec and spoken in its Packet/Param/SignalCode. It acknowledges the app's AUTH (with the
 * keep-alive interval it proposes) and then asks to connect (PEER_CONNECT_REQ); it answers GET
 * queries from the participant list it holds, acknowledges messages and audits, echoes keep-alive
 * frames unless told to stay silent, and can send a participant-list alert, a chat message, a tool-session request, a tool's
 * bearer message in a BoS signal, a tool disconnect and a session disconnect. Every packet the app sends is kept in {@link #received}.
 */
public class ConsoleStandIn implements AutoCloseable {
    /** The session layer's module id, the destination of what the console addresses to it. */
    private static final short SESSION_LAYER = Short.MIN_VALUE;
    /** The console's own module id, the source of its packets. */
    private static final short CONSOLE = 16384;

    public final LinkedBlockingQueue<Packet> received = new LinkedBlockingQueue<>();
    /** The keep-alive interval in seconds sent with the AUTH ACK; 0 turns keep-alive off. */
    public volatile int keepAliveSeconds = 0;
    /** While false the console stays silent: it no longer echoes the app's keep-alive frames. */
    public volatile boolean echoKeepAlive = true;
    /** The id of the participant that is the host, reported in query results. */
    public volatile int hostId = 1;

    private final ServerSocket server;
    private volatile Participants.Participant[] participants = new Participants.Participant[0];
    private volatile Socket socket;
    private volatile OutputStream out;
    private final ChannelCodec codec = new ChannelCodec();

    public ConsoleStandIn() throws IOException {
        this(false);
    }

    /** With tls, the link is TLS serving the anchor stand-in's leaf.pem (key leaf.key). */
    public ConsoleStandIn(boolean tls) throws IOException {
        server = tls ? tlsContext().getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress())
                : new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::acceptLoop, "ConsoleStandIn");
        thread.setDaemon(true);
        thread.start();
    }

    private static SSLContext tlsContext() throws IOException {
        try (FileInputStream pem = new FileInputStream("stubs/test/anchor/leaf.pem")) {
            Certificate leaf = CertificateFactory.getInstance("X.509").generateCertificate(pem);
            KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
            store.load(null, null);
            store.setKeyEntry("leaf", KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(AnchorServer.pem("stubs/test/anchor/leaf.key"))), new char[0], new Certificate[]{leaf});
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, new char[0]);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** The session handle that points the app's signal link at this console. */
    public String handle(String sessionId) {
        return "stcp://127.0.0.1:" + server.getLocalPort() + "/" + sessionId;
    }

    public int port() {
        return server.getLocalPort();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                socket = s;
                out = s.getOutputStream();
                InputStream in = s.getInputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    codec.decode(Arrays.copyOf(buffer, n), this::onFrame);
                }
            } catch (IOException e) {
                // The link closed; wait for the next one.
            } finally {
                out = null;
            }
        }
    }

    private void onFrame(byte[] frame) {
        if (frame.length == 0) {
            if (echoKeepAlive) {
                sendFrame(frame);
            }
            return;
        }
        Packet packet = new Packet(CONSOLE);
        packet.parse(frame);
        received.add(packet);
        switch (packet.signal) {
            case AUTH: {
                Packet ack = Packet.createReply(packet, CONSOLE);
                ack.signal = SignalCode.ACK;
                ack.addParam(uint16("LINKKEEPALIVE", keepAliveSeconds));
                send(ack);
                Packet request = new Packet(CONSOLE);
                request.signal = SignalCode.PEER_CONNECT_REQ;
                request.destination = SESSION_LAYER;
                request.addParam(uint16("VERSION", 512));
                send(request);
                break;
            }
            case GET:
                answerQuery(packet);
                break;
            case MESSAGE:
            case AUDIT: {
                Packet ack = Packet.createReply(packet, CONSOLE);
                ack.signal = SignalCode.ACK;
                send(ack);
                break;
            }
            default:
                break;
        }
    }

    /** Answers each queried node: the participants from the held list, any other name 404. */
    private void answerQuery(Packet get) {
        Packet reply = Packet.createReply(get, CONSOLE);
        GetQueryMessage$Query query = get.hasParam("QUERY")
                ? GetQueryMessage$Query.deserialize(((StringParameterValue) get.getParam("QUERY").value).getValue())
                : null;
        if (query == null || query.nodes == null) {
            reply.signal = SignalCode.NAK;
            reply.addParam(ascii("DESCRIPTION", "No QUERY"));
            send(reply);
            return;
        }
        GetQueryMessage$QueryResult result = new GetQueryMessage$QueryResult();
        result.referenceId = query.referenceId;
        result.nodes = new QueryNodeResult[query.nodes.length];
        for (int i = 0; i < query.nodes.length; i++) {
            QueryNodeResult node = new QueryNodeResult();
            node.name = query.nodes[i].name;
            if (Node.Name.Assist_Session_Collaboration_Participants.equalsIgnoreCase(node.name)) {
                Participants list = new Participants();
                list.participants = participants;
                list.hostId = hostId;
                node.statusCode = 200;
                node.dataFormat = 1;
                node.data = new Gson().toJson(list);
            } else {
                node.statusCode = 404;
            }
            result.nodes[i] = node;
        }
        reply.signal = SignalCode.ACK;
        Param<StringParameterValue> param = new Param<>(DataType.STRING_UNICODE);
        param.name = "QUERY_RESULT";
        param.value.setValue(result.serialize());
        reply.addParam(param);
        send(reply);
    }

    /** Replaces the participant list (id, name pairs) and alerts the app that it changed. */
    public void sendParticipants(Object... idsAndNames) {
        Participants.Participant[] list = new Participants.Participant[idsAndNames.length / 2];
        for (int i = 0; i < list.length; i++) {
            list[i] = new Participants.Participant();
            list[i].id = (Integer) idsAndNames[2 * i];
            list[i].name = (String) idsAndNames[2 * i + 1];
        }
        participants = list;
        Packet alert = new Packet(CONSOLE);
        alert.signal = SignalCode.ALERT;
        alert.destination = SESSION_LAYER;
        alert.addParam(ascii("PARTICIPANT_LIST_CHANGED", "1"));
        send(alert);
    }

    /** Sends a chat message from the given participant to the device (participant 0); returns its id. */
    public String sendChat(int fromId, String text) {
        Message message = new Message();
        message.setFrom((short) fromId);
        message.setTo((short) 0);
        message.setTypeCode(MessageType.CHAT_MESSAGE.ordinal());
        message.setId(UUID.randomUUID().toString());
        message.setPayload(text.getBytes(StandardCharsets.UTF_8));
        Packet packet = message.toSignalMessage(CONSOLE);
        packet.destination = SESSION_LAYER;
        send(packet);
        return message.getId();
    }

    /**
     * Asks the device's tool hub to open the tool of the given module (protocol version 0) with its
     * data link at uri; with a null uri its bearer messages travel in BoS signals.
     */
    public void sendToolSessionRequest(short moduleId, String uri) {
        sendToolSessionRequest(moduleId, uri, 0);
    }

    /** Version 1 names this console as the origin, which makes the device authenticate it. */
    public void sendToolSessionRequest(short moduleId, String uri, int protocolVersion) {
        Packet request = new Packet(CONSOLE);
        request.signal = SignalCode.TOOL_SVC_REQ;
        request.destination = SESSION_LAYER;
        request.addParam(uint16("MODULEID", moduleId & 0xFFFF));
        Param<UInt8Value> version = new Param<>(DataType.UINT_8);
        version.name = "VERSION";
        version.value.setValue((byte) protocolVersion);
        request.addParam(version);
        if (protocolVersion >= 1) {
            request.addParam(uint16("ORIGINMODID", CONSOLE));
        }
        if (uri != null) {
            request.addParam(ascii("URI", uri));
        }
        send(request);
    }

    /** Asks the device's tool hub to close the tool of the given module. */
    public void sendToolDisconnect(short moduleId) {
        Packet disconnect = new Packet(CONSOLE);
        disconnect.signal = SignalCode.TOOL_SVC_DISCONNECT;
        disconnect.destination = SESSION_LAYER;
        disconnect.addParam(uint16("MODULEID", moduleId & 0xFFFF));
        send(disconnect);
    }

    /** Sends a bearer message to the tool of the given module inside a BoS signal. */
    public void sendBos(short moduleId, byte[] bearerMessage) {
        Packet bos = new Packet(CONSOLE);
        bos.signal = SignalCode.BoS;
        bos.destination = moduleId;
        Param<ByteArrayValue> param = new Param<>(DataType.ARRAY_BYTE);
        param.name = "BOS";
        param.value.setValue(bearerMessage);
        bos.addParam(param);
        send(bos);
    }

    /** Ends the session from the console's side. */
    public void sendDisconnect() {
        Packet disconnect = new Packet(CONSOLE);
        disconnect.signal = SignalCode.PEER_DISCONNECT;
        disconnect.destination = SESSION_LAYER;
        send(disconnect);
    }

    /** The next packet of the given signal that the app sends, waiting up to the timeout. */
    public Packet next(SignalCode signal, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        for (long left = timeoutMs; left > 0; left = end - System.currentTimeMillis()) {
            Packet packet = received.poll(left, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (packet != null && packet.signal == signal) {
                return packet;
            }
        }
        return null;
    }

    private static Param<MessageParamList> uint16(String name, int value) {
        Param<MessageParamList> param = new Param<>(DataType.UINT_16);
        param.name = name;
        param.value.setValue(new UnsignedShort(value));
        return param;
    }

    private static Param<StringParameterValue> ascii(String name, String value) {
        Param<StringParameterValue> param = new Param<>(DataType.STRING_ASCII);
        param.name = name;
        param.value.setValue(value);
        return param;
    }

    public void send(Packet packet) {
        sendFrame(packet.toBytes());
    }

    private synchronized void sendFrame(byte[] data) {
        OutputStream stream = out;
        if (stream == null) {
            return;
        }
        try {
            stream.write(codec.encode(data));
            stream.flush();
        } catch (IOException e) {
            // The link is gone; the app reports it on its side.
        }
    }

    /** Breaks the current link, as a console whose connection drops; the next one is accepted. */
    public void dropLink() throws IOException {
        Socket s = socket;
        if (s != null) {
            s.close();
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
        Socket s = socket;
        if (s != null) {
            s.close();
        }
    }
}
