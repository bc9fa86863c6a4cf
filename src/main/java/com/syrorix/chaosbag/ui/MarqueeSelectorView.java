/*
 * A horizontal selector that shows one string from a list between previous and next buttons,
 * sliding the new item in from the side on each step. Button clicks push NEXT or PREVIOUS codes
 * onto a queue, and runAnimationQueue starts one step at a time. When a step ends, its handler
 * commits the new index, notifies the listener and pulls the next queued step. mSelectionDisplay
 * holds the current item, while mAnimationDisplay carries the incoming one and is parked off to
 * one side between steps. setItemList and setSelectedItem cancel the queue and any running step
 * before jumping straight to a new selection.
 */
package com.syrorix.chaosbag.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrorix.chaosbag.R;

import java.util.ArrayList;
import java.util.List;

public class MarqueeSelectorView extends LinearLayout {
    private static final String TAG = "MarqueeSelectorView";
    private static final int NEXT = 0;
    private static final int PREVIOUS = 1;

    /**
     * Static, so the typeface is loaded once using the first instance's context and is shared by
     * every later instance.
     */
    private static Typeface arkhamTextStyle;
    private static final int ANIMATION_DURATION = 300;

    private OnMarqueeSelectionChangedListener mListener;
    private List<String> mItems = new ArrayList<String>();
    private int mSelectedIndex;
    private TextView mSelectionDisplay;
    private TextView mAnimationDisplay;
    private ImageButton mPreviousButton;
    private ImageButton mNextButton;
    /**
     * Holds the NEXT/PREVIOUS codes that are waiting for the running step to finish, so clicks
     * made mid-slide are kept rather than dropped.
     */
    private List<Integer> mPendingAnimations = new ArrayList<Integer>();
    private AnimatorSet mRunningAnimation;
    /**
     * Slide distance in pixels, where -1 means not measured yet. It is read from
     * mSelectionDisplay's measured width at the first step and kept from then on, so later size
     * changes do not update it.
     */
    private int mSelectionWidth = -1;
    /**
     * True from the start of a step until its end handler runs; runAnimationQueue checks it so
     * that steps never overlap.
     */
    private boolean mAnimating;

    public MarqueeSelectorView(Context context) {
        super(context);
        init();
    }

    public MarqueeSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MarqueeSelectorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // -1 marks no selection until a list is set, and getSelectedItem returns null for it.
        mSelectedIndex = -1;
        inflate(getContext(), R.layout.view_marquee_selector, this);
        mSelectionDisplay = (TextView) findViewById(R.id.selection);
        if (arkhamTextStyle == null) {
            arkhamTextStyle = TypefaceManager.get().getTypefaceFromAsset(getContext(),
                    "Teutonic");
        }
        mSelectionDisplay.setTypeface(arkhamTextStyle);
        mAnimationDisplay = (TextView) findViewById(R.id.selection_animation);
        mAnimationDisplay.setTypeface(arkhamTextStyle);
        // mSelectionWidth is still -1 at this point, so the incoming view starts at that offset;
        // each step repositions it before animating.
        mAnimationDisplay.setTranslationX(mSelectionWidth);
        mPreviousButton = (ImageButton) findViewById(R.id.previous_button);
        mPreviousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayPreviousItem();
            }
        });
        mNextButton = (ImageButton) findViewById(R.id.next_button);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayNextItem();
            }
        });
    }

    public void setItemList(List<String> itemList) {
        // Cancelling must come before clearing. The cancelled step's end handler still writes its
        // target item's text, which needs the old list, and the immediate update below then
        // overwrites that text.
        cancelAnimations();
        mItems.clear();
        if (itemList != null) {
            mItems.addAll(itemList);
        }
        if (mItems.size() > 0) {
            mSelectedIndex = 0;
        } else {
            mSelectedIndex = -1;
        }
        updateSelectionDisplayImmediate();
        // Fires even for an empty or null list, passing null as the selection.
        fireSelectionChangedEvent();
    }

    public void setSelectedItem(String item) {
        int index = mItems.indexOf(item);
        // An item that is not in the list is ignored, with no cancel and no event. indexOf matches
        // the first equal string, so with duplicates the earliest one is selected.
        if (index >= 0) {
            // Cancelled first, so a running or queued step cannot overwrite this selection.
            cancelAnimations();
            mSelectedIndex = index;
            updateSelectionDisplayImmediate();
            fireSelectionChangedEvent();
        }
    }

    public String getSelectedItem() {
        if (mSelectedIndex >= 0 && mSelectedIndex < mItems.size()) {
            return mItems.get(mSelectedIndex);
        }
        return null;
    }

    public void setSelectionChangedListener(OnMarqueeSelectionChangedListener listener) {
        mListener = listener;
    }

    public void setNextButtonEnabled(boolean enabled) {
        mNextButton.setEnabled(enabled);
    }

    public void setPreviousButtonEnabled(boolean enabled) {
        mPreviousButton.setEnabled(enabled);
    }

    private void updateSelectionDisplayImmediate() {
        mSelectionDisplay.setText(formatDisplayString(getSelectedItem()));
    }

    private void displayNextItem() {
        // With fewer than two items there is nowhere to move, so clicks do nothing and nothing is
        // queued.
        if (mItems.size() < 2) {
            return;
        }
        addToAnimationQueue(NEXT);
    }

    private void displayPreviousItem() {
        if (mItems.size() < 2) {
            return;
        }
        addToAnimationQueue(PREVIOUS);
    }

    private void cancelAnimations() {
        mPendingAnimations.clear();
        if (mRunningAnimation != null) {
            mRunningAnimation.cancel();
        }
    }

    private void addToAnimationQueue(int animation) {
        mPendingAnimations.add(animation);
        runAnimationQueue();
    }

    private void runAnimationQueue() {
        // Called on each click and again at the end of each step, so this guard lets only one step
        // run while the rest stay queued in order.
        if (mPendingAnimations.size() == 0 || mAnimating) {
            return;
        }
        int animation = mPendingAnimations.remove(0);
        switch (animation) {
            case NEXT:
                animateToNext();
                break;
            case PREVIOUS:
                animateToPrevious();
                break;
        }
    }

    private void animateToNext() {
        mAnimating = true;
        if (mSelectionWidth == -1) {
            mSelectionWidth = mSelectionDisplay.getMeasuredWidth();
        }
        // Wraps past the end: with 3 items, index 2 steps to (2+1)%3 = 0.
        final int targetIndex = (mSelectedIndex + 1) % mItems.size();

        mAnimationDisplay.setText(formatDisplayString(mItems.get(targetIndex)));
        // Parks the incoming view one width to the right, so it slides in as the current view
        // moves out to the left.
        mAnimationDisplay.setTranslationX(mSelectionWidth);
        List<Animator> animList = new ArrayList<Animator>();
        Animator selectionDisplayAnim = ObjectAnimator.ofFloat(
                mSelectionDisplay,
                "translationX",
                0, mSelectionWidth * -1
        );
        Animator animationDisplayAnim = ObjectAnimator.ofFloat(
                mAnimationDisplay,
                "translationX",
                mSelectionWidth, 0
        );
        animList.add(selectionDisplayAnim);
        animList.add(animationDisplayAnim);
        mRunningAnimation = new AnimatorSet();
        mRunningAnimation.setDuration(ANIMATION_DURATION);
        mRunningAnimation.playTogether(animList);
        // Android also calls the end callback after a cancel, so both views are reset every time.
        // The canceled flag then skips committing the index, firing the event and draining the
        // queue.
        mRunningAnimation.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mSelectionDisplay.setText(formatDisplayString(mItems.get(targetIndex)));
                mSelectionDisplay.setTranslationX(0);
                mAnimationDisplay.setTranslationX(mSelectionWidth);
                mAnimating = false;
                if (canceled) {
                    return;
                }
                mSelectedIndex = targetIndex;
                fireSelectionChangedEvent();
                // Run through the animation queue in case there are any pending
                // animations.
                runAnimationQueue();
            }
        });
        mRunningAnimation.start();
    }

    private void animateToPrevious() {
        mAnimating = true;
        if (mSelectionWidth == -1) {
            mSelectionWidth = mSelectionDisplay.getMeasuredWidth();
        }
        // Wraps before the start: with 3 items, index 0 gives 3-1 = 2, and index 1 gives 0.
        final int targetIndex = (mSelectedIndex == 0 ? mItems.size() : mSelectedIndex) - 1;

        mAnimationDisplay.setText(formatDisplayString(mItems.get(targetIndex)));
        // The incoming view starts one width to the left, mirroring animateToNext.
        mAnimationDisplay.setTranslationX(mSelectionWidth * -1);
        List<Animator> animList = new ArrayList<Animator>();
        Animator selectionDisplayAnim = ObjectAnimator.ofFloat(
                mSelectionDisplay,
                "translationX",
                0, mSelectionWidth
        );
        Animator animationDisplayAnim = ObjectAnimator.ofFloat(
                mAnimationDisplay,
                "translationX",
                mSelectionWidth * -1, 0
        );
        animList.add(selectionDisplayAnim);
        animList.add(animationDisplayAnim);
        mRunningAnimation = new AnimatorSet();
        mRunningAnimation.setDuration(ANIMATION_DURATION);
        mRunningAnimation.playTogether(animList);
        mRunningAnimation.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mSelectionDisplay.setText(formatDisplayString(mItems.get(targetIndex)));
                mSelectionDisplay.setTranslationX(0);
                // Parks the spare view on the right either way; the next step sets its starting
                // side again before animating.
                mAnimationDisplay.setTranslationX(mSelectionWidth);
                mAnimating = false;
                if (canceled) {
                    return;
                }
                mSelectedIndex = targetIndex;
                fireSelectionChangedEvent();
                // Run through the animation queue in case there are any pending
                // animations.
                runAnimationQueue();
            }
        });
        mRunningAnimation.start();
    }

    private void fireSelectionChangedEvent() {
        if (mListener != null) {
            mListener.onSelectionChanged(this, getSelectedItem());
        }
    }

    /**
     * Returns the item unchanged, so a null selection reaches setText as null.
     */
    private String formatDisplayString(String item) {
        return item;
    }

    public static interface OnMarqueeSelectionChangedListener {
        void onSelectionChanged(MarqueeSelectorView selector, String selection);
    }
}
