/*
 * Records a short swing video from a live camera preview and hands it to PlaybackActivity. Tapping
 * the record button hides the controls, then either records at once or posts a CountdownRunnable
 * on mHandler that re-runs every 200 ms, fires two flashes and turns the torch on before calling
 * recordVideo. recordVideo prepares a MediaRecorder on the unlocked camera, starts it, and
 * schedules a Timer task 6 s later that stops recording, stores the best location fix under the
 * video path, and launches playback. Location updates from network and GPS run between onResume
 * and onPause. The two radial menus are kept to one open at a time, and the record button fades
 * out while either is open.
 */
package activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import camera.CameraSurfaceView;

import com.golftec.R;

import data.GolftecSharedPrefs;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import widgets.RadialMenu;
import widgets.SwingToggleMenu;
import widgets.TimerToggleMenu;
import widgets.TouchListeningRelativeLayout;

/**
 * Allows user to record a swing video.
 */
public class RecordActivity extends BaseActivity implements SurfaceHolder.Callback,
		SwingToggleMenu.OnSwingModeChangedListener {
	/**
	 * Dialog id understood by onCreateDialog, which builds a plain Dialog from the help layout;
	 * any other id yields null.
	 */
	public static final int DIALOG_TYPE_HELP = 0;

	/**
	 * Captured so anonymous listeners and the Timer task can reach the activity, where `this`
	 * would mean the inner class.
	 */
	private final Context mContext = this;
	private Animation mFadeIn;
	private Animation mFadeOut;
	private Timer mTimer;
	private Handler mHandler;
	private String mVideoPath;
	private TimerToggleMenu mTimerMenu;
	private SwingToggleMenu mSwingMenu;
	private TouchListeningRelativeLayout mTouchListeningLayout;
	private ImageView mHelpButton;
	private FrameLayout mCameraPreviewContainer;
	private CameraSurfaceView mCameraSurfaceView;
	private ImageView mSwingViewOverlay;
	private View mRecordButton;
	private MediaRecorder mMediaRecorder;
	private TextView mCountdownTextView;
	private TextView mGetReadyTextView;
	/**
	 * Set just before the recorder starts and cleared by the stop task; onBackPressed reads it to
	 * ignore back while recording.
	 */
	private boolean mIsRecording = false;
	/**
	 * True only between a countdown being posted and recordVideo or cancelCountdown, so onStop
	 * knows whether a countdown must be cancelled.
	 */
	private boolean mIsInCountdownMode = false;
	private LocationManager mLocationManager;
	private LocationListener mLocationListener;
	/**
	 * Most accurate fix seen so far, seeded in onResume from the last known network location; it
	 * may stay null, in which case no coordinates are saved.
	 */
	private Location mBestLocation;

	private TouchListeningRelativeLayout.OnActionDownListener mOnActionDownListener = new TouchListeningRelativeLayout.OnActionDownListener() {
		@Override
		public boolean onActionDown(MotionEvent event) {
			// Returns true only when the touch landed outside an open menu and collapsed it, so
			// that touch goes no further.
			boolean toggleConsumed = false;
			RadialMenu currentExpandedMenu = null;

			if (mSwingMenu.isExpanded()) {
				currentExpandedMenu = mSwingMenu;
			}
			// Checked second, so if both menus were open the timer menu would be the one tested;
			// onExpand normally keeps only one open.
			if (mTimerMenu.isExpanded()) {
				currentExpandedMenu = mTimerMenu;
			}

			if (currentExpandedMenu != null) {
				Rect menuHitRect = new Rect();
				currentExpandedMenu.getHitRect(menuHitRect);
				// A touch inside the menu's hit rectangle leaves it open so the menu can handle
				// its own item taps.
				boolean shouldCollapseMenu = !menuHitRect
						.contains((int) event.getX(), (int) event.getY());
				if (shouldCollapseMenu) {
					currentExpandedMenu.collapseMenu();
					toggleConsumed = true;
				}
			}
			return toggleConsumed;
		}
	};

	private RadialMenu.OnExpandListener mOnExpandListener = new RadialMenu.OnExpandListener() {

		@Override
		public void onExpand(RadialMenu radialMenu) {
			// hide the record button while a menu is open
			if (mRecordButton.getVisibility() == View.VISIBLE) {
				// The fade-out listener sets the button GONE when the animation ends, so it cannot
				// be tapped while a menu is open.
				mRecordButton.startAnimation(mFadeOut);
			}

			// only one menu may be expanded at a time
			if (radialMenu == mTimerMenu) {
				mSwingMenu.collapseMenu();
			} else {
				mTimerMenu.collapseMenu();
			}
		}

		@Override
		public void onCollapse(RadialMenu radialMenu) {
			// The button returns only once neither menu is expanded.
			if (!mSwingMenu.isExpanded() && !mTimerMenu.isExpanded()) {
				mRecordButton.setVisibility(View.VISIBLE);
				mRecordButton.startAnimation(mFadeIn);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Make it full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.record);

		// Must follow setContentView, since it looks the views up in the inflated layout.
		getViews();

		getSupportActionBar().hide();

		mSwingMenu.setOnExpandListener(mOnExpandListener);
		mSwingMenu.setOnSwingModeChangedListener(this);

		mTimerMenu.setOnExpandListener(mOnExpandListener);

		// Created in code and added to the container; this activity is its SurfaceHolder callback,
		// so surfaceChanged resizes it to fit.
		mCameraSurfaceView = new CameraSurfaceView(this);
		mCameraSurfaceView.setCallback(this);
		mCameraPreviewContainer.addView(mCameraSurfaceView);

		mRecordButton.setOnClickListener(mStartRecordingListener);

		// mAppId comes from BaseActivity; for APP_GOLFTEC the help button is never shown, and
		// configureUiForRecordingMode keeps it hidden.
		if (mAppId == APP_GOLFTEC) {
			mHelpButton.setVisibility(View.GONE);
		} else {
			mHelpButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// inflate layout
					LayoutInflater inflater = (LayoutInflater) v.getContext()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View layout = inflater.inflate(R.layout.record_help_dialog,
							(ViewGroup) findViewById(R.id.record_help_layout_root));

					// customize dialog
					AlertDialog.Builder builder = new AlertDialog.Builder(
							mContext);

					final AlertDialog alertDialog = builder
							.setView(layout)
							.setPositiveButton(
									"Done",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									})
							.create();

					// show dialog to user
					alertDialog.show();
				}
			});
		}

		// The Timer runs the stop task on its own thread, while the Handler, created here on the
		// main thread, drives the countdown ticks there.
		mTimer = new Timer();
		mHandler = new Handler();

		mTouchListeningLayout
				.setOnActionDownListener(mOnActionDownListener);

		// Shows the overlay that matches whichever mode the menu starts in; later changes arrive
		// through onSwingModeChanged.
		updateSwingOverlay(mSwingMenu.getCurrentSwingMode());

		// Must finish before any menu can expand, because onExpand starts mFadeOut.
		initializeAnimations();
	}

	private void getViews() {
		mSwingMenu = (SwingToggleMenu) findViewById(R.id.swingMenu);
		mTimerMenu = (TimerToggleMenu) findViewById(R.id.timerMenu);
		mTouchListeningLayout = (TouchListeningRelativeLayout) findViewById(R.id.touchListeningLayout);
		mCameraPreviewContainer = (FrameLayout) findViewById(R.id.camera_preview);
		mSwingViewOverlay = (ImageView) findViewById(R.id.camera_overlay);
		mHelpButton = (ImageView) findViewById(R.id.record_help);
		mRecordButton = findViewById(R.id.start_recording);
		mCountdownTextView = (TextView) findViewById(R.id.countdownTextView);
		mGetReadyTextView = (TextView) findViewById(R.id.getReadyTextView);
	}

	private void initializeAnimations() {
		mFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		mFadeOut.setAnimationListener(mFadeOutAnimationListener);

		mFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		mFadeIn.setAnimationListener(mFadeInAnimationListener);
	}

	private Animation.AnimationListener mFadeInAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationEnd(Animation animation) {
			// ignore
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			// ignore
		}

		@Override
		public void onAnimationStart(Animation animation) {
			// Made visible at the start so the fade-in is actually seen after the button was GONE.
			mRecordButton.setVisibility(View.VISIBLE);
		}
	};

	private Animation.AnimationListener mFadeOutAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationEnd(Animation animation) {
			// Leaves the button GONE after fading so it neither shows nor takes taps.
			mRecordButton.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			// ignore
		}

		@Override
		public void onAnimationStart(Animation animation) {
			mRecordButton.setVisibility(View.VISIBLE);
		}
	};

	@Override
	public void onSwingModeChanged(int swingMode) {
		updateSwingOverlay(swingMode);
	}

	private void updateSwingOverlay(int swingMode) {
		// Any mode other than SWING_MODE_SIDE shows the front-view silhouette.
		if (swingMode == SwingToggleMenu.SWING_MODE_SIDE) {
			mSwingViewOverlay.setImageResource(R.drawable.golfer_white_side);
		} else {
			mSwingViewOverlay.setImageResource(R.drawable.golfer_white_front);
		}
	}

	@Override
	public void onBackPressed() {
		// Back is swallowed only while recording; during a countdown it still works, and onStop
		// then cancels the countdown.
		if (!mIsRecording) {
			super.onBackPressed();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_TYPE_HELP:
			dialog = new Dialog(this);
			dialog.setContentView(R.layout.record_help_dialog);
			break;
		default:
			dialog = null;
		}

		return dialog;
	}

	/**
	 * Modifies UI appearance for a normal swing recording state.
	 */
	private void configureUiForRecordingMode(boolean isInRecordingMode) {
		// true hides every control; false restores them. Both countdown labels are always hidden
		// here, and CountdownRunnable's constructor shows them again when needed.
		if (mAppId == APP_GOLFTEC) {
			mHelpButton.setVisibility(View.GONE);
		} else {
			mHelpButton.setVisibility(isInRecordingMode ? View.GONE
					: View.VISIBLE);
		}
		mSwingViewOverlay.setVisibility(isInRecordingMode ? View.GONE
				: View.VISIBLE);
		mTimerMenu.setVisibility(isInRecordingMode ? View.GONE : View.VISIBLE);
		mSwingMenu.setVisibility(isInRecordingMode ? View.GONE : View.VISIBLE);
		mRecordButton.setVisibility(isInRecordingMode ? View.GONE
				: View.VISIBLE);
		mGetReadyTextView.setVisibility(View.GONE);
		mCountdownTextView.setVisibility(View.GONE);
	}

	private View.OnClickListener mStartRecordingListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// immediately hide UI options
			configureUiForRecordingMode(true);

			// get inputs for recording
			long countdownTime = mTimerMenu.getCurrentRecordDelay();

			// proceed, based on available time
			if (countdownTime > 0) {
				// start countdown sequence
				mIsInCountdownMode = true;
				// The constructor runs here on the main thread and shows the labels; the post
				// makes the first tick run right away.
				CountdownRunnable countdownRunnable = new CountdownRunnable(
						countdownTime);
				mHandler.post(countdownRunnable);
			} else {
				// no countdown necessary
				recordVideo();
			}
		}
	};

	private class CountdownRunnable implements Runnable,
			CameraSurfaceView.OnFlashCompletionListener {
		/**
		 * Ticks every 200 ms, so the shown number lags a change of second by at most that long.
		 */
		private final long mCountdownRefreshInterval = 200;
		private long mTotalCountdownMilliseconds;
		private long mStartTime;
		private int mTotalCountdownSeconds;

		private boolean mHasSetInitialTime = false;
		private boolean mHasPerformedFirstFlash = false;
		private boolean mHasPerformedSecondFlash = false;
		private boolean mHasPerformedFinalFlash = false;

		/**
		 * @param totalMillisecondsTime
		 *            - total number of milliseconds to countdown for before
		 *            recording
		 */
		public CountdownRunnable(long totalMillisecondsTime) {
			// setup state
			mTotalCountdownMilliseconds = totalMillisecondsTime;
			// Integer division truncates: 2500 ms gives 2 whole seconds.
			mTotalCountdownSeconds = (int) (mTotalCountdownMilliseconds / 1000);

			// set appropriate UI elements visible
			mGetReadyTextView.setVisibility(View.VISIBLE);
			mCountdownTextView.setVisibility(View.VISIBLE);
		}

		@Override
		public void run() {
			long now = System.currentTimeMillis();
			// Start time is taken on the first tick rather than in the constructor, so any delay
			// before the post runs does not shorten the countdown.
			if (!mHasSetInitialTime) {
				mStartTime = now;
				mHasSetInitialTime = true;
			}

			long elapsedTime = now - mStartTime;
			// Once the full delay has elapsed the runnable records and does not repost itself,
			// which ends the loop.
			if (elapsedTime >= mTotalCountdownMilliseconds) {
				Log.d("countdowntimer", "elapsedTime:  " + elapsedTime);
				startVideoRecording();
			} else {
				int elapsedSeconds = (int) (elapsedTime / 1000);
				int remainingSeconds = mTotalCountdownSeconds
						- elapsedSeconds;
				// Clamped so 0 is never shown. For 5000 ms: elapsed 0 shows 5, 1200 shows 4, 4800
				// shows 1; for 2500 ms, elapsed 2400 gives 2 - 2 = 0, shown as 1.
				remainingSeconds = remainingSeconds < 1 ? 1 : remainingSeconds;
				mCountdownTextView.setText(String.valueOf(remainingSeconds));

				// handle flash logic
				handleFlash(remainingSeconds);

				// post to handler for next refresh
				mHandler.postDelayed(this, mCountdownRefreshInterval);
			}
		}

		/**
		 * Begins video recording, removes any event callbacks, and makes
		 * appropriate UI elements invisible.
		 */
		private void startVideoRecording() {
			// Clears every pending callback on mHandler, not only this runnable, before recording
			// begins.
			mHandler.removeCallbacksAndMessages(null);
			mGetReadyTextView.setVisibility(View.GONE);
			mCountdownTextView.setVisibility(View.GONE);
			recordVideo();
			Log.d("countdowntimer",
					"startVideoRecording time:  "
							+ (System.currentTimeMillis() - mStartTime));
		}

		/**
		 * Takes in a countdown number and performs flash-related actions like
		 * flashing and turning torch on.
		 */
		private void handleFlash(int countdownNumber) {
			// run repeats about five times a second, so each flag makes its step happen once. With
			// a delay under 3 s the first flash is skipped, since 3 is never shown.
			if (countdownNumber == 3 && !mHasPerformedFirstFlash) {
				// flash
				mCameraSurfaceView.singleFlash(null);

				// make sure we don't redundantly perform action
				mHasPerformedFirstFlash = true;
			} else if (countdownNumber == 2 && !mHasPerformedSecondFlash) {
				// flash
				mCameraSurfaceView.singleFlash(null);

				// make sure we don't redundantly perform action
				mHasPerformedSecondFlash = true;
			} else if (countdownNumber == 1 && !mHasPerformedFinalFlash) {
				// make sure we don't redundantly perform action
				mHasPerformedFinalFlash = true;

				// turn torch on
				mCameraSurfaceView.turnCameraTorchOn();
			}
		}

		@Override
		public void onFlashComplete() {
			Log.d("countdowntimer",
					"onFlashComplete time:  "
							+ (System.currentTimeMillis() - mStartTime));
		}
	}

	/**
	 * Cancels current countdown process in handler, resets state, and makes
	 * appropriate views visible.
	 */
	private void cancelCountdown() {
		// Called from onStop. It drops pending ticks, turns off a torch left on at count 1, and
		// restores the controls.
		mIsInCountdownMode = false;
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		mCountdownTextView.setText("");
		mCameraSurfaceView.turnCameraTorchOff();
		configureUiForRecordingMode(false);
	}

	private void recordVideo() {
		// Cleared first so onStop no longer treats the activity as counting down once recording is
		// under way.
		mIsInCountdownMode = false;
		boolean success = prepareVideoRecorder();

		if (!success) {
			// The torch may be on from the countdown, and the preview was stopped for the
			// recorder.
			mCameraSurfaceView.turnCameraTorchOff();
			// On every failure path prepareVideoRecorder has already released the recorder and
			// relocked the camera, so the preview can be restarted directly.
			mCameraSurfaceView.getCamera().startPreview();
			configureUiForRecordingMode(false);
			Toast.makeText(this, R.string.record_error_message,
					Toast.LENGTH_SHORT).show();
		} else {
			// Set before start so back is ignored from the moment recording begins.
			mIsRecording = true;

			mMediaRecorder.start();

			// The torch lit during the countdown is turned off once the recorder is running.
			mCameraSurfaceView.turnCameraTorchOff();

			// stop recording after a fixed length of 6 seconds
			mTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					// This runs on the Timer's thread, not the main thread. It stops before
					// releasing, and releasing locks the camera back for the app.
					mIsRecording = false;
					mMediaRecorder.stop();
					releaseMediaRecorder();

					GolftecSharedPrefs prefs = new GolftecSharedPrefs(
							getApplicationContext());

					// Coordinates are saved only when a fix exists, keyed by the video path so
					// they can be found for this file later.
					if (mBestLocation != null) {
						// store video coordinates
						prefs.setVideoLat(mVideoPath,
								mBestLocation.getLatitude());
						prefs.setVideoLong(mVideoPath,
								mBestLocation.getLongitude());
						prefs.commit();
					}

					Intent intent = new Intent(mContext,
							PlaybackActivity.class);

					Bundle bundle = new Bundle();
					// The user held by BaseActivity is packed into its own Bundle and sent under
					// "golftec_user" alongside the app id and video path.
					mUser.saveToBundle(bundle);

					timerCompleted();

					intent.putExtra("golftec_user", bundle);
					intent.putExtra("app_id", mAppId);
					intent.putExtra("video_path", mVideoPath);
					startActivity(intent);
					// Finishing removes this screen, so leaving playback does not return to a
					// camera whose recorder was released.
					finish();
				}
			}, 6000L);
		}
	}

	private Runnable timerCompleted_UI = new Runnable() {
		@Override
		public void run() {

		}
	};

	/**
	 * Posts timerCompleted_UI to the main thread, because the caller is the Timer's background
	 * thread.
	 */
	private void timerCompleted() {
		runOnUiThread(timerCompleted_UI);
	}

	@Override
	public void onResume() {
		super.onResume();

		// A new listener is created on each resume and removed in onPause, so updates are received
		// only while the activity is in the foreground.
		mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		// Define a listener that responds to location updates
		mLocationListener = new LocationListener() {
			public void onLocationChanged(Location location) {
				// Keeps the fix with the smallest accuracy radius: a 40 m fix is replaced by a 12
				// m one, but a later 25 m fix does not replace the 12 m one.
				if (mBestLocation == null) {
					mBestLocation = location;
					Log.d("location", "First Location:"
							+ location.getAccuracy() + " - "
							+ location.getLatitude() + ","
							+ location.getLongitude());
				} else if (location.getAccuracy() < mBestLocation
						.getAccuracy()) {
					mBestLocation = location;
					Log.d("location", "better location"
							+ location.getAccuracy() + " - "
							+ location.getLatitude() + ","
							+ location.getLongitude());
				}
			}

			public void onStatusChanged(String provider, int status,
					Bundle extras) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onProviderDisabled(String provider) {
			}
		};

		// Seeding with the last known network fix replaces any fix from an earlier resume; it may
		// be null, and stays in use until a more accurate fix arrives.
		mBestLocation = mLocationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		// Register the listener with the Location Manager to
		// receive location updates
		mLocationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);

		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				0, 0, mLocationListener);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Remove the listener previously added
		mLocationManager.removeUpdates(mLocationListener);
	}

	@Override
	public void onStop() {
		super.onStop();

		// A countdown left running would later start recording in the background, so it is
		// cancelled here; a recording already in progress is not affected.
		if (mIsInCountdownMode) {
			cancelCountdown();
		}
	}

	@Override
	protected void onDestroy() {
		// Pending countdown callbacks are dropped, and the Timer's thread ends, so none run after
		// the activity is destroyed.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		mTimer.cancel();

		super.onDestroy();
	}

	@Override
	protected String getAnalyticsViewName() {
		return "RecordSwing";
	}

	private void releaseMediaRecorder() {
		// Does nothing when no recorder exists. reset precedes release, and lock returns the
		// camera that prepareVideoRecorder unlocked.
		if (mMediaRecorder != null) {
			mMediaRecorder.reset();
			mMediaRecorder.release();
			mMediaRecorder = null;

			// Lock camera for later use i.e taking it back from MediaRecorder
			mCameraSurfaceView.getCamera().lock();
		}
	}

	private boolean prepareVideoRecorder() {
		// The setters below follow MediaRecorder's required order: camera and sources, then
		// profile, output file, size and hints, and prepare last. Calling them out of order throws
		// IllegalStateException.
		mMediaRecorder = new MediaRecorder();

		// Step 1: Unlock and set camera to MediaRecorder
		mCameraSurfaceView.stopPreview();
		// The camera must be unlocked for MediaRecorder to use it; releaseMediaRecorder relocks
		// it.
		mCameraSurfaceView.getCamera().unlock();
		mMediaRecorder.setCamera(mCameraSurfaceView.getCamera());

		// Step 2: Set audio source and video source
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

		// Step 3: Set camcorder profile, preferring 720p where available
		CamcorderProfile profile = null;
		// 720p is used only from API 11 and only if the device reports that profile; otherwise
		// QUALITY_HIGH is used.
		if (Build.VERSION.SDK_INT >= 11) {
			if (CamcorderProfile
					.hasProfile(CamcorderProfile.QUALITY_720P)) {
				profile = CamcorderProfile
						.get(CamcorderProfile.QUALITY_720P);
			}
		}
		if (profile == null) {
			profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
		}

		Log.d("CAMERA",
				"Video Height = "
						+ String.valueOf(profile.videoFrameHeight));
		Log.d("CAMERA", "Video Width = "
				+ String.valueOf(profile.videoFrameWidth));
		Log.d("CAMERA",
				"Frame Rate = " + String.valueOf(profile.videoFrameRate));
		Log.d("CAMERA", "Bit Rate = " + String.valueOf(profile.videoBitRate));

		// The profile supplies output format, encoders, frame size, frame rate and bit rates, so
		// it must come after both sources are set.
		mMediaRecorder.setProfile(profile);

		// Step 4: Set the output file
		File mediaFile = getOutputMediaFile(mSwingMenu.getCurrentSwingMode());
		// A null file means the storage directory could not be created; the recorder is released
		// and recordVideo restarts the preview.
		if (mediaFile == null) {
			releaseMediaRecorder();
			return false;
		}
		// Kept in a field because the stop task uses it as the key for the saved coordinates and
		// as the path passed to playback.
		mVideoPath = mediaFile.toString();
		mMediaRecorder.setOutputFile(mVideoPath);

		// Step 5: Set the video size on pre-API 11 devices
		if (Build.VERSION.SDK_INT < 11) {
			// Below API 11 the frame size is forced to the camera's current preview size.
			mMediaRecorder.setVideoSize(
					mCameraSurfaceView.getPreviewSize().width,
					mCameraSurfaceView.getPreviewSize().height);
		}

		// Step 6: Set orientation to portrait
		mMediaRecorder.setOrientationHint(90);
		// A 30 s limit, well beyond the 6 s after which the Timer task stops recording.
		mMediaRecorder.setMaxDuration(30000);

		// Step 7: Set the preview display
		mMediaRecorder.setPreviewDisplay(mCameraSurfaceView.getHolder()
				.getSurface());

		// Step 8: Prepare configured MediaRecorder
		try {
			// Any failure to prepare releases the recorder, relocks the camera and reports false
			// to recordVideo.
			mMediaRecorder.prepare();
		} catch (IllegalStateException e) {
			Log.d("RecordActivity",
					"IllegalStateException preparing MediaRecorder: "
							+ e.getMessage());
			releaseMediaRecorder();
			return false;
		} catch (IOException e) {
			Log.d("RecordActivity", "IOException preparing MediaRecorder: "
					+ e.getMessage());
			releaseMediaRecorder();
			return false;
		}
		return true;

	}

	/** Create a File for saving an image or video */
	private static File getOutputMediaFile(int swingMode) {
		// To be safe, you should check that the SDCard is mounted
		// using Environment.getExternalStorageState() before doing this.

		File mediaStorageDir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
				"Golftec");
		// This location works best if you want the created images to be shared
		// between applications and persist after your app has been uninstalled.

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			// An existing directory is used as is; if it is missing and cannot be created, null
			// tells prepareVideoRecorder to abort.
			if (!mediaStorageDir.mkdirs()) {
				Log.d("MyCameraApp", "failed to create directory");
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		// The name starts with side or front, then the second-resolution timestamp and .mp4,
		// inside the Golftec folder under the public Movies directory.
		String viewType = (swingMode == SwingToggleMenu.SWING_MODE_SIDE) ? "side"
				: "front";
		String path = String.format("%s%s%s_%s.mp4",
				mediaStorageDir.getPath(), File.separator, viewType, timeStamp);
		return new File(path);
	}

	// ###################################################### //
	// ########### BEGIN IMPLEMENTED CAMERA METHODS ######### //
	// ###################################################### //

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		// ignore
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		// ignore
	}

	/**
	 * Scales the camera preview size down so that it fits within the preview
	 * container.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int previewWidth,
			int previewHeight) {
		// Fits the preview into the container keeping its aspect ratio and never enlarges it.
		// Example: 1280x720 into a 1080x1920 container has only width too large, so scale =
		// 1080/1280 = 0.84375, giving 1080x608.
		int viewWidth = mCameraPreviewContainer.getMeasuredWidth();
		int viewHeight = mCameraPreviewContainer.getMeasuredHeight();
		int camWidth = mCameraSurfaceView.getPreviewSize().width;
		int camHeight = mCameraSurfaceView.getPreviewSize().height;

		float scale = 1.0f;
		if (previewWidth > viewWidth && previewHeight > viewHeight) {
			float ratioWidth = viewWidth * 1.0f / previewWidth;
			float ratioHeight = viewHeight * 1.0f / previewHeight;
			// When both sides overflow, the smaller ratio is used so both sides fit.
			if (ratioWidth < ratioHeight) {
				scale = ratioWidth;
			} else {
				scale = ratioHeight;
			}
		} else if (previewWidth > viewWidth && previewHeight <= viewHeight) {
			scale = viewWidth * 1.0f / previewWidth;
		} else if (previewWidth <= viewWidth && previewHeight > viewHeight) {
			scale = viewHeight * 1.0f / previewHeight;
		}
		// Rounded to whole pixels, so 720 x 0.84375 = 607.5 becomes 608.
		previewWidth = Math.round(previewWidth * scale);
		previewHeight = Math.round(previewHeight * scale);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				previewWidth, previewHeight);
		// New layout params replace the view's previous ones, resizing it inside the FrameLayout.
		mCameraSurfaceView.setLayoutParams(lp);
	}

	// ###################################################### //
	// ############ END IMPLEMENTED CAMERA METHODS ########## //
	// ###################################################### //
}
