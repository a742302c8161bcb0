/*
 * Registers a new account. RegisterUser keeps the name and email in a pending GolftecUser and
 * posts five form fields to the create-account URL through the base class's background request.
 * When the reply arrives, ProcessResponse reads server.results. On success it completes the
 * pending user with the returned id and token and hands it to RegistrationCompleted; on failure it
 * reports RegistrationFailed and drops the user.
 */
package data;

import android.content.Context;

import com.golftec.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateAccountController extends BaseController
{
    /**
     * Pending user built by RegisterUser; ProcessResponse relies on it being set before an ok
     * reply arrives, and resets it to null on every failure path.
     */
    GolftecUser mGolftecUser;
    RegistrationEvents mRegistrationEvents;

    /**
     * Public constructor
     *
     * @param aApp  application id
     */
    public CreateAccountController(int aApp, RegistrationEvents aEvents, Context context)
    {
        super(aApp, context);
        mRegistrationEvents = aEvents;
    }

    /**
     * Register new user given aInfo
     *
     * @param aFirstName users first
     * @param aLastName users last
     * @param aEmail users email
     * @param aPassword users password
     * @param aZipcode users zip
     */
    public void RegisterUser(String aFirstName, String aLastName, String aEmail,
                             String aPassword, int aZipcode)
    {
        // The password is sent but never stored on the user object; the id and token are filled in
        // later from the reply.
        mGolftecUser = new GolftecUser();
        mGolftecUser.SetFirstName(aFirstName);
        mGolftecUser.SetLastName(aLastName);
        mGolftecUser.SetEmail(aEmail);

        List<NameValuePair> lParamList = new ArrayList<NameValuePair>(5);
        lParamList.add(new BasicNameValuePair("firstname", aFirstName));
        lParamList.add(new BasicNameValuePair("lastname", aLastName));
        lParamList.add(new BasicNameValuePair("email", aEmail));
        lParamList.add(new BasicNameValuePair("password", aPassword));
        // The zip code travels as its decimal string, e.g. 80202 becomes "80202".
        lParamList.add(new BasicNameValuePair("zipcode", String.valueOf(aZipcode)));

        ExecuteWebRequest(mContext.getString(R.string.url_create_account), lParamList);
    }

    /**
     * Handle the json response
     *
     * @param aResponse json string returned from the service
     */
    @Override
    void ProcessResponse(String aResponse)
    {
        try
        {
            // When the network request fails, the base task passes an empty string, which this
            // constructor rejects, so that case ends in the "Bad JSON" branch below.
            JSONObject lJSON = new JSONObject(aResponse);
            JSONObject lServerJSON = lJSON.getJSONObject(JSON_KEY_SERVER);

            String lResult = lServerJSON.getString(JSON_KEY_RESULTS);
            // A results value that is neither error nor ok matches no branch, so neither callback
            // fires and the pending user is kept.
            if (lResult.equalsIgnoreCase(JSON_RESULT_ERROR))
            {
                mRegistrationEvents.RegistrationFailed(lServerJSON.getString(JSON_KEY_INFO));
                mGolftecUser = null;
            }
            else if (lResult.equalsIgnoreCase(JSON_RESULT_OK))
            {
                JSONObject lResponseJSON = lJSON.getJSONObject(JSON_KEY_RESPONSE);
                // optString lets a missing userid or securetoken through without an exception
                // rather than failing the registration.
                mGolftecUser.SetUserId(lResponseJSON.optString(GolftecUser.JSON_KEY_USERID));
                mGolftecUser.SetSecureToken(lResponseJSON.optString(GolftecUser.JSON_KEY_SECURETOKEN));
                mRegistrationEvents.RegistrationCompleted(mGolftecUser);
            }

        }
        catch (JSONException e)
        {
            mRegistrationEvents.RegistrationFailed("Bad JSON");
            mGolftecUser = null;
        }
    }

    /**
     * Interface for events pertaining to registering a user
     */
    public interface RegistrationEvents
    {
        void RegistrationCompleted(GolftecUser aUser);
        void RegistrationFailed(String aFailReason);
    }
}
