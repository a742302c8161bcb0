package data;

import android.content.Context;

import com.golftec.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs a user in, stores the signed-in user and reports the outcome through LoginEvents.
 */
public class LoginController extends BaseController
{
    LoginEvents mLoginEvents;

    /**
     * Public constructor
     *
     * @param aApp  application id
     */
    public LoginController(int aApp, LoginEvents aEvents, Context context)
    {
        super(aApp, context);
        mLoginEvents = aEvents;
    }

    /**
     * Log in the user with aEmail and aPassword
     *
     * @param aEmail users email
     * @param aPassword users password
     */
    public void LoginUser(String aEmail, String aPassword)
    {
        List<NameValuePair> lParamList = new ArrayList<NameValuePair>(2);
        lParamList.add(new BasicNameValuePair("email", aEmail));
        lParamList.add(new BasicNameValuePair("password", aPassword));

        ExecuteWebRequest(mContext.getString(R.string.url_login), lParamList);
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
            JSONObject lJSON = new JSONObject(aResponse);
            JSONObject lServerJSON = lJSON.getJSONObject(JSON_KEY_SERVER);

            String lResult = lServerJSON.getString(JSON_KEY_RESULTS);
            if (lResult.equalsIgnoreCase(JSON_RESULT_ERROR))
            {
                mLoginEvents.LoginFailed(lServerJSON.getString(JSON_KEY_INFO));
                return;
            }

            GolftecUser lUser = GolftecUser.AllocGolftecUser(lJSON);
            if (lResult.equalsIgnoreCase(JSON_RESULT_OK) && lUser != null)
            {
                // The stored token is what lets the app skip the login on its next start.
                lUser.saveToSharedPrefs(mContext);
                mLoginEvents.LoginCompleted(lUser);
            }
            else
            {
                mLoginEvents.LoginFailed("Bad JSON");
            }
        }
        catch (JSONException e)
        {
            // Also reached when a failed request left the reply empty.
            mLoginEvents.LoginFailed("Bad JSON");
        }
    }

    /**
     * Interface for events pertaining to logging in a user
     */
    public interface LoginEvents
    {
        void LoginCompleted(GolftecUser aUser);
        void LoginFailed(String aError);
    }
}
