package com.lannotia.services

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Point
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.DisplayMetrics
import android.view.Display
import android.view.WindowManager
import androidx.core.graphics.component1
import androidx.core.graphics.component2
import app.display.Screen
import app.encoder.SurfaceSource
import app.logging.Logger
import app.session3.NotificationHelper
import app.session3.SurfaceBinder
import app.session3.SurfaceService

/**
 * Foreground service that owns the MediaProjection. It mirrors a display into a VirtualDisplay
 * that draws onto the surface of a SurfaceSource attached through the binder.
 */
class MediaProjectionService : Service(), SurfaceSource.SurfaceCallback, SurfaceService {
    private var projection: MediaProjection? = null
    private var virtualDisplay: VirtualDisplay? = null
    private var surfaceProvider: SurfaceSource? = null
    private var displayId: Int = Display.DEFAULT_DISPLAY
    private val displayCallback = VirtualDisplayCallback()

    companion object {
        /**
         * Start service
         */
        fun startService(context: Context, data: Intent) {
            Logger.logDebug("MediaProjectionService startService")
            // From API 26 a background start needs startForegroundService. The service must then
            // call startForeground soon, which onStartCommand does first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Logger.logDebug("MediaProjectionService startService for SDK 26")
                context.applicationContext.startForegroundService(
                    Intent(
                        context, MediaProjectionService::class.java
                    ).apply { putExtras(data) })
            } else {
                Logger.logDebug("MediaProjectionService startService for SDK 26 below")
                context.applicationContext.startService(
                    Intent(
                        context, MediaProjectionService::class.java
                    ).apply { putExtras(data) })
            }
        }

        fun stopService(context: Context) {
            Logger.logDebug("MediaProjectionService stop service")
            context.applicationContext.stopService(
                Intent(
                    context, MediaProjectionService::class.java
                )
            )
        }

        // Shared by all instances. It is set when a projection is obtained and cleared on stop or
        // destroy.
        private var projectionActive: Boolean = false

        @JvmStatic
        fun isProjectionActive(): Boolean {
            return projectionActive
        }
    }

    /**
     * Density is read from the display selected by displayId, so a secondary display reports its
     * own density instead of the configuration's.
     */
    private fun getDensityDpi(context: Context): Int {
        val matrix = DisplayMetrics()
        val manager = context.getSystemService(DISPLAY_SERVICE) as DisplayManager
        val display = manager.getDisplay(displayId)
        val displayContext = context.createDisplayContext(display)

        val windowManager = displayContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getMetrics(matrix)
        val densityDpi = matrix.densityDpi

        return densityDpi
    }

    /**
     * Synchronized so that each call runs its resize and setSurface together under the instance
     * lock.
     */
    @Synchronized
    private fun updateVirtualDisplaySurface() {
        Logger.logDebug("MediaProjectionService updateVirtualDisplaySurface")
        if (virtualDisplay == null) {
            Logger.logInfo("MediaProjectionService VirtualDisplay is undefined. Skipping update of surface.")
            return
        }

        if (surfaceProvider == null) {
            Logger.logInfo("MediaProjectionService SurfaceProvider is undefined. Skipping update of surface.")
            return
        }

        val (screenWidth, screenHeight) = Screen.getScreenSize(applicationContext, displayId)
        val densityDpi = getDensityDpi(applicationContext)

        // The display is resized before it is pointed at the surface, so frames reach the new
        // surface at the current size and density.
        virtualDisplay!!.resize(screenWidth, screenHeight, densityDpi)
        virtualDisplay!!.setSurface(surfaceProvider!!.surface)
        Logger.logDebug("MediaProjectionService ScreenSize:", screenWidth, "x", screenHeight)
    }

    override fun onSurfaceCreated() {
        Logger.logDebug("MediaProjectionService onSurfaceCreated")
        updateVirtualDisplaySurface()
    }

    override fun onBind(intent: Intent): IBinder = SurfaceBinder(this)

    override fun onSurfaceReleasing() {
        Logger.logDebug("MediaProjectionService onSurfaceReleasing")
        // Detaches before the source releases its surface, so the display stops drawing into it.
        virtualDisplay?.setSurface(null)
    }

    /**
     * If no projection exists yet, virtualDisplay stays null. onStartCommand then creates it once
     * the projection arrives.
     */
    override fun attachSurface(surfaceProvider: SurfaceSource) {
        Logger.logDebug("MediaProjectionService setSurfaceProvider")
        this.surfaceProvider = surfaceProvider
        this.surfaceProvider!!.setCallback(this)

        val (screenWidth, screenHeight) = Screen.getScreenSize(applicationContext, displayId)
        virtualDisplay = projection?.createVirtualDisplay(
            "lannotia-rc",
            screenWidth,
            screenHeight,
            resources.configuration.densityDpi,
            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
            this.surfaceProvider!!.surface,
            displayCallback,
            Handler(Looper.getMainLooper())
        )
    }

    /**
     * Only stores the id. It affects the next size and density lookup.
     */
    override fun setDisplayMode(displayId: Int) {
        Logger.logDebug("MediaProjectionService setDisplayId $displayId")
        this.displayId = displayId
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.logDebug("MediaProjectionService: OnDestroy()")

        virtualDisplay?.release()

        // Unregistering before stop() keeps onStop, and its stopSelf, from running during destroy.
        projection?.unregisterCallback(projectionCallback)
        projection?.stop()
        virtualDisplay = null
        projection = null
        projectionActive = false
    }

    @SuppressLint("ForegroundServiceType", "InlinedApi")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The media-projection foreground type is entered before getMediaProjection, which newer
        // Android versions require.
        Logger.logDebug("Start MediaProjectionService")

        /**
         * Show HALO
         */
        // ServiceCompat.startForeground of androidx.core 1.12, which this build's core 1.9 lacks.
        val notification = NotificationHelper.buildSessionNotification(applicationContext)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(-0x8000, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION)
        } else {
            startForeground(-0x8000, notification)
        }

        /**
         * Create the MediaProjection object out of the incoming intent.
         */
        if (intent != null) {
            val manager = getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
            // The intent is used as the result data of the capture consent, and the result code is
            // fixed to RESULT_OK.
            projection = manager.getMediaProjection(Activity.RESULT_OK, intent)

            /**
             * Register to get notified when the MediaProjection is stopped.
             */
            projection?.registerCallback(projectionCallback, Handler(Looper.getMainLooper()))
            projectionActive = true

            // This handles a source that was attached before the projection existed. Otherwise
            // attachSurface creates the display.
            if (surfaceProvider != null && virtualDisplay == null) {
                val (screenWidth, screenHeight) = Screen.getScreenSize(applicationContext, displayId)
                virtualDisplay = projection?.createVirtualDisplay(
                    "lannotia-rc",
                    screenWidth,
                    screenHeight,
                    resources.configuration.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    surfaceProvider!!.surface,
                    displayCallback,
                    Handler(Looper.getMainLooper())
                )
                // The display was created with the configuration density. This call applies
                // displayId's size and density.
                updateVirtualDisplaySurface()
            }

        } else {
            // A null intent carries no consent data, so no projection can be made.
            return stopForInsufficientData(startId)
        }

        // Not sticky, because a restart with a null intent could not rebuild the projection.
        return Service.START_NOT_STICKY
    }

    private fun stopForInsufficientData(startId: Int): Int {
        Logger.logInfo("MediaProjectionService stopped due to insufficient data.")
        stopSelf(startId)
        return START_NOT_STICKY
    }

    private val projectionCallback = object : MediaProjection.Callback() {
        // The projection has ended, so this service stops and the shared flag is cleared.
        override fun onStop() {
            Logger.logDebug("MediaProjection stopped.")
            stopSelf()
            projectionActive = false
        }

        override fun onCapturedContentVisibilityChanged(isVisible: Boolean) {
            super.onCapturedContentVisibilityChanged(isVisible)
            Logger.logDebug(
                "MediaProjection captured content visibility changed: $isVisible"
            )
        }

        override fun onCapturedContentResize(width: Int, height: Int) {
            super.onCapturedContentResize(width, height)
            Logger.logDebug(
                "MediaProjection captured content resize: $width x $height"
            )
        }
    }
}
