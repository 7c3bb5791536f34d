package state;

/**
 * The state object that ScreenCapture creates once with itself; no member of it is used.
 */
public final class SharedState {
}
