package app.session3;

import app.encoder.SurfaceSource;

/**
 * Target that SurfaceBinder forwards its calls to.
 */
public interface SurfaceService {
    void attachSurface(SurfaceSource surfaceProvider);

    void setDisplayMode(int mode);
}
