/*
 * Supplies a ToolState handle, the single member any implementer must provide.
 */
package overlay;

import app.toolstate.ToolState;

public interface ProviderSource {
    ToolState getHandle();
}
