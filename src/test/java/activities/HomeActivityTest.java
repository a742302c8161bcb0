/*
 * Checks base-activity behaviour from the home screen. Choosing a section passes on the user
 * bundle and app id, and choosing the current section starts nothing. Resuming reloads credits and
 * unviewed alerts from the service, and logging out clears the stored token. A token the service
 * no longer accepts leads to a timed-out alert that goes back to login.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.golftec.R;

import data.GolftecSharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends AppHarness
{
    @Test
    public void sectionsCarryTheUserAndNeverRestartTheirOwn() throws Exception
    {
        HomeActivity home = home("pat@example.com").get();

        home.onNavigationItemSelected(BaseActivity.NAVIGATION_HOME, 0);
        // Choosing home while already on home must start no activity.
        assertNull(started(home));

        Intent swings = section(home, BaseActivity.NAVIGATION_MYSWINGS);
        assertEquals(MySwingsActivity.class.getName(), swings.getComponent().getClassName());
        assertEquals("pat@example.com", swings.getBundleExtra("golftec_user").getString("email"));
        // App id 1 is the id home() logs in with.
        assertEquals(1, swings.getIntExtra("app_id", 0));

        clickMenuItem(home, BaseActivity.MENUITEM_RECORD);
        assertEquals(RecordActivity.class.getName(), started(home));
    }

    @Test
    public void resumeRefreshesCreditsAndAlerts() throws Exception
    {
        ActivityController<HomeActivity> controller = home("pat@example.com");
        // Credits and alerts change on the service after home has opened, so only a refresh on
        // resume can pick them up.
        service.addCredits("pat@example.com", 3);
        service.account("pat@example.com").alerts.add(new webservice.SwingService.Alert("Lesson booked"));

        // Pausing and then resuming runs onResume again; waitFor keeps running the main looper
        // until the background reply has updated the user.
        controller.pause().resume();
        HomeActivity home = controller.get();
        waitFor(() -> home.mUser.GetCredits() == 3 && home.mUser.GetUnviewedAlertCount() == 1);

        ListView parent = new ListView(home);
        TextView alerts = home.mNavigationAdapter.getDropDownView(BaseActivity.NAVIGATION_ALERTS, null, parent)
                .findViewById(R.id.navigation_text);
        // The alerts entry in the navigation dropdown shows the unviewed count in parentheses.
        assertEquals("Alerts (1)", alerts.getText().toString());
    }

    @Test
    public void logOutClearsTheStoredUser() throws Exception
    {
        HomeActivity home = home("pat@example.com").get();

        clickMenuItem(home, BaseActivity.MENUITEM_LOGOUT);

        assertNull(new GolftecSharedPrefs(RuntimeEnvironment.getApplication()).getSecureToken());
        assertEquals(LoginActivity.class.getName(), started(home));
        // A second read returning null means logging out started exactly one activity.
        assertNull(started(home));
    }

    @Test
    public void aStaleTokenTimesTheSessionOut() throws Exception
    {
        ActivityController<HomeActivity> controller = home("pat@example.com");
        // The test expects a fresh login made outside the app to replace the token home holds, so
        // the refresh on resume is refused.
        post("/login", "email=pat@example.com&password=secret1");

        controller.pause().resume();
        waitFor(() -> latestMessage() != null);
        assertEquals("Your session has timed-out", latestMessage());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the looper lets the button's handler finish before the started activity is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), started(controller.get()));
        assertNull(new GolftecSharedPrefs(RuntimeEnvironment.getApplication()).getSecureToken());
    }
}
