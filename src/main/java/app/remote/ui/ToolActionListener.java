/*
 * Single callback fired when a tool row's action button is tapped.
 */
package app.remote.ui;

public interface ToolActionListener {
    void onToolAction();
}
