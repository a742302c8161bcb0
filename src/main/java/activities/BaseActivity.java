/*
 * Base screen for the app's activities, giving them a shared action bar drop-down, options menu,
 * per-app analytics and a refresh of credits and alerts on every resume. Each screen is started
 * with a "golftec_user" bundle and an app id. onCreate rebuilds the user from that bundle, and
 * every navigation or menu intent passes both values on again. Subclasses override
 * getNavigationSection so the drop-down shows their entry and does not relaunch them. The
 * controllers write credits and alert counts back into the shared user through the listener
 * methods. The drop-down then shows the new alert count the next time it draws.
 */
package activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.golftec.R;

import data.AlertsController;
import data.CreditsController;
import data.GolftecSharedPrefs;
import data.GolftecUser;

/**
 * Acts as the listener for the credits and alerts controllers, so their results land in mUser,
 * which the navigation adapter reads.
 */
public abstract class BaseActivity extends SherlockFragmentActivity 
			implements ActionBar.OnNavigationListener, CreditsController.CreditsListener, AlertsController.AlertsListener
{   
    private static String FLURRY_GTTG_KEY = "YOUR_FLURRY_GTTG_KEY";
    private static String FLURRY_MPTG_KEY = "YOUR_FLURRY_MPTG_KEY";
    
	/**
	 * The three navigation constants are also the drop-down positions, so they must stay
	 * 0..NAVIGATION_COUNT-1 and match the switch cases in the adapter and in
	 * onNavigationItemSelected.
	 */
	public static final int NAVIGATION_COUNT = 3;
	public static final int NAVIGATION_HOME = 0;
	public static final int NAVIGATION_ALERTS = 1;
	public static final int NAVIGATION_MYSWINGS = 2;
	public static final String APP_ID_KEY = "app_id";
	public static final int APP_GOLFTEC = 1;
	public static final int APP_MYPROTOGO = 2;
	
	public static final int MENUITEM_RECORD = 0;
	public static final int MENUITEM_LOGOUT = 1;

	protected GolftecUser mUser;
	protected BaseAdapter mNavigationAdapter;
	/**
	 * onNavigationItemSelected ignores selections until this becomes true.
	 */
	boolean mIsCreated = false;
	public int mAppId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    
	    // Each launching intent must carry extras with a "golftec_user" bundle, since getExtras()
	    // is dereferenced directly.
	    Bundle	lUserBundle = getIntent().getExtras().getBundle("golftec_user");
	    mUser= GolftecUser.AllocGolftecUser(lUserBundle);
	    // A missing app id yields 0, which matches neither APP_GOLFTEC nor APP_MYPROTOGO, so every
	    // GolfTec-only branch is skipped and the MyProToGo analytics key is used.
	    mAppId = getIntent().getIntExtra(APP_ID_KEY, 0);
	    
	    if (mIsCreated == false)
	    {
		    ActionBar actionBar = getSupportActionBar();
		    if (actionBar != null)
		    {
		    	actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		    	actionBar.setDisplayShowTitleEnabled(false);
		    	// Entries come from the lazily built NavigationAdapter, and selections call back
		    	// into onNavigationItemSelected on this activity.
		    	actionBar.setListNavigationCallbacks(getNavigationAdapter(), this);
		    	if (mAppId == APP_GOLFTEC)
		    		actionBar.setIcon(R.drawable.gt_logo);
		    }
	        
	    	mIsCreated = true;
	    }
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Runs before updateCreditsAndAlerts, so it redraws with the alert count already stored in
		// mUser.
		selectCurrentNavigationItem();
		analyticsResume();
		updateCreditsAndAlerts();
	}

	@Override
	public void onStart() 
	{
	    super.onStart();
	    analyticsStart();
	}

	@Override
	public void onStop() 
	{
	    super.onStop();
	    analyticsStop();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		analyticsPause();
	}
	
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) 
	{
		if (mIsCreated)
		{
			Intent intent = null;
			// Picking the screen's own section leaves intent null and starts nothing. For example,
			// on AlertsActivity (section 1) choosing position 1 does nothing, while position 0
			// starts HomeActivity. This also covers the selection re-applied in
			// selectCurrentNavigationItem.
			switch (itemPosition)
			{
			case NAVIGATION_HOME:
				if (getNavigationSection() != NAVIGATION_HOME)
					intent = new Intent(this, HomeActivity.class);
				break;
				
			case NAVIGATION_ALERTS:
				if (NAVIGATION_ALERTS != getNavigationSection())
					intent = new Intent(this, AlertsActivity.class);
				break;
				
			case NAVIGATION_MYSWINGS:
				if (NAVIGATION_MYSWINGS != getNavigationSection())
					intent = new Intent(this, MySwingsActivity.class);
				break;
			}
			
			if (intent != null)
			{
				// CLEAR_TOP reuses an existing instance of the target screen in the task and drops
				// the screens above it, instead of stacking duplicates.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
		        Bundle lBundle = new Bundle();
		        mUser.saveToBundle(lBundle);
				intent.putExtra("golftec_user", lBundle);
				intent.putExtra(BaseActivity.APP_ID_KEY, mAppId);
				
				startActivity(intent);
				// Passing 0, 0 removes the transition animation, so switching sections looks like
				// an in-place change.
				this.overridePendingTransition(0, 0);
			}
		}
		
		// Always reports the selection as unhandled.
		return false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
        MenuItem item=menu.add(Menu.NONE, MENUITEM_RECORD, Menu.NONE,getString(R.string.menu_record));
		if (mAppId == APP_GOLFTEC)
			item.setIcon(R.drawable.icon_video_dark);
		else
			item.setIcon(R.drawable.icon_video);
		item.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
		
        item = menu.add(Menu.NONE, MENUITEM_LOGOUT, Menu.NONE, getString(R.string.menu_logout));
        item.setShowAsAction( MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW );
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Boolean validItem = false;
		Intent	intent = null;
		
		switch(item.getItemId())
		{
		case MENUITEM_RECORD:
			// The recorder gets the same user bundle and app id that every BaseActivity subclass
			// reads in onCreate.
			intent = new Intent(this, RecordActivity.class);
	        Bundle lBundle = new Bundle();
	        mUser.saveToBundle(lBundle);
			intent.putExtra("golftec_user", lBundle);			
			intent.putExtra(BaseActivity.APP_ID_KEY, mAppId);
			break;
		case MENUITEM_LOGOUT:
			GolftecSharedPrefs lPrefs = new GolftecSharedPrefs(this);
			// Clears the stored user before going to login. The login intent carries only the app
			// id, and this screen is finished.
			lPrefs.clearUser();

			intent = new Intent(getBaseContext(), LoginActivity.class);
			intent.putExtra(BaseActivity.APP_ID_KEY, mAppId);
			finish();
			break;
			
        case android.R.id.home:
        	// The up button only finishes the screen. With no intent, the method returns false for
        	// it.
        	finish();
            break;
		}
		
		if (intent != null)
		{
			// True is returned only when an intent was started, so any other menu item is left to
			// other handlers.
			validItem = true;
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		
		return validItem;
	}
	
	protected void hideActionBarNavigation(int titleResId, int iconResID)
	{
		ActionBar actionBar = getSupportActionBar();
		// Leaving list mode also turns off the drop-down refresh in selectCurrentNavigationItem,
		// which only runs in NAVIGATION_MODE_LIST.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);						    	
    	actionBar.setDisplayShowTitleEnabled(true);
    	actionBar.setDisplayShowHomeEnabled(true);
    	actionBar.setDisplayHomeAsUpEnabled(true);
    	actionBar.setTitle(titleResId);
    	actionBar.setIcon(iconResID);
    	actionBar.setDisplayShowCustomEnabled(true);
	}
	
	private BaseAdapter getNavigationAdapter()
	{
		if (mNavigationAdapter == null)
			mNavigationAdapter = new NavigationAdapter(this);
		
		return mNavigationAdapter;
	}
	
	protected void selectCurrentNavigationItem()
	{
    	ActionBar actionBar = getSupportActionBar();
    	if (actionBar != null && 
    		actionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST)
    	{
    		// Alerts may have changed, so we need to do this
    		getNavigationAdapter().notifyDataSetChanged();
    		
    		int section = getNavigationSection();
	    	// Relies on the section value being a valid adapter position.
	    	actionBar.setSelectedNavigationItem(section);
    	}
	}
	
	protected int getNavigationSection()
	{
		// Subclasses override this. Unless they do, the screen counts as home and choosing Home
		// from the drop-down starts nothing.
		return NAVIGATION_HOME;
	}
	
	protected boolean isNetworkAvailable()
	{
		ConnectivityManager	connectivityManager = 
				(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		
		// True whenever the system reports any active network, without checking whether it is
		// connected.
		return activeNetworkInfo != null;
	}

	private class NavigationAdapter extends BaseAdapter
	{
        private final Context mContext;

        public NavigationAdapter(Context context) 
        {
            // Keeps the application context so the adapter does not hold a reference to this
            // activity.
            mContext = context.getApplicationContext();
        }
		
		@Override
		public int getCount() 
		{
			// Fixed entry count: positions 0 to 2 map to the NAVIGATION_ constants.
			return NAVIGATION_COUNT;
		}

		@Override
		public Object getItem(int position) 
		{
			// Navigation works from the position passed to onNavigationItemSelected, so neither
			// item objects nor ids are consulted.
			return null;
		}

		@Override
		public long getItemId(int position) 
		{
			return 0;
		}

        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
        	View itemView = convertView;
            if (itemView == null) 
            {
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                itemView = vi.inflate(R.layout.navigation_selected_item, parent, false);
            }
            
            ImageView icon = (ImageView)itemView.findViewById(R.id.navigation_icon);
            TextView text = (TextView)itemView.findViewById(R.id.navigation_text);
			if (mAppId == APP_GOLFTEC)
				text.setTextColor(getResources().getColor(R.color.black));
            switch (position)
            {
            case NAVIGATION_HOME:
				text.setText(R.string.navigation_home);
				break;
            case NAVIGATION_ALERTS:
				text.setText(R.string.navigation_alerts);
				break;
            case NAVIGATION_MYSWINGS:
				text.setText(R.string.navigation_myswings);
				break;
            }
            
            return itemView;
        }
        
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) 
        {
        	View itemView = convertView;
            if (itemView == null) 
            {
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                itemView = vi.inflate(R.layout.navigation_dropdown_item, parent, false);
            }
            
            TextView text = (TextView)itemView.findViewById(R.id.navigation_text);
            ImageView icon = (ImageView)itemView.findViewById(R.id.navigation_icon);
            switch (position)
            {
            case NAVIGATION_HOME:
				text.setText(R.string.navigation_home);
				icon.setImageResource(R.drawable.icon_home);
				break;
            case NAVIGATION_ALERTS:
				String lString = getString(R.string.navigation_alerts);
				lString += " (" + mUser.GetUnviewedAlertCount() + ")";
				
				text.setText(lString);
				icon.setImageResource(R.drawable.icon_alerts);
				break;
            case NAVIGATION_MYSWINGS:
				text.setText(R.string.navigation_myswings);
				icon.setImageResource(R.drawable.icon_myswings);
				break;
            }
            
            return itemView;
        }
	}
	
	private void updateCreditsAndAlerts()
	{
		// New controllers are made on each resume with this activity as listener. Their results
		// reach updateCredits and updateAlertCount.
		CreditsController lCreditsController = new CreditsController(mAppId, this, getApplicationContext());
		lCreditsController.UpdateCredits(mUser);
		
		AlertsController lAlertsController =new AlertsController(mAppId, this, getApplicationContext());
		lAlertsController.UpdateAlerts(mUser);
	}

	
	//******************************The following is used to implement CreditsListener***************************//
	@Override
	public void updateCredits(int credits) 
	{
		mUser.SetCredits(credits);
	}

	//******************************The following is used to implement AlertsListener***************************//
	@Override
	public void updateAlertCount(int alerts) 
	{
		mUser.SetUnviewedAlertCount(alerts);
	}

	@Override
	public void expiredSession() 
	{
		// The stored user is cleared at once, before the dialog is even shown.
		GolftecSharedPrefs lPrefs = new GolftecSharedPrefs(this);
		lPrefs.clearUser();

    	AlertDialog alertDialog = new AlertDialog.Builder(this).create();

    	alertDialog.setMessage("Your session has timed-out");

    	alertDialog.setButton("OK", new DialogInterface.OnClickListener()
    	{
    		@Override
    		public void onClick(DialogInterface dialog, int which) 
    		{
    			Intent	intent = new Intent(getBaseContext(), LoginActivity.class);
    			intent.putExtra(BaseActivity.APP_ID_KEY, mAppId);
    			// Login receives only the app id, and this screen is finished once OK is pressed.
    			startActivity (intent);
    			finish();
    		} 
    	});
    	
    	alertDialog.show();
	}

    //********************************FLURRY ANALYTICS HANDLERS**********************************/
    private void analyticsStart() 
    { 
		// Sessions are recorded under separate analytics keys: one for GolfTec, one for every
		// other app id.
		if (mAppId == APP_GOLFTEC)
			FlurryAgent.onStartSession(this, FLURRY_GTTG_KEY);
		else
			FlurryAgent.onStartSession(this, FLURRY_MPTG_KEY);
    }
    
    private void analyticsResume()
    { 
		FlurryAgent.onPageView();
		
		String analyticsName = getAnalyticsViewName();
		// Subclasses can return null to record a page view without a named event.
		if (analyticsName != null)
			FlurryAgent.logEvent(analyticsName);
    }
    
    private void analyticsPause() 
    {
    }

    private void analyticsStop() 
    { 
    	// Closes the session opened in analyticsStart, matching onStart and onStop.
    	FlurryAgent.onEndSession(this); 
    }
    
	abstract protected String getAnalyticsViewName();
}
