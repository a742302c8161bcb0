package data;

import android.content.Context;
import android.os.AsyncTask;

import com.golftec.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Submits swings to a coach: asks the service where to upload each video, sends the files there
 * and reports the outcome through SubmitSwingEvents.
 */
public class SubmitSwingController extends BaseController
{
    static final String JSON_KEY_FRONT_UPLOAD_URL = "front_upload_url";
    static final String JSON_KEY_SIDE_UPLOAD_URL = "side_upload_url";

    SubmitSwingEvents mSubmitSwingEvents;
    GolftecSharedPrefs mPrefs;
    private String mFrontSwing;
    private String mSideSwing;

    /**
     * Public constructor
     *
     * @param aApp  application id
     * @param aPrefs holds the location stored for each video
     */
    public SubmitSwingController(int aApp, SubmitSwingEvents aEvents, GolftecSharedPrefs aPrefs, Context context)
    {
        super(aApp, context);
        mSubmitSwingEvents = aEvents;
        mPrefs = aPrefs;
    }

    /**
     * Asks the service for the upload of the given swings. The friend's fields are null for the
     * user's own swing, and either path may be null.
     */
    public void requestS3Upload(GolftecUser aUser, String aNotes, String aFrontSwing, String aSideSwing,
                                String aFirstName, String aLastName, String aEmail, String aPhone)
    {
        mFrontSwing = aFrontSwing;
        mSideSwing = aSideSwing;

        List<NameValuePair> lParamList = new ArrayList<NameValuePair>();
        addParam(lParamList, "userid", aUser.GetUserId());
        addParam(lParamList, "securetoken", aUser.GetSecureToken());
        addParam(lParamList, "notes", aNotes);
        addParam(lParamList, "friend_firstname", aFirstName);
        addParam(lParamList, "friend_lastname", aLastName);
        addParam(lParamList, "friend_email", aEmail);
        addParam(lParamList, "friend_phone", aPhone);
        addSwing(lParamList, "front", aFrontSwing);
        addSwing(lParamList, "side", aSideSwing);

        ExecuteWebRequest(mContext.getString(R.string.url_submit_swing), lParamList);
    }

    private void addSwing(List<NameValuePair> aParamList, String aView, String aPath)
    {
        if (aPath != null)
        {
            addParam(aParamList, aView + "_swing", new File(aPath).getName());
            addParam(aParamList, aView + "_lat", mPrefs.getVideoLat(aPath));
            addParam(aParamList, aView + "_long", mPrefs.getVideoLong(aPath));
        }
    }

    private static void addParam(List<NameValuePair> aParamList, String aName, String aValue)
    {
        if (aValue != null)
        {
            aParamList.add(new BasicNameValuePair(aName, aValue));
        }
    }

    /**
     * Handle the json response: on ok, upload each video where the service says.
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

            if (!lServerJSON.getString(JSON_KEY_RESULTS).equalsIgnoreCase(JSON_RESULT_OK))
            {
                mSubmitSwingEvents.submitError(lServerJSON.getString(JSON_KEY_INFO));
                return;
            }

            JSONObject lResponseJSON = lJSON.getJSONObject(JSON_KEY_RESPONSE);
            Map<String, String> lUploads = new LinkedHashMap<String, String>();
            if (mFrontSwing != null)
                lUploads.put(mFrontSwing, lResponseJSON.getString(JSON_KEY_FRONT_UPLOAD_URL));
            if (mSideSwing != null)
                lUploads.put(mSideSwing, lResponseJSON.getString(JSON_KEY_SIDE_UPLOAD_URL));

            new UploadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, lUploads);
        }
        catch (JSONException e)
        {
            // Also reached when a failed request left the reply empty.
            mSubmitSwingEvents.submitError("The swing could not be submitted. Please try again.");
        }
    }

    /**
     * Sends each file to its upload address on a background thread.
     */
    private class UploadTask extends AsyncTask<Map<String, String>, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(Map<String, String>... aUploads)
        {
            try
            {
                DefaultHttpClient lHttpClient = new DefaultHttpClient();
                for (Map.Entry<String, String> lUpload : aUploads[0].entrySet())
                {
                    HttpPut lRequest = new HttpPut(lUpload.getValue());
                    lRequest.setEntity(new FileEntity(new File(lUpload.getKey()), "video/mp4"));
                    // The handler throws for any status of 300 or more.
                    lHttpClient.execute(lRequest, new BasicResponseHandler());
                }
                return true;
            }
            catch (Exception e)
            {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aUploaded)
        {
            if (aUploaded)
                mSubmitSwingEvents.uploadCompleted();
            else
                mSubmitSwingEvents.submitError("The swing videos could not be uploaded. Please try again.");
        }
    }

    public interface SubmitSwingEvents
    {
        void submitError(String aError);
        void uploadCompleted();
    }
}
