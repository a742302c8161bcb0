/*
 * A Robolectric test of the video player screen. Given addresses joined by ::: in the videoList
 * extra, it plays the first, starts it once prepared, moves to the next on completion and finishes
 * after the last.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.golftec.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest
{
    @Test
    public void playsEachAddressInOrderThenCloses()
    {
        VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class,
                new Intent().putExtra("videoList", "http://media.example/a.mp4:::http://media.example/b.mp4"))
                .setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView1));
        assertEquals("http://media.example/a.mp4", video.getVideoURIString());

        // Calling the activity's own listeners with a null player plays out the prepare and
        // completion events.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        video.getOnCompletionListener().onCompletion(null);
        assertEquals("http://media.example/b.mp4", video.getVideoURIString());
        // Completing the first video loads the second without closing the screen.
        assertFalse(player.isFinishing());

        // Completing the last one finishes the activity.
        video.getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }
}
