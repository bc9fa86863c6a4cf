/*
 * Drives the real app under Robolectric: it launches the launcher activity, then acts through
 * clicks, selector taps, a synthetic swipe, back keys and popup menu items, advancing the main
 * looper after each so animations and posted work finish. Readers turn views back into values:
 * drawable resource ids, token names from a grid, tutorial bubble text and the edit dialog's rows.
 * Tutorial state lives in a shared preferences file that tests can fill in before launch.
 */
package com.syrorix.chaosbag.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.syrorix.chaosbag.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as the launcher does and drives it by the user's gestures.
 */
class AppHarness {
    static final String[] TUTORIAL_KEYS = {"KEY_SCENARIO_SELECT", "KEY_TOKENS_DISPLAYED",
            "KEY_ADDED_BY_SCENARIO", "KEY_CUSTOM_SCENARIO", "KEY_START_SCENARIO",
            "KEY_SWIPE_TO_DRAW", "KEY_DRAW_ADDITIONAL", "KEY_EDIT_BAG", "KEY_EDIT_TO_SEAL",
            "KEY_TAP_TO_SEAL", "KEY_MIXED_DIFFICULTY", "KEY_SCENARIO_HELPER", "KEY_BLESS_ADD",
            "KEY_BLESS_HANDLE", "KEY_BLESS_OFF"};

    ActivityController<? extends Activity> controller;
    Activity activity;

    /**
     * The file name must be the one the app reads, or skipTutorials writes to a file the app never
     * sees.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(
                "com.syrorix.chaosbag.TutorialProgress", Context.MODE_PRIVATE);
    }

    /** Marks every tutorial as seen, for tests about other jobs. */
    static void skipTutorials() {
        SharedPreferences.Editor editor = prefs().edit();
        for (String key : TUTORIAL_KEYS) {
            editor.putBoolean(key, false);
        }
        // commit writes synchronously, so the values are stored before launch reads them.
        editor.commit();
    }

    /** Launches the manifest's launcher activity. */
    AppHarness launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.syrorix.chaosbag");
        // Class.forName needs the activity class on the test classpath; setup carries the activity
        // through create, start and resume to a visible state.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        controller = Robolectric.buildActivity(type, intent).setup();
        activity = controller.get();
        idle(1000);
        return this;
    }

    static void idle(long ms) {
        // Advances the looper's clock by ms and runs each task that falls due, which is how
        // animation durations pass in tests.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    @SuppressWarnings("unchecked")
    <T extends View> T view(int id) {
        // The cast is unchecked: a wrong target type fails with ClassCastException where the
        // result is assigned.
        return (T) activity.findViewById(id);
    }

    void click(int id) {
        view(id).performClick();
        idle(1500);
    }

    String selected(int selectorId) {
        return ((MarqueeSelectorView) view(selectorId)).getSelectedItem();
    }

    /** Taps a selector's next or previous button and lets the step play. */
    void tap(int selectorId, int buttonId) {
        ((View) view(selectorId)).findViewById(buttonId).performClick();
        idle(400);
    }

    /** Taps next on a selector until it shows the given label. */
    void choose(int selectorId, String label) {
        // At most 20 taps, so a selector with a longer list reports the label as missing.
        for (int i = 0; i < 20 && !label.equals(selected(selectorId)); i++) {
            tap(selectorId, R.id.next_button);
        }
        if (!label.equals(selected(selectorId))) {
            throw new AssertionError("no " + label + " in selector");
        }
    }

    /** Every label of a selector, read by tapping next once round. */
    List<String> labels(int selectorId) {
        List<String> labels = new ArrayList<>();
        String first = selected(selectorId);
        do {
            labels.add(selected(selectorId));
            tap(selectorId, R.id.next_button);
        } while (!first.equals(selected(selectorId)) && labels.size() < 30);
        return labels;
    }

    void start(String campaign, String scenario, String difficulty) {
        choose(R.id.campaign_choice, campaign);
        choose(R.id.scenario_choice, scenario);
        // null keeps whatever difficulty the selector already shows.
        if (difficulty != null) {
            choose(R.id.difficulty_choice, difficulty);
        }
        click(R.id.start_button);
    }

    /** A downward swipe over the bag screen. */
    void fling() {
        // The touch goes to the bag screen's root view at a point inside the title's area; down, a
        // 150 px move and a 300 px release within 20 ms make a fast downward fling.
        View root = ((ViewGroup) view(R.id.main_container)).getChildAt(0);
        View title = view(R.id.scenario_title);
        float x = title.getWidth() / 2f + 8;
        float y = title.getHeight() / 2f + 8;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + 150, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y + 300, 0));
        // A long idle, so the draw animation completes before assertions read the slots.
        idle(3000);
    }

    /** The back key. */
    void back() {
        // Both events are sent because the activity acts on back when the key comes up after a
        // tracked down.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(1000);
    }

    void menu(int buttonId, int itemId) {
        click(buttonId);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Runs the item's action as if it were tapped, without going through the menu's views.
        popup.getMenu().performIdentifierAction(itemId, 0);
        idle(1500);
    }

    /** Resource id of the drawable an image view shows, 0 for none. */
    static int image(ImageView view) {
        Drawable drawable = view.getDrawable();
        // A bitmap drawable with no bitmap is also treated as empty.
        if (drawable == null || drawable instanceof BitmapDrawable
                && ((BitmapDrawable) drawable).getBitmap() == null) {
            return 0;
        }
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** Grid contents: token names, "-NAME" for campaign-removed tokens, "+NAME" for added ones. */
    static List<String> tokens(ViewGroup grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            // A FrameLayout child wraps a removed token's image, whose tag holds the name; a plain
            // child with a background is a campaign-added token.
            if (child instanceof FrameLayout) {
                names.add("-" + ((FrameLayout) child).getChildAt(0).getTag());
            } else {
                names.add((child.getBackground() != null ? "+" : "") + child.getTag());
            }
        }
        return names;
    }

    /** Text of the showing tutorial bubble, or null. */
    static String tutorial() {
        // Only the most recent dialog is checked, and only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView text = dialog.getWindow().getDecorView().findViewById(R.id.tutorial_text);
        return text == null ? null : text.getText().toString();
    }

    static void dismissTutorial() {
        // Needs a latest dialog to exist; with none, the call on null throws.
        ShadowDialog.getLatestDialog().dismiss();
        idle(100);
    }

    DialogFragment editDialog() {
        // The edit dialog is a child fragment of the fragment in main_container, found by its tag.
        return (DialogFragment) activity.getFragmentManager().findFragmentById(R.id.main_container)
                .getChildFragmentManager().findFragmentByTag("editFragment");
    }

    /** Back on the edit dialog closes it. */
    void closeEditor() {
        // Back goes to the dialog itself, which closes it as a user's back press would.
        editDialog().getDialog().onBackPressed();
        idle(1500);
    }

    View editRow(int rowId) {
        return editDialog().getDialog().findViewById(rowId);
    }

    /** Taps a row's add or remove button. */
    void tapRow(int rowId, boolean add) {
        editRow(rowId).findViewById(add ? R.id.add_button : R.id.remove_button).performClick();
        idle(100);
    }
}
