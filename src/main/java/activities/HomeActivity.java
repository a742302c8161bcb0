package activities;

import android.os.Bundle;

import com.golftec.R;

/**
 * The Home section. Navigation, the menu and the credits/alerts refresh come from BaseActivity.
 */
public class HomeActivity extends BaseActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
	}

	@Override
	protected String getAnalyticsViewName()
	{
		return "Home";
	}
}
