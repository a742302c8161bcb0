/*
 * Robolectric tests of the submit screen against the harness's swing service. Setup writes a front
 * and a side video, stores a location fix for each in shared preferences, registers an account
 * with one credit and logs in. It then selects both videos in My Swings through
 * MySwingsActivityTest's static helpers and keeps the intent that the submit action starts. Each
 * test opens SubmitActivity from that intent, fills fields and submits, waits for the screen's
 * message, then checks what the service received and the account's credits.
 */
package activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.golftec.R;

import data.GolftecSharedPrefs;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import webservice.SwingService;

@RunWith(RobolectricTestRunner.class)
public class SubmitActivityTest extends AppHarness
{
    /**
     * Message the screen shows after a successful submission; tests wait until it appears.
     */
    private static final String SUCCESS = "Your swings have been successfully submitted!";
    private File front;
    private File side;
    private Intent submit;

    @Before
    public void chooseSwingsInMySwings() throws Exception
    {
        front = video("front_20260310_120000.mp4", 10, 0);
        side = video("side_20260310_120010.mp4", 10, 10);
        // Where RecordActivity stored each video's location fix.
        GolftecSharedPrefs prefs = new GolftecSharedPrefs(RuntimeEnvironment.getApplication());
        prefs.setVideoLat(front.getPath(), 39.75);
        prefs.setVideoLong(front.getPath(), -104.99);
        prefs.setVideoLat(side.getPath(), 39.5);
        prefs.setVideoLong(side.getPath(), -105.25);
        // commit writes the fixes before any screen reads them.
        prefs.commit();

        register("pat@example.com", "secret1");
        // One credit lets exactly one own-swing submission through, as the first test shows.
        service.addCredits("pat@example.com", 1);
        Intent home = logIn(1, "pat@example.com", "secret1");
        HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        MySwingsActivity swings = Robolectric.buildActivity(MySwingsActivity.class,
                section(homeActivity, BaseActivity.NAVIGATION_MYSWINGS)).setup().get();
        // Long press picks the front, a tap adds the side, and the submit action starts
        // SubmitActivity.
        MySwingsActivityTest.thumbOf(swings, front.getName()).performLongClick();
        MySwingsActivityTest.thumbOf(swings, side.getName()).performClick();
        MySwingsActivityTest.action(swings, R.id.cab_action_submit);
        submit = shadowOf(swings).getNextStartedActivity();
    }

    private SubmitActivity open()
    {
        return Robolectric.buildActivity(SubmitActivity.class, submit).setup().get();
    }

    private static void waitForMessage(String message)
    {
        // String.valueOf turns a missing message into the text null, so polling before any message
        // exists doesn't throw.
        waitFor(() -> message.equals(String.valueOf(latestMessage())));
    }

    @Test
    public void ownSwingTakesACreditAndUploadsBothVideos() throws Exception
    {
        SubmitActivity activity = open();
        // A second screen opened now still counts the credit that the first one spends.
        SubmitActivity again = open();
        assertEquals("1 credit remaining",
                ((android.widget.TextView) activity.findViewById(R.id.submit_credits_remaining)).getText().toString());
        type(activity, R.id.swing_notes, "Slicing off the tee");
        activity.findViewById(R.id.submit_swing).performClick();
        waitForMessage(SUCCESS);

        SwingService.Submission sent = service.submissions().get(0);
        // Each video reaches the service byte for byte, under its own key.
        assertArrayEquals(Files.readAllBytes(front.toPath()), sent.files.get("front"));
        assertArrayEquals(Files.readAllBytes(side.toPath()), sent.files.get("side"));
        Map<String, String> fields = sent.fields;
        assertEquals("Slicing off the tee", fields.get("notes"));
        // Coordinates stored as doubles arrive as decimal strings, e.g. 39.75 and -104.99.
        assertEquals("39.75", fields.get("front_lat"));
        assertEquals("-104.99", fields.get("front_long"));
        assertEquals("39.5", fields.get("side_lat"));
        assertEquals("-105.25", fields.get("side_long"));
        // A submission of one's own swing carries no friend_email.
        assertNull(fields.get("friend_email"));
        // The single credit is spent.
        assertEquals(0, service.account("pat@example.com").credits);

        type(again, R.id.swing_notes, "Again");
        again.findViewById(R.id.submit_swing).performClick();
        // The second screen's attempt ends with the out-of-credits message, and no second
        // submission is recorded.
        waitForMessage("You do not have enough credits to submit a swing");
        assertEquals(1, service.submissions().size());
    }

    @Test
    public void friendsSwingNeedsMatchingEmails()
    {
        SubmitActivity activity = open();
        type(activity, R.id.swing_notes, "My friend's first lesson");
        // The first tap only opens the friend form in place of the own-swing layout.
        activity.findViewById(R.id.submit_friends_swing).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.submit_friends_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.submit_layout).getVisibility());

        type(activity, R.id.friends_first_name, "Sam");
        type(activity, R.id.friends_last_name, "Par");
        type(activity, R.id.email, "sam@example.com");
        // The two addresses differ only in their last part.
        type(activity, R.id.email_confirm, "sam@example.org");
        type(activity, R.id.friends_phone, "3035550100");
        activity.findViewById(R.id.submit_friends_swing).performClick();
        // The mismatch is caught before anything is sent.
        assertEquals(activity.getString(R.string.email_mismatch_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(0, service.submissions().size());

        type(activity, R.id.email_confirm, "sam@example.com");
        activity.findViewById(R.id.submit_friends_swing).performClick();
        waitForMessage(SUCCESS);
        Map<String, String> fields = service.submissions().get(0).fields;
        assertEquals("My friend's first lesson", fields.get("notes"));
        assertEquals("Sam", fields.get("friend_firstname"));
        assertEquals("Par", fields.get("friend_lastname"));
        assertEquals("sam@example.com", fields.get("friend_email"));
        assertEquals("3035550100", fields.get("friend_phone"));
        // A friend's swing leaves the credit unspent.
        assertEquals(1, service.account("pat@example.com").credits);
    }
}
