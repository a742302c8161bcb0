package data;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account details of one user, copied to and from server JSON, a Bundle and shared preferences.
 */
public class GolftecUser
{
    public static final String GOLFTEC_USER_BUNDLE = "golftec_user";

    /**
     * These names double as Bundle keys in saveToBundle and AllocGolftecUser(Bundle), so renaming
     * one changes both formats.
     */
    static final String JSON_KEY_RESPONSE = "response";
    static final String JSON_KEY_USERID = "userid";
    static final String JSON_KEY_UAC = "uac";
    static final String JSON_KEY_SECURETOKEN = "securetoken";
    static final String JSON_KEY_LASTNAME = "lastname";
    static final String JSON_KEY_FIRSTNAME = "firstname";
    static final String JSON_KEY_EMAIL = "email";
    static final String JSON_KEY_CREDITS = "credits";

    private String mUserId;
    private int mUnviewedAlertCount;
    private String mSecureToken;
    private String mFirstName;
    private String mLastName;
    private String mEmail;
    private int mCredits;

    /**
     * Public constructor
     */
    public GolftecUser()
    {
    }

    /**
     * Gets users golftec unique id
     *
     * @return userid
     */
    public String GetUserId()
    {
        return mUserId;
    }

    /**
     * Sets users golftec unique id
     *
     * @param aUserId golftec userid
     */
    public void SetUserId(String aUserId)
    {
        mUserId = aUserId;
    }

    /**
     * Gets users unviewed alert count
     *
     * @return int - number of unviewed alerts
     */
    public int GetUnviewedAlertCount()
    {
        return mUnviewedAlertCount;
    }

    /**
     * Sets users unviewed alert count
     *
     * @param aUnviewedAlertCount number of unviewed alerts
     */
    public void SetUnviewedAlertCount(int aUnviewedAlertCount)
    {
        mUnviewedAlertCount = aUnviewedAlertCount;
    }

    /**
     * Gets secure toke
     *
     * @return string secure token
     */
    public String GetSecureToken()
    {
        return mSecureToken;
    }

    /**
     * Sets secure token
     *
     * @param aSecureToken secure token
     */
    public void SetSecureToken(String aSecureToken)
    {
        mSecureToken = aSecureToken;
    }

    /**
     * Gets first name
     *
     * @return first name
     */
    public String GetFirstName()
    {
        return mFirstName;
    }

    /**
     * Sets first name
     *
     * @param aFirstName first name
     */
    public void SetFirstName(String aFirstName)
    {
        mFirstName = aFirstName;
    }

    /**
     * Gets last name
     *
     * @return string last name
     */
    public String GetLastName()
    {
        return mLastName;
    }

    /**
     * Sets last name
     *
     * @param aLastName last name
     */
    public void SetLastName(String aLastName)
    {
        mLastName = aLastName;
    }

    /**
     * Gets email
     *
     * @return string email
     */
    public String GetEmail()
    {
        return mEmail;
    }

    /**
     * Sets email
     *
     * @param aEmail email
     */
    public void SetEmail(String aEmail)
    {
        mEmail = aEmail;
    }

    /**
     * Gets credits
     *
     * @return int credits
     */
    public int GetCredits()
    {
        return mCredits;
    }

    /**
     * Sets credits
     *
     * @param aCredits credits
     */
    public void SetCredits(int aCredits)
    {
        mCredits = aCredits;
    }

    /**
     * Alloc's a GolftecUser object based on the info stored in json
     *
     * @param json object containing the golftec user info
     * @return GoltecUser object with info contained in json
     */
    static public GolftecUser AllocGolftecUser(JSONObject json)
    {
        // Returns null only when the JSON has no response object. Missing fields inside it become
        // empty strings or 0.
        GolftecUser lUser = null;
        JSONObject lResponseJSON = null;

        try
        {
            lResponseJSON = json.getJSONObject(JSON_KEY_RESPONSE);

            lUser = new GolftecUser();
            lUser.mUserId = lResponseJSON.optString(JSON_KEY_USERID);
            lUser.mUnviewedAlertCount =  lResponseJSON.optInt(JSON_KEY_UAC);
            lUser.mSecureToken =  lResponseJSON.optString(JSON_KEY_SECURETOKEN);
            lUser.mLastName =  lResponseJSON.optString(JSON_KEY_LASTNAME);
            lUser.mFirstName =  lResponseJSON.optString(JSON_KEY_FIRSTNAME);
            lUser.mEmail =  lResponseJSON.optString(JSON_KEY_EMAIL);
            lUser.mCredits =  lResponseJSON.optInt(JSON_KEY_CREDITS);
        }
        catch (JSONException e)
        {
            // Not rethrown; callers get null.
            e.printStackTrace();
        }

        return lUser;
    }

    /**
     * Alloc's a GolftecUser object based on the info stored in aBundle
     *
     * @param aBundle object containing the golftec user info
     * @return GoltecUser object with info contained in aBundle
     */
    static public GolftecUser AllocGolftecUser(Bundle aBundle)
    {
        // Absent keys give null strings and 0 counts, so a Bundle never filled by saveToBundle
        // yields an empty user, not null.
        GolftecUser lUser = new GolftecUser();

        lUser.mUserId = aBundle.getString(GolftecUser.JSON_KEY_USERID);
        lUser.mUnviewedAlertCount = aBundle.getInt(GolftecUser.JSON_KEY_UAC);
        lUser.mSecureToken = aBundle.getString(GolftecUser.JSON_KEY_SECURETOKEN);
        lUser.mLastName = aBundle.getString(GolftecUser.JSON_KEY_LASTNAME);
        lUser.mFirstName = aBundle.getString(GolftecUser.JSON_KEY_FIRSTNAME);
        lUser.mEmail = aBundle.getString(GolftecUser.JSON_KEY_EMAIL);
        lUser.mCredits = aBundle.getInt(GolftecUser.JSON_KEY_CREDITS);

        return lUser;
    }

    /**
     * Reads committed values only; fields never saved come back null, counts 0.
     */
    static public GolftecUser AllocGolftecUser(GolftecSharedPrefs prefs)
    {
        GolftecUser lUser = new GolftecUser();

        lUser.mUserId = prefs.getUserId();
        lUser.mUnviewedAlertCount = prefs.getUnviewedAlertCount();
        lUser.mSecureToken = prefs.getSecureToken();
        lUser.mLastName = prefs.getLastName();
        lUser.mFirstName = prefs.getFirstName();
        lUser.mEmail = prefs.getEmail();
        lUser.mCredits = prefs.getCreditCount();

        return lUser;
    }

    /**
     * Puts the GolftecUser's info in the bundle
     *
     * @param aBundle into which we must save the info pertaining to the users last session
     */
    public void saveToBundle(Bundle aBundle)
    {
        // Keys and fields here must match AllocGolftecUser(Bundle) for a round trip.
        aBundle.putString(GolftecUser.JSON_KEY_USERID, mUserId);
        aBundle.putInt(GolftecUser.JSON_KEY_UAC, mUnviewedAlertCount);
        aBundle.putString(GolftecUser.JSON_KEY_SECURETOKEN, mSecureToken);
        aBundle.putString(GolftecUser.JSON_KEY_LASTNAME, mLastName);
        aBundle.putString(GolftecUser.JSON_KEY_FIRSTNAME, mFirstName);
        aBundle.putString(GolftecUser.JSON_KEY_EMAIL, mEmail);
        aBundle.putInt(GolftecUser.JSON_KEY_CREDITS, mCredits);
    }

    /**
     * Writes every user field but leaves swing mode, record delay and video coordinates as they
     * are.
     */
    public void saveToSharedPrefs(Context context)
    {
        GolftecSharedPrefs lPrefs = new GolftecSharedPrefs(context);
        lPrefs.setUserId(this.mUserId);
        lPrefs.setUnviewedAlertCount(this.mUnviewedAlertCount);
        lPrefs.setSecureToken(this.mSecureToken);
        lPrefs.setLastName(this.mLastName);
        lPrefs.setFirstName(this.mFirstName);
        lPrefs.setEmail(this.mEmail);
        lPrefs.setCreditCount(this.mCredits);

        // Without this the staged values are lost when lPrefs goes out of scope.
        lPrefs.commit();
    }
}
