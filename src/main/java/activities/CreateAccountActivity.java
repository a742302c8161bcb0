/*
 * Runs the sign-up form. It checks the fields in a fixed order and shows an alert for the first
 * one that fails. When all checks pass, it shows a modal progress dialog and hands the values to
 * the controller. The controller answers through RegistrationCompleted or RegistrationFailed, and
 * both dismiss that dialog. On success the returned user is packed into a bundle, the home screen
 * opens with the same app id, and this screen closes. onCreate must run first, because it builds
 * the controller and attaches the listeners.
 */
package activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.golftec.R;

import data.CreateAccountController;
import data.GolftecUser;

public class CreateAccountActivity extends Activity implements CreateAccountController.RegistrationEvents {
	
    CreateAccountController mController;
    ProgressDialog mProgressDialog;
    /**
     * Read from the launching intent. It is passed to the controller, forwarded to the home
     * screen, and checked when the terms link is tapped.
     */
    private int mAppId;

    private View.OnClickListener mSignUpListener = new View.OnClickListener() {

    	public void onClick(final View v) {
    		
    		EditText lFirstName = (EditText) findViewById(R.id.first_name);
    		EditText lLastName = (EditText) findViewById(R.id.last_name);
    		EditText lEmail = (EditText) findViewById(R.id.email);
    		EditText lPassword = (EditText) findViewById(R.id.password);
    		EditText lPasswordConfirm = (EditText) findViewById(R.id.password_confirm);
    		EditText lZipCode = (EditText) findViewById(R.id.zip_code);
    		CheckBox lTOSCheck = (CheckBox) findViewById(R.id.accept_terms);

    		// The checks stop at the first failure, so the user sees one alert at a time. For
    		// example, an unchecked terms box is reported even if the email is also malformed.
    		if (lTOSCheck.isChecked() == false) {
    			CreateAlert(R.string.no_tos_title, R.string.no_tos);
    		}
    		else if (!Patterns.EMAIL_ADDRESS.matcher(lEmail.getText().toString()).matches()) {
    			CreateAlert(R.string.bad_email_title, R.string.bad_email);
    		}
    		else if (lFirstName.getText().length() < 1) {
    			CreateAlert(R.string.bad_first_name_title, R.string.bad_first_name);
    		}
    		else if (lLastName.getText().length() < 1) {
    			CreateAlert(R.string.bad_last_name_title, R.string.bad_last_name);
    		}
    		else if (!lPassword.getText().toString().equals(lPasswordConfirm.getText().toString())) {
    			CreateAlert(R.string.password_mismatch_title, R.string.password_mismatch);
    		}
    		else if (lPassword.getText().length() < 5) {
    			CreateAlert(R.string.password_length_title, R.string.password_length);
    		}
    		else {

    			// A zip needs both tests. The length test alone would accept "12a45", and the
    			// parse alone would accept "123".
    			boolean lGoodZip = true;
    			if (lZipCode.getText().length() != 5)
    				lGoodZip = false;

    			try {
    				Integer.parseInt(lZipCode.getText().toString());
    			}
    			catch (Exception e) {
    				lGoodZip = false;
    			}
    			
    			if (lGoodZip == false) {
        			CreateAlert(R.string.bad_zip_title, R.string.bad_zip);
    			}
    			else {
    				
    				// This dialog blocks the form until one of the controller callbacks dismisses
    				// it.
    				mProgressDialog = ProgressDialog.show(v.getContext(), "",
    						getString(R.string.create_account_processing), true);
    				// The zip goes out as an int, so "02134" arrives as 2134.
    				mController.RegisterUser(lFirstName.getText().toString(),lLastName.getText().toString(),
	    					lEmail.getText().toString(), lPassword.getText().toString(),
	    					Integer.parseInt(lZipCode.getText().toString()));
	    		}
    			
    		}
    	}

    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_account);
        
        // Defaults to 0 when the launching intent carries no app id.
        mAppId = getIntent().getIntExtra("app_id", 0);

        mController = new CreateAccountController(mAppId, this, this.getApplicationContext());

        // The font is loaded once and applied to every control on the form.
        Typeface lTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Condensed.ttf");

		Button lButton = (Button) findViewById(R.id.sign_up);
        lButton.setTypeface(lTypeface);
        lButton.setOnClickListener(mSignUpListener);

		EditText lFirstName = (EditText) findViewById(R.id.first_name);
        lFirstName.setTypeface(lTypeface);

		EditText lLastName = (EditText) findViewById(R.id.last_name);
        lLastName.setTypeface(lTypeface);

		EditText lEmail = (EditText) findViewById(R.id.email);
        lEmail.setTypeface(lTypeface);

		EditText lPassword = (EditText) findViewById(R.id.password);
        lPassword.setTypeface(lTypeface);

		EditText lPasswordConfirm = (EditText) findViewById(R.id.password_confirm);
        lPasswordConfirm.setTypeface(lTypeface);

		EditText lZipCode = (EditText) findViewById(R.id.zip_code);
        lZipCode.setTypeface(lTypeface);

		CheckBox lTOSCheck = (CheckBox) findViewById(R.id.accept_terms);
        lTOSCheck.setTypeface(lTypeface);

		final TextView lTOSLink = (TextView) findViewById(R.id.terms_link);
        lTOSLink.setTypeface(lTypeface);
        lTOSLink.setOnClickListener(new View.OnClickListener() {
			
        	public void onClick(final View view) {
	    		// The terms address comes from a string resource and opens in whatever app handles
	    		// a VIEW intent.
	    		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getApplicationContext().getString(R.string.url_terms_of_service)));
		        // The tint is applied only for this one app id, and only at tap time.
		        if (mAppId == BaseActivity.APP_MYPROTOGO) {
		        	lTOSLink.setTextColor(getResources().getColor(R.color.green_bright));
		        	lTOSLink.setLinkTextColor(getResources().getColor(R.color.green_bright));
		        }
	    		CreateAccountActivity.this.startActivity(intent);
        	}
        	
        });
    }

    /**
     * Shared by every validation failure. The OK button only closes the alert, leaving the form as
     * typed.
     */
    private void CreateAlert(final int aTitleId, final int aMessageId) {

    	    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
    	    alertDialog.setTitle(getString(aTitleId));
    	    alertDialog.setMessage(getString(aMessageId));
    	    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int which) {
    	        return;
    	    } });

    	    alertDialog.show();
    }

	@Override
	public void RegistrationCompleted(GolftecUser aUser) {


		final Intent intent = new Intent(this, HomeActivity.class);
		final Bundle lUserBundle = new Bundle();
		// The user travels as a bundle plus the app id, the same pair the login screen sends to
		// the home screen.
		aUser.saveToBundle(lUserBundle);
		intent.putExtra("golftec_user", lUserBundle);
		intent.putExtra("app_id", mAppId);
		this.startActivity(intent);
		mProgressDialog.dismiss();
		// Closing this screen keeps the user from returning to the finished form with Back.
		finish();
	}

	@Override
	public void RegistrationFailed(String aError) {

	    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
	    alertDialog.setMessage(aError);
	    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {
	        return;
	    } });

	    // The progress dialog is dismissed before the error is shown, and the form stays open for
	    // corrections.
	    mProgressDialog.dismiss();
	    alertDialog.show();
	}

    

}
