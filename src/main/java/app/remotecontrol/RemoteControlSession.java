/*
 * Holds one remote-control session: its handle, its ToolState, the tools it exposes, and its
 * interactive and recording flags. All fields are final and set once by a constructor. The second
 * constructor fills in recording from AssistAccessibility when the mask asks for it, then
 * delegates to the first.
 */
package app.remotecontrol;

import app.toolstate.ToolState;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.lannotia.core.accessibility.AssistAccessibility;

import java.util.List;

public final class RemoteControlSession {
    private final String sessionHandle;
    private final ToolState sessionState;
    private final List<RemoteControlTool> tools;
    private final  boolean interactive;
    private final boolean recording;


 public boolean getInteractive() {
        return interactive;
    }


    public String getSessionHandle() {
        return sessionHandle;
    }


    public ToolState getSessionState() {
        return sessionState;
    }


    public List<RemoteControlTool> getTools() {
        return tools;
    }



   public RemoteControlSession(final String sessionHandle, final ToolState sessionState, final List<? extends RemoteControlTool> tools, final boolean interactive, final boolean recording) {

        Intrinsics.checkNotNullParameter(sessionHandle, "sessionHandle");
        Intrinsics.checkNotNullParameter(sessionState, "sessionState");
        Intrinsics.checkNotNullParameter(tools, "tools");
        this.sessionHandle = sessionHandle;
        this.sessionState = sessionState;
        // The caller's list is stored without copying, so later changes to it through another
        // reference show up in getTools.
        this.tools = (List<RemoteControlTool>) tools;
        this.interactive =interactive;
        this.recording=recording;
    }

    // When bit 0x10 of n is set, recording defaults to AssistAccessibility's current value
    public RemoteControlSession(final String sessionHandle, final ToolState sessionState, final List list, final boolean interactive,  boolean recording, int n, final DefaultConstructorMarker defaultConstructorMarker) {
        // Only bit 0x10 is read. With n = 0x10 and recording = false, the session still takes
        // isEnabled(); with n = 0, the passed recording is kept.
        this(sessionHandle, sessionState, (List<RemoteControlTool>) list, interactive, (n & 0x10) != 0 ? AssistAccessibility.Companion.isEnabled() : recording);
    }



}
