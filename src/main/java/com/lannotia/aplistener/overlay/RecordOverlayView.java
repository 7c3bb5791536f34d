/*
 * Runs a floating overlay while a session is active: a draggable translucent bar of session
 * controls plus four non-touchable border strips along the screen edges, all added through the
 * WindowManager. The service's stateListener watches SettingsCache keys. It calls showOverlay on
 * consent or when a ToolState: key reaches OPEN, and hideOverlay when the cleanup key reaches
 * CLEANUP. showOverlay builds the bar and borders, posts their addition to the main-thread
 * handler, and registers OverlayTouchListener for the bar's keys; that listener handles drags and
 * taps and refreshes the buttons when those keys change. After a drag or tap, a delayed task run
 * through TaskManager snaps the bar toward an edge.
 */
package com.lannotia.aplistener.overlay;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lannotia.views.v2.ApDialogActivity;
import com.lannotia.core.interfaces.Toast;
import com.lanrilor.rm.agent.R;

import androidx.core.content.ContextCompat;
import app.logging.Logger;

import g2.SessionKeys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import app.auth.ConsentChoice;
import app.auth.PinPromptType;

import app.config.AppConfigManager;
import app.net.AppUtil;
import app.toolstate.ToolState;

import streaming.StreamingState;

import s2.DelayedTask;
import task.pool.TaskManager;

import app.control.ControlFlags;

import app.net.DisplayUtil;
import utils.LayoutUtils;
import app.net.SettingsCache;
import android.view.Display;

public class RecordOverlayView extends Service {
	/**
	 * Replaced by a fresh instance on each showOverlay and set to null by removeViews; while the
	 * overlay is shown it is also registered as a SettingsCache listener.
	 */
	OverlayTouchListener touchListener;
	private Context context;
	/**
	 * Position and size of the bar window. Drag and snap code change its x and y and push them
	 * with updateViewLayout; gravity is top-left, so x and y are offsets from the top-left corner.
	 */
	WindowManager.LayoutParams barParams;
	protected LinearLayout barLayout;
	protected ImageView topBorder;
	private WindowManager.LayoutParams topParams;
	protected ImageView leftBorder;
	private WindowManager.LayoutParams leftParams;
	protected ImageView bottomBorder;
	private WindowManager.LayoutParams bottomParams;
	protected ImageView rightBorder;
	private WindowManager.LayoutParams rightParams;
	private Handler handler;
	/**
	 * Set once showOverlay has built and queued the views, so a second showOverlay does not add
	 * them again; it is cleared only when the posted removal runs.
	 */
	private boolean overlayInitialized = false;
	/**
	 * Starts true and is flipped by pause-button taps; updatePauseButton resets it from
	 * STREAM_STATUS, so the next tap toggles from the streamed state.
	 */
	private AtomicBoolean streamRunning = new AtomicBoolean(true);
	/**
	 * Service-level listener for the keys registered in onCreate; it decides when the overlay
	 * appears or goes away. Exceptions are logged, so a bad key value does not propagate back into
	 * SettingsCache.
	 */
	public SettingsCache.ChangeListener stateListener = new SettingsCache.ChangeListener() {
		private int version = 1;

		@Override
		public void onSet(String sessionStateID) {
			try {
				if (sessionStateID.equalsIgnoreCase("overlay.permission.consent")) {
					showOverlay();
				}
				//Remove the overlay when the cleanup phase is entered
				if (sessionStateID.equalsIgnoreCase(SessionKeys.CLEANUP_KEY)) {
					// Only the CLEANUP ordinal hides the overlay; any other value of this key is
					// ignored, and an unset key reads as 0.
					if (SettingsCache.getInt(sessionStateID, 0).intValue() == ToolState.CLEANUP.ordinal()) hideOverlay();
				}
				//When the open tool is done in the toolstate then also display the assistbar
				if (sessionStateID.startsWith("ToolState:")) {
					// An unset key reads as IDLE, so only a stored OPEN ordinal shows the overlay;
					// showOverlay returns early if the overlay is already up.
					if (ToolState.fromOrdinal(SettingsCache.getInt(sessionStateID, ToolState.IDLE.ordinal())) == ToolState.OPEN) {
						showOverlay();
					}
				}
			} catch (Exception ex) {
				Logger.logException(ex);
			}
		}

		@Override
		public void onUnset(String sessionStateID) {

		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Returns a plain Binder with no methods, so binding clients get no interface to call.
		return new Binder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		// The handler uses the looper of the thread running onCreate, which for a Service is the
		// main thread, so every handler.post below runs its view work there.
		handler = new Handler();
		touchListener = new OverlayTouchListener();
		ArrayList<String> stateIds = new ArrayList<>();
		stateIds.add("overlay.permission.consent");
		stateIds.add(SessionKeys.CLEANUP_KEY);
		stateIds.add("ToolState:");// register for any state starting with ToolState:
		// Only the lifecycle keys are watched here; the bar's own keys are registered later, in
		// showOverlay.
		SettingsCache.addListener(stateListener, stateIds);

	}

	@Override
	public void onDestroy() {
		// Unregisters the bar listener and queues view removal before the service listener itself
		// is dropped.
		hideOverlay();
		SettingsCache.removeListener(stateListener, null);
		super.onDestroy();
	}

	protected void createBarView() {
		// Inflated with no parent, so the root's XML layout parameters are not applied and the
		// window params from initBarParams size it instead. The same listener serves the root and
		// four children, and onTouch tells them apart by view id.
		barLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.halo_helper_view, null);
		barLayout.setOnTouchListener(touchListener);
		barLayout.findViewById(R.id.assistbararrow).setOnTouchListener(touchListener);
		barLayout.findViewById(R.id.assistbarcancel).setOnTouchListener(touchListener);
		barLayout.findViewById(R.id.assistbarpause).setOnTouchListener(touchListener);
		barLayout.findViewById(R.id.assistbaricon).setOnTouchListener(touchListener);
		barLayout.findViewById(R.id.assistbaricon).setContentDescription(getString(R.string.PRODUCT_NAME));
		// Must run after barLayout is assigned, because initBarParams sets the bar's alpha and
		// recording indicator.
		initBarParams();
	}


	@SuppressWarnings({"deprecation", "SameParameterValue"})
	protected WindowManager.LayoutParams createBorderParams(ImageView border, int drawable, int gravity, boolean isWidth) {
		border.setBackground(ContextCompat.getDrawable(context, drawable));
		WindowManager.LayoutParams layoutParams =
				new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT);
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		layoutParams.format = PixelFormat.TRANSPARENT;
		if (isWidth) {
			layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
			layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		} else {
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		}
		layoutParams.gravity = gravity;
		// Android O and later reject the older system window types for app overlays, so
		// TYPE_APPLICATION_OVERLAY replaces it there.
		layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		}
		return layoutParams;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// Keeps running and returns START_REDELIVER_INTENT when the feature cannot be used and the
		// restriction mode equals 2, or when the config flag is not set; in every other case the
		// service stops itself and asks not to be restarted.
		if (((!AppUtil.canUseFeature(getApplicationContext())) && (AppConfigManager.getRestrictionMode(getApplicationContext()) == 2))
				|| !AppConfigManager.isConfigFlagSet(getApplicationContext())) {
			return Service.START_REDELIVER_INTENT;
		}
		stopSelf();
		return Service.START_NOT_STICKY;
	}

	/**
	 * Creates the four strips and their params but does not add them; addViews does that.
	 */
	protected void createBorders() {
		leftBorder = new ImageView(context);
		topBorder = new ImageView(context);
		rightBorder = new ImageView(context);
		bottomBorder = new ImageView(context);
		topParams = createBorderParams(topBorder, R.drawable.rect_check_top,
				Gravity.TOP, false);
		leftParams = createBorderParams(leftBorder,
				R.drawable.rect_check_left, Gravity.LEFT, true);
		bottomParams = createBorderParams(bottomBorder,
				R.drawable.rect_check_bottom, Gravity.BOTTOM, false);
		rightParams = createBorderParams(rightBorder,
				R.drawable.rect_check_right, Gravity.RIGHT, true);
	}

	/**
	 * Starts the bar at the top edge, a third of the way across the physical display, at half
	 * opacity; for example, x is 360 on a screen 1080 pixels wide. If SESSION_RECORDING is already
	 * true, the recording indicator and its separator are shown with the same blink that onSet
	 * starts when the key changes later.
	 */
	private void initBarParams() {
		barParams =
				new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT);
		barParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		barParams.format = PixelFormat.TRANSPARENT;
		barParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		barParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		barParams.x = (DisplayUtil.getPhysicalDisplaySize(context, Display.DEFAULT_DISPLAY).x / 3);
		barParams.gravity = Gravity.TOP | Gravity.LEFT;
		barLayout.setAlpha(0.5f);
		if (SettingsCache.getBoolean(context, "SESSION_RECORDING", false)) {
			barLayout.findViewById(R.id.seperator3).setVisibility(View.VISIBLE);
			barLayout.findViewById(R.id.assistbarrecording).setVisibility(View.VISIBLE);
			// Alpha runs from 1 to 0 over 700 ms and then reverses, forever, so one full blink
			// cycle takes 1400 ms.
			Animation tapAnimation = new AlphaAnimation(1.0f, 0.0f);
			tapAnimation.setDuration(700);
			tapAnimation.setInterpolator(new LinearInterpolator());
			tapAnimation.setRepeatCount(Animation.INFINITE);
			tapAnimation.setRepeatMode(Animation.REVERSE);
			barLayout.findViewById(R.id.assistbarrecording).startAnimation(tapAnimation);
		}
		// The params are replaced by whatever LayoutUtils.apply returns, so later code must use
		// barParams rather than any kept reference to the old object.
		barParams = LayoutUtils.apply(barParams, context);
	}


	@SuppressLint("ClickableViewAccessibility")
	private class OverlayTouchListener implements View.OnTouchListener,
			SettingsCache.ChangeListener {
		private int downX;
		private int downY;
		private float touchX;
		private float touchY;
		/**
		 * True while the arrow, cancel and pause buttons are shown; button refreshes on key
		 * changes are skipped while the bar is collapsed.
		 */
		private boolean barExpanded = false;
		/**
		 * Id of the queued snap task, or 0 when none is pending. It is used to cancel that task
		 * before a new one is queued or when a drag moves.
		 */
		private AtomicReference<Integer> pendingTaskId = new AtomicReference<>(0);

		private void hideButtons() {
			try {
				barLayout.findViewById(R.id.assistbararrow).setVisibility(View.GONE);
				barLayout.findViewById(R.id.assistbarcancel).setVisibility(View.GONE);
				barLayout.findViewById(R.id.assistbarpause).setVisibility(View.GONE);
				barExpanded = false;
			} catch (Exception e) {
				Logger.logException(e);
			}
		}

		/**
		 * Queues one snap task and cancels any earlier one, so only the latest call takes effect;
		 * a collapsed bar waits 500 ms whatever delay is requested. The task collapses the buttons
		 * and moves the bar. On a 1080x1920 display, a bar at x=300, y=900 lies in the left half
		 * and inside the middle band (480 to 1440), so x becomes 0. At y=200 it is outside the
		 * band and in the top half, so y becomes 0.
		 */
		private void scheduleSnapToEdge(int delay) {
			if (pendingTaskId.get() != 0) {
				TaskManager.getInstance("").cancelTask(pendingTaskId.get());
			}
			if (!barExpanded) {
				delay = 500;
			}
			DelayedTask task = new DelayedTask(delay, new Runnable() {
				@Override
				public void run() {
					// View and window changes are posted to handler so they run on the main
					// thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							try {
								hideButtons();
								pendingTaskId.set(0);
								Point displaySize = DisplayUtil.getPhysicalDisplaySize(context, Display.DEFAULT_DISPLAY);
								if (barParams.x < (displaySize.x / 2)) {
									if (barParams.y > (displaySize.y / 4) && barParams.y < (displaySize.y - (displaySize.y / 4))) {
										barParams.x = 0;
									} else {
										if (barParams.y <= (displaySize.y / 2))
											barParams.y = 0;
										else
											barParams.y = displaySize.y - barParams.height;
									}
								} else {
									if (barParams.y > (displaySize.y / 4) && barParams.y < (displaySize.y - (displaySize.y / 4))) {
										barParams.x = displaySize.x - barParams.width;
									} else {
										if (barParams.y <= (displaySize.y / 2))
											barParams.y = 0;
										else
											barParams.y = displaySize.y - barParams.height;
									}
								}
								// Returns the bar to half opacity, undoing the full opacity set on
								// ACTION_DOWN.
								barLayout.setAlpha(0.5f);
								((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(barLayout, barParams);

							} catch (Exception e) {
								Logger.logException(e);
							}
						}
					});
				}
			});
			Map<String, Object> params = new HashMap<>();
			params.put("prop_feature_task_object", task);
			pendingTaskId.set(TaskManager.getInstance("").submit(params));
		}

		/**
		 * Moves a button's margins to match the bar's orientation. Going horizontal, the bottom
		 * margin becomes the left and the top becomes the right; going vertical does the reverse.
		 * For example, bottom 8 and top 4 become left 8 and right 4. Any other orientation value
		 * leaves the margins unchanged, but the params are still set back on the view.
		 */
		private void rotateMargins(int orientation, int buttonId) {
			LinearLayout.LayoutParams arrowparam = (LinearLayout.LayoutParams) barLayout.findViewById(buttonId).getLayoutParams();
			if (orientation == LinearLayout.HORIZONTAL) {
				arrowparam.leftMargin = arrowparam.bottomMargin;
				arrowparam.rightMargin = arrowparam.topMargin;
				arrowparam.bottomMargin = 0;
				arrowparam.topMargin = 0;
			} else if (orientation == LinearLayout.VERTICAL) {
				arrowparam.bottomMargin = arrowparam.leftMargin;
				arrowparam.topMargin = arrowparam.rightMargin;
				arrowparam.leftMargin = 0;
				arrowparam.rightMargin = 0;
			}
			barLayout.findViewById(buttonId).setLayoutParams(arrowparam);
		}

		@Override
		public void onSet(String sessionStateID) {
			// Feature and control-state changes re-evaluate the arrow only when the bar is
			// expanded; the layout is refreshed either way.
			if ((sessionStateID.equalsIgnoreCase("XRC_ENABLED"))
					|| sessionStateID.equalsIgnoreCase("ENABLED_FEATURES"))
			{
				if (barExpanded) {
					updateArrowState();
				}
				refreshLayout();
			}
			if (sessionStateID.equalsIgnoreCase("SESSION_SUSPENDED")) {
				if (barExpanded) {
					updateArrowState();
				}
				refreshLayout();
			}
			if (sessionStateID.equalsIgnoreCase("STREAM_STATUS")) {
				if (barExpanded) {
					updatePauseButton();
				}
				refreshLayout();
			}
			if (sessionStateID.equalsIgnoreCase("SESSION_RECORDING")) {
				// Visibility and animation changes are posted to the main thread; turning
				// recording off also clears the blink and shows a bottom toast.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (SettingsCache.getBoolean(context, "SESSION_RECORDING", false)) {
							barLayout.findViewById(R.id.seperator3).setVisibility(View.VISIBLE);
							barLayout.findViewById(R.id.assistbarrecording).setVisibility(View.VISIBLE);
							Animation tapAnimation = new AlphaAnimation(1.0f, 0.0f);
							tapAnimation.setDuration(700);
							tapAnimation.setInterpolator(new LinearInterpolator());
							tapAnimation.setRepeatCount(Animation.INFINITE);
							tapAnimation.setRepeatMode(Animation.REVERSE);
							barLayout.findViewById(R.id.assistbarrecording).startAnimation(tapAnimation);
							refreshLayout();
						} else {
							barLayout.findViewById(R.id.assistbarrecording).clearAnimation();
							barLayout.findViewById(R.id.seperator3).setVisibility(View.GONE);
							barLayout.findViewById(R.id.assistbarrecording).setVisibility(View.GONE);
							refreshLayout();

							Toast.showBottomToast(context, getString(R.string.SR_NOT_RECORDED));
						}
					}
				});

			}
			if (sessionStateID.equalsIgnoreCase("end.button.prompt.id")) {
				//Dim and disable the bar buttons while the end button prompt id is 0
				if (SettingsCache.getInt("end.button.prompt.id", -1).intValue() == 0)
				{
					if (barExpanded) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								barLayout.findViewById(R.id.assistbarcancel).setAlpha(0.5f);
								barLayout.findViewById(R.id.assistbarcancel).setEnabled(false);
								// Pause and arrow are dimmed only if they are currently enabled,
								// so buttons already disabled for other reasons keep their own
								// state.
								if (barLayout.findViewById(R.id.assistbarpause).isEnabled()) {
									barLayout.findViewById(R.id.assistbarpause).setAlpha(0.5f);
									barLayout.findViewById(R.id.assistbarpause).setEnabled(false);
								}
								if (barLayout.findViewById(R.id.assistbararrow).isEnabled()) {
									barLayout.findViewById(R.id.assistbararrow).setAlpha(0.5f);
									barLayout.findViewById(R.id.assistbararrow).setEnabled(false);
								}
								barLayout.invalidate();
							}
						});
					}
				} else {
					// Any value other than 0, including -1 when the key is unset, restores the
					// buttons through onUnset.
					onUnset(sessionStateID);
				}
			}
			if (sessionStateID.startsWith("ToolState:")) {
				if (barExpanded) {
					// Only this one tool-state key updates the arrow; other ToolState: keys are
					// ignored here.
					if (sessionStateID.equalsIgnoreCase("ToolState:-32767")) {
						updateArrowState();
					}
				}
			}
		}


		@Override
		public void onUnset(String sessionStateID) {
			// The same refresh runs when the suspended flag is cleared, so the arrow and pause
			// button can become usable again.
			if (sessionStateID.equalsIgnoreCase("SESSION_SUSPENDED")) {
				if (barExpanded) {
					updateArrowState();
				}
				refreshLayout();
			}
			if (sessionStateID.equalsIgnoreCase("end.button.prompt.id")) {
				// Undoes the dimming from onSet: the cancel button is re-enabled, and
				// updateArrowState recomputes the arrow and pause buttons.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (barExpanded) {
							barLayout.findViewById(R.id.assistbarcancel).setAlpha(1.0f);
							barLayout.findViewById(R.id.assistbarcancel).setEnabled(true);
							updateArrowState();
						}
					}
				});
			}
		}

		@SuppressWarnings("static-access")
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			boolean isConsumed = false;
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downX = barParams.x;
					downY = barParams.y;
					touchX = event.getRawX();
					touchY = event.getRawY();
					barLayout.setAlpha(1.0f);
					isConsumed = false;
					break;
				case MotionEvent.ACTION_MOVE:
					// A move cancels the pending snap, so the bar is not pulled back in the middle
					// of a drag.
					if (pendingTaskId.get() != 0) {
						TaskManager.getInstance("").cancelTask(pendingTaskId.get());
						pendingTaskId.set(0);
					}
					// The new position is the window position at down plus the raw finger offset;
					// for example, down at x=100 with the finger moving from 400 to 450 gives
					// x=150.
					barParams.x = downX + (int) (event.getRawX() - touchX);
					barParams.y = downY + (int) (event.getRawY() - touchY);

					Point displaySize = DisplayUtil.getPhysicalDisplaySize(context, Display.DEFAULT_DISPLAY);
					// While the bar is strictly inside the screen height and not already
					// horizontal, it is switched to horizontal and the three buttons' margins are
					// rotated to match.
					if (barParams.y > 0 && barParams.y < displaySize.y && barLayout.getOrientation() != LinearLayout.HORIZONTAL) {
						barLayout.setOrientation(LinearLayout.HORIZONTAL);
						rotateMargins(LinearLayout.HORIZONTAL, R.id.assistbararrow);
						rotateMargins(LinearLayout.HORIZONTAL, R.id.assistbarpause);
						rotateMargins(LinearLayout.HORIZONTAL, R.id.assistbarcancel);
					}
					((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(barLayout, barParams);
					isConsumed = false;
					break;
				case MotionEvent.ACTION_UP:
					if (event.getEventTime() - event.getDownTime() < 300) {
						if (view.getId() == R.id.assistbararrow) {
							rcEnablerClicked(view);
						}

						if (view.getId() == R.id.assistbarcancel) {
							// Opens the end-session dialog, then disables the cancel button so
							// another tap cannot open it again. The 1000 ms snap queued here is
							// replaced by the one queued at the end of ACTION_UP.
							Intent intent = ApDialogActivity.createEndSessionIntent(getApplicationContext(), (short) 0);
							intent.setPackage(getPackageName());
							intent.setFlags(273809408);
							context.startActivity(intent);
							view.setAlpha(0.5f);
							view.setEnabled(false);
							scheduleSnapToEdge(1000);
						}

						if (view.getId() == R.id.assistbarpause) {
							// Broadcasts the pause request and flips the icon locally from
							// streamRunning; the toast is shown only when pausing.
							Intent intent = new Intent();
							intent.setAction("lannotia.pause_notification");
							intent.setPackage(context.getPackageName());
							context.sendBroadcast(intent);
							if (streamRunning.get()) {
								streamRunning.set(false);
								((ImageButton) view).setImageResource(R.drawable.ic_floatillal_play);
								Toast.showBottomToast(context, context.getString(R.string.PAUSE_CSR_CANT_SEE));
							} else {
								streamRunning.set(true);
								((ImageButton) view).setImageResource(R.drawable.ic_floatilla_pause);
							}
						}

						// Tapping the icon or the root toggles the expanded state. Expanding
						// recomputes the arrow and pause buttons and dims the cancel button while
						// end.button.prompt.id is 0.
						if (view.getId() == R.id.assistbaricon || view.getId() == R.id.assistbarLL) {
							if (!barExpanded) {
								updateArrowState();
								barLayout.findViewById(R.id.assistbarcancel).setVisibility(View.VISIBLE);
								if (SettingsCache.getInt("end.button.prompt.id", -1).intValue() == 0)
								{
									barLayout.findViewById(R.id.assistbarcancel).setAlpha(0.5f);
									barLayout.findViewById(R.id.assistbarcancel).setEnabled(false);
								} else {
									barLayout.findViewById(R.id.assistbarcancel).setAlpha(1.0f);
									barLayout.findViewById(R.id.assistbarcancel).setEnabled(true);
								}
								updatePauseButton();
								barExpanded = true;
							} else {
								hideButtons();
							}
							((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(barLayout, barParams);
						}
					}
					scheduleSnapToEdge(5000);
					break;
				default:
					break;
			}
			return isConsumed;
		}
	}

	@SuppressWarnings("deprecation")
	private void addViews() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					WindowManager wm =
							(WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
					wm.addView(barLayout, barParams);
					wm.addView(bottomBorder, bottomParams);
					wm.addView(rightBorder, rightParams);
					wm.addView(leftBorder, leftParams);
					wm.addView(topBorder, topParams);
				} catch (Exception e) {
					Logger.logException(e);
				}
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void removeViews() {
		// Removes each non-null window and drops the bar and its listener. This runs later on the
		// main thread, so overlayInitialized stays true until then, and a showOverlay call in
		// between returns without rebuilding.
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					WindowManager wm =
							(WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
					if (barLayout != null)
						wm.removeViewImmediate(barLayout);
					if (bottomBorder != null)
						wm.removeViewImmediate(bottomBorder);
					if (rightBorder != null)
						wm.removeViewImmediate(rightBorder);
					if (leftBorder != null)
						wm.removeViewImmediate(leftBorder);
					if (topBorder != null)
						wm.removeViewImmediate(topBorder);
					barLayout.setOnTouchListener(null);
					touchListener.barExpanded = false;
					touchListener = null;
					barLayout = null;
					overlayInitialized = false;
				} catch (Exception e) {
					Logger.logException(e);
				}
			}
		});
	}

	/**
	 * Builds the overlay only when the platform setting or AppUtil permits drawing over other
	 * apps. Otherwise it does nothing and overlayInitialized stays false, so a later consent or
	 * OPEN event retries. overlayInitialized is set at once, even though addViews only queues the
	 * window additions.
	 */
	private void showOverlay() {
		if (overlayInitialized)
			return;
		boolean canDraw = Settings.canDrawOverlays(getApplicationContext()) ||
				AppUtil.canDrawOverlays(getApplicationContext());
		if (canDraw) {
			touchListener = new OverlayTouchListener();
			createBarView();
			createBorders();
			addViews();
			ArrayList<String> stateIds = new ArrayList<>();
			stateIds.add("XRC_ENABLED");
			stateIds.add("SESSION_SUSPENDED");
			stateIds.add("ToolState:");// register for any state starting with ToolState:
			stateIds.add("ENABLED_FEATURES");
			stateIds.add("STREAM_STATUS");
			stateIds.add("end.button.prompt.id");
			stateIds.add("SESSION_RECORDING");
			// This listener is removed again in hideOverlay before the views are removed.
			SettingsCache.addListener(touchListener, stateIds);
			overlayInitialized = true;
		}
	}

	private void hideOverlay() {
		if (overlayInitialized) {
			SettingsCache.removeListener(touchListener, null);
			removeViews();
		}
	}

	/**
	 * Chooses the arrow's look from the tool state and ENABLED_FEATURES; arrow and pause are set
	 * up only while the tool is OPEN or SUSPEND. A mask matches only when all of its bits are set
	 * in ENABLED_FEATURES. XRC is checked first, then RC, then RV, and the first match wins.
	 */
	private void updateArrowState() {
		boolean toShow = false;
		// Tool state is OPEN or SUSPEND
		if (ToolState.fromOrdinal(SettingsCache.getInt("ToolState:-32767", ToolState.IDLE.ordinal())) == ToolState.OPEN
				|| ToolState.fromOrdinal(SettingsCache.getInt("ToolState:-32767", ToolState.IDLE.ordinal())) == ToolState.SUSPEND) {
			toShow = true;
		}

		View arrowView = barLayout.findViewById(R.id.assistbararrow);
		View pauseView = barLayout.findViewById(R.id.assistbarpause);
		if (toShow) {
			int enabledfeatures = SettingsCache.getInt("ENABLED_FEATURES", 0);
			// XRC is enabled
			if ((ControlFlags.XRC.getMask() & enabledfeatures) == ControlFlags.XRC.getMask()) {
				if (!SettingsCache.getBoolean(context, "XRC_ENABLED", false)) {
					((ImageButton) barLayout.findViewById(R.id.assistbararrow)).setImageResource(R.drawable.ic_remote_view_floatila_disable);
					arrowView.setEnabled(false);
				} else {
					// remote control enabled
					((ImageButton) arrowView).setImageResource(R.drawable.ic_remote_control_floatila);
					((ImageButton) arrowView).setContentDescription(getString(R.string.CUSTOMER_SCREEN_CTRL));
					// With XRC on, the arrow is usable only while the session is not suspended.
					if (!SettingsCache.isSet("SESSION_SUSPENDED")) {
						arrowView.setAlpha(1.0f);
						arrowView.setClickable(true);
						arrowView.setEnabled(true);
					} else {
						arrowView.setAlpha(0.5f);
						arrowView.setEnabled(false);
					}
				}
			} else if ((ControlFlags.RC.getMask() & enabledfeatures) == ControlFlags.RC.getMask()) {
				((ImageButton) barLayout.findViewById(R.id.assistbararrow)).setImageResource(R.drawable.ic_remote_control_floatila);
				((ImageButton) arrowView).setContentDescription(getString(R.string.CUSTOMER_SCREEN_CTRL));
				arrowView.setAlpha(0.5f);
				arrowView.setEnabled(false);
			} else if ((ControlFlags.RV.getMask() & enabledfeatures) == ControlFlags.RV.getMask()) {
				((ImageButton) barLayout.findViewById(R.id.assistbararrow)).setImageResource(R.drawable.ic_remote_view_floatila_disable);
				((ImageButton) arrowView).setContentDescription(getString(R.string.CUSTOMER_SCREEN_VIEW));
				arrowView.setEnabled(false);
			}

			if (SettingsCache.isSet("SESSION_SUSPENDED")) {
				pauseView.setAlpha(0.5f);
				pauseView.setEnabled(false);
			} else {
				pauseView.setAlpha(1.0f);
				pauseView.setEnabled(true);
			}

			// Visibility follows the enabled state just set, so only a usable arrow is shown; the
			// pause button is shown and then refined by updatePauseButton.
			if (arrowView.isEnabled()) {
				arrowView.setVisibility(View.VISIBLE);
			} else {
				arrowView.setVisibility(View.GONE);
			}
			pauseView.setVisibility(View.VISIBLE);
			updatePauseButton();
		} else {
			// When the tool is neither OPEN nor SUSPEND, arrow and pause are hidden, but only if
			// the arrow was visible.
			if (arrowView.getVisibility() == View.VISIBLE) {
				arrowView.setVisibility(View.GONE);
				pauseView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Does nothing unless XRC_ENABLED is true. Otherwise it starts the user-content prompt with a
	 * request to turn the XRC feature off, plus a ResultReceiver for the answer. Because the
	 * receiver is created with a null Handler, onReceiveResult runs on whichever thread sends the
	 * result. Accept stores XRC_ENABLED false and switches the arrow to the remote-control icon;
	 * Deny stores true; other choices change nothing.
	 */
	public void rcEnablerClicked(final View v) {
		if (SettingsCache.getBoolean(context, "XRC_ENABLED", false)) {
			Intent intent = new Intent();
			intent.setPackage(getPackageName());
			intent.setFlags(344489984);
			intent.putExtra("user_notification_type", PinPromptType.FeatureRequestWithUserContent.getValue());
			intent.putExtra("FEATURE_ID", ControlFlags.XRC.getMask());
			intent.putExtra("ENABLE_FEATURE", false);
			intent.putExtra("RESULT_RECEIVER", new ResultReceiver(null) {
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					super.onReceiveResult(resultCode, resultData);
					// resultCode is read as an ordinal of ConsentChoice.
					ConsentChoice action = ConsentChoice.values()[resultCode];
					switch (action) {
						case Accept:
							SettingsCache.putBoolean("XRC_ENABLED", false);
							((ImageButton) v).setImageResource(R.drawable.ic_remote_control_floatila);
							((ImageButton) v).setContentDescription(getString(R.string.CUSTOMER_SCREEN_CTRL));
							((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(barLayout, barParams);
							break;
						case Deny:
							SettingsCache.putBoolean("XRC_ENABLED", true);
							break;
						default:
							break;
					}
				}
			});
			intent.setAction("com.lannotia.views.svc_req_user_content");
			startActivity(intent);
		}
	}


	/**
	 * Posts a layout update for the bar. The null check covers calls that land after removeViews
	 * has cleared barLayout, and errors from updateViewLayout, such as a view that is not
	 * attached, are logged.
	 */
	private void refreshLayout() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (barLayout != null && barParams != null) {
						((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(barLayout, barParams);
					}
				} catch (Exception e) {
					Logger.logException(e);
				}
			}
		});
	}


	//Pause and resume button to show relevant icon based on the control state of the stream
	private void updatePauseButton() {
		// STREAM_STATUS holds a StreamingState ordinal; an unset key reads as IDLE, which leaves
		// the buttons untouched. Streaming shows the pause icon and marks the stream running,
		// while a pause by the user or by the bearer shows the play icon and marks it stopped.
		StreamingState ss = StreamingState.values()[SettingsCache.getInt("STREAM_STATUS", StreamingState.IDLE.ordinal())];
		switch (ss) {
			case STREAMING:
				streamRunning.set(true);
				((ImageButton) barLayout.findViewById(R.id.assistbarpause)).setVisibility(View.VISIBLE);
				((ImageButton) barLayout.findViewById(R.id.assistbarpause)).setEnabled(true);
				((ImageButton) barLayout.findViewById(R.id.assistbarpause)).setClickable(true);
				((ImageButton) barLayout.findViewById(R.id.assistbarcancel)).setEnabled(true);
				((ImageButton) barLayout.findViewById(R.id.assistbarcancel)).setClickable(true);
				((ImageButton) barLayout.findViewById(R.id.assistbarpause)).setImageResource(R.drawable.ic_floatilla_pause);
				break;
			case PAUSED_BY_USER:
			case PAUSED_BY_BEARER:
				streamRunning.set(false);
				((ImageButton) barLayout.findViewById(R.id.assistbarpause)).setVisibility(View.VISIBLE);
				((ImageButton) barLayout.findViewById(R.id.assistbarpause)).setEnabled(true);
				((ImageButton) barLayout.findViewById(R.id.assistbarpause)).setClickable(true);
				((ImageButton) barLayout.findViewById(R.id.assistbarcancel)).setEnabled(true);
				((ImageButton) barLayout.findViewById(R.id.assistbarcancel)).setClickable(true);
				((ImageButton) barLayout.findViewById(R.id.assistbarpause)).setImageResource(R.drawable.ic_floatillal_play);
				break;
			// An ACL pause hides and disables the pause button but keeps cancel usable, and it
			// leaves streamRunning unchanged.
			case PAUSED_BY_ACL:
				((ImageButton) barLayout.findViewById(R.id.assistbarpause)).setVisibility(View.GONE);
				((ImageButton) barLayout.findViewById(R.id.assistbarpause)).setEnabled(false);
				((ImageButton) barLayout.findViewById(R.id.assistbarpause)).setClickable(false);
				((ImageButton) barLayout.findViewById(R.id.assistbarcancel)).setEnabled(true);
				((ImageButton) barLayout.findViewById(R.id.assistbarcancel)).setClickable(true);
				break;
			case IDLE:
			default:
				break;
		}
	}
}
