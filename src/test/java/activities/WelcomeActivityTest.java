package activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.golftec.R;

import data.GolftecSharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest
{
    @Test
    public void launcherOpensTheIntroVideoAndLogin()
    {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        activity.findViewById(R.id.how_it_works_but).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(WelcomeActivity.MPTG_VIDEO_URL, video.getStringExtra("videoList"));

        activity.findViewById(R.id.login_but).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(1, login.getIntExtra("app_id", 0));

        assertEquals(View.INVISIBLE, activity.findViewById(R.id.get_started_but).getVisibility());
        activity.findViewById(R.id.landing_photo).performClick();
        assertEquals(WelcomeActivity.MPTG_VIDEO_URL, shadowOf(activity).getNextStartedActivity().getStringExtra("videoList"));
    }

    @Test
    public void storedTokenSkipsToHome()
    {
        GolftecSharedPrefs prefs = new GolftecSharedPrefs(RuntimeEnvironment.getApplication());
        prefs.setSecureToken("token1");
        prefs.commit();

        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent().putExtra("app_id", 2)).setup().get();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(2, home.getIntExtra("app_id", 0));
        assertEquals("token1", home.getBundleExtra("golftec_user").getString("securetoken"));
    }
}
