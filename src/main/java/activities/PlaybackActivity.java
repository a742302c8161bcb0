package activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.golftec.R;

import drawing.DrawingView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class PlaybackActivity extends BaseMediaPlayerActivity {
	private Timer mTimer;
	/**
	 * True from a step forward until its pause runs, or until play or reset takes over.
	 */
	private boolean mIsStepping;
	private ImageButton mPlayButton;
	/**
	 * The same key is used to read this activity's video path and to pass it on when submitting.
	 */
	public static final String VIDEO_PATH_KEY = "video_path";
	private DrawingView mDrawingView;
	public static final int MENUITEM_DRAW = 100;
	public static final int MENUITEM_DELETE = 101;
	public static final int MENUITEM_SUBMIT = 102;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set the layout and parent, set up the actionbar navigation
		super.onCreate(savedInstanceState);
		hideActionBarNavigation(R.string.review_swing_title,
				R.drawable.icon_mptg_actionbar);

		// Capture the path sent to this activity
		mPath = getIntent().getStringExtra(VIDEO_PATH_KEY);
		// One Timer serves every step-forward pause for the life of this activity.
		mTimer = new Timer();

		// Set up the transport listeners
		ImageButton advanceButton = (ImageButton) findViewById(R.id.playback_advance);
		advanceButton.setOnClickListener(mStepForwardListener);

		ImageButton resetButton = (ImageButton) findViewById(R.id.reset_button);
		resetButton.setOnClickListener(mResetListener);

		mPlayButton = (ImageButton) findViewById(R.id.play_button);
		mPlayButton.setOnClickListener(mPlayListener);

		// Add the DrawingView
		RelativeLayout playbackLayout = (RelativeLayout) findViewById(R.id.playback_layout);
		mDrawingView = new DrawingView(this);
		playbackLayout.addView(mDrawingView);
		// Erasing is the mode the draw menu item sets when it hides the tools. The view therefore
		// starts in the state that toggle returns to.
		mDrawingView.setDrawingMode(DrawingView.MODE_ERASING);

		// Hide the draw toolbox and color picker
		View drawToolbox = findViewById(R.id.draw_toolbox);
		// Both panels start hidden, so the first press of the draw menu item takes the branch that
		// shows the toolbox.
		drawToolbox.setVisibility(View.GONE);
		View colorToolbox = findViewById(R.id.color_toolbox);
		colorToolbox.setVisibility(View.GONE);
		// Set up the line tool
		RelativeLayout drawLineHolder = (RelativeLayout) findViewById(R.id.draw_line_holder);
		drawLineHolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawingView.setDrawingMode(DrawingView.MODE_LINE);
			}
		});

		// Set up the circle tool
		RelativeLayout drawCircleHolder = (RelativeLayout) findViewById(R.id.draw_circle_holder);
		drawCircleHolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawingView.setDrawingMode(DrawingView.MODE_CIRCLE);
			}
		});

		// Set up the pick color tool
		RelativeLayout pickColorHolder = (RelativeLayout) findViewById(R.id.pick_color_holder);
		pickColorHolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hide the draw toolbox and show the color picker
				findViewById(R.id.draw_toolbox).setVisibility(View.GONE);
				findViewById(R.id.color_toolbox).setVisibility(View.VISIBLE);
			}
		});

		// Set up the colors for the different colored pens
		RelativeLayout colorPickerBlue = (RelativeLayout) findViewById(R.id.color_picker_blue);
		colorPickerBlue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setColor(3);
			}
		});

		RelativeLayout colorPickerRed = (RelativeLayout) findViewById(R.id.color_picker_red);
		colorPickerRed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setColor(1);
			}
		});

		RelativeLayout colorPickerGreen = (RelativeLayout) findViewById(R.id.color_picker_green);
		colorPickerGreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setColor(2);
			}
		});

		RelativeLayout colorPickerYellow = (RelativeLayout) findViewById(R.id.color_picker_yellow);
		colorPickerYellow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setColor(4);
			}
		});

		// Undo button
		RelativeLayout undoHolder = (RelativeLayout) findViewById(R.id.undo_holder);
		undoHolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawingView.undo();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item = menu.add(Menu.NONE, MENUITEM_DRAW, Menu.NONE,
				getString(R.string.menu_draw));
		// App id 1 uses the dark icon variants, and every other id uses the regular ones.
		if (mAppId == APP_GOLFTEC) {
			item.setIcon(R.drawable.icon_paint_dark);
		} else {
			item.setIcon(R.drawable.icon_paint);
		}
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		item = menu.add(Menu.NONE, MENUITEM_DELETE, Menu.NONE,
				getString(R.string.menu_delete));
		if (mAppId == APP_GOLFTEC) {
			item.setIcon(R.drawable.content_discard_dark);
		} else {
			item.setIcon(R.drawable.content_discard);
		}
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		// Only app id 2 gets the submit item, so MENUITEM_SUBMIT can only be chosen there.
		if (mAppId == APP_MYPROTOGO) {
			item = menu.add(Menu.NONE, MENUITEM_SUBMIT, Menu.NONE,
					getString(R.string.menu_submit));
			item.setIcon(R.drawable.social_send_now);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		// MENUITEM_LOGOUT has no case in onOptionsItemSelected here, so only the base class can act
		// on it. The ids 100 to 102 stay clear of the base class's ids.
		menu
				.add(Menu.NONE, MENUITEM_LOGOUT, Menu.NONE,
						getString(R.string.menu_logout))
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		return true;
	}

	/**
	 * Color codes follow the picker wiring: 1 red, 2 green, 3 blue, 4 yellow. Any other value
	 * still reaches the DrawingView but leaves the tool icons as they were. Either way, the
	 * toolbox is shown and the picker hidden afterwards.
	 */
	private void setColor(int color) {
		mDrawingView.setDrawingColor(color);
		if (color == 1) {
			ImageView circleImage = (ImageView) findViewById(R.id.draw_circle_img);
			circleImage.setImageResource(R.drawable.circle_red);
			ImageView lineImage = (ImageView) findViewById(R.id.draw_line_img);
			lineImage.setImageResource(R.drawable.line_red);
			ImageView pickColorImage = (ImageView) findViewById(R.id.pick_color_img);
			pickColorImage.setImageResource(R.drawable.solid_circle_red);
		} else if (color == 2) {
			ImageView circleImage = (ImageView) findViewById(R.id.draw_circle_img);
			circleImage.setImageResource(R.drawable.circle_green);
			ImageView lineImage = (ImageView) findViewById(R.id.draw_line_img);
			lineImage.setImageResource(R.drawable.line_green);
			ImageView pickColorImage = (ImageView) findViewById(R.id.pick_color_img);
			pickColorImage.setImageResource(R.drawable.solid_circle_green);
		} else if (color == 3) {
			ImageView circleImage = (ImageView) findViewById(R.id.draw_circle_img);
			circleImage.setImageResource(R.drawable.circle_blue);
			ImageView lineImage = (ImageView) findViewById(R.id.draw_line_img);
			lineImage.setImageResource(R.drawable.line_blue);
			ImageView pickColorImage = (ImageView) findViewById(R.id.pick_color_img);
			pickColorImage.setImageResource(R.drawable.solid_circle_blue);
		} else if (color == 4) {
			ImageView circleImage = (ImageView) findViewById(R.id.draw_circle_img);
			circleImage.setImageResource(R.drawable.circle_yellow);
			ImageView lineImage = (ImageView) findViewById(R.id.draw_line_img);
			lineImage.setImageResource(R.drawable.line_yellow);
			ImageView pickColorImage = (ImageView) findViewById(R.id.pick_color_img);
			pickColorImage.setImageResource(R.drawable.solid_circle_yellow);
		}
		// Show the toolbox and hide the colorpicker
		findViewById(R.id.draw_toolbox).setVisibility(View.VISIBLE);
		findViewById(R.id.color_toolbox).setVisibility(View.GONE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The base class gets the first chance at every item, and the cases below run only when it
		// declines.
		boolean handled = super.onOptionsItemSelected(item);
		if (!handled) {
			switch (item.getItemId()) {
			case MENUITEM_DRAW:
				handled = true;
				// Toggle drawing tools
				View toolbox = findViewById(R.id.draw_toolbox);
				View colorPicker = findViewById(R.id.color_toolbox);
				// If the toolbox is hidden, show the toolbox
				if (toolbox.getVisibility() != View.VISIBLE
						&& colorPicker.getVisibility() != View.VISIBLE) {
					toolbox.setVisibility(View.VISIBLE);
					// Set the draw mode to drawing
					mDrawingView.setDrawingMode(DrawingView.MODE_LINE);
				} else {
					// Toolbox or colorpicker visible, so hide both
					toolbox.setVisibility(View.GONE);
					colorPicker.setVisibility(View.GONE);
					// Set the draw mode to erasing
					mDrawingView.setDrawingMode(DrawingView.MODE_ERASING);
				}
				break;
			case MENUITEM_DELETE:
				handled = true;
				// Deletion happens only on YES, after which the activity closes. NO just dismisses
				// the dialog.
				AlertDialog dialog = new AlertDialog.Builder(this)
						.setMessage(getString(R.string.delete_prompt))
						.setPositiveButton("YES",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										// Delete the video file at the current path
										File file = new File(mPath);
										file.delete();
										PlaybackActivity.this.finish();
									}
								})
						.setNegativeButton("NO",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										// Do nothing
									}
								}).create();
				dialog.show();
				break;
			case MENUITEM_SUBMIT:
				handled = true;
				// Start upload swing screen
				Intent intent = new Intent(getBaseContext(),
						MySwingsActivity.class);
				Bundle bundle = new Bundle();
				mUser.saveToBundle(bundle);
				intent.putExtra("golftec_user", bundle);
				intent.putExtra("app_id", mAppId);
				// Send the path of the local video
				intent.putExtra(VIDEO_PATH_KEY, mPath);
				startActivity(intent);
				break;
			case android.R.id.home:
				finish();
				break;
			}
		}
		return handled;
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		super.onPrepared(mediaPlayer);
		mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(MediaPlayer mp) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		mTimer.cancel();
		super.onDestroy();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		super.onCompletion(mp);
		// Change the play icon to the play image
		mPlayButton.setImageResource(R.drawable.icon_play);
	}

	/**
	 * Steps forward by playing for a moment and then pausing. The play button icon is left
	 * unchanged.
	 */
	private View.OnClickListener mStepForwardListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Play briefly, then pause, to step forward a short amount
			mMediaPlayer.start();
			mIsStepping = true;
			// The 33 ms delay is about one frame at 30 fps (1000 / 30 ≈ 33), so each tap should
			// advance roughly one frame before the pause runs. The Timer's thread hands the pause
			// to the UI thread, which skips it once play or reset has taken over or the player is
			// gone.
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (mIsStepping && mMediaPlayer != null) {
								mIsStepping = false;
								mMediaPlayer.pause();
							}
						}
					});
				}
			}, 33);
		}
	};

	private View.OnClickListener mPlayListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mIsStepping = false;
			// The icon shows the action the next press will take, so it is set opposite to the new
			// state.
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
				mPlayButton.setImageResource(R.drawable.icon_play);
			} else {
				mMediaPlayer.start();
				mPlayButton.setImageResource(R.drawable.icon_pause);
			}
		}
	};

	private View.OnClickListener mResetListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mIsStepping = false;
			// Reset always rewinds to the start and resumes playing, which is why the pause icon
			// is shown.
			mMediaPlayer.seekTo(0);
			mMediaPlayer.start();
			mPlayButton.setImageResource(R.drawable.icon_pause);
		}
	};
}
