package data;

import static activities.AppHarness.post;
import static activities.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import activities.AppHarness;

@RunWith(RobolectricTestRunner.class)
public class ServiceControllersTest extends AppHarness
{
    /** Records what the controllers report. */
    static class Events implements CreateAccountController.RegistrationEvents, CreditsController.CreditsListener,
            AlertsController.AlertsListener, LoginController.LoginEvents, SubmitSwingController.SubmitSwingEvents
    {
        final List<Object> seen = new ArrayList<Object>();

        public void RegistrationCompleted(GolftecUser aUser) { seen.add(aUser); }
        public void RegistrationFailed(String aFailReason) { seen.add(aFailReason); }
        public void updateCredits(int credits) { seen.add("credits " + credits); }
        public void updateAlertCount(int alerts) { seen.add("alerts " + alerts); }
        public void expiredSession() { seen.add("expired"); }
        public void LoginCompleted(GolftecUser aUser) { seen.add(aUser); }
        public void LoginFailed(String aError) { seen.add(aError); }
        public void submitError(String aError) { seen.add(aError); }
        public void uploadCompleted() { seen.add("uploaded"); }

        Object next()
        {
            waitFor(() -> !seen.isEmpty());
            return seen.remove(0);
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void accountsCreditsAndAlertsThroughTheService() throws Exception
    {
        Events events = new Events();
        new CreateAccountController(2, events, context).RegisterUser("Pat", "Green", "pat@example.com", "secret1", 80202);
        GolftecUser user = (GolftecUser) events.next();
        assertEquals(service.account("pat@example.com").userId, user.GetUserId());
        assertEquals(service.account("pat@example.com").token, user.GetSecureToken());

        new CreateAccountController(2, events, context).RegisterUser("Sam", "Green", "pat@example.com", "other", 80202);
        assertEquals("An account already exists for pat@example.com", events.next());

        service.addCredits("pat@example.com", 2);
        new CreditsController(2, events, context).UpdateCredits(user);
        assertEquals("credits 2", events.next());
        new AlertsController(2, events, context).UpdateAlerts(user);
        assertEquals("alerts 0", events.next());

        // A later login issues a new token; the old one is stale.
        post("/login", "email=pat@example.com&password=secret1");
        new AlertsController(2, events, context).UpdateAlerts(user);
        assertEquals("expired", events.next());
        new CreditsController(2, events, context).UpdateCredits(user);
        user.SetSecureToken("unknown");
        new AlertsController(2, events, context).UpdateAlerts(user);
        assertEquals("expired", events.next());
        assertTrue(events.seen.isEmpty());
    }

    @Test
    public void unreadableRepliesFailTheLoginAndRegistration()
    {
        Events events = new Events();
        LoginController login = new LoginController(1, events, context);
        login.ProcessResponse("");
        login.ProcessResponse("{\"server\":{\"results\":\"ok\",\"info\":\"\"}}");
        login.ProcessResponse("{\"server\":{\"results\":\"error\",\"info\":\"Invalid email or password\"}}");
        new CreateAccountController(1, events, context).ProcessResponse("<html>");
        assertEquals(List.of("Bad JSON", "Bad JSON", "Invalid email or password", "Bad JSON"), events.seen);
        assertNull(new GolftecSharedPrefs(context).getSecureToken());
    }

    @Test
    public void submissionFailuresAreReported() throws Exception
    {
        Events events = new Events();
        new CreateAccountController(2, events, context).RegisterUser("Pat", "Green", "pat@example.com", "secret1", 80202);
        GolftecUser user = (GolftecUser) events.next();
        SubmitSwingController submit = new SubmitSwingController(2, events, new GolftecSharedPrefs(context), context);
        File video = File.createTempFile("front_", ".mp4");

        submit.requestS3Upload(user, "notes", video.getPath(), null, null, null, null, null);
        assertEquals("You do not have enough credits to submit a swing", events.next());

        // A video deleted before its upload.
        video.delete();
        submit.requestS3Upload(user, "notes", video.getPath(), null, "Sam", "Par", "sam@example.com", "555");
        assertEquals("The swing videos could not be uploaded. Please try again.", events.next());

        submit.ProcessResponse("");
        assertEquals("The swing could not be submitted. Please try again.", events.next());
    }
}
