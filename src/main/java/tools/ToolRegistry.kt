package tools

import app.tools.hub.SignalTool

/**
 * The module ids of the tools this agent supports: those registered through SignalTool.registerTool.
 */
class ToolRegistry {
    companion object {
        fun getSupportedTools(): Set<Short> = SignalTool.getRegisteredToolIds()
    }
}
