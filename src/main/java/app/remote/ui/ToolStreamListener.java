package app.remote.ui;

/**
 * Called by ToolRowViewHolder when the file-manager card's stop action is tapped.
 */
public interface ToolStreamListener {
    void onStreamStop();
}
