/*
 * Parses a small campaign from inline XML through the app's XStream converter, then checks how
 * difficulties, scenario bags, token effects, custom scenario numbers and temporary bag changes
 * are resolved. load parses afresh before each test, so state changed by one test does not carry
 * into the next.
 */
package com.syrorix.chaosbag.data;

import static com.syrorix.chaosbag.data.ChaosToken.*;
import static com.syrorix.chaosbag.data.Difficulty.*;
import static org.junit.Assert.*;

import com.syrorix.chaosbag.xml.XStreamFactory;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScenarioRulesTest {
    /**
     * Each base difficulty has a bag with one distinct token, so a bag string shows which bag was
     * used; S1 has effects for the ES and HE groups and two added tokens, one limited to EASY.
     */
    private static final String XML = "<campaign name=\"Test\">"
            + "<difficultyOption>EASY</difficultyOption><difficultyOption>STANDARD</difficultyOption>"
            + "<difficultyOption>HARD</difficultyOption><difficultyOption>EXPERT</difficultyOption>"
            + "<tokenBag difficulty=\"EASY\"><token>PLUS_1</token></tokenBag>"
            + "<tokenBag difficulty=\"STANDARD\"><token>ZERO</token></tokenBag>"
            + "<tokenBag difficulty=\"HARD\"><token>MINUS_3</token></tokenBag>"
            + "<tokenBag difficulty=\"EXPERT\"><token>MINUS_5</token></tokenBag>"
            + "<scenario name=\"S1\">"
            + "<tokenEffect token=\"SKULL\" difficulty=\"ES\">es skull</tokenEffect>"
            + "<tokenEffect token=\"SKULL\" difficulty=\"HE\">he skull</tokenEffect>"
            + "<addToken difficulty=\"EASY\" token=\"MINUS_2\"/><addToken token=\"ELDER_THING\"/>"
            + "</scenario>"
            + "<scenario name=\"Custom Scenario 3\"><difficultyOption>STANDARD</difficultyOption></scenario>"
            + "</campaign>";

    private Campaign campaign;
    private ScenarioListing s1;
    private ScenarioListing custom;

    @Before
    public void load() {
        campaign = (Campaign) XStreamFactory.getXmlConverter().fromXML(XML);
        for (ScenarioListing listing : campaign.getScenarios()) {
            // Links each scenario to its campaign; the option checks below expect S1 to report the
            // campaign's difficulty options.
            listing.setParentCampaign(campaign);
        }
        s1 = campaign.getScenarios().get(0);
        custom = campaign.getScenarios().get(1);
    }

    private String bag(ScenarioListing s, Difficulty d) {
        return s.getTokenBag(campaign, d).getFullBagString();
    }

    @Test
    public void difficultyGroupsMatchBothWays() {
        // Group values match their member difficulties whichever side the call is made from, while
        // two members of one group do not match each other.
        assertTrue(ES.equals(EASY) && ES.equals(STANDARD) && EASY.equals(ES) && STANDARD.equals(ES));
        assertTrue(HE.equals(HARD) && HE.equals(EXPERT) && HARD.equals(HE) && EXPERT.equals(HE));
        assertFalse(ES.equals(HARD) || HARD.equals(ES) || EASY.equals(STANDARD));
        assertFalse(ES.equals((Difficulty) null));
    }

    @Test
    public void mixedDifficultyUsesItsBagAndAddedTokensMatchDifficulty() {
        // The first half of a mixed difficulty picks the bag and the added tokens: MINUS_2,
        // limited to EASY, appears only with MIXED_EASY_HARD, while ELDER_THING, with no
        // difficulty, joins every bag.
        assertEquals("PLUS_1,MINUS_2,ELDER_THING,", bag(s1, MIXED_EASY_HARD));
        assertEquals("ZERO,ELDER_THING,", bag(s1, MIXED_STANDARD_HARD));
        assertEquals("MINUS_3,ELDER_THING,", bag(s1, MIXED_HARD_STANDARD));
        assertEquals("MINUS_5,ELDER_THING,", bag(s1, MIXED_EXPERT_STANDARD));
    }

    @Test
    public void mixedDifficultyUsesOtherGroupsEffect() {
        // Effects follow the second half's group: MIXED_EASY_HARD reads the HE text,
        // MIXED_HARD_STANDARD the ES text, and a token with no effect gives null.
        assertEquals("es skull", s1.getTokenEffect(EASY, SKULL));
        assertEquals("he skull", s1.getTokenEffect(MIXED_EASY_HARD, SKULL));
        assertEquals("he skull", s1.getTokenEffect(MIXED_STANDARD_HARD, SKULL));
        assertEquals("es skull", s1.getTokenEffect(MIXED_HARD_STANDARD, SKULL));
        assertEquals("es skull", s1.getTokenEffect(MIXED_EXPERT_STANDARD, SKULL));
        assertNull(s1.getTokenEffect(EASY, CULTIST));
    }

    @Test
    public void customIndexAndDifficultyOptions() {
        // "Custom Scenario 3" yields 3, and a scenario that is not custom reports -1.
        assertEquals(3, custom.getCustomIndex());
        assertEquals(-1, s1.getCustomIndex());
        List<Difficulty> all = Arrays.asList(EASY, STANDARD, HARD, EXPERT, MIXED_EASY_HARD,
                MIXED_STANDARD_HARD, MIXED_HARD_STANDARD, MIXED_EXPERT_STANDARD);
        // The four base options grow to all eight, each mixed one joining when its base options
        // are present; the custom scenario's STANDARD alone yields STANDARD plus
        // MIXED_STANDARD_HARD.
        assertEquals(all, campaign.getDifficultyOptions());
        assertEquals(all, s1.getDifficultyOptions());
        assertEquals(Arrays.asList(STANDARD, MIXED_STANDARD_HARD), custom.getDifficultyOptions());

        Campaign bare = (Campaign) XStreamFactory.getXmlConverter().fromXML(
                "<campaign name=\"Bare\"><scenario name=\"S2\"/></campaign>");
        ScenarioListing s2 = bare.getScenarios().get(0);
        // With options in neither scenario nor campaign the list stays empty, both before and
        // after the parent is linked.
        assertTrue(s2.getDifficultyOptions().isEmpty());
        s2.setParentCampaign(bare);
        assertTrue(s2.getDifficultyOptions().isEmpty());
    }

    @Test
    public void modifiedTokensApplyToNextBagUntilReset() {
        List<ChaosToken> none = Collections.emptyList();
        assertFalse(campaign.hasModifiedTokens());
        // While set, the modified tokens make up the next bag in place of the normal ZERO bag;
        // resetting brings the normal bag back.
        campaign.setModifiedTokens(Arrays.asList(CULTIST, CULTIST), Arrays.asList(ZERO));
        assertTrue(campaign.hasModifiedTokens());
        assertEquals("CULTIST,CULTIST,", bag(custom, STANDARD));
        campaign.resetModifiedTokens();
        assertFalse(campaign.hasModifiedTokens());
        assertEquals("ZERO,", bag(custom, STANDARD));

        // A non-empty second list alone counts as modified; two empty lists clear the flag and
        // leave the normal bag.
        campaign.setModifiedTokens(none, Arrays.asList(ZERO));
        assertTrue(campaign.hasModifiedTokens());
        campaign.setModifiedTokens(none, none);
        assertFalse(campaign.hasModifiedTokens());
        assertEquals("ZERO,", bag(custom, STANDARD));
    }

    @Test
    public void tokenListStrings() {
        List<ChaosToken> tokens = Arrays.asList(BLESS, MINUS_1);
        assertEquals("BLESS,MINUS_1,", ChaosToken.buildTokenListString(tokens));
        assertEquals(tokens, ChaosToken.parseTokenListString("BLESS,MINUS_1,"));
        assertTrue(ChaosToken.parseTokenListString("").isEmpty());
        // fail() sits inside the try, but its AssertionError is not an IllegalArgumentException,
        // so it escapes the catch and fails the test.
        try {
            ChaosToken.parseTokenListString("BLESS,PLUS_ONE,");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // Only exact token names parse, as with the comma list above.
            ChaosToken.fromString("+1");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
