package app.session3;

import app.encoder.SurfaceSource;

import kotlin.jvm.internal.Intrinsics;

import android.os.Binder;
import android.os.RemoteException;

/**
 * In-process binder; its methods call the service directly on the caller's thread.
 */
public final class SurfaceBinder extends Binder {
    private final SurfaceService service;

    public SurfaceBinder(SurfaceService service) {
        Intrinsics.checkNotNullParameter(service, "service");
        this.service = service;
    }

    /**
     * mode is passed through without any check.
     */
    public final void setDisplayMode(int mode) {
        this.service.setDisplayMode(mode);
    }

    public final void attachSurface(SurfaceSource surfaceProvider) throws RemoteException {
        // A null provider is rejected here, so the service never receives null.
        if (surfaceProvider == null) {
            throw new RemoteException("SurfaceProvider is null");
        }
        this.service.attachSurface(surfaceProvider);
    }
}
