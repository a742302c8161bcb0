/*
 * Checks that the alerts section loads its page by posting the user's secure token, and that the
 * alerts end up marked viewed. The shadow WebView only records the URL and body passed to postUrl,
 * so the test replays that same post against the local service to fetch the page HTML.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.golftec.R;

import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import webservice.SwingService;

/**
 * Registering the shadow here makes every WebView in this test record its posts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AlertsActivityTest.PostRecordingWebView.class)
public class AlertsActivityTest extends AppHarness
{
    /** Robolectric's WebView loads nothing; this one records what the app posts. */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView
    {
        String url;
        byte[] body;

        /**
         * Replaces WebView.postUrl, so nothing is loaded and the arguments are only stored.
         */
        @Implementation
        protected void postUrl(String url, byte[] postData)
        {
            this.url = url;
            this.body = postData;
        }
    }

    @Test
    public void alertsPageIsPostedWithTheToken() throws Exception
    {
        HomeActivity home = home("pat@example.com").get();
        SwingService.Account account = service.account("pat@example.com");
        account.alerts.add(new SwingService.Alert("Your lesson is booked"));

        Intent intent = section(home, BaseActivity.NAVIGATION_ALERTS);
        AlertsActivity alerts = Robolectric.buildActivity(AlertsActivity.class, intent).setup().get();
        // The web view is taken as the first child of the content frame, so the test expects the
        // activity's content to be the web view itself.
        WebView web = (WebView) ((ViewGroup) alerts.findViewById(android.R.id.content)).getChildAt(0);
        PostRecordingWebView posted = Shadow.extract(web);

        assertEquals(alerts.getString(R.string.url_alerts), posted.url);
        assertEquals("securetoken=" + account.token, new String(posted.body));
        // Only the path of the recorded URL is kept, because post sends to the local service on
        // its own port.
        String page = post(new URL(posted.url).getPath(), new String(posted.body));
        assertTrue(page, page.contains("<li>Your lesson is booked</li>"));
        // The flag is set by the service when it serves the page through this replayed post.
        assertTrue(account.alerts.get(0).viewed);
    }
}
