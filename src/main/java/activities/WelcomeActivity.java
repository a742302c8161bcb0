/*
 * Entry screen that either skips ahead or offers login, account creation and an intro video. If
 * the stored prefs hold a secure token, it rebuilds the user from those prefs, passes the user to
 * HomeActivity in a bundle, and finishes itself. Otherwise it sets up the welcome layout: buttons
 * use a condensed font from assets, and each listener starts another activity, passing along the
 * app id read from the intent.
 */
package activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.golftec.R;

import data.GolftecSharedPrefs;
import data.GolftecUser;

public class WelcomeActivity extends Activity
{
    /**
     * Played as a one-entry list by VideoViewActivity, since it contains no ":::" separator.
     */
    public static final String MPTG_VIDEO_URL = "http://media.example/howitworks_sm.mp4";
	private int mAppId;

	@Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Falls back to APP_GOLFTEC when no "app_id" extra was passed, and the value is forwarded
        // to every activity started from here.
        mAppId = getIntent().getIntExtra("app_id", BaseActivity.APP_GOLFTEC);

        final GolftecSharedPrefs lPrefs = new GolftecSharedPrefs(this);
        if (lPrefs.getSecureToken() != null)
        {
            final Intent intent = new Intent(WelcomeActivity.this, HomeActivity.class);

            final GolftecUser lUser = GolftecUser.AllocGolftecUser(lPrefs);
            final Bundle lUserBundle = new Bundle();
            // HomeActivity receives the user as a nested bundle under "golftec_user", not as
            // separate extras.
            lUser.saveToBundle(lUserBundle);
            intent.putExtra("golftec_user", lUserBundle);
			intent.putExtra("app_id", mAppId);
            startActivity(intent);
            finish();
        }

        setContentView(R.layout.welcome);

        final Typeface lTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Condensed.ttf");

        Button lButton = (Button) findViewById(R.id.get_started_but);
        // Account creation is offered only for APP_MYPROTOGO. INVISIBLE hides the button but keeps
        // its layout space, so nearby views do not move.
        if (mAppId == BaseActivity.APP_MYPROTOGO)
        {
            lButton.setOnClickListener(mGetStartedNowListener);
            lButton.setTypeface(lTypeface);
        }
        else
        {
            lButton.setVisibility(View.INVISIBLE);
        }

        final TextView lTextView = (TextView) findViewById(R.id.powered_by);
        lTextView.setTypeface(lTypeface);

        lButton = (Button) findViewById(R.id.how_it_works_but);
        lButton.setTypeface(lTypeface);
        lButton.setOnClickListener(mHowItWorksListener);

        lButton = (Button) findViewById(R.id.login_but);
        lButton.setTypeface(lTypeface);
        lButton.setOnClickListener(mLoginListener);

        final RelativeLayout lLayout = (RelativeLayout) findViewById(R.id.landing_photo);
        // Tapping the landing photo does the same as the how-it-works button.
        lLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                PlayWelcomeVideo();
            }
        });
    }

    /**
     * Opens account creation and keeps this screen on the back stack.
     */
    private View.OnClickListener mGetStartedNowListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			final Intent lIntent = new Intent(v.getContext(), CreateAccountActivity.class);
			lIntent.putExtra("app_id", mAppId);
			WelcomeActivity.this.startActivity(lIntent);
		}
	};

    private View.OnClickListener mHowItWorksListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			PlayWelcomeVideo();
		}
	};

	private void PlayWelcomeVideo() {

        Intent intent = new Intent(WelcomeActivity.this, VideoViewActivity.class);
        intent.putExtra("videoList",MPTG_VIDEO_URL);
		startActivity(intent);
	}

	/**
	 * Opens login and passes the app id along, like the account creation listener.
	 */
	private View.OnClickListener mLoginListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			final Intent lIntent = new Intent(v.getContext(), LoginActivity.class);
			lIntent.putExtra("app_id", mAppId);
			WelcomeActivity.this.startActivity(lIntent);
		}
	};
}
