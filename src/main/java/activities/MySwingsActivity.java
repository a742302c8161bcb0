/*
 * Shows the saved swing videos from a fixed subfolder of the public movies directory as a list of
 * date sections, each split into rows of three thumbnails, filtered by a radio group to all files,
 * side-named files or front-named files. Tapping a thumbnail opens playback unless a contextual
 * action mode is active; then taps and long presses toggle the file's path in a shared selection
 * list and highlight its tile. The action mode's menu deletes, shares or submits the selected
 * paths, and submitting sorts them into one front and one side video before opening the submission
 * screen. Thumbnails come from background tasks that a placeholder drawable ties to each image
 * view, so a recycled view cancels the load of its previous file.
 */
package activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.golftec.R;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import widgets.SectionedBaseAdapter;

public class MySwingsActivity extends BaseActivity {

    /**
     * Set to null in onCreate and given to every AsyncDrawable, so a loading tile shows only the
     * green background that loadThumbInBackground sets.
     */
    private Bitmap mPlaceHolderBitmap;
    /**
     * Paths of the selected videos, shared by the click handlers, the adapter's highlighting and
     * the action mode; onDestroyActionMode clears it.
     */
    private List<String> mSelectedFiles;
    /**
     * The active contextual action mode, or null; while it is non-null a plain tap selects instead
     * of playing.
     */
    private ActionMode mMode;
    private ListView mListView;

    private SwingListAdapter mAdapter;
    /**
     * Chosen by submitSwing and read by startSubmitView; both are reset at the start of each
     * submit.
     */
    private String mFrontSwing = null;
    private String mSideSwing = null;
    private Context mDialogContext;

    /**
     * Filter codes for rePopulateFilesArray; side and front keep files whose names start with
     * those words.
     */
    private static final int FILE_FILTER_ALL = 0;
    private static final int FILE_FILTER_SIDE = 1;
    private static final int FILE_FILTER_FRONT = 2;

    /**
     * Starts at 0, the all-files filter, and is reused by onResume and after a delete.
     */
    private int mCurFilterMode;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_swings);
        mDialogContext = this;
        mSelectedFiles = new ArrayList<String>();
        mAdapter = new SwingListAdapter(getLayoutInflater());
        // The adapter lists nothing until rePopulateFilesArray runs against this folder.
        File mediaDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Golftec");
        mAdapter.setGolftecDir(mediaDir);
        mPlaceHolderBitmap = null;
        mMode = null;
        
        mListView = (ListView) findViewById(R.id.my_swings_listview);
        mListView.setAdapter(mAdapter);
        
        ActionBar lActionBar = getSupportActionBar();
        lActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        RadioGroup lRadioGroup = (RadioGroup) findViewById(R.id.perspective_radio_group);
        if (mAppId == APP_GOLFTEC) {
        	lRadioGroup.setBackgroundResource(R.color.golftec_brown);
        	mListView.setBackgroundResource(R.color.golftec_green);
        	mListView.setCacheColorHint(Color.TRANSPARENT);
        } else {
        	lRadioGroup.setBackgroundResource(R.color.green_bright);
        }

        // Any checked button other than all or side counts as front; the list is then re-read and
        // redrawn.
        lRadioGroup.setOnCheckedChangeListener(
                
            new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    RadioButton lRadioAll = (RadioButton)findViewById(R.id.radio_all);
                    RadioButton lRadioSide = (RadioButton)findViewById(R.id.radio_side);
                    if(lRadioAll.getId()==checkedId){
                    	mCurFilterMode = FILE_FILTER_ALL;
                    }
                    else if(lRadioSide.getId()==checkedId){
                    	mCurFilterMode = FILE_FILTER_SIDE;
                    }
                    else //Front
                    {
                    	mCurFilterMode = FILE_FILTER_FRONT;
                    }
	                mAdapter.rePopulateFilesArray(mCurFilterMode);
	                mAdapter.notifyDataSetChanged();
                }
            }
        );

        // Starts on the all-files filter; onResume fills the list with mCurFilterMode either way.
        RadioButton lRadioAll = (RadioButton)findViewById(R.id.radio_all);
        lRadioAll.setChecked(true);

        // With a "video_path" extra, that path becomes the selection and submission runs at once;
        // e.g. a path containing "front" leaves the side swing null, so the missing-side dialog
        // appears and its "No Thanks" button opens the submission screen with just that video.
        Intent lIntent = getIntent();
        if (lIntent.hasExtra("video_path")) {
	    	String lPathString = lIntent.getStringExtra("video_path");
	    	mSelectedFiles.add(lPathString);
			ModeCallback lCallback = new ModeCallback();
			startActionMode(lCallback);
			submitSwing();
        }       
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Runs after onCreate as well, so this is also where the list is first filled, and it
    	// picks up files added or removed while the screen was away.
    	mAdapter.rePopulateFilesArray(mCurFilterMode);
    	mAdapter.notifyDataSetChanged();
    }

    @Override
	protected int getNavigationSection() {

		return NAVIGATION_MYSWINGS;
	}

	@Override
	protected String getAnalyticsViewName() {
		
		return "MySwings";
	}

    /**
     * Called every time the adapter binds a tile, so listeners on a recycled view are replaced for
     * the new file; a tap outside selection mode opens PlaybackActivity with the user bundle, app
     * id and path.
     */
    @SuppressLint("NewApi") private void PrepareVideoThumb (final File aFile, final RelativeLayout aLayout, ImageView aImageView) {

    	// The tag carries the path so the long-press handler can read it from the view it
    	// receives.
    	aImageView.setTag(aFile.getPath());
    	aImageView.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			if (mMode != null) {
    				if (mSelectedFiles.contains(aFile.getPath())) {
    					mSelectedFiles.remove(aFile.getPath());
    					aLayout.setBackgroundResource(R.color.transparent);
    					// Deselecting the last file ends the mode, whose destroy callback clears
    					// the selection and nulls mMode.
    					if (mSelectedFiles.size() == 0) {
    						mMode.finish();
    					}
    				} else {
    					mSelectedFiles.add(aFile.getPath());
    					if(mAppId == APP_GOLFTEC)
    						aLayout.setBackgroundResource(R.color.golftec_brown);
    					else
    						aLayout.setBackgroundResource(R.color.green_bright);
    				}
    			} else {
    	        	Intent i = new Intent(v.getContext(),
    					PlaybackActivity.class);
    				Bundle lBundle = new Bundle();
    				
    		    	mUser.saveToBundle(lBundle);
    		    	i.putExtra("golftec_user", lBundle);
    				i.putExtra("app_id", mAppId);
    				i.putExtra("video_path", aFile.getPath());
    		    	startActivity(i);
    			}
    		}
    	});
    	aImageView.setOnLongClickListener(new View.OnLongClickListener() {
        	public boolean onLongClick(View view) {
    			if (mSelectedFiles.contains(view.getTag().toString())) {
					mSelectedFiles.remove(view.getTag().toString());
					aLayout.setBackgroundResource(R.color.transparent);
				} else {
					mSelectedFiles.add(view.getTag().toString());
					if(mAppId == APP_GOLFTEC)
    					aLayout.setBackgroundResource(R.color.golftec_brown);
    				else
    					aLayout.setBackgroundResource(R.color.green_bright);
				}
    			if (mMode == null) {
    				startActionMode(new ModeCallback());
    			}
    			if (mSelectedFiles.size() == 0) {
    				mMode.finish();
    			}
    	        // Returning true consumes the long press, so no tap is delivered after it.
    	        return true;
        	}
        });    	
    	loadThumbInBackground(aFile.getPath(), aImageView);
    }
    
	/**
	 * Formats both modification times as yyyyMMdd in the default time zone, so 23:59 on one day
	 * and 00:01 on the next give different strings and fall into separate groups.
	 */
	private boolean sameFileDate(File aFile1, File aFile2) {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
		String lFile1DateStr = fmt.format(new Date(aFile1.lastModified()));
		String lFile2DateStr = fmt.format(new Date(aFile2.lastModified()));
		
		return lFile1DateStr.equals(lFile2DateStr);
	}
    
    /**
     * Loads only when cancelPotentialWork allows; the AsyncDrawable holding the task lets later
     * binds of this view find and cancel it, and onPostExecute swaps in the bitmap and clears the
     * green background.
     */
    public void loadThumbInBackground(String aFilePath, ImageView imageView) {
    	if(cancelPotentialWork(aFilePath, imageView)) {
    		final ThumbWorkerTask task = new ThumbWorkerTask(imageView);
    		// Set before execute so cancelPotentialWork can compare paths while the task is still
    		// queued.
    		task.mFilePath = aFilePath;
    		final AsyncDrawable asyncDrawable = new AsyncDrawable(getResources(), mPlaceHolderBitmap, task);
    		imageView.setImageDrawable(asyncDrawable);
            imageView.setBackgroundResource(R.color.green);
    		task.execute(aFilePath);
    	}
    }
    
    // Cancels a thumbnail task already bound to the view for another file; returns false if it is loading the same one.
    public static boolean cancelPotentialWork(String aFilePath, ImageView imageView) {
    	// E.g. a view bound to a.mp4 and rebound to b.mp4 cancels a's task and returns true;
    	// rebound to a.mp4 again it returns false and the running task is kept.
    	final ThumbWorkerTask bitmapWorkerTask = getThumbWorkerTask(imageView);
    	boolean shouldLoad = true;
    	if(bitmapWorkerTask != null) {
    		final String lFilePath = bitmapWorkerTask.mFilePath;
    		if(!aFilePath.equals(lFilePath)) {
    			bitmapWorkerTask.cancel(true);
    		} else {
    			shouldLoad = false;
    		}
    	}
    	
    	return shouldLoad;
    }
    
    /**
     * Null when the view no longer shows an AsyncDrawable, as after onPostExecute set the bitmap,
     * or when the weak reference was cleared.
     */
    private static ThumbWorkerTask getThumbWorkerTask(ImageView imageView) {
    	if(imageView != null) {
    		final Drawable drawable = imageView.getDrawable();
    		if(drawable instanceof AsyncDrawable) {
    			final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
    			return asyncDrawable.getThumbWorkerTask();
    		}
    	}
    	
    	return null;
    }

	/**
	 * Returns true whenever the submission screen is not opened directly, including the dialog
	 * cases whose "No Thanks" button opens it later; onActionItemClicked uses true to keep the
	 * mode open.
	 */
	private boolean submitSwing() {
		mFrontSwing = null;
		mSideSwing = null;
		
		boolean failed = true;
		// More than two paths is refused outright with a dialog.
		if (mSelectedFiles.size() > 2) {
			new AlertDialog.Builder(mDialogContext)
				.setTitle(R.string.submit_too_many_videos_title)
				.setMessage(getString(R.string.submit_too_many_videos))
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						
					}
				})
				.create()
				.show();
		} else {
			// Any selected file without "front" in its path counts as the side swing
			for (String lFileString : mSelectedFiles) {
				// The match is on the whole path, not only the file name, and with two front paths
				// the later one overwrites the earlier and the side swing stays null.
				if (lFileString.contains("front")) {
					mFrontSwing = lFileString;
				} else {
					mSideSwing = lFileString;
				}	
			}
			
			// Reached only when nothing is selected.
			if (mFrontSwing == null && mSideSwing == null) {
				new AlertDialog.Builder(mDialogContext)
					.setMessage(getString(R.string.submit_no_selection))
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {
							
						}
					})
					.create()
					.show();
			} else if (mFrontSwing == null) {
				new AlertDialog.Builder(mDialogContext)
					.setTitle(getString(R.string.submit_missing_front_title))
					.setMessage(getString(R.string.submit_missing_front))
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {
							
						}
					})
					.setNegativeButton("No Thanks", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {
							startSubmitView();
						}
					})
					.create()
					.show();
			} else if (mSideSwing == null) {
				new AlertDialog.Builder(mDialogContext)
					.setTitle(getString(R.string.submit_missing_side_title))
					.setMessage(getString(R.string.submit_missing_side))
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {
							
						}
					})
					.setNegativeButton("No Thanks", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {
							startSubmitView();
						}
					})
					.create().show();
			} else {
				startSubmitView();
				failed = false;
			}
		}
		return failed;
	}
	
	/**
	 * Sends the user bundle, the app id and only those swing paths that are non-null.
	 */
	private void startSubmitView() {
		Intent intent = new Intent(getBaseContext(), SubmitActivity.class);
		
		Bundle lBundle = new Bundle();
		mUser.saveToBundle(lBundle);
    	intent.putExtra("golftec_user", lBundle);
		intent.putExtra("app_id", mAppId);
		
		if (mFrontSwing != null) {
			intent.putExtra("front_swing", mFrontSwing);
		}
		
		if (mSideSwing != null) {
			intent.putExtra("side_swing", mSideSwing);
		}
		
        startActivity(intent);
	}
    private final class ModeCallback implements ActionMode.Callback {
		
    	/**
    	 * Stores the mode so taps switch to selection; when mAppId is APP_GOLFTEC the three
    	 * actions get dark icons.
    	 */
    	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mMode = mode;
			MenuInflater inflater = getSupportMenuInflater();
			
			inflater.inflate(R.menu.contextual_actions, menu);
			if (mAppId == APP_GOLFTEC) {
				MenuItem item = menu.findItem(R.id.cab_action_share);
				item.setIcon(R.drawable.social_share_dark);
				
				item = menu.findItem(R.id.cab_action_delete);
				item.setIcon(R.drawable.content_discard_dark);
				
				item = menu.findItem(R.id.cab_action_submit);
				item.setIcon(R.drawable.ic_action_send_now);
			}
			return true;
		}

    	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
    		// False tells the mode nothing in the menu changed on refresh.
    		return false;
    	}

		/**
		 * Ending the mode for any reason clears the selection and redraws so the highlights
		 * vanish; mMode is nulled only when it is this mode, so an older mode's destroy does not
		 * erase a newer one.
		 */
		public void onDestroyActionMode(ActionMode mode) {
			mSelectedFiles.clear();
			mAdapter.notifyDataSetChanged();
			
			if (mode == mMode) {
				mMode = null;
			}
		}
		
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// Each selected file is deleted and the list is re-read with the current filter;
			// delete results are not checked.
			if (item.getItemId() == R.id.cab_action_delete) {
				for (String lFileString : mSelectedFiles) {
					File lFile = new File(lFileString);
					lFile.delete();
				}
				mAdapter.rePopulateFilesArray(mCurFilterMode);
	        	mAdapter.notifyDataSetChanged();
			} else if (item.getItemId() == R.id.cab_action_share) {
		    	// Shares file URIs under a fixed video/mp4 type.
		    	ArrayList<Uri> lVideoUris = new ArrayList<Uri>();
				for (String lFileString : mSelectedFiles) {
					lVideoUris.add(Uri.fromFile(new File(lFileString)));
				}
				
				Intent lIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
				lIntent.setType("video/mp4");
				lIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, lVideoUris);
				startActivity(lIntent);
			} else if (item.getItemId() == R.id.cab_action_submit) {
				// On a failed submit the selection and mode stay in place so the user can adjust
				// the choice after the dialog.
				if (submitSwing()) {
					return true;
				}
			}
			
			// Delete, share and a successful submit all end here, clearing the selection and
			// finishing the mode.
			mSelectedFiles.clear();
			mode.finish();
			
			return true;
		}
	}
 
    /**
     * One section: files modified on the same day, newest first, dated by its first file's
     * modification time.
     */
    private class FileGroup {
    	public FileGroup () {
    		mFiles = new ArrayList<File>();
    	}
    	
    	public Date mModifiedDate;
    	public List<File> mFiles;
    }
    
    /**
     * Each FileGroup is a section, and each row of a section holds up to mVideosPerRow tiles.
     */
    public class SwingListAdapter extends SectionedBaseAdapter {

    	/**
    	 * Drives both the row count per section and the file index of each tile.
    	 */
    	int mVideosPerRow;
    	File[] mFiles;
    	File mMediaDir;
    	List<FileGroup> mFileGroups;
    	LayoutInflater mLayoutInflater;
    	SimpleDateFormat mDateFormat;

    	public SwingListAdapter(LayoutInflater layoutInflater) {
    		mVideosPerRow = 3;
    		mLayoutInflater = layoutInflater;
    		mDateFormat = new SimpleDateFormat("MMMM dd, yyyy");
    	}
    	
    	public void setGolftecDir(File aMediaDir) {
    		mMediaDir = aMediaDir;
    	}
    	
    	// Lists the media folder newest first and groups the files by the day they were modified
    	public void rePopulateFilesArray(final int aFileFilter) {
    		mFiles = null;
    		// listFiles gives null when the folder is missing or unreadable; mFileGroups then
    		// stays null and getSectionCount returns 0.
    		mFiles = mMediaDir.listFiles(new FilenameFilter() {
    			@Override
    			public boolean accept(File dir, String name) {
    				if(aFileFilter==FILE_FILTER_ALL)
    					return true;
    				else if(aFileFilter==FILE_FILTER_SIDE)
    					return name.startsWith("side");
    				else if(aFileFilter==FILE_FILTER_FRONT)
    					return name.startsWith("front");
    				return false;
    			}
    		});
    		
    		mFileGroups = null;
    		if (mFiles != null && mFiles.length > 0) {
    			// Comparing f2 to f1 puts the newest file first; the grouping below depends on
    			// this order because a group only gathers consecutive files.
    			Arrays.sort(mFiles, new Comparator<File>() {
    				public int compare(File f1, File f2) {
    					Long l1 = f2.lastModified();
    					Long l2 = f1.lastModified();
    					return l1.compareTo(l2);
    		        } 
    		    });
	    		
	    		mFileGroups = new ArrayList<FileGroup>();
	    		
				FileGroup lFileGroup = null;
				File lLastFile = null;
	    		for (File lFile : mFiles) {
	    			// E.g. files from one day at 18:00 and 09:00 and from the day before at 20:00
	    			// give two groups, of two files and one file.
	    			if (lLastFile == null || sameFileDate(lLastFile, lFile) == false) {
	    				lFileGroup = new FileGroup();
	    				mFileGroups.add(lFileGroup);
	    				lFileGroup.mModifiedDate = new Date(lFile.lastModified());
	    				
	    				lFileGroup.mFiles.add(lFile);
	    				lLastFile = lFile;
	    			} else {
	    				lFileGroup.mFiles.add(lFile);
	    				lLastFile = lFile;
	    			}
	    		}
    		}
    	}

		@Override
		public Object getItem(int section, int position) {
			return null;
		}

		@Override
		public long getItemId(int section, int position) {
			return 0;
		}

		@Override
		public int getSectionCount() {
			// No sections when no files were listed.
			return (mFileGroups != null ? mFileGroups.size() : 0);
		}

		/**
		 * Rows are not selectable list items; taps go to each thumbnail's own listeners.
		 */
		@Override
		public boolean isEnabled(int position) {
			
			return false;
		}

		@Override
		public int getCountForSection(int section) {
			// Rounds up: 7 files give 7/3 + 1 = 3 rows, while 6 files give exactly 2.
			return (mFileGroups.get(section).mFiles.size() % mVideosPerRow == 0 ? mFileGroups.get(section).mFiles.size() / mVideosPerRow : (mFileGroups.get(section).mFiles.size() / mVideosPerRow) + 1);
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getItemView(int section, int position, View convertView,
				ViewGroup parent) {

			// A new row is a horizontal layout with mVideosPerRow inflated tiles, and its tag
			// keeps the tile list so a recycled row reaches its tiles directly.
			View playlistItemView = convertView;
			
	        if (null == playlistItemView) {
	        	LinearLayout layout = new LinearLayout(parent.getContext());
	        	layout.setOrientation(LinearLayout.HORIZONTAL);
	        	AbsListView.LayoutParams lParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
	        	layout.setLayoutParams(lParams);

	        	List<View> itemList = new ArrayList<View>();
	        	
	        	for(int i = 0; i < mVideosPerRow; i++) {
	        		playlistItemView = mLayoutInflater.inflate(
		                R.layout.my_swings_item, layout,
		                false);
	        		layout.addView(playlistItemView);
	        		itemList.add(playlistItemView);
	        	}
	        	
	        	playlistItemView = layout;
	        	playlistItemView.setTag(itemList);
	        }

		    FileGroup fileGroup = mFileGroups.get(section);
		    
		    for(int i = 0; i < mVideosPerRow; i++) {
		    	// Row 2 maps its tiles to files 6, 7 and 8; with 7 files only file 6 is shown and
		    	// the other two tiles are made invisible, which keeps their share of the row's
		    	// width.
		    	int videoPosition = mVideosPerRow * position + i;
		    	View videoView = ((List<View>)playlistItemView.getTag()).get(i);
		    	if(videoPosition < fileGroup.mFiles.size()) {
		    		File file = fileGroup.mFiles.get(videoPosition);
		    	    ImageView imageView = (ImageView)videoView.findViewById(R.id.videoThumb);
		    	    // The cast requires the my_swings_item root to be a RelativeLayout.
		    	    PrepareVideoThumb(file, (RelativeLayout) videoView, imageView);
		    	    // The highlight is recomputed on every bind because a recycled tile may have
		    	    // shown another file.
		    	    if (mSelectedFiles.contains(file.getPath())) {
		    	    	videoView.setBackgroundResource(mAppId == APP_GOLFTEC ? R.color.golftec_brown : R.color.green_bright);
		    	    } else {
		    	    	videoView.setBackgroundResource(R.color.transparent);
		    	    }
		    	    
		    	    videoView.setVisibility(View.VISIBLE);
		    	} else {
		    		videoView.setVisibility(View.INVISIBLE);
		    	}
		    }
		    
			return playlistItemView;
		}

		@Override
		public View getSectionHeaderView(int section, View convertView,
				ViewGroup parent) {

			View sectionView = null;
			if (mFileGroups != null) {
				if (convertView == null) {
					sectionView = mLayoutInflater.inflate(
							R.layout.my_swings_header, parent, false);
					
					if (mAppId == APP_GOLFTEC) {
						sectionView.setBackgroundResource(R.color.golftec_dark_brown);
					}
				} else {
					sectionView = convertView;
				}
			    
			    // Section headers show the group's date as month/day/year.
			    SimpleDateFormat fmt = new SimpleDateFormat("MM/dd/yyyy");
			    
			    FileGroup fileGroup = mFileGroups.get(section);
			    
    			TextView textView = (TextView)sectionView.findViewById(R.id.my_swings_header_text);
    			
    			textView.setText(fmt.format(fileGroup.mModifiedDate));
			}
			
			return sectionView;
		}
	}
    
    /**
     * Builds a micro-size video thumbnail off the UI thread, holding the image view only weakly so
     * a discarded view is not kept alive.
     */
    class ThumbWorkerTask extends AsyncTask<String, Void, Bitmap> {
    	
    	private String mFilePath;
    	private final WeakReference<ImageView> mImageViewReference;
    	
    	public ThumbWorkerTask(ImageView imageView) {
    		mImageViewReference = new WeakReference<ImageView>(imageView);
    	}
    	
    	@Override
    	protected Bitmap doInBackground(String... params) {
    		// The same path loadThumbInBackground recorded before the task was queued.
    		mFilePath = params[0];
    		return ThumbnailUtils.createVideoThumbnail(mFilePath, MediaStore.Images.Thumbnails.MICRO_KIND);
    	}
    	
    	@Override
    	protected void onPostExecute(Bitmap bitmap) {
    		// A null bitmap, when no thumbnail could be made, leaves the placeholder and the green
    		// background; a cancelled task never reaches this method because AsyncTask calls
    		// onCancelled instead, so a recycled view is not overwritten with its old file.
    		if(mImageViewReference != null && bitmap !=null) {
    			final ImageView imageView = mImageViewReference.get();
    			if (imageView != null) {
    				imageView.setImageBitmap(bitmap);
            		imageView.setBackgroundResource(R.color.transparent);
    			}
    		}
    	}
    }
    
    /**
     * Placeholder drawable carrying a weak link to the task loading the view's real image, so the
     * view's current drawable identifies its pending task.
     */
    static class AsyncDrawable extends BitmapDrawable {
    	private final WeakReference<ThumbWorkerTask> mThumbWorkerTaskReference;
    	
    	public AsyncDrawable(Resources res, Bitmap bitmap, ThumbWorkerTask bitmapWorkerTask) {
    		super(res, bitmap);
    		mThumbWorkerTaskReference = new WeakReference<ThumbWorkerTask>(bitmapWorkerTask);
    	}
    	
    	public ThumbWorkerTask getThumbWorkerTask() {
    		return mThumbWorkerTaskReference.get();
    	}
    }
}
