/*
 * Extends RemoteControlTool with a tool type, streaming state, priority, and active and locked
 * flags. It also holds a list of DisplayAdapter entries that starts empty. Every instance passes
 * the same tool code to the base class, so getDefaultState always returns true here.
 */
package app.remotecontrol;

import app.display.DisplayAdapter;

import app.toolstate.ToolState;

import streaming.StreamingState;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class RemoteControlToolDataModel extends RemoteControlTool {

   private final StreamingState streamingState;

   private final int toolType;
   private final ArrayList<DisplayAdapter> tools;
   private final int priority;
   private final boolean active;
   private final boolean locked;

    public  RemoteControlToolDataModel(final ToolState sessionState,  final int toolType,     final StreamingState streamingState,      final int priority, final boolean active, final boolean locked) {

       // -32767 is the tool code for which RemoteControlTool.getDefaultState() is true
       super(sessionState, (short) -32767);

       Intrinsics.checkNotNullParameter(sessionState, "sessionState");
        // A null streaming state is rejected before any field of this class is assigned.
        Intrinsics.checkNotNullParameter(streamingState, "streamingState");




        this.toolType = toolType;
        this.streamingState = streamingState;
        this.priority = priority;
        this.active = active;
        this.locked = locked;
        // No constructor argument fills this list. It stays empty until a caller adds to it
        // through getTools, which returns this same mutable list.
        this.tools=new ArrayList<>();
    }

    public int getToolType() {
        return toolType;
    }
    public ArrayList<DisplayAdapter> getTools() {
        return tools;
    }

    public int getPriority() {
        return priority;
    }

    public boolean getActive() {
        return active;
    }

    public boolean getLocked() {
        return locked;
    }

    public  StreamingState getStreamingState() {
        return this.streamingState;
    }
    /**
     * Only this class's scalar fields and streaming state are printed; the adapter list and
     * base-class fields are left out. For example, the output looks like
     * "RemoteControlToolDataModel(2, <state>, 5, true, false)".
     */
    public String toString() {
        return "RemoteControlToolDataModel(" + toolType + ", " + streamingState + ", " + priority + ", " + active + ", " + locked + ")";
    }
}
