/*
 * Exercises the token bag's bookkeeping: campaign additions and removals cancelling out, sealing,
 * permanent removal of bless and curse on draw, emptiness, and rebuilding from the starting
 * string. Bags are built from comma-terminated token strings. The draws are predictable because
 * only one token is available each time.
 */
package com.syrorix.chaosbag.data;

import static com.syrorix.chaosbag.data.ChaosToken.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class TokenBagTest {

    @Test
    public void campaignAddAndRemoveCancelEachOther() {
        TokenBag bag = new TokenBag("ZERO,MINUS_1,");
        bag.removeCampaignToken(MINUS_1);
        assertEquals(0, bag.getTokenCount(MINUS_1, false));
        bag.addCampaignToken(MINUS_1);
        assertEquals(1, bag.getTokenCount(MINUS_1, false));
        // Re-adding a token removed by the campaign restores the original copy: the true form,
        // which counts campaign-added copies, gives 0, and neither change list keeps an entry.
        assertEquals(0, bag.getTokenCount(MINUS_1, true));
        assertTrue(bag.getCampaignRemovedTokens().isEmpty());
        assertTrue(bag.getCampaignAddedTokens().isEmpty());

        bag.addCampaignToken(SKULL);
        assertEquals(1, bag.getTokenCount(SKULL, true));
        bag.removeCampaignToken(SKULL);
        assertEquals(0, bag.getTokenCount(SKULL, false));
        assertTrue(bag.getCampaignAddedTokens().isEmpty());
        assertTrue(bag.getCampaignRemovedTokens().isEmpty());

        // BLESS is added and counted, yet the final checks expect no campaign additions recorded.
        bag.addCampaignToken(BLESS);
        assertEquals(1, bag.getTokenCount(BLESS, false));
        bag.addCampaignToken(CURSE);
        bag.removeCampaignToken(CURSE);
        assertEquals(0, bag.getTokenCount(CURSE, false));
        assertTrue(bag.getCampaignAddedTokens().isEmpty());
        assertTrue(bag.getCampaignRemovedTokens().isEmpty());
    }

    @Test
    public void storedBagTokenKeepsStateAndCampaignFlag() {
        BagToken token = new BagToken(CULTIST, true);
        token.seal();
        BagToken restored = new BagToken(token.toString());
        assertEquals(CULTIST, restored.getToken());
        assertEquals(ChaosTokenState.SEALED, restored.getTokenState());
        assertTrue(restored.isCampaignToken());
    }

    @Test
    public void removeTokenTakesUnsealedCopyFirst() {
        TokenBag bag = new TokenBag("MINUS_1,MINUS_1,");
        bag.sealToken(MINUS_1);
        // The unsealed copy goes first, leaving the sealed one, which the second call then
        // removes.
        bag.removeToken(MINUS_1);
        assertEquals(1, bag.getTokenCount());
        assertEquals(1, bag.getSealedTokenCount(MINUS_1));
        bag.removeToken(MINUS_1);
        assertEquals(0, bag.getTokenCount());
    }

    @Test
    public void blessAndCurseLeaveOnlyWhenRemovedPermanently() {
        TokenBag bag = new TokenBag("CURSE,");
        assertEquals(CURSE, bag.drawToken(false));
        // A drawn token stays in the bag until reset, so the second draw finds nothing available
        // while the count is still 1.
        assertNull(bag.drawToken(false));
        assertEquals(1, bag.getTokenCount());
        // With true, the drawn CURSE leaves the bag for good, so the next reset has nothing to
        // draw.
        assertEquals(CURSE, bag.resetAndDraw(true));
        assertEquals(0, bag.getTokenCount());
        assertNull(bag.resetAndDraw(false));

        bag = new TokenBag("BLESS,");
        assertEquals(BLESS, bag.drawToken(true));
        assertEquals(0, bag.getTokenCount(BLESS, false));
    }

    @Test
    public void emptyWhenEveryTokenSealedOrDrawn() {
        TokenBag bag = new TokenBag("ZERO,MINUS_1,");
        bag.sealToken(ZERO);
        assertFalse(bag.isEmpty());
        // ZERO is sealed, so MINUS_1 is the only token that can be drawn.
        assertEquals(MINUS_1, bag.drawToken(false));
        assertTrue(bag.isEmpty());
        bag.resetBag();
        assertFalse(bag.isEmpty());
    }

    @Test
    public void initializeRebuildsFromOriginalAndCampaignChanges() {
        TokenBag bag = new TokenBag("SKULL,ZERO,MINUS_1,");
        bag.addCampaignToken(CULTIST);
        bag.removeCampaignToken(ZERO);
        bag.addToken(ELDER_SIGN);
        bag.sealToken(SKULL);
        bag.drawToken(false);
        bag.initialize();
        // The extra ELDER_SIGN, the seal and the draw are dropped, while the campaign changes
        // stay: ZERO stays out and CULTIST stays in as a campaign token, in the bag's own order
        // rather than the input order.
        assertEquals("MINUS_1,SKULL,CULTIST,", bag.getFullBagString());
        assertEquals(1, bag.getTokenCount(CULTIST, true));
        for (int i = 0; i < bag.getTokenCount(); i++) {
            assertEquals(ChaosTokenState.AVAILABLE, bag.getToken(i).getTokenState());
        }
    }
}
