/*
 * Callback contract for play, mute toggling and hang-up actions on a call.
 */
package app.remote.ui;

public interface CallControlListener {
    void onPlay();
    void setMuted(final boolean p0);
    void onHangUp();
}
