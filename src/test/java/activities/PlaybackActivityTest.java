/*
 * Robolectric tests of the swing review screen. Setup registers a 6-second media entry with
 * ShadowMediaPlayer for a local video, logs in through the harness and opens the review with that
 * path, then signals the preview surface as ready. Tests drive the playback controls, menu actions
 * and drawing layer, and reach into the activity's mMediaPlayer and mPreview fields directly.
 * review() opens more screens from a copy of the first screen's intent, so they share its login
 * extras. Delete and submit are checked through dialogs and started intents, and drawing through
 * pixels rendered from the overlay view.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.golftec.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlaybackActivityTest extends AppHarness
{
    private File video;
    private PlaybackActivity playback;

    @Before
    public void openReview() throws Exception
    {
        video = video("side_20260310_120000.mp4", 10, 0);
        // ShadowMediaPlayer needs media info registered for a source before it can prepare it;
        // this gives the file a 6000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(6000, 0));

        register("pat@example.com", "secret1");
        Intent home = logIn(2, "pat@example.com", "secret1");
        // The review starts with the login result's extras, plus the path of the video to show.
        Intent intent = new Intent().putExtras(home).putExtra("video_path", video.getPath());
        playback = Robolectric.buildActivity(PlaybackActivity.class, intent).setup().get();
        // The surface is ready: playback starts as the app does it.
        playback.surfaceCreated(playback.mPreview.getHolder());
    }

    private int playIcon()
    {
        // getCreatedFromResId gives the drawable's resource id, so the icon can be compared with
        // R.drawable constants.
        return shadowOf(((ImageView) playback.findViewById(R.id.play_button)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void transportControlsDriveThePlayer()
    {
        playback.findViewById(R.id.play_button).performClick();
        assertTrue(playback.mMediaPlayer.isPlaying());
        assertEquals(R.drawable.icon_pause, playIcon());

        playback.findViewById(R.id.play_button).performClick();
        assertFalse(playback.mMediaPlayer.isPlaying());
        assertEquals(R.drawable.icon_play, playIcon());

        // Advance starts playback that then stops on its own; waitFor polls until it has.
        playback.findViewById(R.id.playback_advance).performClick();
        assertTrue(playback.mMediaPlayer.isPlaying());
        waitFor(() -> !playback.mMediaPlayer.isPlaying());

        // Reset restarts from position 0 and plays, so the pause icon is shown again.
        playback.findViewById(R.id.reset_button).performClick();
        assertTrue(playback.mMediaPlayer.isPlaying());
        assertEquals(0, playback.mMediaPlayer.getCurrentPosition());
        assertEquals(R.drawable.icon_pause, playIcon());
    }

    /** Opens another review of the given path and media type, its surface ready. */
    private PlaybackActivity review(String path, int media)
    {
        // Copying the first screen's intent keeps its login extras; only the path and media type
        // change.
        Intent intent = new Intent(playback.getIntent()).putExtra("video_path", path).putExtra(PlaybackActivity.MEDIA, media);
        PlaybackActivity activity = Robolectric.buildActivity(PlaybackActivity.class, intent).setup().get();
        activity.surfaceCreated(activity.mPreview.getHolder());
        return activity;
    }

    @Test
    public void aStreamPlaysItsAddressAndAFailureKeepsThePreview()
    {
        String address = "http://localhost/swing.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(address), new ShadowMediaPlayer.MediaInfo(6000, 0));
        // 5 is the stream media type.
        PlaybackActivity stream = review(address, 5);
        // The player's data source is the address itself.
        assertEquals(DataSource.toDataSource(address), shadowOf(stream.mMediaPlayer).getDataSource());

        // A path that was never written, opened as media type 4, must still leave the preview
        // filling its parent in both dimensions.
        PlaybackActivity missing = review(new File(videoDir(), "gone.mp4").getPath(), 4);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, missing.mPreview.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, missing.mPreview.getLayoutParams().height);
    }

    @Test
    public void aNewSurfaceGetsAFreshPlayer()
    {
        MediaPlayer first = playback.mMediaPlayer;
        // Losing the surface ends the first player, which the shadow reports as state END.
        playback.surfaceDestroyed(playback.mPreview.getHolder());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        // A new surface brings a new player, and play works on it rather than on the released one.
        playback.surfaceCreated(playback.mPreview.getHolder());
        playback.findViewById(R.id.play_button).performClick();
        assertTrue(playback.mMediaPlayer.isPlaying());
    }

    @Test
    public void deleteAsksFirst()
    {
        clickMenuItem(playback, PlaybackActivity.MENUITEM_DELETE);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Dialog button clicks are delivered through the main looper, so it is idled before the
        // outcome is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video.exists());
        // Cancelling leaves both the video and the screen in place.
        assertFalse(playback.isFinishing());

        clickMenuItem(playback, PlaybackActivity.MENUITEM_DELETE);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming deletes the file and closes the review.
        assertFalse(video.exists());
        assertTrue(playback.isFinishing());
    }

    @Test
    public void submitOpensMySwingsWithTheVideoSelected()
    {
        clickMenuItem(playback, PlaybackActivity.MENUITEM_SUBMIT);
        Intent swings = shadowOf(playback).getNextStartedActivity();
        assertEquals(MySwingsActivity.class.getName(), swings.getComponent().getClassName());
        // The review hands its own path to My Swings, which opens with that video selected.
        assertEquals(video.getPath(), swings.getStringExtra("video_path"));

        MySwingsActivity list = Robolectric.buildActivity(MySwingsActivity.class, swings).setup().get();
        // Only a side swing is selected, so the app offers to add a front one.
        assertEquals(list.getString(R.string.submit_missing_front_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    private static void drag(View view, float x1, float y1, float x2, float y2)
    {
        // A down, one move and an up, 10 ms apart, with the move and the up both at the end point.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x2, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    private static Bitmap render(View view)
    {
        // Bitmap.createBitmap rejects a zero width or height, so the view must be laid out before
        // this is called.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Native graphics mode makes Canvas really draw, so the test can read pixels back.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void drawingLinesAndCirclesOverTheVideo()
    {
        ViewGroup layout = (ViewGroup) playback.findViewById(R.id.playback_layout);
        // The drawing layer is the layout's last child, drawn above the video.
        View drawing = layout.getChildAt(layout.getChildCount() - 1);
        // An exact 300 by 300 size fixes the coordinate space that the pixel checks below use.
        drawing.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        drawing.layout(0, 0, 300, 300);
        // Outside draw mode the layer returns false for a down event, leaving the touch
        // unconsumed.
        assertFalse(drawing.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));

        clickMenuItem(playback, PlaybackActivity.MENUITEM_DRAW);
        assertEquals(View.VISIBLE, playback.findViewById(R.id.draw_toolbox).getVisibility());
        playback.findViewById(R.id.pick_color_holder).performClick();
        assertEquals(View.VISIBLE, playback.findViewById(R.id.color_toolbox).getVisibility());
        playback.findViewById(R.id.color_picker_blue).performClick();
        // Picking a color closes the color toolbox.
        assertEquals(View.GONE, playback.findViewById(R.id.color_toolbox).getVisibility());

        drag(drawing, 20, 20, 120, 120);
        // The line runs from (20,20) to (120,120), so its midpoint (70,70) is blue.
        assertEquals(Color.BLUE, render(drawing).getPixel(70, 70));

        playback.findViewById(R.id.draw_circle_holder).performClick();
        // In circle mode the drag from (200,200) to (240,200) gives radius 40 around the first
        // touch. Point (200,160) lies on that outline and the center stays transparent, so circles
        // are drawn as outlines.
        drag(drawing, 200, 200, 240, 200);
        Bitmap both = render(drawing);
        assertEquals(Color.BLUE, both.getPixel(200, 160));
        assertEquals(Color.TRANSPARENT, both.getPixel(200, 200));

        // Undo removes only the latest shape, the circle; the earlier line remains.
        playback.findViewById(R.id.undo_holder).performClick();
        Bitmap line = render(drawing);
        assertEquals(Color.TRANSPARENT, line.getPixel(200, 160));
        assertEquals(Color.BLUE, line.getPixel(70, 70));

        // Leaving draw mode hides the toolbox, wipes what was drawn and stops the layer taking
        // touches.
        clickMenuItem(playback, PlaybackActivity.MENUITEM_DRAW);
        assertEquals(View.GONE, playback.findViewById(R.id.draw_toolbox).getVisibility());
        assertEquals(Color.TRANSPARENT, render(drawing).getPixel(70, 70));
        assertFalse(drawing.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
    }
}
