/*
 * Robolectric tests of the recording screen, opened from the home screen's record menu item with a
 * back camera and a camcorder profile registered in setup. open() builds the screen and sends the
 * preview surface's created and changed callbacks by hand. choose() works the radial swing and
 * timer menus, and waitForReview() advances the main looper until the screen starts the review,
 * then returns that intent. Tests cover menu choices that outlast a screen, countdown and
 * recording timings, the saved file name and location, the error when the video folder can't be
 * made, and the end of the preview's flash thread.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.CamcorderProfile;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.golftec.R;

import camera.CameraSurfaceView;
import data.GolftecSharedPrefs;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import widgets.RadialMenu;
import widgets.SwingToggleMenu;
import widgets.TimerToggleMenu;
import widgets.TouchListeningRelativeLayout;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest extends AppHarness
{
    private Intent record;

    @Before
    public void openRecordFromTheMenu() throws Exception
    {
        // Camera id 0 is declared back-facing and given a QUALITY_HIGH camcorder profile for the
        // screen to use.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
                ShadowCamcorderProfile.createProfile(6, 1, 2, 2, 8000000, 30, 1280, 720, 3, 96000, 44100, 1));

        HomeActivity home = home("pat@example.com").get();
        clickMenuItem(home, BaseActivity.MENUITEM_RECORD);
        // The record intent is captured once here and reused by every open() call.
        record = shadowOf(home).getNextStartedActivity();
    }

    /** Opens the screen and brings up the camera preview as its surface would. */
    private RecordActivity open()
    {
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class, record).setup().get();
        // The camera preview view is the first child of the camera_preview frame.
        CameraSurfaceView preview = (CameraSurfaceView) ((FrameLayout) activity.findViewById(R.id.camera_preview)).getChildAt(0);
        // Callbacks follow a surface's order, created then changed, with a portrait 720 by 1280
        // size.
        preview.surfaceCreated(preview.getHolder());
        preview.surfaceChanged(preview.getHolder(), 0, 720, 1280);
        return activity;
    }

    /** Opens a radial menu and taps its option at the given index. */
    private static void choose(RadialMenu menu, int option)
    {
        // The center button opens the menu; its options sit in buttonContainer in the order the
        // index counts.
        menu.findViewById(R.id.centerButton).performClick();
        assertTrue(menu.isExpanded());
        ((ViewGroup) menu.findViewById(R.id.buttonContainer)).getChildAt(option).performClick();
    }

    /** Runs the screen's clock until it opens the review, and returns the review's intent. */
    private static Intent waitForReview(RecordActivity activity)
    {
        waitFor(() -> {
            // Each poll advances the main looper by 200 ms so the screen's posted timers come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // peek leaves the intent queued, so the getNextStartedActivity call below can take it.
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), review.getComponent().getClassName());
        return review;
    }

    @Test
    public void menuChoicesAreSavedAndRecordingStartsAtOnce()
    {
        RecordActivity activity = open();
        SwingToggleMenu swing = (SwingToggleMenu) activity.findViewById(R.id.swingMenu);
        TimerToggleMenu timer = (TimerToggleMenu) activity.findViewById(R.id.timerMenu);
        // Option 1 of each menu gives front mode and a 10000 ms delay, as the asserts below
        // confirm.
        choose(swing, 1);
        choose(timer, 1);
        assertEquals(SwingToggleMenu.SWING_MODE_FRONT, swing.getCurrentSwingMode());
        assertEquals(10000L, timer.getCurrentRecordDelay());

        // One menu open at a time, and a tap outside an open menu closes it.
        swing.findViewById(R.id.centerButton).performClick();
        // Opening the timer menu closes the swing menu.
        timer.findViewById(R.id.centerButton).performClick();
        assertFalse(swing.isExpanded());
        TouchListeningRelativeLayout screen = (TouchListeningRelativeLayout) activity.findViewById(R.id.touchListeningLayout);
        // While a menu is open, the screen layout intercepts a down event anywhere and closes the
        // menu.
        assertTrue(screen.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        assertFalse(timer.isExpanded());

        // A second screen reads back both choices, so they outlive the first screen.
        RecordActivity again = open();
        assertEquals(SwingToggleMenu.SWING_MODE_FRONT,
                ((SwingToggleMenu) again.findViewById(R.id.swingMenu)).getCurrentSwingMode());
        TimerToggleMenu againTimer = (TimerToggleMenu) again.findViewById(R.id.timerMenu);
        assertEquals(10000L, againTimer.getCurrentRecordDelay());

        // Timer option 0 means no delay: the countdown never shows and the start button hides at
        // once.
        choose(againTimer, 0);
        again.findViewById(R.id.start_recording).performClick();
        assertEquals(View.GONE, again.findViewById(R.id.countdownTextView).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.start_recording).getVisibility());
        long started = System.currentTimeMillis();
        String path = waitForReview(again).getStringExtra("video_path");
        // Even with no delay, the review opens only after about six seconds of recording.
        assertTrue(System.currentTimeMillis() - started >= 5900);
        assertEquals(videoDir().getPath(), new File(path).getParent());
        // Files are named by the swing mode followed by an 8-digit and a 6-digit group.
        assertTrue(path, new File(path).getName().matches("front_\\d{8}_\\d{6}\\.mp4"));
    }

    @Test
    public void countdownThenRecordingWithTheLocation()
    {
        RecordActivity activity = open();
        choose((TimerToggleMenu) activity.findViewById(R.id.timerMenu), 1);
        // A network fix with 20 m accuracy is sent through the shadow location manager before
        // recording starts.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.75);
        fix.setLongitude(-104.99);
        fix.setAccuracy(20);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        activity.findViewById(R.id.start_recording).performClick();
        // Idling runs the first countdown step, which shows get ready and 10.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.getReadyTextView).getVisibility());
        assertEquals("10", ((TextView) activity.findViewById(R.id.countdownTextView)).getText().toString());

        long started = System.currentTimeMillis();
        String path = waitForReview(activity).getStringExtra("video_path");
        // 15900 ms is the 10000 ms countdown plus the same 5900 ms of recording as the no-delay
        // test.
        assertTrue(System.currentTimeMillis() - started >= 15900);
        assertTrue(path, new File(path).getName().startsWith("side_"));
        GolftecSharedPrefs prefs = new GolftecSharedPrefs(activity);
        // The fix is stored under the video's path and read back as strings.
        assertEquals("39.75", prefs.getVideoLat(path));
        assertEquals("-104.99", prefs.getVideoLong(path));
    }

    @Test
    public void noStorageShowsTheErrorAndKeepsTheScreen() throws Exception
    {
        // The folder's name links into a plain file, so the folder cannot be made.
        File blocker = new File(videoDir().getParentFile(), "blocker");
        assertTrue(blocker.createNewFile());
        // The link target lies beneath a plain file, so no directory can be created at the videos
        // folder's path.
        Files.createSymbolicLink(videoDir().toPath(), new File(blocker, "Golftec").toPath());
        RecordActivity activity = open();

        activity.findViewById(R.id.start_recording).performClick();
        // The failure shows the error toast and leaves the start button visible.
        assertEquals(activity.getString(R.string.record_error_message), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start_recording).getVisibility());
    }

    @Test
    public void leavingEndsTheFlashThread() throws Exception
    {
        RecordActivity activity = open();
        CameraSurfaceView preview = (CameraSurfaceView) ((FrameLayout) activity.findViewById(R.id.camera_preview)).getChildAt(0);
        // mFlashHandler is private; the thread of its Looper is the preview's flash thread.
        Field handler = CameraSurfaceView.class.getDeclaredField("mFlashHandler");
        handler.setAccessible(true);
        Thread flash = ((Handler) handler.get(preview)).getLooper().getThread();

        // Destroying the surface must end that thread. join waits at most 5 s, so a thread that
        // keeps running fails the test rather than hanging it.
        preview.surfaceDestroyed(preview.getHolder());
        flash.join(5000);
        assertFalse(flash.isAlive());
    }
}
