/*
 * Signs a user in, or skips sign-in entirely when shared prefs already hold a secure token.
 * Tapping login shows a progress dialog and passes the email and password to the controller, which
 * answers through LoginCompleted or LoginFailed. Both success paths pack the user into a bundle,
 * open the home screen with the app id, and close this screen. The app id also chooses the logo,
 * the background colour and whether the intro-video button is shown.
 */
package activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.golftec.R;

import data.GolftecSharedPrefs;
import data.GolftecUser;
import data.LoginController;

public class LoginActivity extends Activity implements LoginController.LoginEvents {
	
	ProgressDialog mProgressDialog;
	LoginController mLoginController;
	/**
	 * Read from the launching intent and defaults to 0 when absent.
	 */
	int mAppId;
	
	private View.OnClickListener mLoginListener = new View.OnClickListener() {
		public void onClick(final View v) {
			// The fields are not checked here, so raw text goes straight to the controller. The
			// dialog is closed only by a controller callback.
			mProgressDialog = ProgressDialog.show(v.getContext(), "",
                    getString(R.string.login_processing), true);
				
				EditText lEmailEd = (EditText) findViewById(R.id.email);
				EditText lPasswordEd = (EditText) findViewById(R.id.password);
				mLoginController.LoginUser(lEmailEd.getText().toString(),
						lPasswordEd.getText().toString());
			}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login);

        mAppId = getIntent().getIntExtra("app_id", 0);
		GolftecSharedPrefs lPrefs = new GolftecSharedPrefs(this);
		
		// A stored secure token means the user is already signed in
		if (lPrefs.getSecureToken() != null) {
           final Intent intent = new Intent(this, HomeActivity.class);
           // Rebuilt from the stored prefs rather than fetched again.
           final GolftecUser lUser = GolftecUser.AllocGolftecUser(lPrefs);
           final Bundle lUserBundle = new Bundle();
           
           lUser.saveToBundle(lUserBundle);
           intent.putExtra("golftec_user", lUserBundle);
            intent.putExtra("app_id", mAppId);

           this.startActivity(intent);
           // finish() takes effect after onCreate returns, so the setup below still runs for this
           // screen.
           finish();
		}
		
		Typeface lTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Condensed.ttf");

        final RelativeLayout logoBackground = (RelativeLayout)findViewById(R.id.logo_background);
        // Only this id gets its own logo and tan background. Any other id, including the default
        // 0, gets green.
        if (mAppId == BaseActivity.APP_GOLFTEC) {
            final ImageView mainLogo = (ImageView) findViewById(R.id.logo_main);
            mainLogo.setImageResource(R.drawable.logo_golftec);

            logoBackground.setBackgroundResource(R.color.golftec_tan);
        } else {

            logoBackground.setBackgroundResource(R.color.green);

        }

        mLoginController = new LoginController(mAppId, this, this.getApplicationContext());

		Button lButton = (Button) findViewById(R.id.login);
        lButton.setTypeface(lTypeface);
        lButton.setOnClickListener(mLoginListener);

		Button lHowItWorksButton = (Button) findViewById(R.id.how_it_works);
        if (mAppId == BaseActivity.APP_GOLFTEC) {
            // The button is hidden for this id but still gets its listener below.
            lHowItWorksButton.setVisibility(View.GONE);
        }
        lHowItWorksButton.setTypeface(lTypeface);
        lHowItWorksButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(final View view) {
				
				final Intent intent = new Intent(view.getContext(), VideoViewActivity.class);
				
				
						// The video player receives one address as a string extra.
						intent.putExtra("videoList", "http://media.example/video/overview_sm.mp4");
						
				
				LoginActivity.this.startActivity(intent);
				
			}
		});

        EditText lEmailEd = (EditText) findViewById(R.id.email);
        lEmailEd.setTypeface(lTypeface);

        EditText lPasswordEd = (EditText) findViewById(R.id.password);
        lPasswordEd.setTypeface(lTypeface);


	}

	@Override
	public void LoginCompleted(GolftecUser aUser) {
		   final Intent intent = new Intent(this, HomeActivity.class);
           final Bundle lUserBundle = new Bundle();
           
           aUser.saveToBundle(lUserBundle);
           intent.putExtra("golftec_user", lUserBundle);
            intent.putExtra("app_id", mAppId);
           // Same handoff as the stored-token path, plus dismissing the progress dialog.
           this.startActivity(intent);
           mProgressDialog.dismiss();
           finish();
	}

	@Override
	public void LoginFailed(String aError) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage(aError);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            return;
        } });

        // The progress dialog is dismissed first so the error alert is not hidden behind it, and
        // the form stays open for another try.
        mProgressDialog.dismiss();
        alertDialog.show();
	}

	
}
