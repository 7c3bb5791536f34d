/*
 * Pairs a ToolState with a short tool code. At construction it derives four boolean flags, each
 * true only when the code equals one fixed value.
 */
package app.remotecontrol;

import app.toolstate.ToolState;

import kotlin.jvm.internal.Intrinsics;

public class RemoteControlTool  {

    private final ToolState sessionState;
    private final short toolCode;
    private final boolean defaultState;
    private final boolean pausedState;
    private final boolean stoppedState;
    private final boolean failedState;
    /**
     * The four constants differ, so at most one flag is true. Any other code, such as 0, leaves
     * all four false.
     */
    public RemoteControlTool(final ToolState sessionState,  final short toolCode) {

        super();

        Intrinsics.checkNotNullParameter(sessionState, "sessionState");

        this.sessionState       = sessionState;
        this.toolCode           = toolCode;
        // flags derived from the tool code
        this.defaultState = (toolCode == -32767);
        this.pausedState = (toolCode == -32762);
        this.stoppedState = (toolCode == -32761);
        this.failedState = (toolCode == -32758);


    }


    public short getToolCode() {
        return toolCode;
    }

    public ToolState getSessionState() {
        return sessionState;
    }

    public boolean getDefaultState() {
        return defaultState;
    }


}
