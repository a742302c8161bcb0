/*
 * Shows the alerts web page inside a JavaScript-enabled WebView, loaded by a POST that carries the
 * user's secure token. It reports itself as the alerts entry of the shared navigation list and
 * names its analytics view.
 */
package activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.golftec.R;

import org.apache.http.util.EncodingUtils;

public class AlertsActivity extends BaseActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		WebView lWebView = new WebView(this);
		lWebView.getSettings().setJavaScriptEnabled(true);
		lWebView.setWebChromeClient(new WebChromeClient());
		lWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		
		// The token travels as a single form-style field in the POST body, not in the URL query
		// string.
		String lPostData = "securetoken="+mUser.GetSecureToken();
        lWebView.postUrl(getBaseContext().getString(R.string.url_alerts), EncodingUtils.getBytes(lPostData,"BASE64"));
		
		setContentView(lWebView);
	}

	@Override
	protected int getNavigationSection()
	{
		return NAVIGATION_ALERTS;
	}

	@Override
	protected String getAnalyticsViewName() 
	{ 
		return "Alerts"; 
	}

}
