/*
 * Radial menu for choosing between side and front swing modes, with the choice kept in saved
 * preferences. The constructor loads the saved mode, places the side and front buttons at
 * positions 1 and 2, and checks the current one while showing a matching center icon and label. A
 * click on either button saves the new mode, refreshes the selection, notifies the listener and
 * collapses the menu.
 */
package widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.golftec.R;

import data.GolftecSharedPrefs;

public class SwingToggleMenu extends RadialMenu implements View.OnClickListener {
    private static final String TAG = SwingToggleMenu.class.getSimpleName();

    public static final int SWING_MODE_FRONT = 1;
    public static final int SWING_MODE_SIDE = 2;

    /**
     * At least four slots are required so that positions 1 and 2 sit in the middle of the arc,
     * leaving 0 and 3 empty.
     */
    private static final int MIN_NUM_BUTTONS = 4;

    private SelectableRadialButton mFrontView;
    private SelectableRadialButton mSideView;
    private GolftecSharedPrefs mPrefs;
    private int mCurrentSwingMode = SWING_MODE_SIDE;
    private OnSwingModeChangedListener mOnSwingModeChangedListener;

    public SwingToggleMenu(Context context) {
        this(context, null);
    }

    public SwingToggleMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwingToggleMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mFrontView = new SelectableRadialButton(context, R.drawable.gtec_icon_option_front);
        mSideView = new SelectableRadialButton(context, R.drawable.gtec_icon_option_side);
        mPrefs = new GolftecSharedPrefs(context.getApplicationContext());
        // The saved mode overrides the side default. This runs after super, so the base menu
        // exists before buttons are added.
        mCurrentSwingMode = mPrefs.getSwingMode();
        initialize();
    }

    private void initialize() {
        if (getMaxNumButtons() < MIN_NUM_BUTTONS) {
            throw new IllegalStateException(String.format("Must have room for at least %d buttons!", MIN_NUM_BUTTONS));
        }
        initializeButton(1, mSideView);
        initializeButton(2, mFrontView);
        updateSelectedButtonIcon();
    }

    private void initializeButton(int position, SelectableRadialButton button) {
        button.setOnClickListener(this);
        super.setViewAtPosition(position, button);
    }

    private void updateSelectedButtonIcon() {
        SelectableRadialButton selected_view;
        // Any mode other than side, including an unknown saved value, shows front as selected.
        if (mCurrentSwingMode == SWING_MODE_SIDE) {
            selected_view = mSideView;
            super.setCenterButtonImageResource(R.drawable.gtec_icon_selected_side);
            super.setCenterButtonText(getResources().getString(R.string.selected_position_side));
        } else {
            selected_view = mFrontView;
            super.setCenterButtonImageResource(R.drawable.gtec_icon_selected_front);
            super.setCenterButtonText(getResources().getString(R.string.selected_position_front));
        }
        clearSelectedButtons();
        selected_view.setChecked(true);
    }

    public void setOnSwingModeChangedListener(OnSwingModeChangedListener listener) {
        mOnSwingModeChangedListener = listener;
    }

    public int getCurrentSwingMode() {
        return mCurrentSwingMode;
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons have this listener, so any view other than the side button means
        // front.
        if (v == mSideView) {
            mCurrentSwingMode = SWING_MODE_SIDE;
        } else {
            mCurrentSwingMode = SWING_MODE_FRONT;
        }
        mPrefs.setSwingMode(mCurrentSwingMode);
        mPrefs.commit();
        updateSelectedButtonIcon();
        if (mOnSwingModeChangedListener != null) {
            mOnSwingModeChangedListener.onSwingModeChanged(mCurrentSwingMode);
        }
        // Collapsing comes last, after the listener has already seen the new mode.
        super.collapseMenu();
    }

    public interface OnSwingModeChangedListener {
        void onSwingModeChanged(int swing_mode);
    }
}
