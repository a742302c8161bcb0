/*
 * Plays one media file full-screen on a SurfaceView and shrinks the view to fit the video. The
 * subclass must set mPath and pass a media type under "media" in the intent extras. Playback
 * starts from surfaceCreated, which builds and prepares a new player each time the surface
 * appears. surfaceDestroyed and onDestroy release it. Only the prepared flag and the player's
 * reported size drive the layout change.
 */
package activities;

import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.Toast;

import com.golftec.R;

public class BaseMediaPlayerActivity extends BaseActivity implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback
{ 
    private static final String TAG = "MediaPlayerDemo";
    private static final int LOCAL_AUDIO = 1;
    private static final int STREAM_AUDIO = 2;
    private static final int RESOURCES_AUDIO = 3;
    private static final int LOCAL_VIDEO = 4;
    private static final int STREAM_VIDEO = 5;
    /**
     * Extras key for the media type that surfaceCreated hands to playVideo, compared there against
     * LOCAL_VIDEO and STREAM_VIDEO.
     */
    protected static final String MEDIA = "media";
    
    private int mVideoWidth;
    private int mVideoHeight;
    protected MediaPlayer mMediaPlayer;
    protected SurfaceView mPreview;
    private SurfaceHolder mHolder;
    private boolean mIsVideoSizeKnown = false;
    private boolean mIsVideoReadyToBePlayed = false;
    /**
     * Never assigned here, so subclasses must set it before the surface is created.
     */
    protected String mPath;
    protected Bundle extras;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.playback);
        mPreview = (SurfaceView) findViewById(R.id.playback_surface);
        mHolder = mPreview.getHolder();
        mHolder.addCallback(this);
        // Push buffers let the media player draw straight onto this surface.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Kept so surfaceCreated can read the media type each time the surface is recreated.
        extras = getIntent().getExtras();
    }

    protected void playVideo(Integer mediaType) {
        
        // Resets the ready and size flags so a failed attempt leaves the player marked not ready.
        // It does not release a previous player; surfaceDestroyed handles that.
        doCleanUp();

        try {

            // Set the path variable to a streaming video URL, or to a local media file
            // stored on the sdcard.
            switch (mediaType) {

            case LOCAL_VIDEO:
                if ("".equals(mPath)) {
                    // Tell the user to provide a media file URL.
                    Toast.makeText(
                            this,
                            "Please edit MediaPlayerDemo_Video Activity, "
                                    + "and set the path variable to your media file path."
                                    + " Your media file must be stored on sdcard.",
                            Toast.LENGTH_LONG).show();
                    
                }
            	break;
            case STREAM_VIDEO:
                if ("".equals(mPath)) {
                    // Tell the user to provide a media file URL.
                    Toast.makeText(
                            this,
                            "Please edit MediaPlayerDemo_Video Activity, "
                                    + "and set the path variable to your media file URL.",
                            Toast.LENGTH_LONG).show();
                    
                }

            }

            
            // Create a new media player and set the listeners
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(mPath);
            mMediaPlayer.setDisplay(mHolder);
            // Synchronous prepare, so by the next line the player is ready and surfaceCreated can
            // read its video size immediately.
            mMediaPlayer.prepare();
            mIsVideoReadyToBePlayed = true;
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Starts 150 ms into the media.
            mMediaPlayer.seekTo(150);
            
            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            try {
                // A second, independent reader of the same path that only logs the video's height,
                // width and bitrate.
                metaRetriever.setDataSource(mPath);

                Log.d("CAMERA","Video height=" + metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                Log.d("CAMERA","Video width=" + metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                Log.d("CAMERA","Video bitrate=" + metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            } finally {
                // Released in finally so the retriever is freed even if reading metadata throws.
                metaRetriever.release();
            }

        } catch (Exception e) {

            // Failures are only logged. Unless prepare() returned, mIsVideoReadyToBePlayed stays
            // false and surfaceCreated leaves the preview's size alone.
            Log.e(TAG, "error: " + e.getMessage(), e);

        }

    }
    
    @Override
    public void onBufferingUpdate(MediaPlayer arg0, int percent) {

        Log.d(TAG, "onBufferingUpdate percent:" + percent);

    }

    @Override
    public void onCompletion(MediaPlayer arg0) {

        Log.d(TAG, "onCompletion called");
        
    }
    
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

        Log.v(TAG, "onVideoSizeChanged called");
        // A zero dimension is logged and ignored, leaving any previously stored size unchanged.
        if (width == 0 || height == 0) {
            Log.e(TAG, "invalid video width(" + width + ") or height(" + height + ")");
            return;
        }
        mIsVideoSizeKnown = true;
        mVideoWidth = width;
        mVideoHeight = height;

    }

    @Override
    public void onPrepared(MediaPlayer mediaplayer) {

        Log.d(TAG, "onPrepared called");
        // Marks the player ready. surfaceCreated checks this flag before resizing the preview.
        mIsVideoReadyToBePlayed = true;
        
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
        
        Log.d(TAG, "surfaceChanged called");
        
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        
        Log.d(TAG, "surfaceDestroyed called");
        // The player drew on this surface; surfaceCreated makes a new one for the next surface.
        releaseMediaPlayer();
        
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        
        Log.d(TAG, "surfaceCreated called");
        
        // A missing media extra reads as 0, which matches neither video case, so the player is
        // still built from mPath.
        playVideo(extras.getInt(MEDIA));
        if (!mIsVideoReadyToBePlayed) {
            return;
        }
        
        int currentWidth = mMediaPlayer.getVideoWidth();
        int currentHeight = mMediaPlayer.getVideoHeight();
        int previewWidth = mPreview.getMeasuredWidth();
        int previewHeight = mPreview.getMeasuredHeight();
        int newWidth, newHeight;
        float ratio;
        
        // Shrink the video to fit the preview, keeping its aspect ratio
        if (currentWidth > previewWidth &&
        	currentHeight > previewHeight)
        {
        	float widthRatio = (1.0f * previewWidth)/currentWidth;
        	float heightRatio = (1.0f * previewHeight)/currentHeight;
        	// Taking the smaller ratio makes both sides fit. Example: a 1280x720 video in an
        	// 800x600 preview gives 0.625 against 0.833, so it becomes 800x450.
        	if (widthRatio < heightRatio)
        	{
        		ratio = widthRatio;
        	}
        	else
        	{
        		ratio = heightRatio;
        	}
        }
        else if (currentWidth > previewWidth &&
        		 currentHeight <= previewHeight)
        {
        	// Only the width overflows. Example: 1000x400 in 800x600 gives 0.8 and becomes
        	// 800x320.
        	ratio = (1.0f * previewWidth)/currentWidth;
        }
        else if (currentWidth <= previewWidth &&
        		 currentHeight > previewHeight)
        {
        	ratio = (1.0f * previewHeight)/currentHeight;
        }
        else
        {
        	ratio  = 1;
        } 
        
        // Rounding can land one pixel off the exact aspect ratio.
        newWidth = Math.round(currentWidth * ratio);
        newHeight = Math.round(currentHeight * ratio);
        
        ViewGroup.LayoutParams lp = mPreview.getLayoutParams();
        lp.height = newHeight;
        lp.width = newWidth;
        // Sets the surface view itself to the scaled size.
        mPreview.setLayoutParams(lp);
    }
    
    @Override
    public void onPause() {

        super.onPause();
		
    }
    
	@Override
	protected String getAnalyticsViewName() 
	{
		return "ReviewSwing"; 
	}
    
    @Override
    protected void onDestroy() {
        
        super.onDestroy();
        // Safe after surfaceDestroyed, because releaseMediaPlayer nulls the field and then skips.
        releaseMediaPlayer();
        doCleanUp();
        
    }

    private void releaseMediaPlayer() {
        
        if (mMediaPlayer != null) {
            
            mMediaPlayer.release();
            // Clearing the reference makes later calls no-ops instead of touching a released
            // player.
            mMediaPlayer = null;
            
        }
        
    }

    private void doCleanUp() {
        
        mVideoWidth = 0;
        mVideoHeight = 0;
        mIsVideoReadyToBePlayed = false;
        mIsVideoSizeKnown = false;
        
    }
    
}
