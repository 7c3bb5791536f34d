package app.encoder;

import android.view.Surface;

/**
 * A surface that a capture draws into, telling its callback when the surface is ready and before
 * it is released.
 */
public interface SurfaceSource {
    Surface getSurface();

    void setCallback(SurfaceCallback callback);

    interface SurfaceCallback {
        void onSurfaceCreated();

        void onSurfaceReleasing();
    }
}
