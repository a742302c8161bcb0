/*
 * Collects optional coach notes for the front and side swing clips named in the launching intent,
 * checks the inherited user's credit count, and hands the clips to SubmitSwingController for
 * upload. There are two paths. A plain submit sends the notes at once. A friends submit takes two
 * presses: the first checks the notes and swaps in a contact form, and the second reads the
 * friend's details and submits. Either path calls submitSwing, which opens mProgressDialog. The
 * controller later reports back through submitError or uploadCompleted, and both of those dismiss
 * that dialog.
 */
package activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.golftec.R;

import data.GolftecSharedPrefs;
import data.SubmitSwingController;

public class SubmitActivity extends BaseActivity implements SubmitSwingController.SubmitSwingEvents  {

	/**
	 * Intent extra keys that the launching activity uses to pass the two swing clip strings, which
	 * go unchanged to the controller.
	 */
	public static final String FRONT_SWING_KEY = "front_swing";
	public static final String SIDE_SWING_KEY = "side_swing";

	/**
	 * Left null when the extra is absent, and passed to the controller that way.
	 */
	private String mFrontSwing = null;
	private String mSideSwing = null;
	/**
	 * Created in submitSwing and dismissed by the controller callbacks, so a callback arriving
	 * before any submitSwing call would find it null.
	 */
	private ProgressDialog mProgressDialog;
	private SubmitSwingController mSubmitSwingController;
	/**
	 * Holds the notes read on the first friends press, so that the second press can submit them
	 * after the notes area is hidden.
	 */
	private String mNotes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.submit_dialog);

		Intent lIntent = getIntent();

		if (lIntent.hasExtra(FRONT_SWING_KEY)) {
			mFrontSwing = lIntent.getStringExtra(FRONT_SWING_KEY);
		}
		if (lIntent.hasExtra(SIDE_SWING_KEY)) {
			mSideSwing = lIntent.getStringExtra(SIDE_SWING_KEY);
		}

		// The controller gets this activity as its SubmitSwingEvents listener, which is how
		// submitError and uploadCompleted get called.
		mSubmitSwingController = new SubmitSwingController(mAppId,
				this, new GolftecSharedPrefs(this),
				getApplicationContext());

		final TextView lTextView = (TextView) findViewById(R.id.submit_credits_remaining);
		// The first count picks the plural form and the second fills the format argument, so 1
		// credit picks the singular string and 3 credits picks the plural one.
		lTextView.setText(getResources().getQuantityString(R.plurals.submit_credits_remaining, mUser.GetCredits(), mUser.GetCredits()));

		Button lButton = (Button) findViewById(R.id.submit_swing);
		lButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {

				// With zero or fewer credits the plain submit is blocked, and pressing OK on the
				// alert closes the whole activity rather than just the dialog.
				if (mUser.GetCredits() < 1)
				{
					final AlertDialog.Builder lDialogBuilder = new AlertDialog.Builder(view.getContext());
					AlertDialog lAlert = lDialogBuilder.setTitle("Not Enough Credits")
							.setMessage("You do not have enough credits to submit a swing. Please add some credits to your account")
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(final DialogInterface dialog, final int which) 
								{
									finish();
								}
							})
							.create();
					lAlert.show();
				}
				else
				{
					final EditText lEditText = (EditText) findViewById(R.id.swing_notes);
					String lSwingNotes = lEditText.getText().toString();
					// A plain submit has no friend details, so all four contact arguments are null
					// and the email confirmation check is skipped.
					submitSwing(lSwingNotes, null, null, null, null, false);
				}
			}
		});

		final View lFriendsLayout = findViewById(R.id.submit_friends_layout);
		// The friends form starts hidden, and its visibility is what tells the friends button
		// whether this is the first or the second press.
		lFriendsLayout.setVisibility(View.GONE);
		lButton = (Button) findViewById(R.id.submit_friends_swing);
		lButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {

				// The credit check is skipped when the app id is APP_GOLFTEC, so that app can
				// submit for a friend with no credits. Here OK only dismisses the alert.
				if (mUser.GetCredits() < 1 && mAppId != APP_GOLFTEC)
				{
					final AlertDialog.Builder lDialogBuilder = new AlertDialog.Builder(view.getContext());
					AlertDialog lAlert = lDialogBuilder.setTitle("Not Enough Credits")
							.setMessage("You do not have enough credits to submit a swing. Please add some credits to your account")
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				
								@Override
								public void onClick(final DialogInterface dialog, final int which) {
									dialog.dismiss();
								}
							}).create();
					lAlert.show();
				}
				else {

					final View lSubmitFriendsLayout = findViewById(R.id.submit_friends_layout);
					final String lFriendsFName;
					final String lFriendsLName;
					final String lEmail;
					final String lPhone;

					// Second press: the form is showing, so its fields are read and submitted
					// along with the notes stored on the first press.
					if (lSubmitFriendsLayout.getVisibility() == View.VISIBLE)
					{
						EditText lEditText = (EditText) findViewById(R.id.friends_first_name);
						lFriendsFName = lEditText.getText().toString();

						lEditText = (EditText) findViewById(R.id.friends_last_name);
						lFriendsLName = lEditText.getText().toString();

						lEditText = (EditText) findViewById(R.id.email);
						lEmail = lEditText.getText().toString();

						lEditText = (EditText) findViewById(R.id.friends_phone);
						lPhone = lEditText.getText().toString();

						submitSwing(mNotes, lFriendsFName, lFriendsLName, lEmail, lPhone, true);
					}
					else {
						final EditText lEditText = (EditText) findViewById(R.id.swing_notes);
						mNotes = lEditText.getText().toString();

						// First press with empty notes: the form is not revealed, so a friends
						// submission always carries non-empty notes.
						if (TextUtils.isEmpty(mNotes)) {
							final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
							final AlertDialog lAlert = builder.setTitle("No Coach Notes")
									.setMessage("You did not enter any notes for the coach. Please provide notes before continuing.")
									.setPositiveButton("OK", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(final DialogInterface dialog, final int which) {
											dialog.dismiss();
										}
									}).create();
							lAlert.show();
						}
						else {
							// Replaces the submit area with the friends form, so the next press of
							// the same button takes the branch above.
							lSubmitFriendsLayout.setVisibility(View.VISIBLE);
							findViewById(R.id.submit_layout).setVisibility(View.GONE);
						}
					}
				}
			}
		});

		final TextView freeLesson = (TextView) findViewById(R.id.free_lesson);
		// The free lesson label is shown only for the APP_GOLFTEC app id and otherwise keeps its
		// layout visibility.
		if(mAppId == APP_GOLFTEC){
			freeLesson.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected String getAnalyticsViewName() {
		return "SubmitSwing";
	}

	/**
	 * Shows a progress dialog and starts the upload, and does nothing else. The result arrives
	 * later through the SubmitSwingEvents callbacks. isFriends is unboxed, so passing null would
	 * throw a NullPointerException.
	 */
	public void submitSwing(final String aInstructorNotes, final String aFirstName, final String aLastName,
									final String aEmail, final String aPhone, final Boolean isFriends)
	{
		if (isFriends)
		{
			final EditText email = (EditText) findViewById(R.id.email);
			final EditText emailConfirm = (EditText) findViewById(R.id.email_confirm);
			// The email and confirmation fields are compared exactly, so a difference in case or
			// whitespace counts as a mismatch. On a mismatch the method returns before any
			// progress dialog or upload.
			if (!email.getText().toString().equals(emailConfirm.getText().toString()))
			{
				final AlertDialog.Builder lDialogBuilder = new AlertDialog.Builder(this);
				AlertDialog lAlert = lDialogBuilder.setTitle(R.string.email_mismatch_title)
						.setMessage(R.string.email_mismatch)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{
								dialog.dismiss();
							}
						})
						.create();
				lAlert.show();
				return;
			}

			mProgressDialog = ProgressDialog.show(this, "", getString(R.string.submitting_friends_swing), true);
		}
		else
			mProgressDialog = ProgressDialog.show(this, "", getString(R.string.submitting_swing), true);

		// The clip strings come from the intent, and the user comes from the inherited mUser.
		mSubmitSwingController.requestS3Upload(mUser, aInstructorNotes, mFrontSwing, mSideSwing,
												aFirstName, aLastName, aEmail, aPhone);
	}

	@Override
	public void submitError(final String aError) {
		mProgressDialog.dismiss();
		final AlertDialog.Builder lDialogBuilder = new AlertDialog.Builder(this);
		AlertDialog lAlert = lDialogBuilder.setMessage(aError)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				})
				.create();
		lAlert.show();
	}

	@Override
	public void uploadCompleted() {
		mProgressDialog.dismiss();
		final AlertDialog.Builder lDialogBuilder = new AlertDialog.Builder(this);
		AlertDialog lAlert = lDialogBuilder.setMessage("Your swings have been successfully submitted!")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						finish();
					}
				})
				.create();
		lAlert.show();		
	}
}
