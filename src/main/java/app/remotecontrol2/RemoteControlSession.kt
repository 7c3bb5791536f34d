package app.remotecontrol2

/** The remote-control tool of a session (module -32767), as the hub reaches it. */
interface RemoteControlSession {
    fun controlStreaming(enabled: Boolean)
}
