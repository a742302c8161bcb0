/*
 * Drives the sign-up form reached from the welcome screen with app id 2 and taps Sign Up after
 * each change to see which validation alert appears, which pins down the order of the checks.
 * Valid input must then create the account on the service and start home with the token the
 * service issued. Further tests cover an email that is already registered and the terms link.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.golftec.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CreateAccountActivityTest extends AppHarness
{
    private CreateAccountActivity signUp;

    private void startFromWelcome()
    {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent().putExtra("app_id", 2)).setup().get();
        welcome.findViewById(R.id.get_started_but).performClick();
        // The sign-up screen is built from the intent welcome started, so it gets the extras
        // welcome passed on, including the app id checked later.
        signUp = Robolectric.buildActivity(CreateAccountActivity.class,
                shadowOf(welcome).getNextStartedActivity()).setup().get();
    }

    /** Taps Sign Up and returns the title of the alert it shows. */
    private String signUpTitle()
    {
        signUp.findViewById(R.id.sign_up).performClick();
        // If a tap shows no new alert this still returns the earlier alert's title, so consecutive
        // checks that expect different titles catch a missing alert.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    /**
     * All six fields are set each time, which overwrites whatever earlier steps typed.
     */
    private void fill(String email, String password, String confirm, String zip)
    {
        type(signUp, R.id.first_name, "Pat");
        type(signUp, R.id.last_name, "Green");
        type(signUp, R.id.email, email);
        type(signUp, R.id.password, password);
        type(signUp, R.id.password_confirm, confirm);
        type(signUp, R.id.zip_code, zip);
    }

    @Test
    public void checksRunInOrderThenTheAccountOpensHome()
    {
        startFromWelcome();
        // Every field is still empty, yet the terms alert comes first, so the terms check runs
        // before any field check.
        assertEquals(signUp.getString(R.string.no_tos_title), signUpTitle());
        ((CheckBox) signUp.findViewById(R.id.accept_terms)).setChecked(true);

        // An address with nothing after the at sign must fail the email check.
        type(signUp, R.id.email, "pat@");
        assertEquals(signUp.getString(R.string.bad_email_title), signUpTitle());
        type(signUp, R.id.email, "pat@example.com");
        // Once the email is valid, the empty first name is the next failure, so the email is
        // checked before the names.
        assertEquals(signUp.getString(R.string.bad_first_name_title), signUpTitle());
        type(signUp, R.id.first_name, "Pat");
        assertEquals(signUp.getString(R.string.bad_last_name_title), signUpTitle());
        fill("pat@example.com", "secret1", "secret2", "80202");
        // The password checks show their text as the alert message rather than the title, so these
        // steps read the message.
        assertEquals(signUp.getString(R.string.password_mismatch), String.valueOf(latestMessageAfterTap()));
        // A four-character password that matches its confirmation must still fail the length
        // check.
        fill("pat@example.com", "abcd", "abcd", "80202");
        assertEquals(signUp.getString(R.string.password_length), String.valueOf(latestMessageAfterTap()));
        // A zip code with a letter and one with six digits fail the same check, so both the
        // characters and the length are checked.
        fill("pat@example.com", "secret1", "secret1", "8020a");
        assertEquals(signUp.getString(R.string.bad_zip_title), signUpTitle());
        fill("pat@example.com", "secret1", "secret1", "802021");
        assertEquals(signUp.getString(R.string.bad_zip_title), signUpTitle());

        fill("pat@example.com", "secret1", "secret1", "80202");
        signUp.findViewById(R.id.sign_up).performClick();
        // The account is created by a background request; waitFor runs the main looper until the
        // reply has started home.
        waitFor(() -> shadowOf(signUp).peekNextStartedActivity() != null);
        Intent home = shadowOf(signUp).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The app id from the welcome screen is carried through sign-up into home.
        assertEquals(2, home.getIntExtra("app_id", 0));
        // The token in the user bundle must equal the one the service holds for the new account.
        assertEquals(service.account("pat@example.com").token,
                home.getBundleExtra("golftec_user").getString("securetoken"));
        assertEquals("Pat", service.account("pat@example.com").firstName);
        assertEquals("80202", service.account("pat@example.com").zipCode);
    }

    private CharSequence latestMessageAfterTap()
    {
        signUp.findViewById(R.id.sign_up).performClick();
        return latestMessage();
    }

    @Test
    public void takenEmailShowsTheServiceMessage() throws Exception
    {
        // The address is registered first by a direct post, so the app's own sign-up reaches an
        // address that already has an account.
        register("pat@example.com", "secret1");
        startFromWelcome();
        ((CheckBox) signUp.findViewById(R.id.accept_terms)).setChecked(true);
        fill("pat@example.com", "secret1", "secret1", "80202");
        signUp.findViewById(R.id.sign_up).performClick();
        waitFor(() -> latestMessage() != null);
        // The alert shows the service's reply text unchanged.
        assertEquals("An account already exists for pat@example.com", latestMessage());
    }

    @Test
    public void termsLinkOpensABrowser()
    {
        startFromWelcome();
        signUp.findViewById(R.id.terms_link).performClick();
        Intent browser = shadowOf(signUp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Opening the terms must start a view intent for the URL in the string resource.
        assertEquals(signUp.getString(R.string.url_terms_of_service), browser.getDataString());
    }
}
