package app.welvivia

/** Whether the session hub is open. */
internal enum class HubState { Open, Closed }
