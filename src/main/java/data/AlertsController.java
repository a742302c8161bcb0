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
 * Fetches the unviewed alert count for a user and reports it, or an expired session, to its
 * listener.
 */
public class AlertsController extends BaseController
{
    AlertsListener mAlertsListener;

    /**
     * Public constructor
     *
     * @param aApp          application id
     * @param alertsListener instance to be notified of an expired session
     */
    public AlertsController(int aApp, AlertsListener alertsListener, Context context)
    {
        super(aApp, context);
        mAlertsListener = alertsListener;
    }

    /**
     * Update unviewed alerts using the userid.
     *
     * @param aGolftecUser to be used for the unviewed alerts
     */
    public void UpdateAlerts(GolftecUser aGolftecUser)
    {
        List<NameValuePair> lParamList = new ArrayList<NameValuePair>(2);
        lParamList.add(new BasicNameValuePair("userid", aGolftecUser.GetUserId()));
        lParamList.add(new BasicNameValuePair("securetoken", aGolftecUser.GetSecureToken()));

        ExecuteWebRequest(mContext.getString(R.string.url_unviewed_alerts), lParamList);
    }

    /**
     * Parses the jason response and tells the listener to update the alert count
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
            String lInfo = lServerJSON.getString(JSON_KEY_INFO);
            // Checked apart from the result, so one response can trigger both expiredSession and
            // updateAlertCount.
            if(lInfo.equalsIgnoreCase("secure token error - pme"))
            {
                mAlertsListener.expiredSession();
            }

            // Any result other than ok leaves the count untouched. An empty or malformed reply
            // only reaches the log below.
            if (lResult.equalsIgnoreCase(JSON_RESULT_OK))
            {
                JSONObject lResponseJSON = lJSON.getJSONObject(JSON_KEY_RESPONSE);
                mAlertsListener.updateAlertCount(lResponseJSON.getInt(GolftecUser.JSON_KEY_UAC));
            }
        }
        catch (JSONException e)
        {
            Log.e("CreditsController", "Failed to get credits.", e);
        }
    }

    /**
     * Interface for updating the unviewed alerts count
     */
    public interface AlertsListener
    {
        void updateAlertCount(int aUnviewedAlerts);
        void expiredSession();
    }
}
