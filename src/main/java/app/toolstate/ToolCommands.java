package app.toolstate;

import app.protocol.Packet;

/**
 * What the session layer tells its owner: open() when the session is released to IDLE,
 * suspend() when it has reached OPEN, cleanup() when it is suspended, and each signal packet
 * that is not the layer's own.
 */
public interface ToolCommands {
    void open();

    void suspend();

    void cleanup();

    boolean handleMessage(Packet signalMessage);
}
