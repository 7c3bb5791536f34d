/*
 * Callbacks given the ComponentName of a component that has attached or detached.
 */
package app.ux;

import android.content.ComponentName;

public interface ServiceListener {
    void onAttached(ComponentName componentName);

    void onDetached(ComponentName componentName);
}
