/*
 * Radial menu offering four recording delays of 0, 10, 15 and 20 seconds, held in milliseconds and
 * persisted through the preferences object. The constructor reads the saved delay, places the four
 * buttons at positions 0 to 3 in ascending order, and checks the matching one while setting a
 * matching center icon. A click maps the button to its delay, then saves and commits it and
 * refreshes the selection. Finally it collapses the menu and tells the listener the new delay.
 */
package widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.golftec.R;

import data.GolftecSharedPrefs;

/**
 * A radial menu which allows users to select the delay between the time elapsed and the time
 * the video recording begins.
 */
public class TimerToggleMenu extends RadialMenu implements View.OnClickListener {

    private static final int MIN_NUM_BUTTONS = 4;

    /**
     * Amount of time users have between the timer and video recording
     */
    public static final long DEFAULT_TIME = 0;
    /**
     * Delays in milliseconds: 10, 15 and 20 seconds.
     */
    private static final long FIRST_TIME_DELAY = 10000L;
    private static final long SECOND_TIME_DELAY = 15000L;
    private static final long THIRD_TIME_DELAY = 20000L;
    private static final long ONE_SECOND = 1000L;

    private SelectableRadialButton mDefaultTimeButton;
    private SelectableRadialButton mFirstDelayButton;
    private SelectableRadialButton mSecondDelayButton;
    private SelectableRadialButton mThirdDelayButton;
    private GolftecSharedPrefs mPrefs;
    private long mCurrentRecordDelay = 0;
    private OnRecordDelayUpdatedListener mOnRecordDelayUpdatedListener;

    public TimerToggleMenu(Context context) {
        this(context, null);
    }

    public TimerToggleMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimerToggleMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDefaultTimeButton = new SelectableRadialButton(context, R.drawable.gtec_icon_option_zero);
        mFirstDelayButton = new SelectableRadialButton(context, R.drawable.gtec_icon_option_ten);
        mSecondDelayButton = new SelectableRadialButton(context, R.drawable.gtec_icon_option_fifteen);
        mThirdDelayButton = new SelectableRadialButton(context, R.drawable.gtec_icon_option_twenty);
        mPrefs = new GolftecSharedPrefs(context.getApplicationContext());
        // Restores the last saved delay before initialize decides which button is checked.
        mCurrentRecordDelay = mPrefs.getRecordDelay();
        initialize();
    }

    private void initialize() {
        // All four positions get filled, so with fewer slots setViewAtPosition would throw; this
        // check fails first with a clearer message.
        if (getMaxNumButtons() < MIN_NUM_BUTTONS) {
            throw new IllegalStateException(String.format("Must have room for at least %d buttons!", MIN_NUM_BUTTONS));
        }
        // Position 0 always lands at the top of the arc, so the delays run from 0 s at the top
        // outward.
        initializeButton(0, mDefaultTimeButton);
        initializeButton(1, mFirstDelayButton);
        initializeButton(2, mSecondDelayButton);
        initializeButton(3, mThirdDelayButton);
        updateSelectedButtonIcon();
    }

    private void initializeButton(int position, SelectableRadialButton button) {
        button.setOnClickListener(this);
        super.setViewAtPosition(position, button);
    }

    private void updateSelectedButtonIcon() {
        SelectableRadialButton selectedView;
        // A saved delay matching none of the three values, such as 5000, shows the zero button and
        // icon. mCurrentRecordDelay stays 5000 until a button is clicked.
        if (mCurrentRecordDelay == FIRST_TIME_DELAY) {
            selectedView = mFirstDelayButton;
            super.setCenterButtonImageResource(R.drawable.gtec_icon_selected_ten);
        } else if (mCurrentRecordDelay == SECOND_TIME_DELAY) {
            selectedView = mSecondDelayButton;
            super.setCenterButtonImageResource(R.drawable.gtec_icon_selected_fifteen);
        } else if (mCurrentRecordDelay == THIRD_TIME_DELAY) {
            selectedView = mThirdDelayButton;
            super.setCenterButtonImageResource(R.drawable.gtec_icon_selected_twenty);
        } else {
            selectedView = mDefaultTimeButton;
            super.setCenterButtonImageResource(R.drawable.gtec_icon_selected_zero);
        }
        clearSelectedButtons();
        selectedView.setChecked(true);
    }

    @Override
    public void onClick(View v) {
        // Any view that isn't one of the three delay buttons, which here is the zero button, maps
        // to DEFAULT_TIME.
        if (v == mFirstDelayButton) {
            mCurrentRecordDelay = FIRST_TIME_DELAY;
        } else if (v == mSecondDelayButton) {
            mCurrentRecordDelay = SECOND_TIME_DELAY;
        } else if (v == mThirdDelayButton) {
            mCurrentRecordDelay = THIRD_TIME_DELAY;
        } else {
            mCurrentRecordDelay = DEFAULT_TIME;
        }
        mPrefs.setRecordDelay(mCurrentRecordDelay);
        mPrefs.commit();
        updateSelectedButtonIcon();
        // The menu collapses before the listener runs, so isExpanded() already returns false
        // inside the callback.
        super.collapseMenu();
        if (mOnRecordDelayUpdatedListener != null) {
            mOnRecordDelayUpdatedListener.onRecordDelayUpdated(mCurrentRecordDelay);
        }
    }

    public long getCurrentRecordDelay() {
        return mCurrentRecordDelay;
    }

    public void setOnRecordDelayUpdatedListener(OnRecordDelayUpdatedListener listener) {
        mOnRecordDelayUpdatedListener = listener;
    }

    public interface OnRecordDelayUpdatedListener {
        void onRecordDelayUpdated(long record_delay);
    }
}
