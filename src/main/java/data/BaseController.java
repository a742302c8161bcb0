package data;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Posts form parameters to a service URL on a background thread and hands the raw reply to
 * ProcessResponse on the UI thread. Subclasses build the parameters and parse the reply.
 */
public abstract class BaseController
{
    static final String JSON_KEY_SERVER = "server";
    static final String JSON_KEY_RESULTS = "results";
    static final String JSON_KEY_INFO = "info";
    static final String JSON_KEY_RESPONSE = "response";
    static final String JSON_RESULT_ERROR = "error";
    static final String JSON_RESULT_OK = "ok";

    private String mService = "";
    protected int mApp;
    protected Context mContext;

    /**
     * Public constructor
     *
     * @param aApp application id
     */
    public BaseController(int aApp, Context context)
    {
        mApp = aApp;
        mContext = context;
    }

    /**
     * Contact the service using params.
     *
     * @param aService  web service to contact
     * @param aParamList list of paramtemers
     */
    public void ExecuteWebRequest(String aService, List<NameValuePair> aParamList)
    {
        // The task reads mService when it runs rather than capturing it here.
        mService = aService;

        WebRequestTask lTask = new WebRequestTask();
        // From API 11, execute() runs tasks one after another; the thread pool executor lets
        // requests run in parallel.
        if(Build.VERSION.SDK_INT >= 11)
        {
            lTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, aParamList);
        }
        else
        {
            lTask.execute(aParamList);
        }
    }

    /**
     * Handle the json response
     *
     * @param aResponse json string returned from the service
     */
    abstract void ProcessResponse(String aResponse);

    /**
     * Contact the service on a background thread. Then manages the return
     * values on the UI thread.
     */
    public class WebRequestTask extends AsyncTask<List<NameValuePair>, Void, String>
    {
        @Override
        protected String doInBackground(List<NameValuePair>... aParams)
        {
            // Stays empty on any failure, including an HTTP status of 300 or more, because every
            // exception is caught. Subclasses then get a JSON parse error for the empty string.
            String lResponse = "";
            List<NameValuePair> lParamList = aParams[0];
            try
            {
                HttpClient lHttpClient = new DefaultHttpClient();
                HttpPost lRequest = new HttpPost(mService);

                lRequest.setEntity(new UrlEncodedFormEntity(lParamList, "UTF-8"));
                ResponseHandler<String> handler = new BasicResponseHandler();
                lResponse = lHttpClient.execute(lRequest, handler);
            } catch (ClientProtocolException e)
            {
            } catch (IOException e)
            {
            } catch (Exception e)
            {
            }
            return lResponse;
        }

        /**
         * Send back the http response
         *
         * @param result string response
         */
        @Override
        protected void onPostExecute(String result)
        {
            // Runs on the UI thread, so ProcessResponse may reach views and listeners directly.
            ProcessResponse(result);
        }
    }
}
