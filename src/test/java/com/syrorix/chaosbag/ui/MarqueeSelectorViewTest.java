/*
 * Robolectric tests that click a marquee selector's previous and next buttons and then run the
 * main looper so posted work can finish. Each test checks the selected item and the selections the
 * listener reported. setUp builds a live activity, attaches the view and records each reported
 * selection into seen. Tests clear seen after setItemList so that only changes caused by taps are
 * counted.
 */
package com.syrorix.chaosbag.ui;

import static org.junit.Assert.*;

import android.app.Activity;

import com.syrorix.chaosbag.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MarqueeSelectorViewTest {
    private MarqueeSelectorView view;
    /**
     * Holds each selection the listener reports, in order; it is shared within a test and emptied
     * by hand.
     */
    private final List<String> seen = new ArrayList<>();

    @Before
    public void setUp() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        view = new MarqueeSelectorView(a);
        a.setContentView(view);
        view.setSelectionChangedListener((selector, selection) -> seen.add(selection));
    }

    private void tap(int id, int times) {
        for (int i = 0; i < times; i++) {
            view.findViewById(id).performClick();
        }
        // The idle time grows with the number of taps (three taps give 1200 ms), and all clicks
        // land before the looper runs, so quick taps really pile up.
        ShadowLooper.idleMainLooper(400L * times, TimeUnit.MILLISECONDS);
    }

    @Test
    public void nextAndPreviousWrapAround() {
        view.setItemList(Arrays.asList("A", "B", "C"));
        // Starting from the first of three items, previous wraps to the last, and next then wraps
        // back to the first.
        tap(R.id.previous_button, 1);
        assertEquals("C", view.getSelectedItem());
        tap(R.id.next_button, 1);
        assertEquals("A", view.getSelectedItem());
    }

    @Test
    public void quickTapsAreQueuedAndPlayInOrder() {
        view.setItemList(Arrays.asList("A", "B", "C", "D"));
        seen.clear();
        // All three clicks are queued before anything plays; the listener must report one
        // selection per click, in click order.
        tap(R.id.next_button, 3);
        assertEquals("D", view.getSelectedItem());
        assertEquals(Arrays.asList("B", "C", "D"), seen);
    }

    @Test
    public void fewerThanTwoItemsIgnoresTaps() {
        // With a single item, taps in either direction must change nothing and report nothing.
        view.setItemList(Arrays.asList("A"));
        seen.clear();
        tap(R.id.next_button, 1);
        tap(R.id.previous_button, 1);
        assertEquals("A", view.getSelectedItem());
        assertTrue(seen.isEmpty());
    }
}
