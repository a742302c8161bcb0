/*
 * Robolectric tests of the My Swings screen. Setup writes six front and side videos that fall
 * under two day headers, then opens the screen from a home screen built by the harness. rows()
 * flattens the adapter into strings for whole-list checks, thumbOf() finds one video's thumbnail
 * to tap or long press, and action() fires an item of the action mode that a long press begins.
 * thumbOf and action are static so the submit tests can drive a MySwingsActivity of their own.
 * Each test then asserts on started intents, on files on disk or on the rebuilt rows.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.ActionMode;
import com.golftec.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MySwingsActivityTest extends AppHarness
{
    /**
     * Folder the videos are written to; intent paths and file existence are checked against files
     * in it.
     */
    private File dir;
    /**
     * Screen under test, built fresh by setup before each test and read by the instance helpers
     * below.
     */
    private MySwingsActivity swings;

    @Before
    public void openMySwings() throws Exception
    {
        dir = videoDir();
        // Two videos land under one header and four under the other. Within a day the expected
        // rows list them by the last argument, largest first, and side and front names alternate
        // so the filter test has both kinds.
        video("side_1.mp4", 11, 2);
        video("front_1.mp4", 11, 1);
        video("side_2.mp4", 10, 4);
        video("front_2.mp4", 10, 3);
        video("side_3.mp4", 10, 2);
        video("front_3.mp4", 10, 1);
        // Opens My Swings through the navigation section, as a user would from home.
        Intent intent = section(home("pat@example.com").get(), BaseActivity.NAVIGATION_MYSWINGS);
        // setup() takes the activity through its full start, so the list is bound before any test
        // reads it.
        swings = Robolectric.buildActivity(MySwingsActivity.class, intent).setup().get();
    }

    /** Each list row as text: a header's date, or the names of the row's visible thumbnails. */
    private List<String> rows()
    {
        ListView list = (ListView) swings.findViewById(R.id.my_swings_listview);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++)
        {
            // A null convert view makes the adapter build a fresh view for each position, so no
            // row reuses another's cells.
            View row = adapter.getView(i, null, list);
            // View type 0 is a date header; any other type is read as a row of thumbnail cells.
            if (adapter.getItemViewType(i) == 0)
            {
                rows.add(((TextView) row.findViewById(R.id.my_swings_header_text)).getText().toString());
                continue;
            }
            StringBuilder names = new StringBuilder();
            for (int c = 0; c < ((ViewGroup) row).getChildCount(); c++)
            {
                View cell = ((ViewGroup) row).getChildAt(c);
                // Only visible cells are named, so in setup's data the day with four videos reads
                // as a row of three names and then a row of one.
                if (cell.getVisibility() == View.VISIBLE)
                    names.append(new File(thumb(cell).getTag().toString()).getName()).append(' ');
            }
            // Names are joined with spaces and the trailing space trimmed, giving rows such as
            // side_1.mp4 front_1.mp4.
            rows.add(names.toString().trim());
        }
        return rows;
    }

    /**
     * Each cell's thumbnail carries the video's file path as its tag, which both list readers
     * depend on.
     */
    private static View thumb(View cell)
    {
        return cell.findViewById(R.id.videoThumb);
    }

    private View thumbOf(String name)
    {
        return thumbOf(swings, name);
    }

    /** The thumbnail of a video in the list as it is bound now. */
    static View thumbOf(MySwingsActivity swings, String name)
    {
        ListView list = (ListView) swings.findViewById(R.id.my_swings_listview);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
        {
            View row = adapter.getView(i, null, list);
            if (adapter.getItemViewType(i) == 1)
                for (int c = 0; c < ((ViewGroup) row).getChildCount(); c++)
                {
                    View cell = ((ViewGroup) row).getChildAt(c);
                    // Matching on a slash plus the name keeps a name from matching a longer file
                    // name that merely ends with it, such as aside_1.mp4 for side_1.mp4.
                    if (cell.getVisibility() == View.VISIBLE && thumb(cell).getTag().toString().endsWith("/" + name))
                        return thumb(cell);
                }
        }
        // Naming the video makes a missing or filtered-out entry plain in the test report.
        throw new AssertionError(name + " not listed");
    }

    private void action(int id) throws Exception
    {
        action(swings, id);
    }

    /** Picks an item of the selection's action mode. */
    static void action(MySwingsActivity swings, int id) throws Exception
    {
        // The mode is kept in a private field, so it is read by reflection. Every test calls this
        // after a long press, when mMode holds the selection's mode.
        Field mode = MySwingsActivity.class.getDeclaredField("mMode");
        mode.setAccessible(true);
        // performIdentifierAction reports whether an item handled the id, so an unknown or
        // unhandled item fails the test here.
        assertTrue(((ActionMode) mode.get(swings)).getMenu().performIdentifierAction(id, 0));
    }

    @Test
    public void videosAreGroupedByDayNewestFirstAndFiltered()
    {
        assertEquals(List.of("03/11/2026", "side_1.mp4 front_1.mp4",
                "03/10/2026", "side_2.mp4 front_2.mp4 side_3.mp4", "front_3.mp4"), rows());

        // Choosing the side radio keeps only side_ videos. Both headers stay, and the second day's
        // two sides close up into one row.
        swings.findViewById(R.id.radio_side).performClick();
        assertEquals(List.of("03/11/2026", "side_1.mp4", "03/10/2026", "side_2.mp4 side_3.mp4"), rows());
    }

    @Test
    public void tapOpensTheReview()
    {
        thumbOf("front_1.mp4").performClick();
        Intent review = shadowOf(swings).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), review.getComponent().getClassName());
        // The review receives the video's full path in the folder, not just its name.
        assertEquals(new File(dir, "front_1.mp4").getPath(), review.getStringExtra("video_path"));
    }

    @Test
    public void longPressSelectsForDelete() throws Exception
    {
        thumbOf("side_2.mp4").performLongClick();
        // The long press alone selects, so delete acts on side_2 only.
        action(R.id.cab_action_delete);
        assertFalse(new File(dir, "side_2.mp4").exists());
        // After the deletion the list rebinds and the rest of that day shift left to fill the
        // freed cell.
        assertEquals(List.of("03/11/2026", "side_1.mp4 front_1.mp4", "03/10/2026", "front_2.mp4 side_3.mp4 front_3.mp4"), rows());
    }

    @Test
    public void shareSendsTheSelectedFiles() throws Exception
    {
        thumbOf("side_2.mp4").performLongClick();
        // Once a selection exists, a plain tap adds to it instead of opening the review.
        thumbOf("front_1.mp4").performClick();
        action(R.id.cab_action_share);
        Intent share = shadowOf(swings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // The streams come in selection order, with the long-pressed file first.
        assertEquals(List.of(Uri.fromFile(new File(dir, "side_2.mp4")), Uri.fromFile(new File(dir, "front_1.mp4"))),
                share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void submitTakesOneFrontAndOneSide() throws Exception
    {
        thumbOf("front_2.mp4").performLongClick();
        // The front is picked first here. The extras below are keyed by swing view, and the second
        // round tries a front with two sides.
        thumbOf("side_1.mp4").performClick();
        action(R.id.cab_action_submit);
        Intent submit = shadowOf(swings).getNextStartedActivity();
        assertEquals(SubmitActivity.class.getName(), submit.getComponent().getClassName());
        assertEquals(new File(dir, "front_2.mp4").getPath(), submit.getStringExtra("front_swing"));
        assertEquals(new File(dir, "side_1.mp4").getPath(), submit.getStringExtra("side_swing"));

        thumbOf("front_1.mp4").performLongClick();
        thumbOf("side_2.mp4").performClick();
        thumbOf("side_3.mp4").performClick();
        action(R.id.cab_action_submit);
        // Three picks, one front and two sides, bring up the too-many-videos dialog.
        assertEquals(swings.getString(R.string.submit_too_many_videos_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // No screen is started when the selection is rejected.
        assertEquals(null, shadowOf(swings).getNextStartedActivity());
    }
}
