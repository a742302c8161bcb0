package widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Extension of a RelativeLayout that allows interception of an ACTION_DOWN
 * event.
 */
public class TouchListeningRelativeLayout extends RelativeLayout {

    /**
     * {@link OnActionDownListener} instance.
     */
    private OnActionDownListener mOnActionDownListener;

    // Constructors


    /**
     * Constructor.
     *
     * @param context {@link Context} instance.
     */
    public TouchListeningRelativeLayout(Context context) {
	super(context);
    }


    /**
     * Constructor.
     *
     * @param context {@link Context} instance.
     * @param attrs {@link AttributeSet} instance.
     */
    public TouchListeningRelativeLayout(Context context,
	    AttributeSet attrs) {
	super(context, attrs);
    }


    /**
     * Constructor.
     *
     * @param context {@link Context} instance.
     * @param attrs {@link AttributeSet} instance.
     * @param defStyle default style attribute.
     */
    public TouchListeningRelativeLayout(Context context,
	    AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
    }


    // Public Methods


    /**
     * Setter for the {@link OnActionDownListener} property.
     *
     * @param onActionDownListener {@link OnActionDownListener} instance to set.
     */
    public void setOnActionDownListener(
	    OnActionDownListener onActionDownListener) {
	// Passing null restores plain RelativeLayout behavior.
	mOnActionDownListener = onActionDownListener;
    }


    // Overrides


    /**
     * (non-Javadoc)
     *
     * @see android.view.ViewGroup#onInterceptTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
	boolean result;

	// ACTION_DOWN carries no pointer index bits, so comparing the raw action value matches it.
	switch (event.getAction()) {
	    case MotionEvent.ACTION_DOWN:
		if (mOnActionDownListener != null) {
		    // The listener's answer replaces the superclass decision. Returning true makes this
		    // layout take the whole gesture, so child views receive ACTION_CANCEL or no events at
		    // all.
		    result = mOnActionDownListener.onActionDown(event);
		} else {
		    result = super.onInterceptTouchEvent(event);
		}
		break;
	    default:
		// Only the down reaches the listener. Later actions use the default handling, and once
		// intercepted they go to onTouchEvent instead.
		result = super.onInterceptTouchEvent(event);
	}

	return result;
    }


    // Interfaces


    /**
     * Interface that responds to an ACTION_DOWN touch event.
     */
    public interface OnActionDownListener {

	/**
	 * Called when an ACTION_DOWN event is intercepted.
	 *
	 * @param event {@link MotionEvent} instance.
	 * @return true to intercept the event.
	 */
	public boolean onActionDown(MotionEvent event);
    }
}
