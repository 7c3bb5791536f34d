package app.encoder;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Size;
import android.view.Surface;

import app.logging.Logger;
import app.streaming.BitrateController;
import streaming.StreamingState;
import gles.EglCore;
import gles.TextureProgram;
import gles.TextureRenderer;
import gles.WindowSurface;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

public class SurfaceVideoEncoder2 implements Runnable, SurfaceTexture.OnFrameAvailableListener, EncodedFrameListener
{
	//encoder
	private EncodingProfile profile;
	private BitrateController flowControl;
	private Encoder encoder;
	private Surface encoderSurface = null; // Input for the encoder if its a surface input.
	private Size size;

	//EGL
	private EGLContext eglContext;
	private EglCore eglCore;
	private WindowSurface windowSurface;
	private TextureRenderer textureDrawer;
	private int textureId;
	private SurfaceTexture surfaceTexture = null;
	private Surface inputSurface = null; // Surface output if its a surface input.

	//EncodeLoop thread
	private volatile boolean running = false;
	private EncoderHandler handler;
	private EncodedFrameListener listener; //This is the output listener.
	private volatile boolean updatingConfig;
	private boolean ready;

	//FPS / IS manager.
	private long lastFrameTime = 0;
	private long startTime = 0;
	private StreamingState streamingState = StreamingState.IDLE;
	private final Object lock = new Object();

	private float[] texMatrix = new float[16];
	// solid color and once frame encoded callback
	private volatile boolean drawSolidColor = false;
	private float[] solidColor = new float[4];
	private TimestampCallback timestampCallback = null;
	private AtomicLong pendingTimestamp = new AtomicLong();

	/*
	 * Interface to receive notification when a solid frame is encoded
	 */
	public interface TimestampCallback
	{
		void onTimestamp(long timestamp);
	}

	

	/*
	 * Creates a new asynchronous encoder.
	 */
	public SurfaceVideoEncoder2(EncodingProfile profile, Size size, BitrateController flowFlowControl)
	{
		super();

		if(profile == null)
		{
			throw new IllegalArgumentException("MediaCodecEncodingProfile is undefined");
		}
		if(flowFlowControl == null)
		{
			throw new IllegalArgumentException("IStreamFlowControl is undefined");
		}
	
		// A copy is kept, so later changes to the caller's profile do not reach this encoder.
		this.profile = new EncodingProfile(profile);
		this.flowControl = flowFlowControl;
		this.encoder = BaseMediaEncoder.create(profile);
		encoder.setListener(this);
		this.size = size;
	}

	private void setupEgl2()
	{
		Logger.logDebug("setupEgl()");

		// This captures whatever context is current on the encoder thread and passes it to
		// EglCore.
		this.eglContext = EGL14.eglGetCurrentContext();
		this.eglCore = new EglCore(eglContext, 1);
		this.windowSurface = new WindowSurface(eglCore, encoderSurface, false);
		// The context must be current before the texture is created and any GL call is made.
		this.windowSurface.makeCurrent();
		this.textureDrawer = new TextureRenderer(new TextureProgram(TextureProgram.ShaderType.TEXTURE_EXT));
		this.textureId = textureDrawer.create();
		this.surfaceTexture = new SurfaceTexture(textureId, false);
		// This uses the latest size, so an update rebuilds the input at the new dimensions.
		this.surfaceTexture.setDefaultBufferSize(size.getWidth(), size.getHeight());		
		this.surfaceTexture.setOnFrameAvailableListener(this);
		this.inputSurface = new Surface(surfaceTexture);
		
		this.lastFrameTime = 0;
		flowControl.reset();
	}
	
	private boolean startMediaCodec2() //Called from handleStartEncoder2 and handleUpdateEncoder2
	{
		Logger.logDebug("startMediaCodec()");
		synchronized(lock)
		{
			try
			{
				// The codec input surface must exist before setupEgl2, which wraps it in the
				// WindowSurface.
				this.encoderSurface = encoder.createInputSurface();
				setupEgl2();
				this.startTime = System.currentTimeMillis();
				lock.notifyAll();
			}
			catch(IllegalStateException ex)
			{
				Logger.logDebug("MediaCodec invalid state to start.", ex);
				lock.notifyAll();
				return false;
			}
		}
		return true;
	}

	private void stopMediaCodec2() //Called from the stop, update and quit handlers
	{
		Logger.logDebug("stopMediaCodec()");
		synchronized(lock)
		{
			// EGL objects that render into encoderSurface are released before that surface and
			// before the codec is stopped.
			releaseEgl();
			if(encoderSurface != null)
			{
				encoderSurface.release();
				encoderSurface = null;
			}

			drawSolidColor = false; // Make sure we're not drawing a solid color anymore
			encoder.stop();
		}
	}

	/*
	 * Clear the encoding surface to a specific color
	 */
	private void clearWithScissor(float[] color, int x, int y, int width, int height)
	{
		GLES20.glClearColor(color[0], color[1], color[2], color[3]);
		// The scissor is disabled again afterwards so later texture draws are not clipped.
		GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
		GLES20.glScissor(x, y, width, height);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
	}

	/*
	 * Calculate the delay in ms between frames
	 */
	private long getFrameDelay()
	{
		synchronized(lock)
		{
			// During the first second after start-up a fixed delay is used
			if(System.currentTimeMillis() - startTime > 1000)
			{
				return encoder.getConfig().getFrameIntervalMs();
			}
		}
		// Integer division makes this 16 ms, which caps the first second at about 62 frames per
		// second.
		return 1000 / 60;
	}

	/*
	 * Handles creating the media encoder
	 */
	private void handleCreateEncoder2(EncodingProfile p)
	{
		Logger.logDebug("handleCreateEncoder()");
		encoder.setConfig(p);
		if(encoder.createMediaCodec2())
		{
			Logger.logWarning("MediaCodec is created", profile.getMimeType());
		}
	}

	/*
	 * Handles incoming frame
	 */
	private void handleFrameAvailable()
	{
		Logger.logDebug("handleFrameAvailable Encoder Running:",encoder.isRunning(),"EGlCore: ",eglCore);
		if(!encoder.isRunning() || eglCore == null)
		{
			return;
		}

		windowSurface.makeCurrent();
		// The texture is latched before any drop check, so each queued frame is consumed even when
		// it is not encoded.
		surfaceTexture.updateTexImage();
		surfaceTexture.getTransformMatrix(texMatrix); 

		// Drop frames when we're not streaming
		if(streamingState != StreamingState.STREAMING)
		{
			Logger.logDebug("handleFrameAvailable -Dropping Frame - Streaming State is not running.");
			return;
		}

		// Drop the frame if the frame rate is above the target frame rate
		long nowTime = System.currentTimeMillis();
		long delta = nowTime - lastFrameTime;
		long frameDelay = getFrameDelay();
		// Solid color frames skip both the rate limit and the flow-control drop, so a requested
		// color frame is always drawn.
		if(delta < frameDelay && !drawSolidColor)
		{
			Logger.logDebug("handleFrameAvailable - Dropping Frame - Speed Limit");
			return;	// Frame under time limit? Drop it.
		}

		// If the flow controller is enabled and we have too many frames in-flight, drop it. More than
		// 5 is too many, as for the bitrate controller's halving.
		if(flowControl.isEnabled() && flowControl.getInFlightCount() > 5 && !drawSolidColor)
		{
			Logger.logDebug("handleFrameAvailable - Dropping Frame - Frames outstanding:", flowControl.getInFlightCount());
			return;
		}
		lastFrameTime = nowTime;
		Size resolution = encoder.getConfig().getSize();
		GLES20.glViewport(0, 0, resolution.getWidth(), resolution.getHeight());

		Logger.logDebug("handleFrameAvailable - drawSolidColor: ",drawSolidColor);
		if(drawSolidColor)
		{
			clearWithScissor(solidColor, 0, 0, resolution.getWidth(), resolution.getHeight());
			if(timestampCallback != null && pendingTimestamp.get() == 0)
			{
				// Frame is actually encoded after render to the surface, save timestamp for later notification
				pendingTimestamp.set(surfaceTexture.getTimestamp() / 1000);
			}
		}
		else
		{
			textureDrawer.draw(textureId, texMatrix);
		}

		windowSurface.setPresentationTime(surfaceTexture.getTimestamp());
		windowSurface.swapBuffers();
		Logger.logDebug("handleFrameAvailable - End");
	}

	/*
	 * Handles quitting the encoder thread
	 */
	private void handleQuit2()
	{
		Logger.logDebug("handleQuit()");
		// The codec and EGL are torn down on this thread before the looper stops. After that,
		// run() clears ready, which stop() is waiting on.
		stopMediaCodec2();
		Looper handlerLooper = Looper.myLooper();
		if(handlerLooper != null)
		{
			handlerLooper.quit();
		}
	}

	/*
	 * Handles requests to redraw the last frame, typically for the solid color frame source
	 */
	private void handleRedraw()
	{
		Logger.logDebug("Handling redraw.drawSolidColorFrame: " + drawSolidColor);
		if(!encoder.isRunning() || eglCore == null)
		{
			return;
		}

		if(streamingState != StreamingState.STREAMING)
		{
			return;// don't stream dummy frames.
		}

		Size resolution = encoder.getConfig().getSize();
		GLES20.glViewport(0, 0, resolution.getWidth(), resolution.getHeight());
		if(drawSolidColor)
		{
			clearWithScissor(solidColor, 0, 0, resolution.getWidth(), resolution.getHeight());
		}
		else
		{
			textureDrawer.draw(textureId, texMatrix);
		}
		// A redraw has no new camera frame, so the current monotonic time is used as the
		// presentation time.
		windowSurface.setPresentationTime(System.nanoTime());
		windowSurface.swapBuffers();
	}

	/*
	 * Handles starting the encoder
	 */
	private void handleStartEncoder2(EncodingProfile p)
	{
		Logger.logDebug("handleStartEncoder()");
		encoder.setConfig(p);
		encoder.configure();
		startMediaCodec2();
	}

	/*
	 * Handles stopping the encoder
	 */
	private void handleStopEncoder2()
	{
		Logger.logDebug("handleStopEncoder()");
		stopMediaCodec2();
	}

	/*
	 * Handles updating the encoder after a configuration change
	 */
	private void handleUpdateEncoder2(EncodingProfile p)
	{
		Logger.logDebug("handleUpdateEncoder()");
		stopMediaCodec2();
		encoder.setConfig(p);
		encoder.configure();
		startMediaCodec2();
		synchronized(lock)
		{
			updatingConfig = false;
			lock.notifyAll();
		}
	}

	/*
	 * Releases the GL and encoding surfaces
	 */
	private void releaseEgl()
	{
		Logger.logDebug("releaseEql()"); 

		if(inputSurface != null)
		{
			inputSurface.release();
			inputSurface = null;
		}
		if(surfaceTexture != null)
		{
			surfaceTexture.release();
			surfaceTexture = null;
		}
		if(windowSurface != null)
		{
			windowSurface.release();
			windowSurface = null;
		}
		if(textureDrawer != null)
		{
			textureDrawer.release(false);
			textureDrawer = null;
		}
		if(eglCore != null)
		{
			eglCore.release();
			eglCore = null;
		}

		textureId = 0;
		eglContext = null;
	}

	/*
	 * Dispatches the encoder messages on the encoder thread
	 */
	private static class EncoderHandler extends Handler
	{
		/**
		 * A weak reference keeps queued messages from holding the encoder alive.
		 */
		private final WeakReference<SurfaceVideoEncoder2> encoderRef;

		public EncoderHandler(SurfaceVideoEncoder2 encoder)
		{
			encoderRef = new WeakReference<SurfaceVideoEncoder2>(encoder);
		}

		@Override
		public void handleMessage(Message message)
		{
			int what = message.what;
			Object params = message.obj;
			SurfaceVideoEncoder2 enc = encoderRef.get();

			if(enc == null) {
				Logger.logError("EncoderHandler.handleMessage: encoder is null");
				return;
			}

			Logger.logDebug( "SurfaceVideEncoder:handleMessage ", what);
			try
			{
				// Message codes: 0 create, 1 start, 2 stop, 3 update, 4 frame available, 5 redraw,
				// 99 quit.
				switch(what) {
					case 0: // create encoder
					enc.handleCreateEncoder2((EncodingProfile) params);
					break;
					case 3: // update encoder
					enc.handleUpdateEncoder2((EncodingProfile) params);
					break;
					case 1: // start encoder
					enc.handleStartEncoder2((EncodingProfile) params);
					break;
					case 2: // stop encoder
					enc.handleStopEncoder2();
					break;
					case 4: // frame available
					Logger.logDebug( "SurfaceVideEncoder:handleMessage MSG_FRAME_AVAILABLE");
					enc.handleFrameAvailable();
					break;
					case 5: // redraw
					enc.handleRedraw();
					break;

					case 99: // quit
					enc.handleQuit2();
					break;
					default:
					Logger.logError("Unhandled msg what=" + what);
					break;
				}
			}
			catch(Exception ex)
			{
				Logger.logInfo("Error handling encoder message:", ex);
				if(what == 3)
				{
					synchronized(enc.lock)
					{
						enc.updatingConfig = false;
						enc.lock.notifyAll();
					}
				}
			}
		}
	}

	public void setTimestampCallback( TimestampCallback callback )
	{
		this.timestampCallback = callback;
		if( callback == null )
		{
			pendingTimestamp.set( 0 );
		}
	}

	public void setSolidColor(int color)
	{
		int alpha32 = (color & 0xff000000) >> 24;
		// Shifting by 24 keeps the sign bit, so an alpha of 0x80 or more comes out negative here;
		// the (byte) cast and Byte.toUnsignedInt below bring it back to 0..255. For example,
		// 0xFF336699 gives alpha32 = -1, which becomes 255 and 1.0f, and red 0x33 becomes 51 / 255
		// = 0.2f.
		int red32 = (color & 0x00ff0000) >> 16;
		int green32 = (color & 0x0000ff00) >> 8;
		int blue32 = (color & 0x000000ff);

		// Convert int color range to floating point
		solidColor[0] = (red32 == 0) ? 0.0f : ((float)Byte.toUnsignedInt((byte)red32) / 255.0f);
		solidColor[1] = (green32 == 0) ? 0.0f : ((float)Byte.toUnsignedInt((byte)green32) / 255.0f);
		solidColor[2] = (blue32 == 0) ? 0.0f : ((float)Byte.toUnsignedInt((byte)blue32) / 255.0f);
		solidColor[3] = (alpha32 == 0) ? 0.0f : ((float)Byte.toUnsignedInt((byte)alpha32) / 255.0f);
		Logger.logDebug( "SetSolidColorFrameOutput: ",Arrays.toString(solidColor));
		drawSolidColor = true;
	}

	

	/*
	 * Set the streaming state. When set to streaming, the encoder handler will
	 * start encoding frames.
	 */
	public void setStreamingState2(StreamingState state)
	{
		Logger.logDebug("SurfaceVideoEncoder setStreamingState():", state,", EncoderStreamingState",streamingState,", EncoderRunning: "+isEncoderRunning2());

		// Moving to STREAMING starts the encoder thread on demand if it is not yet running.
		if(!isEncoderRunning2() && state == StreamingState.STREAMING)
		{
			start2();
		}
		// A key frame is requested when the previous state was already active.
		if(streamingState.isActive() && state == StreamingState.STREAMING)
		{
			forceKeyFrame3();
		}

		this.streamingState = state;
	}
	
	/*
	 * Start the asynchronous encoder in a separate thread.
	 */
	public void start2()
	{
		Logger.logDebug("SurfaceVideoEncoder start()");
		synchronized(lock)
		{
			// Cheap sanity check
			if(running)
			{
				Logger.logError("Encoder thread already running");
				return;
			}
			running = true;
			
			// This is the encoder working thread
			new Thread(this, "SurfaceVideoEncoder").start();

			// The encoder thread sets ready and creates handler under lock in run(); handler must
			// not be used before that.
			while(!ready)
			{
				try
				{
					lock.wait();
				}
				catch(InterruptedException ex)
				{
					// Restore the interrupted flag and keep waiting.
					Logger.logInfo("Thread interrupted: Waiting for encoder to be ready.",ex);
					Thread.currentThread().interrupt();
				}
			}
		}

		// Create the encoder, then start it
		if(handler.sendMessage(handler.obtainMessage(0, profile)))
		{
			if(handler.sendMessage(handler.obtainMessage(1, profile)))
			{
				// Make sure the encoder is running so we can set its streaming state
				synchronized(lock)
				{
					while(!encoder.isRunning())
					{
						try
						{
							lock.wait();
						}
						catch(InterruptedException ex)
						{
							Logger.logInfo("Thread interrupted: Waiting for encoder to be running.", ex);
							Thread.currentThread().interrupt();
						}
					}
				}
				Logger.logDebug("Encoder: Encoder started! High Fives all around.");
			}
		}
	}
	
	/*
	 * Stop the asynchronous encoder thread, release media codec and graphics surfaces
	 */
	public void stop()
	{
		Logger.logDebug("SurfaceVideoEncoder Stop()");
		if(handler != null)
		{
			handler.sendMessage(handler.obtainMessage(99));
			synchronized(lock)
			{
				// ready goes back to false only after the looper exits in run(), so this returns
				// once stopMediaCodec2 and the quit have finished.
				while(ready)
				{
					try
					{
						lock.wait();
					}
					catch(InterruptedException ex)
					{
						Logger.logInfo("Thread interrupted: waiting for encoder to stop.", ex);
						Thread.currentThread().interrupt();
					}
				}
			}
		}
	}
	
	/*
	 * Update the size, bitrate and frame rate of the encoder from a new profile
	 */
	public void updateConfiguration2(EncodingProfile newProfile, Size newSize)
	{
		Logger.logDebug("SurfaceVideoEncoder updateConfiguration()");

		// The profile object is updated in place because the same instance is passed to the
		// handler as the message payload.
		profile.copyFrom(newProfile);
		this.size = newSize;

		// tell the encoder to reset
		synchronized(lock)
		{
			// This is set before the message is sent, so getActiveProfile2 blocks from this point
			// until handleUpdateEncoder2 clears it.
			updatingConfig = true;
		}
		if(handler != null && handler.sendMessage(handler.obtainMessage(3,profile)))
		{
			synchronized(lock)
			{
				while(updatingConfig)
				{
					try
					{
						lock.wait();
					}
					catch(InterruptedException ex)
					{
						Logger.logInfo("Thread Interrupted: waiting for encoder configuration to be updated.", ex);
						Thread.currentThread().interrupt();
					}
				}
			}
		}

	}
	
	/*
	 * Clears the solid color frame source
	 */
	public void clearSolidColor() {
		// Nothing to clear: no color is being drawn and no timestamp is pending.
		if (!drawSolidColor && pendingTimestamp.get() == 0) {
			return;
		}
		Logger.logDebug("ClearSolidColorFrameOutput");
		drawSolidColor = false;
		pendingTimestamp.set(0);
	}
	/*
	 * Called from other threads after a frame is encoded.
	 */
	@Override
	public void onFrame(Size size, boolean isReference, long timestamp, byte[] data)
	{
		Logger.logDebug("SurfaceVideEncoder:onBufferAvailable");

		if(this.listener != null)
		{
			listener.onFrame(size, isReference, timestamp, data);
		}

		// The bitrate range is refreshed from the live config on every encoded frame, so it
		// follows configuration updates.
		EncodingProfile config = encoder.getConfig();
		flowControl.setBitrateRange(config.getLowBitrate(), config.getHighBitrate());
		int bitrate = config.getBitrate();
		int updated = flowControl.recommendBitrate(bitrate);
		if(updated != bitrate)
		{
			Logger.logDebug("Setting new codec bitrate:", updated);
			encoder.updateBitrate(updated);
		}

		// Honour timestamp callback only after frame is output to SurfaceTexture
		if (this.timestampCallback != null)
		{
			long pendingTimestampValue = pendingTimestamp.get();
			// Pending timestamp should be greater than last surface time stamp
			if(pendingTimestampValue != 0 && pendingTimestampValue < timestamp)
			{
				// Reset pending timestamp so we do not repeat for FPS
				pendingTimestamp.set(0);
				// Notify callback with current timestamp gets encoded later.
				this.timestampCallback.onTimestamp(timestamp);
			}
		}
	}
	
	/*
	 * Forces a key frame from the encoder and resets the flow controller.
	 */
	public void forceKeyFrame3()
	{
		// A local copy is taken so a concurrent release2 clearing the field cannot null it between
		// the check and the call.
		Encoder enc = encoder;
		if(enc == null)
		{
			Logger.logDebug("SurfaceVideoEncoder forceKeyFrame() - Skipping, encoder is not defined");
			return;
		}
		enc.forceKeyFrame2();
		flowControl.reset();
	}
	
	/*
	 * Returns the currently configured media encoding profile
	 */
	public EncodingProfile getActiveProfile2()
	{
		synchronized(lock)
		{
			while(updatingConfig)
			{
				try
				{
					lock.wait();
				}
				catch(InterruptedException ex)
				{
					Logger.logInfo("Thread Interrupted: waiting for encoder configuration to be updated - getActiveProfile()", ex);
					Thread.currentThread().interrupt();
				}
			}

			return encoder.getConfig();
		}
	}

	/*
	 * Request a redraw from the last frame. Breaks frame buffering
	 * for static screen sources [ie: solid color frames]
	 */
	public void requestRedraw()
	{
		Logger.logDebug("Sending request for a redraw");
		handler.sendMessage(handler.obtainMessage(5));
	}


	/*
	 * Gets the input surface. Should be used as render-target for surface or surface texture in the controlling thread.
	 */
	public Surface getSurfaceEncoderInput2()
	{
		Logger.logDebug("SurfaceVideoEncoder getSurfaceEncoderInput()");
		// This returns null before start. Each configuration update replaces the surface, so
		// callers should fetch it again after updateConfiguration2.
		return inputSurface;
	}
	/*
	 * Returns true if the encoder is running
	 */
	public boolean isEncoderRunning2()
	{
		Logger.logDebug("SurfaceVideoEncoder isEncoderRunning()");
		synchronized(this.lock)
		{
			if(encoder == null)
			{
				return false;
			}
			return encoder.isRunning();
		}
	}
	
	/*
	 * Shuts down the encoder object and releases associated media codec object resources.
	 */
	public void release2()
	{
		Logger.logDebug("SurfaceVideoEncoder release()");
		// stop() runs first so EGL and the codec are torn down on the encoder thread before the
		// encoder is released.
		this.stop();
		
		if(this.encoder != null)
		{
			this.encoder.release();
			this.encoder = null;
		}
	}
	
	/*
	 * Sets the listener for the encoded output
	 */
	public void setOutputListener(EncodedFrameListener listener)
	{
		this.listener = listener;
	}
	
	/*
	 * OnFrameAvailable Callback // From SurfaceTexture interface.
	 */
	@Override
	public void onFrameAvailable(android.graphics.SurfaceTexture surfaceTexture)
	{
		Logger.logDebug("SurfaceVideEncoder:onFrameAvailable MSG_FRAME_AVAILABLE", surfaceTexture.toString());
		// GL work is posted to the encoder thread, where the EGL context is current.
		handler.sendMessage(handler.obtainMessage(4, surfaceTexture));
	}
	
	/*
	 * Encode thread
	 */
	@Override
	public void run()
	{
		// Set up a looper so we can receive messages
		Looper.prepare();

		synchronized(lock)
		{
			// The handler binds to the Looper prepared above, so this must follow Looper.prepare.
			handler = new EncoderHandler(this);
			ready = true;
			lock.notifyAll();
		}

		Looper.loop();

		Logger.logDebug("Encoder thread exiting");
		synchronized(lock)
		{
			running = false;
			ready = false;
			handler = null;
			lock.notifyAll();
		}
	}
}
