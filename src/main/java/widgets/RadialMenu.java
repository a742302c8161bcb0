/*
 * Lays out image buttons on a quarter circle around a center button and animates them out and back
 * when the center button is tapped. The constructor inflates the layout and reads the expand
 * direction and slot count from XML attributes. It then picks a gravity, a starting angle and a
 * pair of expand and collapse animation strategies by API level. Subclasses place buttons into
 * slots with setViewAtPosition. Expanding or collapsing hands each slot index to a strategy, which
 * turns it into an x/y translation through getAnimationDestinationPoint. Below ICS an expanded
 * menu takes every touch and runs its own hit test, because legacy view animations move only the
 * drawing.
 */
package widgets;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.golftec.R;

/**
 * A touch-friendly radial menu.
 */
public abstract class RadialMenu extends FrameLayout {
    private static final String TAG = RadialMenu.class.getSimpleName();

    /**
     * Buttons are spread over 90 degrees, beginning at the angle chosen by the expand direction.
     */
    private static final double MAX_ANGLE = Math.PI / 2;
    private static final int DEFAULT_MAX_NUM_BUTTONS = 4;
    /**
     * Values of the expand_direction attribute; initialize treats any value other than TOP_LEFT as
     * top right.
     */
    private static final int TOP_LEFT = 0;
    private static final int TOP_RIGHT = 1;

    private LinearLayout mCenterButton;
    private ImageView mCenterButtonImageView;
    private TextView mCenterButtonDescriptionTextView;
    private ViewGroup mButtonContainer;

    /**
     * Holds one slot per possible button and has length mMaxNumButtons. Empty slots stay null, and
     * every loop over the array skips them.
     */
    private SelectableRadialButton[] mSelectableButtons;

    /**
     * Distance in pixels from the resting corner to each expanded button; initialize sets it to
     * 100dp.
     */
    private int mRadius;
    private int mExpandDirection = TOP_LEFT;
    private double mStartingAngleInRadians = 0;
    private int mButtonGravity;
    private int mMaxNumButtons = DEFAULT_MAX_NUM_BUTTONS;
    /**
     * Flipped as soon as an expand or collapse starts, not when its animation ends.
     */
    private boolean mIsExpanded = false;
    private OnExpandListener mOnExpandListener;
    private Paint mPaint;
    private Bitmap mSelectedBitmapOverlay;
    private Interpolator mDecelerateInterpolator;

    /**
     * Angle step between neighbouring slots. With 4 slots it is (π/2)/3 = π/6, or 30 degrees.
     */
    private double mAngleBetweenButtons;

    /**
     * Toggles the menu; this listener is the only caller of expandMenu.
     */
    private View.OnClickListener mCenterButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mIsExpanded) {
                collapseMenu();
            } else {
                expandMenu();
            }
        }
    };

    /**
     * Platform short animation time, used by every expand and collapse animation.
     */
    public final long mAnimationDuration;

    private AnimationStrategy mExpandAnimationStrategy;
    private AnimationStrategy mCollapseAnimationStrategy;

    public RadialMenu(Context context) {
        this(context, null);
    }

    public RadialMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadialMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Inflating first lets getViews find the children. The attributes must be read before
        // initialize, which sizes the slot array and the angles from them.
        LayoutInflater.from(context).inflate(R.layout.radial_menu_layout, this, true);
        getViews();

        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RadialMenu);
            mExpandDirection = array.getInt(R.styleable.RadialMenu_expand_direction, TOP_LEFT);
            mMaxNumButtons = array.getInt(R.styleable.RadialMenu_max_num_buttons, DEFAULT_MAX_NUM_BUTTONS);
            array.recycle();
        }
        // Rejecting counts below 1 guarantees the slot array has at least one entry.
        if (mMaxNumButtons < 1) {
            throw new IllegalArgumentException("Must have at least 1 button!");
        }
        mAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        initialize();
    }

    private void getViews() {
        mCenterButton = (LinearLayout) findViewById(R.id.centerButton);
        mButtonContainer = (ViewGroup) findViewById(R.id.buttonContainer);
        mCenterButtonImageView = (ImageView) findViewById(R.id.centerButtonImageView);
        mCenterButtonDescriptionTextView = (TextView) findViewById(R.id.centerButtonDescriptionText);
    }

    private void initialize() {
        mSelectableButtons = new SelectableRadialButton[mMaxNumButtons];
        // A single overlay bitmap is handed to every button added later and is drawn over a
        // button's image when that button is checked.
        mSelectedBitmapOverlay = BitmapFactory.decodeResource(getResources(),
                R.drawable.gtec_icon_option_redcircle);
        mDecelerateInterpolator = new DecelerateInterpolator();
        mRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
        // With a single slot there is no spacing to divide, so the step is 0 and the only button
        // sits at the starting angle.
        if (mMaxNumButtons > 1) {
            mAngleBetweenButtons = MAX_ANGLE / (mMaxNumButtons - 1);
        } else {
            mAngleBetweenButtons = 0;
        }
        // Top-left anchors everything at the bottom-right corner and starts at π/2 (straight up),
        // so slots sweep toward π (straight left). Top-right anchors at bottom-left and sweeps
        // from 0 (right) to π/2 (up).
        if (mExpandDirection == TOP_LEFT) {
            mButtonGravity = Gravity.BOTTOM | Gravity.RIGHT;
            mStartingAngleInRadians = MAX_ANGLE;
        } else {
            mButtonGravity = Gravity.BOTTOM | Gravity.LEFT;
            mStartingAngleInRadians = 0;
        }
        // Property animations are used from ICS on; older versions fall back to view Animations.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mExpandAnimationStrategy = new ExpandICS();
            mCollapseAnimationStrategy = new CollapseICS();
        } else {
            mExpandAnimationStrategy = new ExpandGingerbread();
            mCollapseAnimationStrategy = new CollapseGingerbread();
        }
        initializeCenterButton();
        initializeSelectorOverlay();
    }

    private void initializeCenterButton() {
        updateLayoutParamsForView(mCenterButton);
        mCenterButton.setOnClickListener(mCenterButtonOnClickListener);
    }

    /**
     * The center button and all slot buttons share one gravity, so they all rest stacked at the
     * same corner and only their translation separates them.
     */
    private void updateLayoutParamsForView(View view) {
        FrameLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, mButtonGravity);
        view.setLayoutParams(params);
    }

    /**
     * Resets each non-null slot to its default image. Subclasses call this before checking the
     * newly selected button, so only one button shows the overlay.
     */
    protected void clearSelectedButtons() {
        for (SelectableRadialButton button : mSelectableButtons) {
            if (button != null) {
                button.setChecked(false);
            }
        }
    }

    private void initializeSelectorOverlay() {
        // A SRC_ATOP color filter with an opaque red keeps each overlay pixel's alpha but replaces
        // its color, so the overlay draws as a solid red shape.
        int redColor = getResources().getColor(R.color.red);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColorFilter(new PorterDuffColorFilter(redColor, PorterDuff.Mode.SRC_ATOP));
    }

    public int getMaxNumButtons() {
        return mMaxNumButtons;
    }

    public boolean isExpanded() {
        return mIsExpanded;
    }

    protected void setCenterButtonImageResource(int resource_id) {
        mCenterButtonImageView.setImageResource(resource_id);
    }

    /**
     * Makes the description visible the first time text is set.
     */
    protected void setCenterButtonText(String text) {
        mCenterButtonDescriptionTextView.setVisibility(VISIBLE);
        mCenterButtonDescriptionTextView.setText(text);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Below ICS an expanded menu steals every touch from its children and routes it to
        // onTouchEvent. From ICS on, children receive their touches normally.
        return shouldHandleTouchEvents() || super.onInterceptTouchEvent(ev);
    }

    private boolean shouldHandleTouchEvents() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH && mIsExpanded;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN triggers a click, so the hit view's click handler fires on press
        // without waiting for release. The super call still runs for every action.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int x = (int) event.getX();
                int y = (int) event.getY();
                View hitView = performHitDetection(x, y);
                if (hitView != null) {
                    hitView.performClick();
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Returns the center button if the point is inside its hit rect. Otherwise it returns the
     * first slot whose button contains the point once shifted by its expanded translation, or
     * null. Legacy Animations leave a view's layout bounds in place, so the point is moved back by
     * the translation instead of moving the rect. Example: with a 200px radius, slot 0 of a
     * top-left menu is translated by (0, -200), so a touch at (250, 60) is tested as (250, 260).
     */
    private View performHitDetection(int x, int y) {
        View hitView;
        Rect rect = new Rect();
        mCenterButton.getHitRect(rect);
        if (rect.contains(x, y)) {
            hitView = mCenterButton;
        } else {
            hitView = null;
            for (int i = 0; i < mMaxNumButtons; ++i) {
                hitView = mSelectableButtons[i];
                if (hitView != null) {
                    hitView.getHitRect(rect);
                    Point translatedPoint = getAnimationDestinationPoint(i);
                    int translationX = translatedPoint.x;
                    int translationY = translatedPoint.y;
                    if (rect.contains(x - translationX, y - translationY)) {
                        break;
                    }
                    // Cleared so that a non-matching last slot isn't returned as the result.
                    hitView = null;
                }
            }
        }
        return hitView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass measures the children so the center button's size is known. The second
        // pass forces a square whose side is the radius plus that button's larger side. Example: a
        // 200px radius and an 80x60 center button give exactly 280x280.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = mCenterButton.getMeasuredWidth();
        int measuredHeight = mCenterButton.getMeasuredHeight();
        int measuredDimension = measuredWidth > measuredHeight ? measuredWidth : measuredHeight;
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(mRadius + measuredDimension, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(mRadius + measuredDimension, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setOnExpandListener(OnExpandListener onExpandListener) {
        mOnExpandListener = onExpandListener;
    }

    /**
     * Sets a View at a given position in the radial menu.  When the menu expands to the top right,
     * the order of the positions is reversed.
     *
     * @param position position of the View in the radial menu
     * @param view     View which appears in the radial menu
     */
    public void setViewAtPosition(int position, SelectableRadialButton view) {
        // Checked against the slot count before any direction-based reversal.
        if (position >= mMaxNumButtons) {
            throw new IllegalArgumentException("position exceeds the maximum number of buttons allowed!");
        }
        // Reversing for top-right puts caller position 0 in the last slot, whose angle is π/2, so
        // position 0 is the top button in both directions. Example with 4 slots: position 1
        // becomes slot 2.
        if (mExpandDirection == TOP_RIGHT) {
            position = mMaxNumButtons - 1 - position;
        }
        if (mSelectableButtons[position] != null) {
            // The button this slot held leaves the container with it.
            mButtonContainer.removeView(mSelectableButtons[position]);
        }
        // Passing null leaves the slot empty after its previous button has been removed.
        mSelectableButtons[position] = view;
        if (view != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // Starts invisible on ICS and later, because expand fades alpha up to 1 and
                // collapse fades it back to 0.
                view.setAlpha(0f);
            }
            updateLayoutParamsForView(view);
            // The overlay and paint must be set before the button is checked, since
            // setChecked(true) draws with them.
            view.setSelectedBitmapOverlay(mSelectedBitmapOverlay, mPaint);
            mButtonContainer.addView(view);
        }
    }

    private double getButtonAngle(int position) {
        // Example for top-left with 4 slots: slot 2 sits at π/2 + 2·π/6 = 5π/6, or 150 degrees.
        return mStartingAngleInRadians + (position * mAngleBetweenButtons);
    }

    /**
     * Does nothing if already collapsed. Otherwise each slot animates back to the corner, then the
     * state flips and the listener is called at once, while the animations are still running.
     */
    public void collapseMenu() {
        if (mIsExpanded) {
            for (int i = 0; i < mSelectableButtons.length; ++i) {
                View view = mSelectableButtons[i];
                mCollapseAnimationStrategy.animateView(i, view);
            }
            mIsExpanded = false;
            if (mOnExpandListener != null) {
                mOnExpandListener.onCollapse(this);
            }
        }
    }

    /**
     * Makes the container visible before animating, which covers the legacy expand path whose
     * animation has no listener to do it.
     */
    private void expandMenu() {
        if (!mIsExpanded) {
            mButtonContainer.setVisibility(VISIBLE);
            for (int i = 0; i < mSelectableButtons.length; ++i) {
                View view = mSelectableButtons[i];
                mExpandAnimationStrategy.animateView(i, view);
            }
            mIsExpanded = true;
            if (mOnExpandListener != null) {
                mOnExpandListener.onExpand(this);
            }
        }
    }

    /**
     * Computes the position of the animation's destination given the position, taking into account
     * both the radius of the menu and the angle of each button.
     *
     * @param position position of the View in the radial menu
     */
    private Point getAnimationDestinationPoint(int position) {
        // Y is negated because screen y grows downward, so a positive sine moves the button up.
        // Example: radius 200px at 5π/6 gives x = 200·cos = -173.2, truncated to -173, and y =
        // -200·0.5 = -100, which is up and left. The int casts truncate toward zero, so tiny
        // results such as 200·cos(π/2) become 0.
        double startingAngle = getButtonAngle(position);
        double translationX = mRadius * Math.cos(startingAngle);
        double translationY = mRadius * -1 * Math.sin(startingAngle);
        return new Point((int) translationX, (int) translationY);
    }

    /**
     * Defines the step taken when a View is animated, either in expand or collapse animation.
     */
    private abstract class AnimationStrategy {
        /**
         * Null slots are skipped. Every strategy receives the same expanded destination and
         * decides for itself whether to move toward it or away from it.
         */
        public void animateView(int position, View view) {
            if (view != null) {
                Point animationDestination = getAnimationDestinationPoint(position);
                animateViewToPosition(view, animationDestination.x, animationDestination.y);
            }
        }

        protected abstract void animateViewToPosition(View viewToAnimate, int translationX, int translationY);

        /**
         * Hook for expand strategies; only the ICS expand listener calls it.
         */
        protected void onExpandAnimationStart() {
            mButtonContainer.setVisibility(VISIBLE);
            invalidate();
        }

        /**
         * Hides the whole container once a collapse animation ends.
         */
        protected void onCollapseAnimationEnd() {
            mButtonContainer.setVisibility(INVISIBLE);
        }
    }

    /**
     * Used to expand the radial menu on pre-ICS devices.
     */
    private class ExpandGingerbread extends AnimationStrategy {
        @Override
        protected void animateViewToPosition(View viewToAnimate, int translationX, int translationY) {
            // Moves from the resting corner to the destination while the fade-in resource plays
            // alongside.
            TranslateAnimation translationAnimation = new TranslateAnimation(0, translationX, 0, translationY);
            translationAnimation.setInterpolator(mDecelerateInterpolator);
            translationAnimation.setDuration(mAnimationDuration);
            Animation fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
            AnimationSet set = new AnimationSet(true);
            set.addAnimation(translationAnimation);
            set.addAnimation(fadeIn);
            // The set-level duration and the shared interpolator (AnimationSet(true)) apply to
            // both child animations.
            set.setDuration(mAnimationDuration);
            set.setInterpolator(mDecelerateInterpolator);
            // Fill-after keeps the buttons drawn at their destination after the animation ends.
            // Their layout position stays at the corner, which is why hit detection subtracts the
            // translation.
            set.setFillAfter(true);
            viewToAnimate.startAnimation(set);
        }
    }

    /**
     * Used to expand the radial menu on ICS+ devices.
     */
    private class ExpandICS extends AnimationStrategy {
        /**
         * One listener serves every button, so the start hook runs once for each animated button.
         */
        private Animator.AnimatorListener mExpandAnimatorListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                onExpandAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        };

        @Override
        protected void animateViewToPosition(View viewToAnimate, int translationX, int translationY) {
            // Translation and alpha targets are absolute, so calling this again while already at
            // the destination changes nothing visible.
            viewToAnimate.animate()
                    .translationX(translationX)
                    .translationY(translationY)
                    .setDuration(mAnimationDuration)
                    .alpha(1)
                    .setInterpolator(mDecelerateInterpolator)
                    .setListener(mExpandAnimatorListener).start();
        }
    }

    private class CollapseGingerbread extends AnimationStrategy {
        private Animation.AnimationListener mCollapseAnimationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                onCollapseAnimationEnd();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };

        @Override
        protected void animateViewToPosition(View viewToAnimate, int translationX, int translationY) {
            // Runs from the destination back to 0. The listener is attached to the translation
            // part rather than to the set, and without fill-after the view ends at its resting
            // place.
            TranslateAnimation translationAnimation = new TranslateAnimation(translationX, 0, translationY, 0);
            translationAnimation.setAnimationListener(mCollapseAnimationListener);
            Animation fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
            AnimationSet set = new AnimationSet(true);
            set.setDuration(mAnimationDuration);
            set.setInterpolator(mDecelerateInterpolator);
            set.addAnimation(translationAnimation);
            set.addAnimation(fadeOut);
            viewToAnimate.startAnimation(set);
        }
    }

    private class CollapseICS extends AnimationStrategy {
        private Animator.AnimatorListener mCollapseAnimatorListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                onCollapseAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        };

        @Override
        protected void animateViewToPosition(View viewToAnimate, int translationX, int translationY) {
            // The destination arguments aren't used here: the button animates to zero translation
            // and zero alpha, back at its resting corner.
            viewToAnimate.animate().translationX(0)
                    .translationY(0)
                    .alpha(0)
                    .setDuration(mAnimationDuration)
                    .setInterpolator(mDecelerateInterpolator)
                    .setListener(mCollapseAnimatorListener).start();
        }
    }

    /**
     * Called immediately when an expand or collapse begins, with the menu as argument.
     */
    public interface OnExpandListener {
        void onExpand(RadialMenu parent);

        void onCollapse(RadialMenu parent);
    }

    /**
     * Image button that shows its default drawable when unchecked and that drawable with the
     * tinted overlay on top when checked. No image is set until setChecked is first called.
     */
    protected static class SelectableRadialButton extends ImageView {

        private boolean mIsChecked = false;
        private Bitmap mSelectedBitmapOverlay;
        private int mDefaultResourceId;
        private Paint mPaint;

        public SelectableRadialButton(Context context, int default_resource_id) {
            super(context);
            mDefaultResourceId = default_resource_id;
        }

        public void setSelectedBitmapOverlay(Bitmap selectedBitmapOverlay, Paint paint) {
            mSelectedBitmapOverlay = selectedBitmapOverlay;
            mPaint = paint;
        }

        /**
         * @param isChecked true if this View will be in the checked state, false if not
         */
        public void setChecked(boolean isChecked) {
            // Each call replaces the image outright; checking decodes and composes a fresh bitmap
            // every time.
            mIsChecked = isChecked;
            if (mIsChecked) {
                setCheckedStateBitmap();
            } else {
                setImageResource(mDefaultResourceId);
            }
            invalidate();
        }

        /**
         * Utility method used to update the bitmap when it is necessary to use a selected state
         */
        private void setCheckedStateBitmap() {
            // The result takes the base image's size. The overlay is drawn unscaled from the
            // top-left corner, so any part of it beyond that size is cut off.
            Bitmap baseImage = BitmapFactory.decodeResource(getResources(), mDefaultResourceId);
            Bitmap bitmap = Bitmap.createBitmap(baseImage.getWidth(), baseImage.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(baseImage, 0f, 0f, null);
            canvas.drawBitmap(mSelectedBitmapOverlay, 0f, 0f, mPaint);
            setImageBitmap(bitmap);
        }
    }

}
