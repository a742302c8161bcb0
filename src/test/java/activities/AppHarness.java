package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.Window;
import android.widget.EditText;

import com.golftec.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import webservice.SwingService;

/**
 * Runs each test against a fresh web-service stand-in and drives the app as a user would.
 */
public abstract class AppHarness
{
    protected SwingService service;

    @Before
    public void startService() throws IOException
    {
        service = SwingService.start(SwingService.PORT);
    }

    @After
    public void stopService()
    {
        service.stop();
    }

    /** The folder where RecordActivity writes videos and MySwingsActivity lists them. */
    public static File videoDir()
    {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Golftec");
    }

    /** Writes a video file into Movies/Golftec, modified on the given day of March 2026 at noon. */
    public static File video(String name, int day, int second) throws IOException
    {
        File dir = videoDir();
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file))
        {
            out.write(name.getBytes());
        }
        Calendar when = Calendar.getInstance();
        when.set(2026, Calendar.MARCH, day, 12, 0, second);
        file.setLastModified(when.getTimeInMillis());
        return file;
    }

    /** The message of the latest alert, progress dialogs aside. */
    public static CharSequence latestMessage()
    {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || dialog instanceof ProgressDialog ? null : shadowOf(dialog).getMessage();
    }

    /** Runs the main looper until done holds, as replies from background tasks land there. */
    public static void waitFor(BooleanSupplier done)
    {
        long deadline = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean())
        {
            if (System.currentTimeMillis() > deadline)
                fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try
            {
                Thread.sleep(20);
            }
            catch (InterruptedException e)
            {
                throw new AssertionError(e);
            }
        }
    }

    /** Posts a form to the stand-in, as another device would, and returns the reply. */
    public static String post(String path, String form) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + SwingService.PORT + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream())
        {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream())
        {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static void register(String email, String password) throws IOException
    {
        post("/create_account", "firstname=Pat&lastname=Green&zipcode=80202&email=" + email + "&password=" + password);
    }

    public static void type(Activity activity, int id, String text)
    {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Logs in through LoginActivity and returns the intent it starts. */
    public static Intent logIn(int appId, String email, String password)
    {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("app_id", appId)).setup().get();
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        login.findViewById(R.id.login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || latestMessage() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Registers a user, logs in with app id 1 and opens home. */
    public static ActivityController<HomeActivity> home(String email) throws IOException
    {
        register(email, "secret1");
        Intent intent = logIn(1, email, "secret1");
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, intent).setup();
    }

    /** Opens a section as the action bar's list navigation does, and returns its intent. */
    public static Intent section(BaseActivity from, int position)
    {
        from.onNavigationItemSelected(position, 0);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /** Fills the action bar menu and picks an item, as the user would from the action bar. */
    public static void clickMenuItem(Activity activity, int id)
    {
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, new RoboMenu(activity));
        shadowOf(activity).clickMenuItem(id);
    }

    public static String started(Activity activity)
    {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
