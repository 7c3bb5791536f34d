/*
 * Connects one display to a video encoder and to the bearer connection: it picks an encoder,
 * relays pause, resume and reset requests, and sends orientation and alert messages. start()
 * builds an encoder only when the configured encoding has changed. If CaptureMode allows it, it
 * binds MediaProjectionService and gets the SurfaceVideoEncoder later in onServiceConnected.
 * Otherwise it creates a SurfaceImageStreamAlgo at once, and StreamingSyncRunnable then polls on
 * its own thread. StreamControl owns the streaming state, and onStreamControlChange pushes each
 * change to the encoder. stop() tears things down in order: it stops streaming, unbinds, disposes
 * the encoder and unregisters from the Screen.
 */
package streaming

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException
import android.util.Size
import android.view.Display
import android.view.Surface
import app.agent4.CoroutineContexts
import app.alert.AlertData
import app.alert.AndroidStubServiceAlert
import app.alert.AndroidStubServiceAlert.StubServiceError
import app.alert.DisplayCaptureAlert
import app.alert.DisplayCaptureAlert.DisplayCaptureAlertCode
import capture.ScreenCapture
import app.display.EncodingSize
import app.display.ModeController
import app.display.Resolution
import app.display.Screen
import app.encoder.SurfaceImageStreamAlgo
import app.encoder.SurfaceVideoEncoder
import app.encoder.VideoEncoder
import app.logging.AndroidConfig
import app.logging.Logger
import app.message.AlertPostCodec
import app.message.FrameAckMessages
import app.message.MultiPartCodec
import app.message.RotationPacket
import app.message.TwoPartCodec
import app.message.VersionPacket
import app.net.AppUtil
import app.oem.OemException
import app.remotecontrol2.RemoteControlHost
import app.session3.SurfaceBinder
import app.toolstate.ToolState
import com.lannotia.core.remotecontrol.knox.KnoxRemoteControl
import com.lannotia.services.MediaProjectionService
import java.nio.charset.StandardCharsets
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Streams the screen content of one display over the bearer connection.
 */
class ScreenStreamer(private  val rcContext : RemoteControlHost,
                     private val callback : MediaEncoder)
    : ServiceConnection, StreamingContext, StreamCallback, ModeController {

    /**
     * Binder from MediaProjectionService, set in onServiceConnected and cleared on disconnect or
     * in stop.
     */
    private var mediaProjectionService : SurfaceBinder? = null

    /**
     * Tells stop whether unbindService must be called; set right after bindService and cleared
     * before unbinding.
     */
    private var serviceBound = false

    /**
     * Active encoder, null until start or onServiceConnected creates one and again after stop;
     * every use goes through ?. so calls made before then do nothing.
     */
    private var imageStreamAlgo : VideoEncoder? = null

    /**
     * Thread running StreamingSyncRunnable; it is only used with SurfaceImageStreamAlgo.
     */
    private var streamingThread : Thread? = null

    /**
     * Alert sent when the display turned off, kept so that the next non-off state can send the
     * matching code 6 alert with the same payload.
     */
    private  var screenOffError : AlertData? = null

    /**
     * Last capture mode reported to the bearer, so reportCaptureMethod sends only when the default
     * mode changes.
     */
    private var captureMethod : CaptureMode? = null

    /**
     * Looked up from the display id on every access rather than cached.
     */
    private val screen : Screen
        get() {
            return Screen.findByDisplayId(getDisplayId())
        }

    /**
     * StreamControl receives this instance as its callback for pause/resume messages and state
     * changes.
     */
    private val streamControl = StreamControl(rcContext.context, this@ScreenStreamer)

    private val messageSender = MessageSender(rcContext)


    /**
     * Holds a Surface.ROTATION_* constant, not degrees; atomic because it is read from the
     * streamContext getter and written from start and disableMode.
     */
    private val orientation = AtomicInteger(Surface.ROTATION_0)

    /**
     * Starts from the screen's last mode and is replaced by findModeById when the resolution level
     * changes or start rebuilds the encoder.
     */
    private var resolutionConfig : Resolution =
            screen.getLastMode()


    /**
     * Mode id passed to findModeById, default 4; unsigned so it compares with an Int in the range
     * 0..255.
     */
    private var resolutionLevel: UByte = 4u


    /**
     * Scale option from Screen.getScaleOption, default 50; handed to the encoder via
     * getImageQuality.
     */
    private var imageQuality = 50


    /**
     * Requested colour format; start compares it with the encoder's colorFormat to decide whether
     * to rebuild the encoder.
     */
    private var encoding : Byte = 5

    /**
     * Only stores the value; it takes effect on the next start, which rebuilds the encoder when
     * the format differs.
     */
    fun applyEncoding(encoding: Byte) {
        Logger.logDebug("ScreenStreamer applyEncoding: $encoding")
        this.encoding = encoding
    }

    init {

        // Registers as ModeController with the screen so display state and orientation callbacks
        // arrive here; stop removes the registration.
        screen.addCallback(this)
        Logger.logDebug("ScreenStreamer initialized")
    }


    /**
     * Sends an alert with code 4, type 40 naming the current default capture mode, then checks the
     * stub setup on standard devices; both steps are skipped while the mode equals the last
     * reported one.
     */
    private fun reportCaptureMethod() {
        Logger.logDebug("Reporting Capture Method via Display Capture Alert.")
        if (captureMethod == CaptureMode.getDefaultModeOrNull()) {
            Logger.logDebug("Skipping Report Capture Method - ${CaptureMode.getDefaultModeOrNull().label} has not changed since last report.")
            return
        }
        val alert = AlertPostCodec.AlertPost().apply {
            alertCode = 4
            alertType = 40
            metaData = 2
            payload = DisplayCaptureAlert(
                DisplayCaptureAlertCode.NO_ERROR,
                "Capture Method: ${CaptureMode.getDefaultModeOrNull().label}"
            ).toJson().toByteArray(StandardCharsets.UTF_8)
        }
        messageSender.sendAlert(alert, null)
        captureMethod = CaptureMode.getDefaultModeOrNull()

        if (AppUtil.isStandardDevice(rcContext.context)) {
            Logger.logDebug("Possible Stub Device")
            checkStubInstalled()
        } else {
            Logger.logDebug("Not a Stub Device")
        }
    }


    /**
     * No service packages gives STUB_NOT_INSTALLED; packages with none marked
     * remoteControlPossible gives STUB_INCORRECT_VERSION_INSTALLED; at least one capable package
     * sends nothing.
     */
    private fun checkStubInstalled() {
        val servicePackages = AndroidConfig(rcContext.context).servicePackages
        var reportAlert: StubServiceError? = null
        if (servicePackages.isEmpty()) {
            Logger.logDebug("No Stubs Installed")
            reportAlert = StubServiceError.STUB_NOT_INSTALLED
        } else if (! servicePackages.any { it.remoteControlPossible }) {
            Logger.logDebug("Possible incorrect stubs installed")
            reportAlert = StubServiceError.STUB_INCORRECT_VERSION_INSTALLED
        } else
            Logger.logDebug("Correct Stub installed")

        if (reportAlert != null)
            reportStubDevice(AndroidStubServiceAlert(reportAlert, servicePackages))
    }

    /**
     * Sends the stub alert with code 5, type 41 and passes the alert data to sendAlert alongside
     * the post.
     */
    private fun reportStubDevice(alertData: AndroidStubServiceAlert) {
        Logger.logDebug("Report Stub Device Alert: $alertData")
        AlertPostCodec.AlertPost().apply {
            alertCode = 5
            alertType = 41
            metaData = 2
            payload = alertData.toJson().toByteArray(StandardCharsets.UTF_8)
        }.apply {
            messageSender.sendAlert(this, alertData)
        }
    }

    fun pauseByAcl() {
        Logger.logDebug("ScreenStreamer pauseByAcl")
        streamControl.pauseByAcl()
    }

    fun pauseStreamingByBearer(request:VersionPacket.VersionRequest) {
        Logger.logDebug("ScreenStreamer pauseStreamingByBearer Request")
        streamControl.pauseByBearer()
    }

    fun pauseStreamingByUser() {
        Logger.logDebug("ScreenStreamer pauseStreamingByUser")
        streamControl.pauseByUser()
    }

    /**
     * Display state handler. STATE_OFF sends a code 5 alert and remembers it, and a repeated OFF
     * sends a new one. Any other state sends code 6 with the same payload once and clears it.
     * Example: OFF sends 5, ON sends 6, and a second ON sends nothing.
     */
    override suspend fun enableMode(displayId: Int, state: Int) {
        Logger.logDebug("ScreenStreamer screen(${getDisplayId()}) onDisplayStateChanged state: $state")
        if (state  ==   Display.STATE_OFF) {
            screenOffError = DisplayCaptureAlert(DisplayCaptureAlertCode.SCREEN_IS_OFF, "")
            val errorAlert = AlertPostCodec.AlertPost().apply {
                alertCode = 5
                alertType = 40
                metaData = 2
                payload = screenOffError!!.toJson().toByteArray(StandardCharsets.UTF_8)
            }
            rcContext.sendBearerMessage(errorAlert)
        } else
            if (screenOffError != null) {
                val errorAlert = AlertPostCodec.AlertPost().apply {
                    alertCode = 6
                    alertType = 40
                    metaData = 2
                    payload = screenOffError!!.toJson().toByteArray(StandardCharsets.UTF_8)
                }
                screenOffError = null
                rcContext.sendBearerMessage(errorAlert)
        }
    }

    fun processImageFrameAck(imageFramePostAck: FrameAckMessages.ImageFramePostAck) {
        Logger.logDebug("ScreenStreamer processImageFrameAck refId: ${imageFramePostAck.refId}")
        // Forwards the acknowledgement to the encoder; ignored while no encoder exists.
        imageStreamAlgo?.ackFrame(imageFramePostAck)
    }

    fun requestImageFrame() {
        Logger.logDebug("ScreenStreamer requestImageFrame")
        imageStreamAlgo?.stop()
    }

    fun resetStreamingByBearerPost(resetStreamingPost: MultiPartCodec.BodyRequest) {
        Logger.logDebug("ScreenStreamer resetStreamingByBearer Post ${resetStreamingPost.body}")
        imageStreamAlgo?.stop()
    }

    fun resetStreamingByBearerRequest(resetStreamingRequest: MultiPartCodec.MultiPartMessage) {
        Logger.logDebug("ScreenStreamer resetStreamingByBearer Request ${resetStreamingRequest.body}")
        imageStreamAlgo?.stop()
    }

    fun resumeByAcl() {
        Logger.logDebug("ScreenStreamer resumeByAcl")
        imageStreamAlgo?.stop()
        streamControl.resumeByAcl()
    }

    /**
     * Replies with byte 0 when resumed, 1 otherwise; canResume is checked first, so resumeByBearer
     * is not called when the callback refuses.
     */
    fun resumeStreamingByBearer(request: TwoPartCodec.TwoPartMessage): TwoPartCodec.TwoPartReply {
        Logger.logDebug("ScreenStreamer resumeStreamingByBearer Request")
        return TwoPartCodec.TwoPartReply(request).apply {
            appendByte((if (canResume() && streamControl.resumeByBearer())
                0x0 else 0x1).toByte())
        }
    }

    /**
     * Does nothing when the MediaEncoder callback refuses resuming.
     */
    fun resumeStreamingByUser() {
        Logger.logDebug("ScreenStreamer resumeStreamingByUser, canResume: ${canResume()}")
        if (canResume()) {
            imageStreamAlgo?.stop()
            streamControl.resumeByUser()
        }
    }

    fun registerCallback(callback: VideoEncoder.ReadyCallback) {
        imageStreamAlgo?.captureFrame(callback)
    }

    fun stopStreaming() {
        streamControl.stopStreaming()
    }

    fun handleImageFormat(imageFormat: Byte) {
        Logger.logDebug("ScreenStreamer Image Format message not used: $imageFormat")
    }

    /**
     * Maps the level through Screen.getScaleOption and flushes the encoder only when the mapped
     * value changed, so a different level with the same mapping flushes nothing.
     */
    fun setImageQuality(quality: Byte, encoding: Int) {
        Logger.logDebug("ScreenStreamer setImageQuality Level: $quality")
        val lastQuality = imageQuality
        imageQuality = Screen.getScaleOption(quality.toInt())
        if (lastQuality != imageQuality) {
            imageStreamAlgo?.flush()
        }
    }

    /**
     * Compares the new level with the stored one as 0..255. On a change it re-registers with the
     * screen, loads that mode and pauses the encoder. Example: level 4 with request 2 loads mode
     * 2. A request of 260 stores 4, because toUByte keeps only the low byte.
     */
    fun setImageResolution(resolution: Int, encoding: Int) {
        Logger.logDebug("ScreenStreamer setImageResolution Level: $resolution")
        if ((resolutionLevel.toInt() and 0xff) != resolution) {
            resolutionLevel = resolution.toUByte()
            screen.addCallback(this)
            resolutionConfig = screen.findModeById(resolutionLevel.toByte())
            imageStreamAlgo?.pause()
        }
    }

    fun setRefreshRate(refreshRate: Int) {
        Logger.logDebug("ScreenStreamer setRefreshRate $refreshRate Not used at the moment")
    }

    /**
     * Synchronized so concurrent starts don't build two encoders. A rebuild happens when no
     * encoder exists or its colorFormat differs. It reloads rotation and mode, creates the encoder
     * and sends the orientation in degrees. startStreaming runs either way.
     */
    @Synchronized fun start() {
        Logger.logDebug("ScreenStreamer start")
        if (imageStreamAlgo?.colorFormat != encoding) {
            imageStreamAlgo?.dispose()
            Logger.logDebug("ScreenStreamer initImageStreamAlgo() initialized", encoding)
            orientation.set(screen.getRotation())
            resolutionConfig = screen.findModeById(resolutionLevel.toByte())
            screen.addCallback(this)
            initImageStreamAlgo(encoding)
            val rotationBody = RotationPacket.RotationBody().apply {
                // Maps the rotation constant to degrees: ROTATION_90 gives 90, 180 gives 180, 270
                // gives 270, and anything else gives 0.
                this.value = when (orientation.get()) {
                    Surface.ROTATION_90 -> 90
                    Surface.ROTATION_180 -> 180
                    Surface.ROTATION_270 -> 270
                    else -> 0
                }
            }
            Logger.logDebug("ScreenStreamer Sending orientation ", rotationBody.value)
            rcContext.sendBearerMessage(rotationBody)
        }
        streamControl.startStreaming()
    }

    /**
     * Stops streaming before releasing resources; the unbind and dispose steps each have their own
     * try so a failure in one still lets the rest run.
     */
    fun stop() {
        Logger.logDebug("ScreenStreamer stop")
        streamControl.stopStreaming()
        try {
            if(serviceBound){
                // Cleared before unbinding, so a throwing unbind is not attempted again by a later
                // stop.
                serviceBound = false
                rcContext.context.applicationContext.unbindService(this)
                mediaProjectionService = null
            }
        } catch (e: Exception) {
            Logger.logInfo("ScreenStreamer MediaProjectionService Unbind Exception" + e.message)
        }
        try {
            imageStreamAlgo?.dispose()
            imageStreamAlgo = null
        } catch (e: Exception) {
            Logger.logInfo("ScreenStreamer imageStreamAlgo dispose Exception" + e.message)
            Logger.logException(e)
        }
        // The Knox controller is released only when that capture mode is the default.
        if (CaptureMode.getDefaultModeOrNull() == CaptureMode.CAPTURE_MODE_KNOX_API)
            KnoxRemoteControl.getDefault(rcContext.context).dispose()

        // Undoes the registrations made in init, start and setImageResolution.
        screen.removeCallback(this)
    }

    fun unmaskStreaming() {
        Logger.logDebug("ScreenStreamer Deprecated unmask streaming")
    }

    override fun getDisplayId(): Int {
        // The display id comes from the MediaEncoder callback, so screen lookups follow it.
        return callback.displayId
    }

    override suspend fun sendResumeStreamingMessage() {
        rcContext.sendBearerMessage(TwoPartCodec.TwoPartMessage())
    }

    override suspend fun sendPauseStreamingMessage() {
        rcContext.sendBearerMessage(VersionPacket.VersionRequest())
    }

    /**
     * Reports the capture method on entering STREAMING, then updates the encoder in a coroutine on
     * Dispatchers.Default. Because that work is launched rather than awaited,
     * onRemoteControlStateChanged may run before the encoder sees the new state.
     */
    override suspend fun onStreamControlChange() {
        Logger.logDebug("ScreenStreamer onStreamControlChange state : ${getStreamState()}")
        if (getStreamState() === StreamingState.STREAMING)
            reportCaptureMethod()

        CoroutineScope(Dispatchers.Default). launch(CoroutineContexts.named("onStreamControlChange ${getStreamState()}")) {
            Logger.logDebug("ScreenStreamer check imageStreamAlgo is MediaCodecSyncImageStreamAlgorithm")
            if (imageStreamAlgo  is SurfaceImageStreamAlgo)
            {
                (imageStreamAlgo)?.onStreamingStateChanged()
                Logger.logDebug("ScreenStreamer imageStreamAlgo onStreamingStateChanged")
                when (getStreamState()) {
                    StreamingState.STREAMING -> {
                        // Starts a new runnable only when none is running, so at most one sync
                        // loop runs. That loop only exits once the state is IDLE.
                        if (streamingThread?.isAlive != true) {
                            streamingThread = Thread(StreamingSyncRunnable())
                            streamingThread?.start()
                        }
                    }
                    // FIXME: This does not actually kill the thread.
                    StreamingState.IDLE -> streamingThread?.join()
                    else -> {}
                }
            } else
                if (imageStreamAlgo is SurfaceVideoEncoder) {
                    Logger.logDebug("ScreenStreamer MediaProjection connected so updating state")
                    imageStreamAlgo?.onStreamingStateChanged()
                } else {
                    Logger.logDebug("ScreenStreamer MediaProjection available: ${mediaProjectionService != null}, streamAlgo: ${imageStreamAlgo?.javaClass?.name}")
                }
        }
        rcContext.onRemoteControlStateChanged()
    }

    /**
     * Uses the encoder's size once one exists and the display size before that, paired with the
     * current rotation constant.
     */
    override val streamContext: EncodingSize
        get() {
            val size : Size = imageStreamAlgo?.getSize() ?: getDisplaySize()
            return EncodingSize( size, orientation.get() )
        }

    override fun getToolState() : ToolState  {
       return rcContext.getToolState()
    }

    override fun getEncoding(): Byte {
        return encoding
    }

    override fun getOrientation(): Int {
        return orientation.get()
    }

    override fun getStreamState(): StreamingState {
        return streamControl.currentState
    }

    override fun getDisplaySize(): Size {
        return super.getDisplaySize()
    }

    override fun getImageQuality(): Int {
        return imageQuality
    }

    override fun getScreenSize(): Size {
        // Converts the screen's x/y pair into an android.util.Size.
        var screenSize = screen.getScreenSize()
        return Size(screenSize.x, screenSize.y)
    }

    override fun getImageFrameConfig(): Resolution {
        return resolutionConfig
    }

    /**
     * Orientation handler: stores the screen's current rotation, but the degrees sent are mapped
     * from the orientation argument. After sending, it asks the encoder to prepare for the new
     * geometry.
     */
    override suspend fun disableMode(displayId: Int, orientation: Int) {
        Logger.logDebug("ScreenStreamer screen($displayId) onOrientationChanged, orientation: $orientation")
        this.orientation.set(screen.getRotation())
        var rotationBody : RotationPacket.RotationBody = RotationPacket.RotationBody().apply {
            this.value =
                    when (orientation) {
                        Surface.ROTATION_90 -> 90
                        Surface.ROTATION_180 -> 180
                        Surface.ROTATION_270 -> 270
                        else -> 0
                    }
        }
        Logger.logDebug("ScreenStreamer Sending orientation ", rotationBody.value)
        rcContext.sendBearerMessage(rotationBody)
        imageStreamAlgo?.prepare()
    }

    /**
     * Runs when the projection service binds. It wraps the binder, creates a SurfaceVideoEncoder
     * with the current encoding, selects this display and attaches the encoder's surface. On
     * RemoteException it unbinds and clears serviceBound, so stop does not unbind twice.
     */
    override fun onServiceConnected(name: ComponentName?, service: IBinder) {
        try {
            Logger.logDebug("MediaProjectionService Connected")
            mediaProjectionService = service as SurfaceBinder?
            Logger.logDebug("ScreenStreamer init MediaCodecAsyncImageStreamAlgo")
            imageStreamAlgo = SurfaceVideoEncoder(rcContext, encoding)
            Logger.logDebug("Setting surface provider to MediaProjectionService DisplayId : ${getDisplayId()}")
            mediaProjectionService?.setDisplayMode(getDisplayId())
            if (mediaProjectionService != null)
                mediaProjectionService?.attachSurface(imageStreamAlgo as SurfaceVideoEncoder)
            imageStreamAlgo?.onStreamingStateChanged()
        } catch (e: RemoteException) {
            Logger.logException(e)
            Logger.logInfo("MediaProjectionBinder Exception" + e.message)
            rcContext.context.applicationContext.unbindService(this)
            serviceBound = false
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        // Only drops the binder; serviceBound stays true, so stop still unbinds.
        mediaProjectionService = null
    }

    override fun getScreenControllerInstance(): Screen {
        return screen
    }

    fun isStreamControlEnabled(): Boolean {
        // The sync loop captures only while this flag is false.
        return streamControl.enabled.get()
    }

    fun maskStreaming() {
        Logger.logDebug("ScreenStreamer Deprecated mask streaming")
    }

    private fun canResume() = callback.canResume()

    /**
     * Allowed capture modes bind MediaProjectionService, and the encoder arrives later in
     * onServiceConnected; the binding result is only logged. Otherwise a SurfaceImageStreamAlgo is
     * created here at once. Both paths pass the current encoding to ScreenCapture.updateRotation.
     */
    private fun initImageStreamAlgo(encoding : Byte) {

        Logger.logDebug("ScreenStreamer initImageStreamAlgo encoding:$encoding captureMode: ${CaptureMode.getDefaultModeOrNull()}")

        if (CaptureMode.isAllowedMode()) {
            Logger.logDebug("ScreenStreamer init MediaCodecASyncImageStreamAlgo")

            val intent = Intent()

            // Explicit component, so the bind targets this app's MediaProjectionService.
            intent.component = ComponentName(rcContext.context, MediaProjectionService::class.java)

            val projectionAvailable =
                rcContext.context.applicationContext.bindService(
                        intent, this, Context.BIND_AUTO_CREATE
                )
            serviceBound = true

            Logger.logWarning("ScreenStreamer MediaProjectionService", "projectionAvailable = $projectionAvailable")

        } else {
            Logger.logDebug("ScreenStreamer init MediaCodecSyncImageStreamAlgo")
            imageStreamAlgo = SurfaceImageStreamAlgo(rcContext, encoding)
        }

        ScreenCapture.instance.updateRotation( getEncoding() )

    }

    /**
     * Polling loop for SurfaceImageStreamAlgo, started from onStreamControlChange.
     */
    inner class StreamingSyncRunnable : Runnable {

        override fun  run() {
            // Exits at once on the projection path, where frames come from the service surface.
            if (imageStreamAlgo !is SurfaceImageStreamAlgo) {
                Logger.logDebug("ScreenStreamer Image Stream Algorithm is not Sync Capture")
                return
            }
            // Each pass calls streamFrameOnce only while stream control is disabled, then sleeps
            // frameRate milliseconds, or 100 if the encoder is gone. Example: frameRate 50 gives
            // about 20 passes per second.
            while (getStreamState() != StreamingState.IDLE) {
                Logger.logDebug("ScreenStreamer Streaming Runnable State: ${getStreamState()} ControlEnabled: ${isStreamControlEnabled()}")
                if(!isStreamControlEnabled()) {
                    streamFrameOnce()
                }
                runBlocking { delay(imageStreamAlgo?.frameRate ?: 100) }
            }
        }
        /**
         * No pending alert counts as recoverable. Three DisplayCaptureAlert codes recheck the live
         * condition: license activation, remote control permission, and screen capture not
         * disabled. Any other alert is not recoverable.
         */
        fun isErrorRecoverable(mContext: Context, errorAlert: AlertData?): Boolean {
            if (errorAlert == null ) {
                return true
            } else if (errorAlert is DisplayCaptureAlert) {
                when (errorAlert.displayCaptureAlertCode) {
                    DisplayCaptureAlertCode.SAMSUNG_KNOX_LICENSE_NOT_ACTIVATED ->
                        return  KnoxRemoteControl.getDefault(mContext).isLicenseActivated()

                    DisplayCaptureAlertCode.SAMSUNG_KNOX_PERMISSION_NOT_GRANTED ->
                        return AppUtil.hasRemoteControlPermission(mContext)

                    DisplayCaptureAlertCode.UEM_CAPTURE_DISABLED -> return !AppUtil.isScreenCaptureDisabled(mContext)
                    else -> {}
                }
            }
            return  false
        }

        /**
         * When the pending alert is recoverable, clears it and returns the encoder's pending
         * count; otherwise returns 0. An OemException from these checks becomes a code 5, type 40
         * alert carrying the exception's error code, stored as the new pending alert.
         */
        fun streamFrameOnce(): Int {
            try {
                if (isErrorRecoverable(rcContext.context, messageSender.pendingAlert))
                {
                    messageSender.pendingAlert?.let {
                        messageSender.clearAlert(it)
                    }
                    return imageStreamAlgo?.pendingCount ?: 0
                }
            }catch (e: OemException) {
                Logger.logInfo(e.message)
                val displayCaptureAlertData = DisplayCaptureAlert(
                    e.errorCode,
                    ""
                )
                val displayCaptureAlert = AlertPostCodec.AlertPost().apply {
                    alertCode = 5
                    alertType = 40
                    metaData = 2
                    payload =
                        displayCaptureAlertData.toJson().toByteArray(StandardCharsets.UTF_8)
                }
                messageSender.sendAlert(displayCaptureAlert, displayCaptureAlertData)
            }
            return  0
        }

    }
}
