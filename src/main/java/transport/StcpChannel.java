/*
 * TransportChannel built on an StcpSocket, which reports connection results, received bytes and
 * disconnects back through the three delegate callbacks. Socket events go to the listeners
 * inherited from TransportChannel; outgoing calls such as connect, sendData and startRead go
 * straight to the socket. The disconnected flag makes the disconnect notification fire once per
 * connection and is reset by each connection result. Most operations log and swallow exceptions
 * instead of throwing them.
 */
package transport;

import app.logging.Logger;

import codec.ChannelCodec;

import stcp.ChannelListener;
import stcp.StcpSocket;

import java.util.List;

public class StcpChannel extends TransportChannel implements ChannelListener {
    private boolean disconnected;
    /**
     * Becomes null after disposeChannel, after which calls that use it fail; most catch and log
     * that failure, but startRead does not.
     */
    StcpSocket channel;

    public StcpChannel(ChannelCodec channelCodec) {
        super(channelCodec);
        this.channel = new StcpSocket(this);
    }

    /**
     * The secure flag and pin list go to the socket, which presumably uses them for pinned TLS.
     */
    public StcpChannel(ChannelCodec channelCodec, boolean secure, List<String> list) {
        super(channelCodec);
        this.channel = new StcpSocket(this, secure, list);
    }

    @Override
    public void OnChannelDisconnectedDelegate(StcpSocket sockClient, Exception exc) {
        // A repeated disconnect callback for the same connection is ignored, so the listener hears
        // it only once.
        if (this.disconnected) {
            Logger.logDebug("OnChannelDisconnectedDelegateCalled is already done");
            return;
        }
        this.disconnected = true;
        try {
            try {
                Logger.logDebug("STCP.OnChannelDisconnectedDelegate start");
                notifyDisconnected();
            } catch (Exception e) {
                Logger.logInfo("STCP.OnChannelDisconnectedDelegate", e);
            }
        } finally {
            Logger.logDebug("STCP.OnChannelDisconnectedDelegate end");
        }
    }

    @Override
    public void OnDataReceivedDelegate(StcpSocket sockClient, byte[] bArr, int length) {
        Logger.logDebug("STCP.OnDataReceivedDelegate", length);
        // Only the first length bytes are copied into a fresh array, so the decoder gets exactly
        // the received data in an array of its own.
        byte[] bArr2 = new byte[length];
        System.arraycopy(bArr, 0, bArr2, 0, length);
        try {
            deliverData(bArr2);
        } catch (Exception e) {
            Logger.logInfo("STCP.OnDataReceivedDelegate", e);
        }
    }

    @Override
    public void OnChannelConnectionResultDelegate(StcpSocket sockClient, int result) {
        try {
            try {
                // Clears the flag so the next disconnect after this connection is reported again.
                this.disconnected = false;
                Logger.logDebug("STCP.OnChannelConnectionResultDelegate start");
                ConnectionStatus connectionStatus = new ConnectionStatus();
                // The code is compared with enum ordinals: Failed 0, Connected 1,
                // SecurityException 2. Any other value leaves state null.
                if (result == ConnectionState.Connected.ordinal()) {
                    connectionStatus.state = ConnectionState.Connected;
                } else if (result == ConnectionState.Failed.ordinal()) {
                    connectionStatus.state = ConnectionState.Failed;
                } else if (result == ConnectionState.SecurityException.ordinal()) {
                    connectionStatus.state = ConnectionState.SecurityException;
                }
                // A null connectionListener ends here with an exception that is caught and logged,
                // so no outcome is delivered.
                this.connectionListener.onConnectionResult(this, connectionStatus);
            } catch (Exception e) {
                Logger.logInfo("STCP.OnChannelConnectionResultDelegate", e);
            }
        } finally {
            Logger.logDebug("STCP.OnChannelConnectionResultDelegate end");
        }
    }

    @Override
    public void dispose() {
        disposeChannel(true);
    }

    @Override
    public void startRead() {
        // There is no try here, so exceptions from the socket, or a null channel after dispose,
        // reach the caller.
        this.channel.startRead();
    }

    @Override
    public void closeServer() {
        try {
            try {
                StcpSocket stcpSocket = this.channel;
                // Checks for null because disposeChannel clears the field before the base class
                // calls this method.
                if (stcpSocket != null) {
                    stcpSocket.close();
                }
            } catch (Exception e) {
                Logger.logInfo("STCP.transport_CloseServerChannel ", e);
            }
        } finally {
            Logger.logDebug("STCP.transport_CloseServerChannel end");
        }
    }

    @Override
    public void disconnectChannel() {
        try {
            try {
                Logger.logDebug("STCP.transport_Disconnect start");
                this.channel.close();
            } catch (Exception e) {
                Logger.logInfo("STCP.transport_Disconnect ", e);
            }
        } finally {
            Logger.logDebug("STCP.transport_Disconnect end");
        }
    }

    /**
     * Closes and drops the socket first, so when the base class then calls closeServer it finds a
     * null channel and skips the second close.
     */
    @Override
    protected void disposeChannel(boolean disposing) {
        if (disposing) {
            try {
                try {
                    Logger.logDebug("STCP.dispose start");
                    StcpSocket stcpSocket = this.channel;
                    if (stcpSocket != null) {
                        stcpSocket.close();
                    }
                } catch (Exception e) {
                    Logger.logInfo("STCP.dispose ", e);
                }
                this.channel = null;
            } finally {
                Logger.logDebug("STCP.dispose end");
            }
        }
        super.disposeChannel(disposing);
    }

    @Override
    public void connect(String str, String str2) {
        try {
            try {
                Logger.logDebug("STCP.transport_Connect start");
                // The port comes in as a string, and a value that does not parse is caught and
                // logged like any socket error.
                this.channel.connect(str, Integer.parseInt(str2));
            } catch (Exception e) {
                Logger.logInfo("STCP.transport_Connect ", e);
            }
        } finally {
            Logger.logDebug("STCP.transport_Connect end");
        }
    }

    @Override
    public void sendData(byte[] bArr) {
        try {
            try {
                Logger.logDebug("STCP.transport_SendData start");
                // Sends bytes that TransportChannel.send has already encoded.
                this.channel.send(bArr);
            } catch (Exception e) {
                Logger.logInfo("STCP.transport_SendData ", e);
            }
        } finally {
            Logger.logDebug("STCP.transport_SendData end");
        }
    }
}
