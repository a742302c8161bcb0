/*
 * Checks the login screen against the local service. Valid credentials open home with the user
 * bundle and app id, and the stored token makes a later start go straight to home. A wrong
 * password shows the service's message and stores nothing. The how-it-works control is hidden for
 * app id 1 and plays a video for app id 2.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.golftec.R;

import data.GolftecSharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppHarness
{
    @Test
    public void loginOpensHomeWithTheUserAndIsRemembered() throws Exception
    {
        register("pat@example.com", "secret1");

        // logIn returns once an activity has started or an alert has appeared.
        Intent home = logIn(2, "pat@example.com", "secret1");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(2, home.getIntExtra("app_id", 0));
        Bundle user = home.getBundleExtra("golftec_user");
        assertEquals("pat@example.com", user.getString("email"));
        assertEquals(service.account("pat@example.com").token, user.getString("securetoken"));

        // A second start skips the form.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("app_id", 2)).setup().get();
        // Nothing is typed or tapped here, so the new instance started home during setup from the
        // stored user alone.
        Intent skipped = shadowOf(again).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), skipped.getComponent().getClassName());
        assertEquals(service.account("pat@example.com").token,
                skipped.getBundleExtra("golftec_user").getString("securetoken"));
    }

    @Test
    public void wrongPasswordShowsTheServiceMessage() throws Exception
    {
        register("pat@example.com", "secret1");

        // A failed login starts no activity, so logIn returns null after the alert has appeared.
        assertNull(logIn(1, "pat@example.com", "wrong"));
        assertEquals("Invalid email or password", latestMessage());
        // The token is stored only when the login succeeds.
        assertNull(new GolftecSharedPrefs(RuntimeEnvironment.getApplication()).getSecureToken());
    }

    @Test
    public void howItWorksOnlyForTheSecondApp()
    {
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("app_id", 1)).setup().get();
        // For app id 1 the control must be gone, not merely invisible, so it takes no space in the
        // layout.
        assertEquals(View.GONE, first.findViewById(R.id.how_it_works).getVisibility());

        LoginActivity second = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("app_id", 2)).setup().get();
        second.findViewById(R.id.how_it_works).performClick();
        Intent video = shadowOf(second).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), video.getComponent().getClassName());
    }
}
