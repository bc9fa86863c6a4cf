/*
 * Robolectric test of TutorialHelper's queueing and memory of shown tutorials, counting dialogs
 * through ShadowDialog. A list of tutorials must show one dialog at a time, each opening only
 * after the last is dismissed. A key already shown is not shown again until resetTutorials clears
 * that record.
 */
package com.syrorix.chaosbag.ui.tutorial;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.syrorix.chaosbag.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TutorialHelperTest {

    /**
     * Reads the tutorial text from the dialog's own view so each check tells which tutorial is
     * showing.
     */
    private static String text(Dialog d) {
        TextView v = d.getWindow().getDecorView().findViewById(R.id.tutorial_text);
        return v.getText().toString();
    }

    /**
     * Running the main looper after dismissing gives the helper time to react and open the next
     * queued tutorial before the dialog count is read.
     */
    private static Dialog dismissLatest() {
        Dialog d = ShadowDialog.getLatestDialog();
        d.dismiss();
        ShadowLooper.idleMainLooper();
        return d;
    }

    @Test
    public void sequenceShowsOneAtATimeAndEachKeyOnceUntilReset() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        String select = a.getString(R.string.tutorial_select_scenario);
        String start = a.getString(R.string.tutorial_start_scenario);
        // The same Tutorial object is used again later to check that its key is suppressed once
        // shown.
        Tutorial selectTut = new Tutorial(TutorialHelper.KEY_SCENARIO_SELECT, null, 1);
        TutorialHelper helper = new TutorialHelper(a);

        // Two tutorials are passed, but only the first dialog may open until it is dismissed.
        helper.shouldShowTutorial(Arrays.asList(selectTut,
                new Tutorial(TutorialHelper.KEY_START_SCENARIO, null, 1)));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(select, text(ShadowDialog.getLatestDialog()));

        dismissLatest();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals(start, text(ShadowDialog.getLatestDialog()));
        dismissLatest();
        // With both dismissed and nothing queued, the count stays at two.
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        // An already shown key opens no dialog.
        helper.shouldShowTutorial(selectTut);
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        // After reset the same tutorial shows again as the third dialog overall.
        helper.resetTutorials();
        helper.shouldShowTutorial(selectTut);
        assertEquals(3, ShadowDialog.getShownDialogs().size());
        assertEquals(select, text(ShadowDialog.getLatestDialog()));
    }
}
