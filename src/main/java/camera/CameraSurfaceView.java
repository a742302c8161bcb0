package camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Owns the camera between surfaceCreated and surfaceDestroyed. It opens the camera when the
 * surface appears and releases it when the surface goes. It passes each surface event on to the
 * callback from setCallback after doing its own work.
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Torch-on time in milliseconds for one flash.
     */
    private static final long FLASH_DURATION = 30;
    private SurfaceHolder holder;
    private SurfaceHolder.Callback mCallback;
    private Camera mCamera;
    private Camera.Size mPreviewSize;

    private Handler mFlashHandler;
    private Handler mUiHandler;
    private boolean mIsFlashAvailable;

    public CameraSurfaceView(Context context) {
        super(context);
        this.mIsFlashAvailable = false;
        // Install a surfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Sets a callback to pass our callbacks to the outside world
     */
    public void setCallback(SurfaceHolder.Callback callback) {
        this.mCallback = callback;
    }

    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Opened here and released in surfaceDestroyed, so the camera is only held while the
            // surface exists.
            mCamera = Camera.open();
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(this.holder);
        } catch (IOException ioe) {
            ioe.printStackTrace(System.out);
        }

        // Must follow Camera.open, since the check reads the open camera's parameters and gives
        // false while mCamera is null.
        this.mIsFlashAvailable = supportsCameraFlash(getContext());

        // Flashes run on their own thread so the sleep in a flash never blocks the UI thread.
        HandlerThread thread = new HandlerThread("flashThread");
        thread.start();
        this.mFlashHandler = new Handler(thread.getLooper());
        this.mUiHandler = new Handler(Looper.getMainLooper());

        // pass the callback on to the outside world
        if (mCallback != null) {
            mCallback.surfaceCreated(holder);
        }
    }

    /**
     * True only when the device declares a flash, the camera reports a current flash mode, and
     * both torch and off modes are listed. Turning the torch on and off needs both.
     */
    private boolean supportsCameraFlash(Context context) {
        boolean supportsFlash = false;

        if (mCamera != null) {
            boolean hasCameraFlashFeature = context.getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

            if (hasCameraFlashFeature) {
                Camera.Parameters cameraParameters = mCamera.getParameters();
                if (cameraParameters.getFlashMode() != null) {
                    List<String> flashSettings = cameraParameters.getSupportedFlashModes();

                    if (flashSettings != null && !flashSettings.isEmpty()) {
                        List<String> requiredFlashSettings = new ArrayList<String>();

                        requiredFlashSettings.add(Camera.Parameters.FLASH_MODE_TORCH);
                        requiredFlashSettings.add(Camera.Parameters.FLASH_MODE_OFF);

                        supportsFlash = flashSettings.containsAll(requiredFlashSettings);
                    }
                }
            }
        }

        return supportsFlash;
    }


    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // The w and h passed on to the callback are the display size, not the size the holder
        // reported.
        w = this.getResources().getDisplayMetrics().widthPixels;
        h = this.getResources().getDisplayMetrics().heightPixels;
        Camera.Parameters parameters = mCamera.getParameters();

        //Sort through candidate preview sizes, pick the largest one
        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        Camera.Size largestSize = null;
        // A size replaces the current pick only if it is at least as large in both dimensions, so
        // the result depends on list order. Example: 640x480, 1280x720, 800x600 gives 1280x720,
        // since 800x600 is smaller in both.
        for(Camera.Size possibleSize : previewSizes) {
            int width = possibleSize.height;
            int height = possibleSize.width;

            if(largestSize == null) {
                largestSize = possibleSize;
                continue;
            }
            if(largestSize != null && (width >= largestSize.height && height >= largestSize.width)) {
                largestSize = possibleSize;
            }
        }

        // Returned by getPreviewSize; null until the first surfaceChanged.
        this.mPreviewSize = largestSize;
        parameters.setPreviewSize(largestSize.width, largestSize.height);
        parameters.setRotation(90);

        mCamera.setParameters(parameters);
        mCamera.startPreview();

        // pass the callback on to the outside world
        if (mCallback != null) {
            mCallback.surfaceChanged(holder, format, w, h);
        }
    }

    public Camera.Size getPreviewSize(){
        return mPreviewSize;
    }

    public void stopPreview(){
        if(mCamera != null)
            mCamera.stopPreview();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // Held while releasing, so a flash on the flash thread never uses a released camera.
        synchronized (this) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }

        // Clearing queued work and nulling the handlers makes later singleFlash calls report
        // completion at once instead of posting.
        if(this.mFlashHandler != null) {
            this.mFlashHandler.removeCallbacksAndMessages(null);  // remove all messages and callbacks
            this.mFlashHandler.getLooper().quit();  // ends the flash thread; surfaceCreated starts a new one
            this.mFlashHandler = null;
        }

        if(this.mUiHandler != null) {
            this.mUiHandler.removeCallbacksAndMessages(null);  // remove all messages and callbacks
            this.mUiHandler = null;
        }

        // pass the callback on to the outside world
        if (mCallback != null) {
            mCallback.surfaceDestroyed(holder);
        }
    }

    //Getter for mCamera member
    public Camera getCamera(){
        return mCamera;
    }

    /**
     * Allow for flashing the camera on another thread and updating a UI component once the flash cycle is complete.
     */
    private class FlashCameraRunnable implements Runnable {
        private OnFlashCompletionListener mOnFlashCompletionListener;

        public FlashCameraRunnable(OnFlashCompletionListener onFlashCompletionListener) {
            this.mOnFlashCompletionListener = onFlashCompletionListener;
        }

        @Override
        public void run() {
            // The surface may have been destroyed between posting and running; the listener is
            // still notified.
            if(mCamera == null) {
                this.onComplete();
            } else {
                this.singleFlash();
                this.onComplete();
            }
        }

        /**
         * Update the UI thread via the handler once the onCompletionListener calls
         */
        private void onComplete() {
            // If the surface was destroyed meanwhile, mUiHandler is null and the listener is never
            // called.
            if (mOnFlashCompletionListener != null && mUiHandler != null) {
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mOnFlashCompletionListener.onFlashComplete();
                    }
                });
            }
        }

        /**
         * Flash the camera.
         */
        private void singleFlash() {
            try {
                turnCameraTorchOn();
                Thread.sleep(FLASH_DURATION);
                turnCameraTorchOff();
            } catch (InterruptedException e) {
                turnCameraTorchOff();
            }
        }
    }

    /**
     * Flashes the camera once for a period of FLASH_DURATION ms. See FlashCameraRunnable above.
     */
    public void singleFlash(OnFlashCompletionListener onCompletionListener) {
        // Without flash, or before the surface exists, the listener runs at once on the caller's
        // thread. Otherwise it runs later on the main thread.
        if(this.mIsFlashAvailable && this.mFlashHandler != null && this.mUiHandler != null) {
            this.mFlashHandler.post(new FlashCameraRunnable(onCompletionListener));
        } else if(onCompletionListener != null) {
            onCompletionListener.onFlashComplete();
        }
    }

    /**
     * Turns on the camera torch.
     */
    public synchronized void turnCameraTorchOn() {
        Camera.Parameters p;

        // Does nothing when flash is unsupported or no camera is open.
        if (this.mIsFlashAvailable && this.mCamera != null) {
            p = this.mCamera.getParameters();
            p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            this.mCamera.setParameters(p);
        }
    }

    /**
     * Turns of the camera torch.
     */
    public synchronized void turnCameraTorchOff() {
        Camera.Parameters p;

        if (this.mIsFlashAvailable && this.mCamera != null) {
            p = this.mCamera.getParameters();
            p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            this.mCamera.setParameters(p);
        }
    }

    public interface OnFlashCompletionListener {
        public void onFlashComplete();
    }
}
