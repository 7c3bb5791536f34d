/*
 * Contract for a start/stop, on/off component that exposes a ToolState handle.
 */
package overlay;

import app.toolstate.ToolState;

public interface FlagController {
    void onStart();
    void onStop();
    void setActive(boolean active);
    ToolState getHandle();
}
