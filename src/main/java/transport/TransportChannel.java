/*
 * Abstract transport that sits between a codec and a concrete socket channel. Outgoing data goes
 * send → codec.encode → sendData; incoming bytes go deliverData → codec.decode, with this object
 * passed as the MediaEncoder, whose notifyDataReceived forwards to dataListener. Static factories
 * create only STCP channels. disposeChannel runs its cleanup at most once under a lock.
 */
package transport;

import app.logging.Logger;

import codec.ChannelCodec;
import codec.MediaEncoder;

import java.util.List;

public abstract class TransportChannel implements Transport, MediaEncoder {
    protected ChannelCodec codec;
    /**
     * The listeners are public fields that callers set directly; the notify methods skip delivery
     * when the matching listener is null.
     */
    public ConnectionState.ConnectionListener connectionListener = null;
    public ConnectionState.DataListener dataListener = null;
    public ConnectionState.DisconnectListener disconnectListener = null;
    private boolean disposed = false;
    private Object disposeLock = new Object();
    public String name = null;
    private Object lock = new Object();

    public TransportChannel(ChannelCodec channelCodec) {
        this.codec = channelCodec;
        Logger.logDebug("TransportChannel called");
    }

    /**
     * Only STCP produces a channel; every other type logs and returns null, so callers must check
     * for null.
     */
    public static Transport createInstance(TransportType transportType, ChannelCodec channelCodec) {
        switch (transportType) {
            case STCP:
                return new StcpChannel(channelCodec);
            default:
                // Only STCP is supported; other types are logged and yield null
                try {
                    throw new Exception("Requested Transport Channel Instance Cannot be created");
                } catch (Exception e) {
                    Logger.logInfo("createClientTransportInstance Exception ex = ", e);
                    return null;
                }
        }
    }

    public static Transport createInstanceWithPins(TransportType transportType, ChannelCodec channelCodec, boolean secure, List<String> list) {
        switch (transportType) {
            case STCP:
                return new StcpChannel(channelCodec, secure, list);
            default:
                try {
                    throw new Exception("Requested Transport Channel Instance Cannot be created");
                } catch (Exception e) {
                    Logger.logInfo("createClientTransportInstance Exception ex = ", e);
                    return null;
                }
        }
    }

    public abstract void closeServer();

    public abstract void connect(String str, String str2);

    public abstract void disconnectChannel();

    public abstract void sendData(byte[] bArr);

    public abstract void startRead();

    @Override
    public void notifyDataReceived(byte[] bArr) {
        ConnectionState.DataListener dataListener = this.dataListener;
        if (dataListener != null) {
            dataListener.onData(bArr);
        }
    }

    public void notifyDisconnected() {
        if (this.disconnectListener != null) {
            Logger.logDebug("TransportChannel: Notify_OnChannelDisconnected");
            this.disconnectListener.onDisconnect();
        }
    }

    public void deliverData(byte[] bArr) {
        // Passing this as the MediaEncoder lets decoded data come back through notifyDataReceived.
        this.codec.decode(bArr, this);
    }

    @Override
    protected void finalize() {
        Logger.logDebug("finalize");
    }

    public void beginDataRead() {
        Logger.logDebug("TransportChannel:beginDataRead");
        startRead();
    }

    /**
     * The port is turned into a string here and parsed back by StcpChannel.connect.
     */
    public void connectToPort(String str, int port) {
        connect(str, String.valueOf(port));
    }

    public void disconnect() {
        disconnectChannel();
    }

    protected void disposeChannel(boolean disposing) {
        synchronized (this.disposeLock) {
            // The disposed flag makes repeated or concurrent calls do nothing; if closeServer
            // throws, the flag stays false and a later call tries again.
            if (!this.disposed) {
                try {
                    try {
                        Logger.logDebug("TransportChannel dispose Called");
                        // Only a disposing call closes the server, but either kind marks the
                        // channel as disposed.
                        if (disposing) {
                            closeServer();
                        }
                        this.disposed = true;
                    } catch (Exception e) {
                        Logger.logInfo("TransportChannel.dispose ", e);
                    }
                } finally {
                    Logger.logDebug("TransportChannel.dispose end");
                }
            }
        }
    }

    public void send(byte[] bArr) {
        // Encodes before sending, so subclasses' sendData always receives codec output.
        sendData(this.codec.encode(bArr));
    }
}
