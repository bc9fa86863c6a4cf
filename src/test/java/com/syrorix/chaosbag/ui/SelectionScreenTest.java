/*
 * Robolectric tests that run the selection screen from app start: campaign, scenario and
 * difficulty selectors, the token grid they drive, and the start button that opens the bag screen.
 * They also cover selections kept across activity restarts, campaign reset, tutorials and the
 * about dialog. Each test gets its own AppHarness and makes choices through its choose, tap and
 * click calls. Most tests call skipTutorials before launch so tutorial dialogs stay out of the
 * way. Bags are compared as lists of token names read from the grid, so tests can check one bag
 * against another without spelling out each token.
 */
package com.syrorix.chaosbag.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syrorix.chaosbag.BaseApplication;
import com.syrorix.chaosbag.R;
import com.syrorix.chaosbag.data.TokenBag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The selection screen's jobs, from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectionScreenTest {
    /**
     * A new harness per test instance; tests that relaunch reuse it, so its activity and
     * controller refer to the latest launch.
     */
    private final AppHarness app = new AppHarness();

    @Test
    public void startShowsFirstCampaignFromLauncher() throws Exception {
        AppHarness.skipTutorials();
        app.launch();
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        assertTrue(app.activity instanceof MainActivity);
        // With nothing saved, each selector starts on the first entry of its list.
        assertEquals("Night of the Zealot", app.selected(R.id.campaign_choice));
        assertEquals("The Gathering", app.selected(R.id.scenario_choice));
        assertEquals("Standard", app.selected(R.id.difficulty_choice));
        assertEquals(Arrays.asList("PLUS_1", "ZERO", "ZERO", "MINUS_1", "MINUS_1", "MINUS_1",
                "MINUS_2", "MINUS_2", "MINUS_3", "MINUS_4", "SKULL", "SKULL", "CULTIST", "RELIC",
                "TENTACLE", "ELDER_SIGN"), AppHarness.tokens(app.view(R.id.token_bag_contents)));
        // Only prints the starting selection and bag to test output; it asserts nothing.
        System.out.println("Selection screen: " + app.selected(R.id.campaign_choice) + " / "
                + app.selected(R.id.scenario_choice) + " / " + app.selected(R.id.difficulty_choice)
                + " " + AppHarness.tokens(app.view(R.id.token_bag_contents)));
    }

    @Test
    public void gridMadeInCodeShowsItsBag() {
        // Builds the grid directly in a plain activity rather than through the app, so the grid's
        // behaviour is checked on its own.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        ChaosBagGridView grid = new ChaosBagGridView(activity);
        frame.addView(grid, new FrameLayout.LayoutParams(-1, -1));
        activity.setContentView(frame);
        // Lets the looper run so the frame is laid out before the bag is handed to the grid.
        AppHarness.idle(100);
        // The bag string is comma-separated with a trailing comma; the grid must still show
        // exactly two tokens, with no empty entry at the end.
        grid.setTokenBag(new TokenBag("ZERO,SKULL,"));
        assertEquals(Arrays.asList("ZERO", "SKULL"), AppHarness.tokens(grid));
    }

    @Test
    public void selectorsCycleAndGridFollowsChoice() throws Exception {
        AppHarness.skipTutorials();
        app.launch();
        assertEquals(Arrays.asList("Night of the Zealot", "The Dunwich Legacy", "The Circle Undone",
                "The Dream-Eaters", "Edge of the Earth", "Standalone"), app.labels(R.id.campaign_choice));
        // Previous from the first campaign wraps around to the last one.
        app.tap(R.id.campaign_choice, R.id.previous_button);
        assertEquals("Standalone", app.selected(R.id.campaign_choice));

        app.choose(R.id.campaign_choice, "Night of the Zealot");
        assertEquals(Arrays.asList("The Gathering", "Midnight Masks", "The Devourer Below",
                "Curse of the Rougarou", "Carnevale of Horrors"), app.labels(R.id.scenario_choice));
        assertEquals(Arrays.asList("Standard", "Hard", "Expert", "Easy Bag, Hard Effects",
                "Standard Bag, Hard Effects", "Hard Bag, Standard Effects",
                "Expert Bag, Standard Effects", "Easy"), app.labels(R.id.difficulty_choice));

        // Hard bag for The Gathering, taken as the reference for the two checks that follow.
        app.choose(R.id.difficulty_choice, "Hard");
        List<String> hard = AppHarness.tokens(app.view(R.id.token_bag_contents));
        app.choose(R.id.scenario_choice, "The Devourer Below");
        List<String> devourer = AppHarness.tokens(app.view(R.id.token_bag_contents));
        // The Devourer Below at Hard must be The Gathering's Hard bag plus exactly one
        // ELDER_THING; remove deletes just one copy, so a second copy would fail the equality.
        assertTrue(devourer.remove("ELDER_THING"));
        assertEquals(hard, devourer);

        // A mixed difficulty must take its bag from its first half: "Hard Bag, Standard Effects"
        // yields the Hard bag plus the scenario's ELDER_THING.
        app.choose(R.id.difficulty_choice, "Hard Bag, Standard Effects");
        List<String> mixed = AppHarness.tokens(app.view(R.id.token_bag_contents));
        assertTrue(mixed.remove("ELDER_THING"));
        assertEquals(hard, mixed);
        app.click(R.id.start_button);
        // The bag screen shows the full mixed label and not just the bag part.
        assertEquals("Hard Bag, Standard Effects",
                ((TextView) app.view(R.id.scenario_difficulty)).getText().toString());

        // Back returns to selection with the campaign still set; the next choices build a Dunwich
        // pair where the only expected difference is one MINUS_4 added by The Essex County
        // Express.
        app.back();
        app.choose(R.id.campaign_choice, "The Dunwich Legacy");
        app.choose(R.id.difficulty_choice, "Hard");
        app.choose(R.id.scenario_choice, "Extracurricular Activity");
        List<String> plain = AppHarness.tokens(app.view(R.id.token_bag_contents));
        app.choose(R.id.scenario_choice, "The Essex County Express");
        List<String> essex = AppHarness.tokens(app.view(R.id.token_bag_contents));
        assertTrue(essex.remove("MINUS_4"));
        assertEquals(plain, essex);
    }

    @Test
    public void selectionComesBackAfterStopAndStart() throws Exception {
        AppHarness.skipTutorials();
        app.launch();
        app.choose(R.id.campaign_choice, "The Dunwich Legacy");
        app.choose(R.id.scenario_choice, "The Essex County Express");
        app.choose(R.id.difficulty_choice, "Expert");
        // The activity is fully torn down, so the relaunch must restore all three choices from
        // what was stored and not from views still alive in memory.
        app.controller.pause().stop().destroy();

        app.launch();
        assertEquals("The Dunwich Legacy", app.selected(R.id.campaign_choice));
        assertEquals("The Essex County Express", app.selected(R.id.scenario_choice));
        assertEquals("Expert", app.selected(R.id.difficulty_choice));
    }

    @Test
    public void customScenarioHidesDifficultyAndKeepsItsOwnBag() throws Exception {
        AppHarness.skipTutorials();
        app.launch();
        app.choose(R.id.campaign_choice, "Standalone");
        // Custom Scenario 3's bag is taken as the untouched default to compare against both before
        // and after Custom Scenario 2 is edited.
        app.choose(R.id.scenario_choice, "Custom Scenario 3");
        List<String> defaultBag = AppHarness.tokens(app.view(R.id.token_bag_contents));
        app.choose(R.id.scenario_choice, "Custom Scenario 2");
        // For a custom scenario the difficulty selector is hidden but keeps its space, and the bag
        // stays the same as the default custom bag.
        assertEquals(View.INVISIBLE, ((View) app.view(R.id.difficulty_choice)).getVisibility());
        assertEquals(defaultBag, AppHarness.tokens(app.view(R.id.token_bag_contents)));

        app.click(R.id.start_button);
        // On the bag screen the difficulty line is removed from the layout entirely for a custom
        // scenario.
        assertEquals(View.GONE, ((View) app.view(R.id.scenario_difficulty)).getVisibility());
        app.click(R.id.edit_bag_button);
        // The elder sign row is tapped with false and the minus 8 row with true; the expected bag
        // below has one ELDER_SIGN fewer and one MINUS_8 more.
        app.tapRow(R.id.elder_sign_tokens, false);
        app.tapRow(R.id.minus_8_tokens, true);
        app.closeEditor();
        app.back();

        List<String> edited = new ArrayList<>(defaultBag);
        edited.remove("ELDER_SIGN");
        // MINUS_8 is expected just before the first SKULL, so the grid must keep the new number
        // token ahead of the symbol tokens.
        edited.add(edited.indexOf("SKULL"), "MINUS_8");
        assertEquals("Custom Scenario 2", app.selected(R.id.scenario_choice));
        assertEquals(edited, AppHarness.tokens(app.view(R.id.token_bag_contents)));
        // Custom Scenario 3 must still show its default bag, so edits stay with the custom
        // scenario they were made in.
        app.choose(R.id.scenario_choice, "Custom Scenario 3");
        assertEquals(defaultBag, AppHarness.tokens(app.view(R.id.token_bag_contents)));
    }

    @Test
    public void startOpensBagScreenWithTitleDifficultyAndWatermark() throws Exception {
        AppHarness.skipTutorials();
        app.launch();
        // Chooses all three values and presses start in one harness call.
        app.start("Standalone", "Curse of the Rougarou", "Easy");
        assertEquals("Curse of the Rougarou",
                ((TextView) app.view(R.id.scenario_title)).getText().toString());
        // The difficulty line joins difficulty and campaign as "difficulty - campaign".
        assertEquals("Easy - Standalone",
                ((TextView) app.view(R.id.scenario_difficulty)).getText().toString());
        assertEquals(R.drawable.scenario_curse_of_the_rougarou,
                AppHarness.image(app.view(R.id.scenario_watermark)));
    }

    @Test
    public void resetDropsSavedCampaignChanges() throws Exception {
        AppHarness.skipTutorials();
        // Saved campaign changes are written before launch, with one key per campaign for added
        // and for removed tokens, each a comma-terminated list.
        AppHarness.prefs().edit().putString("CampaignTokens-The Dunwich Legacy", "MINUS_8,")
                .putString("RemovedCampaignTokens-The Dunwich Legacy", "ELDER_SIGN,").commit();
        app.launch();
        View reset = app.view(R.id.reset_campaign_button);
        // The reset button stays hidden for the first campaign, which has no saved changes, and
        // shows once Dunwich with its saved changes is chosen.
        assertEquals(View.INVISIBLE, reset.getVisibility());
        app.choose(R.id.campaign_choice, "The Dunwich Legacy");
        assertEquals(View.VISIBLE, reset.getVisibility());
        List<String> grid = AppHarness.tokens(app.view(R.id.token_bag_contents));
        // In the grid a campaign-added token reads with a leading plus and a removed one with a
        // leading minus, and the plain ELDER_SIGN is gone.
        assertTrue(grid.contains("+MINUS_8"));
        assertTrue(grid.contains("-ELDER_SIGN"));
        assertFalse(grid.contains("ELDER_SIGN"));

        app.click(R.id.reset_campaign_button);
        assertEquals(View.INVISIBLE, reset.getVisibility());
        grid = AppHarness.tokens(app.view(R.id.token_bag_contents));
        assertFalse(grid.contains("+MINUS_8"));
        assertTrue(grid.contains("ELDER_SIGN"));
        // Reset hides the button, restores the plain bag, and deletes the stored added-token key
        // as well.
        assertFalse(AppHarness.prefs().contains("CampaignTokens-The Dunwich Legacy"));
    }

    @Test
    public void backReturnsToSelectionThenLeaves() throws Exception {
        AppHarness.skipTutorials();
        app.launch();
        app.click(R.id.start_button);
        // After start the campaign selector can no longer be found, so the selection views have
        // been swapped out for the bag screen.
        assertTrue(app.view(R.id.campaign_choice) == null);
        app.back();
        assertEquals("The Gathering", app.selected(R.id.scenario_choice));
        // The first back only returns to selection, keeping the default scenario; the second back
        // finishes the activity.
        assertFalse(app.activity.isFinishing());
        app.back();
        assertTrue(app.activity.isFinishing());
    }

    @Test
    public void selectionTutorialsShowOnceInTurnAndAgainFromMenu() throws Exception {
        // No skipTutorials here, so the five selection tutorials must appear one at a time, in
        // this order, each after the previous is dismissed.
        app.launch();
        String[] sequence = {"tutorial_select_scenario", "tutorial_mixed_difficulty",
                "tutorial_tokens_displayed", "tutorial_custom_scenario", "tutorial_start_scenario"};
        for (String name : sequence) {
            // Looks up each string resource by name so the expected sequence can be written as
            // resource names.
            int id = app.activity.getResources().getIdentifier(name, "string", "com.syrorix.chaosbag");
            assertEquals(app.activity.getString(id), AppHarness.tutorial());
            AppHarness.dismissTutorial();
        }
        assertNull(AppHarness.tutorial());

        // After a full restart no tutorial returns, so dismissals must be remembered beyond the
        // activity.
        app.controller.pause().stop().destroy();
        app.launch();
        assertNull(AppHarness.tutorial());

        // Reshow from the menu starts again at the first tutorial, and dismissing it leads on to
        // the second as before.
        app.menu(R.id.menu_button, R.id.reshow_tutorial);
        assertEquals(app.activity.getString(R.string.tutorial_select_scenario), AppHarness.tutorial());
        AppHarness.dismissTutorial();
        assertEquals(app.activity.getString(R.string.tutorial_mixed_difficulty), AppHarness.tutorial());
    }

    @Test
    public void scenarioTutorialPointsAtAddedToken() throws Exception {
        AppHarness.skipTutorials();
        app.launch();
        String text = app.activity.getString(R.string.tutorial_added_by_scenario);
        app.choose(R.id.campaign_choice, "The Dunwich Legacy");
        // The added-by-scenario tutorial must appear at every difficulty when switching from a
        // plain scenario to one that adds a token.
        for (String difficulty : new String[]{"Easy", "Standard", "Hard", "Expert"}) {
            app.choose(R.id.scenario_choice, "Extracurricular Activity");
            app.choose(R.id.difficulty_choice, difficulty);
            // The flag is stored as true again before each switch, right before the scenario
            // change the check depends on.
            AppHarness.prefs().edit().putBoolean("KEY_ADDED_BY_SCENARIO", true).commit();
            app.choose(R.id.scenario_choice, "The Essex County Express");
            // The difficulty is passed as the failure message so a failure names the round that
            // broke.
            assertEquals(difficulty, text, AppHarness.tutorial());
            AppHarness.dismissTutorial();
        }
        // The same tutorial must also appear for a different campaign's token-adding scenario, The
        // Devourer Below.
        app.choose(R.id.campaign_choice, "Night of the Zealot");
        AppHarness.prefs().edit().putBoolean("KEY_ADDED_BY_SCENARIO", true).commit();
        app.choose(R.id.scenario_choice, "The Devourer Below");
        assertEquals(text, AppHarness.tutorial());
    }

    @Test
    public void aboutShowsNameAndVersion() throws Exception {
        AppHarness.skipTutorials();
        app.launch();
        app.menu(R.id.menu_button, R.id.show_about);
        DialogFragment about = (DialogFragment) app.activity.getFragmentManager()
                .findFragmentByTag("aboutFragment");
        AlertDialog dialog = (AlertDialog) about.getDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        // The dialog's message is checked word for word, so the expected version text must change
        // whenever the app's version name does.
        assertEquals("Version 1.1.2", message.getText().toString());
        assertEquals("Chaos Bag", org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());
    }
}
