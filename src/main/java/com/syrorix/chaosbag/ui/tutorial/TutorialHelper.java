/*
 * Queues tutorial hints and shows them one at a time in popup dialogs, each at most once until a
 * reset. Callers pass one Tutorial or a sequence, which is appended to a pending list.
 * tryShowTutorial pops entries until one still has its stored flag set, shows it and returns, and
 * the dialog's dismiss callback calls it again to drain the rest. Checking a key clears its
 * preference flag, and resetTutorials sets every listed key back to true.
 */
package com.syrorix.chaosbag.ui.tutorial;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syrorix.chaosbag.R;
import com.syrorix.chaosbag.ui.SharedPreferenceConstants;
import com.syrorix.chaosbag.ui.EasyDialog;

import java.util.ArrayList;
import java.util.List;

public class TutorialHelper {
    public static final String KEY_SCENARIO_SELECT = "KEY_SCENARIO_SELECT";
    public static final String KEY_TOKENS_DISPLAYED = "KEY_TOKENS_DISPLAYED";
    public static final String KEY_ADDED_BY_SCENARIO = "KEY_ADDED_BY_SCENARIO";
    public static final String KEY_CUSTOM_SCENARIO = "KEY_CUSTOM_SCENARIO";
    public static final String KEY_START_SCENARIO = "KEY_START_SCENARIO";
    public static final String KEY_SWIPE_TO_DRAW = "KEY_SWIPE_TO_DRAW";
    public static final String KEY_DRAW_ADDITIONAL = "KEY_DRAW_ADDITIONAL";
    public static final String KEY_EDIT_BAG = "KEY_EDIT_BAG";
    public static final String KEY_EDIT_TO_SEAL = "KEY_EDIT_TO_SEAL";
    public static final String KEY_TAP_TO_SEAL = "KEY_TAP_TO_SEAL";
    public static final String KEY_MIXED_DIFFICULTY = "KEY_MIXED_DIFFICULTY";
    public static final String KEY_SCENARIO_HELPER = "KEY_SCENARIO_HELPER";
    public static final String KEY_BLESS_ADD = "KEY_BLESS_ADD";
    public static final String KEY_BLESS_HANDLE = "KEY_BLESS_HANDLE";
    public static final String KEY_BLESS_OFF = "KEY_BLESS_OFF";
    /**
     * Every key that resetTutorials restores; a key left out of this array would keep its cleared
     * flag after a reset.
     */
    private static final String[] ALL_TUTORIALS = {KEY_SCENARIO_SELECT, KEY_TOKENS_DISPLAYED, KEY_ADDED_BY_SCENARIO,
            KEY_CUSTOM_SCENARIO, KEY_START_SCENARIO, KEY_SWIPE_TO_DRAW, KEY_DRAW_ADDITIONAL, KEY_EDIT_BAG, KEY_EDIT_TO_SEAL,
            KEY_TAP_TO_SEAL, KEY_MIXED_DIFFICULTY, KEY_SCENARIO_HELPER, KEY_BLESS_ADD, KEY_BLESS_HANDLE, KEY_BLESS_OFF};

    private SharedPreferences prefs;
    private Context context;
    /**
     * Pending hints in order; entries leave from the front when examined, whether they are shown
     * or skipped.
     */
    private List<Tutorial> mPendingTutorials = new ArrayList<>();

    public TutorialHelper(Context context) {
        super();
        this.context = context;
        // Each key stores a boolean meaning "still to show", and an absent key reads as true.
        prefs = context.getSharedPreferences(SharedPreferenceConstants.PREFS_FILE_KEY,
                Context.MODE_PRIVATE);
    }

    public void shouldShowTutorial(Tutorial tutorial) {
        List<Tutorial> list = new ArrayList<>();
        list.add(tutorial);
        shouldShowTutorial(list);
    }

    /**
     * Appends to the existing queue rather than replacing it, then tries to show the next eligible
     * hint.
     */
    public void shouldShowTutorial(List<Tutorial> tutorialSequence) {
        mPendingTutorials.addAll(tutorialSequence);
        tryShowTutorial();
    }

    /**
     * Shows at most one hint per call. Example: queue [A already seen, B new, C new] drops A,
     * shows B and leaves [C]; dismissing B then shows C. Checking a key clears its flag, so
     * skipped and shown entries are both gone until a reset.
     */
    private synchronized void tryShowTutorial() {
        while (mPendingTutorials.size() > 0) {
            Tutorial tutorial = mPendingTutorials.remove(0);
            if (shouldShowTutorial(tutorial.getKey())) {
                displayTutorial(tutorial);
                return;
            }
        }
    }

    private void displayTutorial(Tutorial tutorial) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.tutorial_layout, null);
        TextView tutorialText = (TextView) view.findViewById(R.id.tutorial_text);
        // The text comes from the key, and an unknown key yields null.
        tutorialText.setText(getTutorialText(tutorial.getKey()));

        // Fades in from 0.3 to full opacity and out to zero, 500 ms each way, and closes on a
        // touch outside.
        EasyDialog dialog = new EasyDialog(context)
                .setLayout(view)
                .setBackgroundColor(context.getResources().getColor(R.color.tutorial_background))
                .setGravity(tutorial.getPosition())
                .setAnimationAlphaShow(500, 0.3f, 1.0f)
                .setAnimationAlphaDismiss(500, 1.0f, 0.0f)
                .setTouchOutsideDismiss(true)
                .setMatchParent(false)
                .setOnEasyDialogDismissed(new EasyDialog.OnEasyDialogDismissed() {
                    @Override
                    public void onDismissed() {
                        // Each dismissal pulls the next eligible hint, so a sequence plays one
                        // dialog after another.
                        tryShowTutorial();
                    }
                });
        // With a target view the dialog anchors to it. Without one it sits horizontally centred at
        // a fifth of the screen height with no arrow; for example, a 1080x1920 screen gives (540,
        // 384).
        if (tutorial.getTargetView() != null) {
            dialog.setLocationByAttachedView(tutorial.getTargetView());
        } else {
            // This branch casts the context to Activity, so a target-less hint needs the helper
            // built from an Activity.
            Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
			dialog.setLocation(new int[]{size.x/2, (int)(size.y*0.2)});
		    dialog.clearArrow();
		}

		dialog.show();
    }

    public boolean hasShownTutorial(String tutorialKey) {
        // Read-only: it inverts the stored flag, so an unchecked or reset key reports false and
        // nothing is cleared.
        return !prefs.getBoolean(tutorialKey, true);
    }

    private boolean shouldShowTutorial(String tutorialKey) {
        // Reads and clears the flag together, so this returns true only on the first check while
        // the key is absent or reset; commit writes synchronously.
        boolean shown = prefs.getBoolean(tutorialKey, true);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(tutorialKey, false);
        editor.commit();
        return shown;
    }

    public void resetTutorials() {
        SharedPreferences.Editor editor = prefs.edit();
        for (String tutorial : ALL_TUTORIALS) {
            editor.putBoolean(tutorial, true);
        }
        editor.commit();
    }

    /**
     * Maps a key to its localized string; any key not listed returns null.
     */
    private String getTutorialText(String key) {
        switch(key) {
            case KEY_SCENARIO_SELECT:
                return context.getString(R.string.tutorial_select_scenario);
            case KEY_START_SCENARIO:
                return context.getString(R.string.tutorial_start_scenario);
            case KEY_CUSTOM_SCENARIO:
                return context.getString(R.string.tutorial_custom_scenario);
            case KEY_EDIT_BAG:
                return context.getString(R.string.tutorial_edit_bag);
            case KEY_TOKENS_DISPLAYED:
                return context.getString(R.string.tutorial_tokens_displayed);
            case KEY_EDIT_TO_SEAL:
                return context.getString(R.string.tutorial_edit_to_seal);
            case KEY_TAP_TO_SEAL:
                return context.getString(R.string.tutorial_tap_to_seal);
            case KEY_SWIPE_TO_DRAW:
                return context.getString(R.string.tutorial_swipe_to_draw);
            case KEY_DRAW_ADDITIONAL:
                return context.getString(R.string.tutorial_draw_additional);
            case KEY_ADDED_BY_SCENARIO:
                return context.getString(R.string.tutorial_added_by_scenario);
            case KEY_MIXED_DIFFICULTY:
                return context.getString(R.string.tutorial_mixed_difficulty);
            case KEY_SCENARIO_HELPER:
                return context.getString(R.string.tutorial_scenario_helper);
            case KEY_BLESS_ADD:
                return context.getString(R.string.tutorial_bless_add);
            case KEY_BLESS_HANDLE:
                return context.getString(R.string.tutorial_bless_handle);
            case KEY_BLESS_OFF:
                return context.getString(R.string.tutorial_bless_off);
        }
        return null;
    }
}
