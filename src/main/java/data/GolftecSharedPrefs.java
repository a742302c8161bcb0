/*
 * Wraps one private SharedPreferences file, named after the app's package, that holds the
 * signed-in user's details, per-video coordinates and two recording settings. Every setter only
 * stages a change on a single shared editor, so nothing reaches the file, or the getters, until
 * commit or clearUser runs. Getters fall back to null for strings and 0 for numbers, except swing
 * mode, which defaults to 2.
 */
package data;

import android.content.Context;
import android.content.SharedPreferences;

public class GolftecSharedPrefs
{
    private static final String USER_ID_KEY = "golftec_user_id";
    private static final String UNVIEWED_ALERT_COUNT_KEY = "golftec_alert_count";
    private static final String SECURE_TOKEN_KEY = "golftec_secure_token";
    private static final String FIRST_NAME_KEY = "golftec_first_name";
    private static final String LAST_NAME_KEY = "golftec_last_name";
    private static final String EMAIL_KEY = "golftec_email";
    private static final String CREDITS_COUNT_KEY = "golftec_credits";
    /**
     * Video coordinates are keyed by prefix plus video name, e.g. "video_lat." + "clip1" gives
     * "video_lat.clip1".
     */
    private static final String LAT_PREFIX = "video_lat.";
    private static final String LONG_PREFIX = "video_long.";
    private static final String SWING_MODE = "swing_mode";
    private static final String RECORD_DELAY = "record_delay";

    private SharedPreferences prefs;
    /**
     * Created once in the constructor and reused, so changes from several setters pile up and are
     * written together by a single commit.
     */
    private SharedPreferences.Editor prefsEditor;

    public GolftecSharedPrefs(Context context)
    {
        this.prefs = context.getSharedPreferences(context.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        this.prefsEditor = prefs.edit();
    }

    public String getSecureToken()
    {
        return prefs.getString(SECURE_TOKEN_KEY, null);
    }

    public void setSecureToken(String token)
    {
        this.prefsEditor.putString(SECURE_TOKEN_KEY, token);
    }

    public String getUserId()
    {
        return prefs.getString(USER_ID_KEY, null);
    }

    public void setUserId(String userId)
    {
        this.prefsEditor.putString(USER_ID_KEY, userId);
    }

    public int getUnviewedAlertCount()
    {
        return prefs.getInt(UNVIEWED_ALERT_COUNT_KEY, 0);
    }

    public void setUnviewedAlertCount(int alertCount)
    {
        this.prefsEditor.putInt(UNVIEWED_ALERT_COUNT_KEY, alertCount);
    }

    public String getLastName()
    {
        return prefs.getString(LAST_NAME_KEY, null);
    }

    public void setLastName(String lastName)
    {
        this.prefsEditor.putString(LAST_NAME_KEY, lastName);
    }

    public String getFirstName()
    {
        return prefs.getString(FIRST_NAME_KEY, null);
    }

    public void setFirstName(String firstName)
    {
        this.prefsEditor.putString(FIRST_NAME_KEY, firstName);
    }

    public String getEmail()
    {
        return prefs.getString(EMAIL_KEY, null);
    }

    public void setEmail(String email)
    {
        this.prefsEditor.putString(EMAIL_KEY, email);
    }

    public int getCreditCount()
    {
        return prefs.getInt(CREDITS_COUNT_KEY, 0);
    }

    public void setCreditCount(int creditCount)
    {
        this.prefsEditor.putInt(CREDITS_COUNT_KEY, creditCount);
    }

    public void setVideoLat(String videoName, double lat)
    {
        // The double is stored in its string form, e.g. 39.75 becomes "39.75", so readers of
        // getVideoLat must parse it back.
        this.prefsEditor.putString(LAT_PREFIX + videoName, "" + lat);
    }

    public void setVideoLong(String videoName, double longitude)
    {
        this.prefsEditor.putString(LONG_PREFIX + videoName, "" + longitude);
    }

    public String getVideoLat(String videoName)
    {
        return prefs.getString(LAT_PREFIX + videoName, null);
    }

    public String getVideoLong(String videoName)
    {
        return prefs.getString(LONG_PREFIX + videoName, null);
    }

    // For settings
    public void setSwingMode(int swingMode)
    {
        this.prefsEditor.putInt(SWING_MODE, swingMode);
    }

    public int getSwingMode()
    {
        // Returns 2 until a swing mode has been committed, and again after clearUser removes it.
        return prefs.getInt(SWING_MODE, 2);
    }

    public void setRecordDelay(long timeInMilliseconds)
    {
        this.prefsEditor.putLong(RECORD_DELAY, timeInMilliseconds);
    }

    public long getRecordDelay()
    {
        return prefs.getLong(RECORD_DELAY, 0);
    }

    /**
     * Stages removal of the user fields plus swing mode and record delay, then commits. The
     * per-video coordinate keys stay in place, and any setter calls staged earlier on this editor
     * are written in the same commit.
     */
    public void clearUser()
    {
        this.prefsEditor.remove(USER_ID_KEY);
        this.prefsEditor.remove(UNVIEWED_ALERT_COUNT_KEY);
        this.prefsEditor.remove(SECURE_TOKEN_KEY);
        this.prefsEditor.remove(LAST_NAME_KEY);
        this.prefsEditor.remove(FIRST_NAME_KEY);
        this.prefsEditor.remove(EMAIL_KEY);
        this.prefsEditor.remove(CREDITS_COUNT_KEY);
        this.prefsEditor.remove(SWING_MODE);
        this.prefsEditor.remove(RECORD_DELAY);
        this.prefsEditor.commit();
    }

    /**
     * Commit the SharedPrefs changes
     */
    public void commit()
    {
        // commit writes synchronously and returns whether it succeeded; that result is discarded
        // here.
        this.prefsEditor.commit();
    }

}
