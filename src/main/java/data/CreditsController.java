package data;

import android.content.Context;
import android.util.Log;

import com.golftec.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a user's credit count and passes it to CreditsListener.
 */
public class CreditsController extends BaseController
{
    CreditsListener mCreditsListener;

    /**
     * Public constructor
     *
     * @param aApp   application id
     * @param creditsListener instance to be notified of the number of credits
     */
    public CreditsController(int aApp, CreditsListener creditsListener, Context context)
    {
        super(aApp, context);
        mCreditsListener = creditsListener;
    }

    /**
     * Update credits using the userid.
     *
     * @param aGolftecUser to be used for the creds
     */
    public void UpdateCredits(GolftecUser aGolftecUser)
    {
        List<NameValuePair> lParamList = new ArrayList<NameValuePair>(2);
        lParamList.add(new BasicNameValuePair("userid", aGolftecUser.GetUserId()));
        lParamList.add(new BasicNameValuePair("securetoken", aGolftecUser.GetSecureToken()));

        ExecuteWebRequest(mContext.getString(R.string.url_credits), lParamList);
    }


    /**
     * Parses the jason response and tells the listener to update the credits
     *
     * @param aResponse json string representing the response
     */
    @Override
    void ProcessResponse(String aResponse)
    {
        try
        {
            JSONObject lJSON = new JSONObject(aResponse);
            JSONObject lServerJSON = lJSON.getJSONObject(JSON_KEY_SERVER);

            String lResult = lServerJSON.getString(JSON_KEY_RESULTS);
            // Only an ok result calls the listener. Errors and an empty reply leave the caller's
            // count as it was; the latter is only logged.
            if (lResult.equalsIgnoreCase(JSON_RESULT_OK))
            {
                JSONObject lResponseJSON = lJSON.getJSONObject(JSON_KEY_RESPONSE);

                // getInt throws if credits is missing, which lands in the catch instead of
                // reporting zero.
                mCreditsListener.updateCredits(lResponseJSON.getInt(GolftecUser.JSON_KEY_CREDITS));
            }
        }
        catch (JSONException e)
        {
            Log.e("CreditsController", "Failed to get credits.", e);
        }
    }

    public interface CreditsListener
    {
        void updateCredits(int credits);
    }
}
