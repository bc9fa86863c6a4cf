/*
 * End-to-end checks of the token bag screen; each test launches the app, passes the start screen
 * and acts as a user would. Tokens are read back from the drawables on screen, effects from the
 * effect text rows, locations from text rows and board marks, and bag contents from the editor
 * grid. Each test except the last marks all tutorials as seen first, so no bubble covers the
 * screen; the last walks through the tutorials themselves.
 */
package com.syrorix.chaosbag.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrorix.chaosbag.R;
import com.syrorix.chaosbag.data.Campaign;
import com.syrorix.chaosbag.data.CampaignList;
import com.syrorix.chaosbag.data.ChaosToken;
import com.syrorix.chaosbag.data.Difficulty;
import com.syrorix.chaosbag.data.ScenarioListing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The bag screen's jobs, reached from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class BagScreenTest {
    /**
     * Twenty-six slots: token0 and rows of 7, 7 and 11, matching the 26-token limit the draw-again
     * test expects.
     */
    private static final int[] SLOTS = {R.id.token0, R.id.token_1_1, R.id.token_1_2,
            R.id.token_1_3, R.id.token_1_4, R.id.token_1_5, R.id.token_1_6, R.id.token_1_7,
            R.id.token_2_1, R.id.token_2_2, R.id.token_2_3, R.id.token_2_4, R.id.token_2_5,
            R.id.token_2_6, R.id.token_2_7, R.id.token_3_1, R.id.token_3_2, R.id.token_3_3,
            R.id.token_3_4, R.id.token_3_5, R.id.token_3_6, R.id.token_3_7, R.id.token_3_8,
            R.id.token_3_9, R.id.token_3_10, R.id.token_3_11};
    /**
     * One edit row per token type, nineteen in all, used to empty the bag.
     */
    private static final int[] ROWS = {R.id.plus_1_tokens, R.id.zero_tokens, R.id.minus_1_tokens,
            R.id.minus_2_tokens, R.id.minus_3_tokens, R.id.minus_4_tokens, R.id.minus_5_tokens,
            R.id.minus_6_tokens, R.id.minus_7_tokens, R.id.minus_8_tokens, R.id.frost_tokens,
            R.id.bless_tokens, R.id.curse_tokens, R.id.skull_tokens, R.id.cultist_tokens,
            R.id.relic_tokens, R.id.elder_thing_tokens, R.id.fail_tokens, R.id.elder_sign_tokens};

    private final AppHarness app = new AppHarness();

    /**
     * Reverse lookup from drawable id to token; 0 or an unknown id gives null, and EMPTY is
     * skipped so it is never reported as drawn.
     */
    private static ChaosToken tokenFor(int drawable) {
        for (ChaosToken token : ChaosToken.values()) {
            if (token != ChaosToken.EMPTY && ChaosTokenImageProvider.getResourceForToken(token) == drawable) {
                return token;
            }
        }
        return null;
    }

    /** Tokens shown in the small slots, newest first; a single draw shows none there. */
    private List<ChaosToken> shownTokens() {
        List<ChaosToken> shown = new ArrayList<>();
        for (int slot : SLOTS) {
            ImageView view = app.view(slot);
            ChaosToken token = tokenFor(AppHarness.image(view));
            // A slot counts only when it has a token image, is on screen and is not scaled to
            // zero, since scale 0 hides a slot that still holds an image.
            if (token != null && view.isShown() && view.getScaleX() > 0) {
                shown.add(token);
            }
        }
        return shown;
    }

    private int effectRows() {
        int rows = 0;
        for (int id : new int[]{R.id.token_effect0, R.id.token_effect1, R.id.token_effect2, R.id.token_effect3}) {
            // Each effect row with text counts once, so the result is at most four.
            rows += ((TextView) app.view(id)).getText().length() > 0 ? 1 : 0;
        }
        return rows;
    }

    private ScenarioListing scenario(String campaignName, String name) {
        // Loads the campaign data afresh to get the expected effect text.
        for (Campaign campaign : new CampaignList().getCampaigns(app.activity)) {
            for (ScenarioListing listing : campaign.getScenarios()) {
                if (campaign.getName().equals(campaignName) && listing.getName().equals(name)) {
                    return listing;
                }
            }
        }
        return null;
    }

    /** Removes every token through the editor, then adds the given ones. */
    private void refillBag(int... addRows) {
        app.click(R.id.edit_bag_button);
        for (int row : ROWS) {
            // Each row is tapped until its remove button disables, meaning that token type is
            // gone; a row given twice in addRows adds two copies.
            while (app.editRow(row).findViewById(R.id.remove_button).isEnabled()) {
                app.tapRow(row, false);
            }
        }
        for (int row : addRows) {
            app.tapRow(row, true);
        }
        app.closeEditor();
    }

    @Test
    public void flingDrawsOneTokenWithItsEffect() throws Exception {
        AppHarness.skipTutorials();
        app.launch();
        app.click(R.id.start_button);
        // Relies on the start screen's default choice being this scenario at Standard.
        ScenarioListing gathering = scenario("Night of the Zealot", "The Gathering");
        ChaosToken drawn = null;
        // Flings up to 60 times until a special token comes up; each draw must show one token,
        // with one effect row for a special token and none otherwise.
        for (int i = 0; i < 60 && (drawn == null || !drawn.isSpecial()); i++) {
            app.fling();
            assertEquals(View.VISIBLE, ((View) app.view(R.id.single_token)).getVisibility());
            drawn = tokenFor(AppHarness.image(app.view(R.id.single_token)));
            assertNotNull(drawn);
            assertEquals(drawn.isSpecial() ? 1 : 0, effectRows());
        }
        // Fails if sixty draws never produced a special token.
        assertTrue(drawn.isSpecial());
        // The effect row's text and icon match the scenario's Standard effect for that token.
        assertEquals(gathering.getTokenEffect(Difficulty.STANDARD, drawn),
                ((TextView) app.view(R.id.token_effect0)).getText().toString());
        assertEquals(ChaosTokenImageProvider.getResourceForToken(drawn),
                AppHarness.image(app.view(R.id.token_effect_token0)));
    }

    @Test
    public void drawAgainFillsUpTo26WithOverflowRow() throws Exception {
        AppHarness.skipTutorials();
        app.launch();
        app.start("Night of the Zealot", "The Devourer Below", "Standard");
        app.menu(R.id.menu_button, R.id.handle_bless_curse_toggle);
        for (int i = 0; i < 10; i++) {
            app.click(R.id.add_bless_button);
        }
        app.fling();
        View overflow = app.view(R.id.overflow_spacer);
        // drawn counts the tokens already shown: each draw-again adds one, the overflow row
        // appears once more than 15 are shown, and the effect rows equal the number of distinct
        // special tokens shown.
        for (int drawn = 1; drawn < 26; drawn++) {
            assertEquals(drawn > 15 ? View.VISIBLE : View.GONE, overflow.getVisibility());
            assertTrue(((View) app.view(R.id.draw_again_button)).isEnabled());
            app.click(R.id.draw_again_button);
            assertEquals(drawn + 1, shownTokens().size());
            Set<ChaosToken> special = new HashSet<>();
            for (ChaosToken token : shownTokens()) {
                if (token.isSpecial()) {
                    special.add(token);
                }
            }
            assertEquals(special.size(), effectRows());
        }
        // At 26 the button disables, and a further click changes nothing.
        assertFalse(((View) app.view(R.id.draw_again_button)).isEnabled());
        app.click(R.id.draw_again_button);
        assertEquals(26, shownTokens().size());
    }

    @Test
    public void blessAndCurseAreAddedAndHandledByTheMenuSetting() throws Exception {
        AppHarness.skipTutorials();
        app.launch();
        app.start("Standalone", "Custom Scenario 1", null);
        // No rows given: the bag is emptied, so only the bless and curse added next are in it.
        refillBag();
        app.click(R.id.add_bless_button);
        app.click(R.id.add_curse_button);
        app.fling();
        // Before the menu toggle, one fling shows both tokens in the slots, and the next shows
        // none.
        assertEquals(2, shownTokens().size());
        assertTrue(shownTokens().containsAll(Arrays.asList(ChaosToken.BLESS, ChaosToken.CURSE)));
        app.fling();
        assertEquals(0, shownTokens().size());

        // After the toggle, a drawn bless shows alone as the single token, and the editor then
        // lists two tokens.
        app.menu(R.id.menu_button, R.id.handle_bless_curse_toggle);
        app.click(R.id.add_bless_button);
        app.click(R.id.add_bless_button);
        app.fling();
        assertEquals(ChaosToken.BLESS, tokenFor(AppHarness.image(app.view(R.id.single_token))));
        assertEquals(0, shownTokens().size());
        app.click(R.id.edit_bag_button);
        assertEquals(2, ((ViewGroup) app.editDialog().getDialog().findViewById(R.id.edit_token_grid)).getChildCount());
        app.closeEditor();

        // Eight more bless additions are all allowed; then the bless button disables while the
        // curse button stays enabled.
        for (int i = 2; i < 10; i++) {
            assertTrue(((View) app.view(R.id.add_bless_button)).isEnabled());
            app.click(R.id.add_bless_button);
        }
        assertFalse(((View) app.view(R.id.add_bless_button)).isEnabled());
        assertTrue(((View) app.view(R.id.add_curse_button)).isEnabled());
    }

    @Test
    public void firstFrostDrawsAgainWhenHandled() throws Exception {
        AppHarness.skipTutorials();
        app.launch();
        app.start("Edge of the Earth", "Ice and Death", "Standard");
        // The bag holds only three frost tokens.
        refillBag(R.id.frost_tokens, R.id.frost_tokens, R.id.frost_tokens);
        app.fling();
        // Before the menu toggle, one fling puts two frost tokens in the slots; after it, the next
        // fling shows one frost token as the single draw and leaves the slots empty.
        assertEquals(Arrays.asList(ChaosToken.FROST, ChaosToken.FROST), shownTokens());

        app.menu(R.id.menu_button, R.id.handle_frost_toggle);
        app.fling();
        assertEquals(0, shownTokens().size());
        assertEquals(ChaosToken.FROST, tokenFor(AppHarness.image(app.view(R.id.single_token))));
    }

    @Test
    public void editingCampaignBagSealsAndSavesChanges() throws Exception {
        AppHarness.skipTutorials();
        app.launch();
        app.click(R.id.start_button);
        app.fling();
        assertNotEquals(0, AppHarness.image(app.view(R.id.single_token)));
        app.click(R.id.edit_bag_button);
        // The frost row is hidden in the default scenario's editor.
        assertEquals(View.GONE, app.editRow(R.id.frost_tokens).getVisibility());
        View plusOne = app.editRow(R.id.plus_1_tokens);
        app.tapRow(R.id.plus_1_tokens, true);
        // Add stays enabled after one extra +1 and disables after the second; one removal of -4
        // disables its remove button.
        assertTrue(plusOne.findViewById(R.id.add_button).isEnabled());
        app.tapRow(R.id.plus_1_tokens, true);
        assertFalse(plusOne.findViewById(R.id.add_button).isEnabled());
        app.tapRow(R.id.minus_4_tokens, false);
        assertFalse(app.editRow(R.id.minus_4_tokens).findViewById(R.id.remove_button).isEnabled());

        ViewGroup grid = app.editDialog().getDialog().findViewById(R.id.edit_token_grid);
        List<String> edited = AppHarness.tokens(grid);
        // The grid lists original tokens first, then campaign-added ones marked +, with removed
        // ones marked - at the end.
        assertEquals(Arrays.asList("PLUS_1", "+PLUS_1", "+PLUS_1"), edited.subList(0, 3));
        assertEquals("-MINUS_4", edited.get(edited.size() - 1));
        // Tapping a grid token toggles its image alpha between 50, the sealed look, and 255.
        grid.getChildAt(0).performClick();
        assertEquals(50, ((ImageView) grid.getChildAt(0)).getImageAlpha());
        grid.getChildAt(0).performClick();
        assertEquals(255, ((ImageView) grid.getChildAt(0)).getImageAlpha());

        app.closeEditor();
        // Closing the editor clears the drawn token from view.
        assertEquals(0, AppHarness.image(app.view(R.id.single_token)));
        app.back();
        // Back on the start screen, the bag matches the edited grid, and it still does for another
        // scenario of the same campaign.
        assertEquals(edited, AppHarness.tokens(app.view(R.id.token_bag_contents)));
        app.choose(R.id.scenario_choice, "Midnight Masks");
        assertEquals(edited, AppHarness.tokens(app.view(R.id.token_bag_contents)));
        assertEquals(View.VISIBLE, ((View) app.view(R.id.reset_campaign_button)).getVisibility());
    }

    @Test
    public void infestationDrawSealsAndSecondCultistUnseals() throws Exception {
        AppHarness.skipTutorials();
        app.launch();
        app.start("The Dream-Eaters", "Waking Nightmare", "Standard");
        ViewGroup infestation = app.view(R.id.infestation_bag_contents);
        assertEquals(View.VISIBLE, infestation.getVisibility());
        assertEquals(7, infestation.getChildCount());

        List<String> texts = Arrays.asList(app.activity.getString(R.string.infestation_skull),
                app.activity.getString(R.string.infestation_relic),
                app.activity.getString(R.string.infestation_cultist));
        boolean unsealedAll = false;
        int sealed = 0;
        // Each scenario-button draw shows one of three infestation texts and seals one more token,
        // until a draw leaves none sealed; seven draws bound the loop, and one of them must
        // unseal.
        for (int draw = 0; draw < 7 && !unsealedAll; draw++) {
            app.click(R.id.scenario_function_button);
            assertTrue(texts.contains(((TextView) app.view(R.id.token_effect0)).getText().toString()));
            int nowSealed = 0;
            for (int i = 0; i < infestation.getChildCount(); i++) {
                // An alpha of 50 marks a sealed token image.
                nowSealed += ((ImageView) infestation.getChildAt(i)).getImageAlpha() == 50 ? 1 : 0;
            }
            unsealedAll = nowSealed == 0;
            assertTrue(unsealedAll || nowSealed == sealed + 1);
            sealed = nowSealed;
        }
        assertTrue(unsealedAll);

        ImageView plusTwo = app.view(R.id.infestation_add_button);
        // The add button adds two tokens and turns into a remove button; pressed again, it takes
        // them away and turns back.
        app.click(R.id.infestation_add_button);
        assertEquals(9, infestation.getChildCount());
        assertEquals(R.drawable.infestation_2b_remove, AppHarness.image(plusTwo));
        app.click(R.id.infestation_add_button);
        assertEquals(7, infestation.getChildCount());
        assertEquals(R.drawable.infestation_2b_add, AppHarness.image(plusTwo));
    }

    private List<String> shownLocations(int gridId) {
        List<String> names = new ArrayList<>();
        // Rows location0 to location7 are looked up by resource name.
        for (int i = 0; i < 8; i++) {
            TextView row = app.view(app.activity.getResources().getIdentifier("location" + i, "id", "com.syrorix.chaosbag"));
            if (row.getAlpha() > 0 && row.getText().length() > 0) {
                names.add(row.getText().toString());
            }
        }
        int marks = 0;
        List<View> fills = new ArrayList<>();
        collectFills(app.view(gridId), fills);
        for (View fill : fills) {
            marks += fill.getScaleX() == 1 ? 1 : 0;
        }
        // Each visible named row must have exactly one board mark at full scale.
        assertEquals(names.size(), marks);
        return names;
    }

    private static void collectFills(View view, List<View> fills) {
        // Depth-first search for every location_fill view inside the grid.
        if (view.getId() == R.id.location_fill) {
            fills.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectFills(((ViewGroup) view).getChildAt(i), fills);
            }
        }
    }

    @Test
    public void locationPickersMarkTheBoardAndClearWhenFull() throws Exception {
        AppHarness.skipTutorials();
        app.launch();
        app.start("The Circle Undone", "In the Clutches of Chaos", "Standard");
        Set<String> picked = new HashSet<>();
        // Each press adds one location and shows the location panel instead of the tokens; eight
        // presses give eight different names.
        for (int i = 1; i <= 8; i++) {
            app.click(R.id.scenario_function_button);
            assertEquals(View.VISIBLE, ((View) app.view(R.id.location_contianer)).getVisibility());
            assertEquals(View.GONE, ((View) app.view(R.id.token_container)).getVisibility());
            List<String> names = shownLocations(R.id.clutches_location_grid);
            assertEquals(i, names.size());
            picked.addAll(names);
        }
        assertEquals(8, picked.size());
        app.click(R.id.scenario_function_button);
        // Once the board is full, a ninth press starts over with a single location.
        assertEquals(1, shownLocations(R.id.clutches_location_grid).size());
        app.fling();
        // A fling returns from the locations to the token view.
        assertEquals(View.GONE, ((View) app.view(R.id.location_contianer)).getVisibility());
        assertEquals(View.VISIBLE, ((View) app.view(R.id.token_container)).getVisibility());

        app.back();
        app.start("The Dunwich Legacy", "Undimensioned and Unseen", null);
        for (int i = 0; i < 3; i++) {
            app.click(R.id.scenario_function_button);
            // This scenario's picker shows just one location per press.
            assertEquals(1, shownLocations(R.id.undimensioned_location_grid).size());
        }
    }

    @Test
    public void bagTutorialsStartWithBubbleAtScreenPoint() throws Exception {
        // No skipTutorials here, so the start screen's tutorials are dismissed first.
        app.launch();
        while (AppHarness.tutorial() != null) {
            AppHarness.dismissTutorial();
        }
        app.click(R.id.start_button);
        // Starting shows the swipe tutorial, and dismissing it brings up the draw-again one;
        // opening the editor shows the tap-to-seal tutorial, the last one here.
        assertEquals(app.activity.getString(R.string.tutorial_swipe_to_draw), AppHarness.tutorial());
        AppHarness.dismissTutorial();
        assertEquals(app.activity.getString(R.string.tutorial_draw_additional), AppHarness.tutorial());
        while (AppHarness.tutorial() != null) {
            AppHarness.dismissTutorial();
        }
        app.click(R.id.edit_bag_button);
        assertEquals(app.activity.getString(R.string.tutorial_tap_to_seal), AppHarness.tutorial());
        AppHarness.dismissTutorial();
        assertNull(AppHarness.tutorial());
    }
}
