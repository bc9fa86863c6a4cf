/*
 * Shows a floating bubble that wraps a caller-supplied layout, in an undimmed dialog window placed
 * by screen coordinates next to a target rectangle. Setters only record options and return this
 * for chaining, and nothing is built until show(). show creates the views, measures them,
 * positions the window and fades it in, so the target must be set before show reads it. Cancelling
 * fades out before closing, and the dismissed listener then hears of every dismissal.
 */
package com.syrorix.chaosbag.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A tip bubble shown in its own dialog window, above or below a target view or a screen point,
 * with a small arrow pointing at the target.
 */
public class EasyDialog {

    /**
     * Gravity values: the bubble sits above or below its target.
     */
    private static final int GRAVITY_TOP = 0;
    private static final int GRAVITY_BOTTOM = 1;

    private Context mContext;
    private Dialog mDialog;
    private View mLayout;
    private int mBackgroundColor = Color.WHITE;
    private int mGravity = GRAVITY_BOTTOM;
    private boolean mMatchParent;
    private boolean mShowArrow = true;
    /**
     * Set on the first cancel, so repeated back presses or touches during the fade start no second
     * animation.
     */
    private boolean mDismissing;
    /**
     * Stays empty until a location setter runs; with no target the bubble ends up at the screen's
     * top-left corner, since x clamps to 0 and y is 0.
     */
    private Rect mTargetRect = new Rect();
    /**
     * Durations default to 0 and alphas to 1, so without the animation setters the bubble appears
     * and goes at once.
     */
    private int mShowDuration;
    private float mShowFrom = 1f;
    private float mShowTo = 1f;
    private int mDismissDuration;
    private float mDismissFrom = 1f;
    private float mDismissTo = 1f;
    private LinearLayout mContentView;
    private OnEasyDialogDismissed mListener;

    /**
     * Called once each time the bubble goes away.
     */
    public interface OnEasyDialogDismissed {
        void onDismissed();
    }

    public EasyDialog(Context context) {
        mContext = context;
        // A direct dismiss() on this dialog bypasses the overridden cancel and closes without
        // fading.
        mDialog = new Dialog(context) {
            /**
             * Back and touch outside cancel the dialog: fade out first, then really cancel.
             */
            @Override
            public void cancel() {
                if (mDismissing) {
                    return;
                }
                mDismissing = true;
                ObjectAnimator animator = ObjectAnimator.ofFloat(mContentView, View.ALPHA,
                        mDismissFrom, mDismissTo);
                animator.setDuration(mDismissDuration);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Goes through a helper because super inside this listener would refer to
                        // the listener's own superclass, not Dialog.
                        superCancel();
                    }
                });
                animator.start();
            }

            private void superCancel() {
                super.cancel();
            }
        };
        // Requested here, before show calls setContentView, because window features must be
        // requested before content is set.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Runs after every dismissal, including the one that ends a faded cancel, so the listener
        // fires for back, outside touch and a direct dismiss alike.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mListener != null) {
                    mListener.onDismissed();
                }
            }
        });
    }

    public EasyDialog setLayout(View layout) {
        mLayout = layout;
        return this;
    }

    public EasyDialog setBackgroundColor(int color) {
        mBackgroundColor = color;
        return this;
    }

    /**
     * 0 puts the bubble above its target, 1 below it.
     */
    public EasyDialog setGravity(int gravity) {
        // Only 0 is tested for; any other number is treated as below.
        mGravity = gravity;
        return this;
    }

    public EasyDialog setAnimationAlphaShow(int duration, float from, float to) {
        mShowDuration = duration;
        mShowFrom = from;
        mShowTo = to;
        return this;
    }

    public EasyDialog setAnimationAlphaDismiss(int duration, float from, float to) {
        mDismissDuration = duration;
        mDismissFrom = from;
        mDismissTo = to;
        return this;
    }

    /**
     * Takes effect on the dialog at once, unlike the other setters, which are read by show.
     */
    public EasyDialog setTouchOutsideDismiss(boolean dismiss) {
        mDialog.setCanceledOnTouchOutside(dismiss);
        return this;
    }

    /**
     * True makes the bubble as wide as the screen; false wraps its content.
     */
    public EasyDialog setMatchParent(boolean matchParent) {
        mMatchParent = matchParent;
        return this;
    }

    public EasyDialog setOnEasyDialogDismissed(OnEasyDialogDismissed listener) {
        mListener = listener;
        return this;
    }

    /**
     * Targets the view's current on-screen rectangle.
     */
    public EasyDialog setLocationByAttachedView(View view) {
        int[] location = new int[2];
        // Read at call time: if the view moves later, or is not laid out yet and reports zero
        // size, the bubble uses that stale rectangle.
        view.getLocationOnScreen(location);
        mTargetRect.set(location[0], location[1], location[0] + view.getWidth(),
                location[1] + view.getHeight());
        return this;
    }

    /**
     * Targets a single screen point {x, y}.
     */
    public EasyDialog setLocation(int[] location) {
        // A zero-size rectangle, so its centre, top and bottom all equal the point and the bubble
        // touches it exactly.
        mTargetRect.set(location[0], location[1], location[0], location[1]);
        return this;
    }

    public EasyDialog clearArrow() {
        mShowArrow = false;
        return this;
    }

    public EasyDialog show() {
        float density = mContext.getResources().getDisplayMetrics().density;
        // Sizes are in dp scaled to pixels; at density 2 the arrow is 20 px high and 40 px wide,
        // and the corner radius and padding are 16 px.
        final int arrowHeight = (int) (10 * density);
        int arrowWidth = arrowHeight * 2;
        int radius = (int) (8 * density);

        // The bubble: the given layout on a rounded background of the given colour.
        FrameLayout bubble = new FrameLayout(mContext);
        GradientDrawable background = new GradientDrawable();
        background.setColor(mBackgroundColor);
        background.setCornerRadius(radius);
        bubble.setBackground(background);
        bubble.setPadding(radius, radius, radius, radius);
        // mLayout must not have a parent yet, because addView throws for a child that already has
        // one.
        bubble.addView(mLayout);

        // The arrow is a triangle pointing up when the bubble is below the target, else down.
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(mBackgroundColor);
        View arrow = new View(mContext) {
            @Override
            protected void onDraw(Canvas canvas) {
                Path path = new Path();
                if (mGravity == GRAVITY_TOP) {
                    path.moveTo(0, 0);
                    path.lineTo(getWidth(), 0);
                    path.lineTo(getWidth() / 2f, getHeight());
                } else {
                    path.moveTo(0, getHeight());
                    path.lineTo(getWidth() / 2f, 0);
                    path.lineTo(getWidth(), getHeight());
                }
                path.close();
                canvas.drawPath(path, paint);
            }
        };
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(arrowWidth,
                arrowHeight);

        mContentView = new LinearLayout(mContext);
        mContentView.setOrientation(LinearLayout.VERTICAL);
        // Child order in the vertical layout puts the arrow on the side facing the target: first
        // when the bubble is below, last when it is above.
        if (mShowArrow && mGravity != GRAVITY_TOP) {
            mContentView.addView(arrow, arrowParams);
        }
        mContentView.addView(bubble, new LinearLayout.LayoutParams(
                mMatchParent ? ViewGroup.LayoutParams.MATCH_PARENT
                        : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (mShowArrow && mGravity == GRAVITY_TOP) {
            mContentView.addView(arrow, arrowParams);
        }

        // Measure against the screen width to know the bubble's size.
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        // AT_MOST caps a wrapped bubble at the screen width, EXACTLY forces the full width, and
        // the unspecified height lets the content take what it needs.
        mContentView.measure(View.MeasureSpec.makeMeasureSpec(screenWidth,
                        mMatchParent ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = mContentView.getMeasuredWidth();
        int height = mContentView.getMeasuredHeight();

        // Centre on the target horizontally, kept on screen; sit just above or below it.
        int x = mTargetRect.centerX() - width / 2;
        // Clamped so the window stays on screen; with screen 1080, width 400 and target centre
        // 1000, x = 800 is clamped to 680.
        x = Math.max(0, Math.min(x, screenWidth - width));
        // Above: the bubble's bottom edge meets the target's top. Below: its top edge meets the
        // target's bottom.
        int y = mGravity == GRAVITY_TOP ? mTargetRect.top - height : mTargetRect.bottom;
        // Centres the arrow on the target within the bubble; continuing with a 40 px arrow, 1000 -
        // 680 - 20 = 300, which lies within 0..360, so the arrow spans 300..340 and points at
        // 1000.
        int arrowLeft = mTargetRect.centerX() - x - arrowWidth / 2;
        // The margin is set on params already attached to the arrow, so the next layout picks it
        // up; the clamp stops the margin from widening the measured content.
        arrowParams.leftMargin = Math.max(0, Math.min(arrowLeft, width - arrowWidth));

        mDialog.setContentView(mContentView);
        Window window = mDialog.getWindow();
        // Transparent window background and no dimming, so only the bubble and arrow show over the
        // screen.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Screen coordinates, so the window is laid out against the whole screen.
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        WindowManager.LayoutParams params = window.getAttributes();
        // TOP|LEFT makes x and y offsets from the top-left corner, matching the screen coordinates
        // computed above.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = x;
        params.y = y;
        params.width = width;
        params.height = height;
        window.setAttributes(params);

        mDialog.show();
        // Started after show, so the content view is attached to the window while the fade-in
        // runs.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mContentView, View.ALPHA, mShowFrom,
                mShowTo);
        animator.setDuration(mShowDuration);
        animator.start();
        return this;
    }
}
