/*
 * Plays one or more videos full screen, one after another, then closes. The intent's "videoList"
 * extra is split on ":::" into videoList, and the first entry is played. A loading dialog stays up
 * until the prepared listener fires and starts playback. The completion listener moves
 * currentVideo forward and either plays the next entry or finishes the activity.
 */
package activities;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.golftec.R;

import java.util.ArrayList;

public class VideoViewActivity extends SherlockFragmentActivity {
private VideoView videoView;
/**
 * Index into videoList of the clip now playing. It reaches videoList.size() only when the last
 * clip ends.
 */
private int currentVideo = 0;
private ArrayList<String> videoList = new ArrayList<String>();

private ProgressDialog mDialog = null;

/**
 * Holds the activity so the anonymous listener can use it as a Context for the new
 * MediaController.
 */
private VideoViewActivity thisVideoViewActivity = this;
@SuppressWarnings("unused")
private static final String TAG = null;


@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.videoview);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    
    
    
    mDialog = ProgressDialog.show(this, "", "Loading Video...", true);
   
    videoView = (VideoView) findViewById(R.id.videoView1);
    videoView.setMediaController(new MediaController(this));
    
    videoView.setOnCompletionListener(videoViewActivityCompletionListener);
    videoView.setOnPreparedListener(videoViewActivityPreparedListener);
    videoView.requestFocus();
    currentVideo = 0;
    
    String vidList = getIntent().getStringExtra("videoList");
    
    // the extra holds one or more video paths separated by ":::"
    for (String s : vidList.split(":::"))
    {
    	// For example, "a:::b" gives two entries, and a string with no separator gives a single
    	// entry.
    	videoList.add(s);
    }
    
    playVideo(videoList.get(0));
}
MediaPlayer.OnCompletionListener videoViewActivityCompletionListener = new MediaPlayer.OnCompletionListener() {
    @Override
    public void onCompletion(MediaPlayer mp) 
    {
    	currentVideo += 1;
    			
    	// With two entries, the end of the second clip makes currentVideo 2, which is greater than
    	// 1, so the activity finishes.
    	if (currentVideo > videoList.size()-1)
    	{
    		//video is finished
    		if (mDialog != null) {
    			mDialog.dismiss();
    		}
    		finish();
    	}
    	else
    	{
    		// Sets up the controller, both listeners and focus again before loading the next URI
    		// into the same view.
    		videoView = (VideoView) findViewById(R.id.videoView1);
        	videoView.setMediaController(new MediaController(thisVideoViewActivity));
            
            videoView.setOnCompletionListener(videoViewActivityCompletionListener);
            videoView.setOnPreparedListener(videoViewActivityPreparedListener);
            videoView.requestFocus();
            
            playVideo(videoList.get(currentVideo));
    	}        
    }
};
MediaPlayer.OnPreparedListener videoViewActivityPreparedListener = new MediaPlayer.OnPreparedListener() {
	@Override
	public void onPrepared(MediaPlayer mp) {
		// Each prepared clip dismisses the dialog and starts playback, so the same listener covers
		// the first clip and every later one.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		
		videoView.start();
	}
};
/**
 * Any URI the platform rejects with IllegalArgumentException or IllegalStateException is
 * swallowed, and no clip is set for that call.
 */
private void playVideo(String videoUri){
	try{
		videoView.setVideoURI(Uri.parse(videoUri));	
	} catch (IllegalArgumentException e){
		 
	} catch (IllegalStateException e) {
		 
	}
}
}
