package com.syrorix.chaosbag.data;

import android.util.Log;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Stores token bag information as well as the current state of each
 * individual token.
 */
@XStreamAlias("tokenBag")
public class TokenBag implements Serializable, Cloneable {

    // Compared in equals
    private List<BagToken> currentBag = new ArrayList<>();

    /**
     * Stored as repeated token elements directly under tokenBag, with no wrapping list element.
     * This is the base list that initialize() rebuilds the playable bag from.
     */
    @XStreamAlias("token")
    @XStreamImplicit()
    private List<ChaosToken> originalBag = new ArrayList<>();

    // Note: These are transient so they don't get saved as part of the token
    // bag.
    private transient List<ChaosToken> campaignAddedTokens = new ArrayList<>();
    /**
     * A token value sits in at most one of these two lists, because adding cancels a recorded
     * removal and removing cancels a recorded addition. Deserialization leaves both null until
     * readResolve recreates them.
     */
    private transient List<ChaosToken> campaignRemovedTokens = new ArrayList<>();

    /**
     * Shared by every bag.
     */
    private static final Random picker = new Random();

    @XStreamAlias("difficulty")
    @XStreamAsAttribute()
    private Difficulty difficulty;

    /**
     * With an empty originalBag this leaves currentBag empty. The list constructor fills both
     * lists afterwards.
     */
    public TokenBag() {
        initialize();
    }

    public TokenBag(String tokenString) {
        this(ChaosToken.parseTokenListString(tokenString));
    }

    /**
     * currentBag keeps the given order here. The next sort happens on the first add or on
     * initialize().
     */
    public TokenBag(List<ChaosToken> tokens) {
        this();

        for (ChaosToken token : tokens) {
            originalBag.add(token);
            currentBag.add(new BagToken(token));
        }
    }

    /**
     * Rebuilds currentBag from scratch, discarding drawn and sealed state and any tokens added
     * with addToken(). Campaign additions go in before removals. Since a token value is never in
     * both lists, removals only take original copies. The final sort keeps the order canonical,
     * which equals() depends on because list equality is order-sensitive.
     */
    public void initialize() {
        currentBag = new ArrayList<>();
        if (originalBag != null) {
            for (ChaosToken token : originalBag) {
                currentBag.add(new BagToken(token));
            }
        }
        for (ChaosToken token : campaignAddedTokens) {
            currentBag.add(new BagToken(token, true));
        }
        for (ChaosToken token : campaignRemovedTokens) {
            removeToken(token);
        }
        Collections.sort(currentBag);

    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    public int getTokenCount() {
        return currentBag.size();
    }

    public BagToken getToken(int i) {
        return currentBag.get(i);
    }

    /**
     * Checks to see if this token is at max occurrence already
     */
    public boolean isMaxCount(ChaosToken token) {
        // Counts every copy, including sealed and campaign ones.
        return getTokenCount(token, false) >= token.getMaxCount();
    }

    /**
     * Count the number of this token in the bag
     */
    public int getTokenCount(ChaosToken token, boolean campaignOnly) {
        // Matching uses equals(). With campaignOnly, copies not flagged as campaign tokens are
        // skipped.
        int count = 0;
        for (BagToken bagToken : currentBag) {
            if (bagToken.getToken().equals(token)) {
                if (campaignOnly && !bagToken.isCampaignToken()) {
                    continue;
                }
                count++;
            }
        }
        return count;
    }

    public int getSealedTokenCount(ChaosToken token) {
        int sealedCount = 0;
        for (int i = 0; i < currentBag.size(); i++) {
            if (currentBag.get(i).getToken().equals(token)
                    && (currentBag.get(i).getTokenState() == ChaosTokenState.SEALED)) {
                sealedCount++;
            }
        }
        return sealedCount;
    }

    /**
     * True when no token is AVAILABLE, so a non-empty bag with every token sealed or drawn also
     * counts as empty. drawToken() needs this to guarantee its loop ends.
     */
    public boolean isEmpty() {
        for (int i = 0; i < currentBag.size(); i++) {
            if (currentBag.get(i).getTokenState() == ChaosTokenState.AVAILABLE) {
                return false;
            }
        }
        return true;
    }

    /**
     * A plain token, not recorded as a campaign change, so initialize() drops it.
     */
    public void addToken(ChaosToken token) {
        currentBag.add(new BagToken(token));
        Collections.sort(currentBag);
    }

    public void addCampaignToken(ChaosToken token) {

        // BLESS and CURSE tokens are never campaign tokens; they go
        // straight into the bag.
        if (token == ChaosToken.BLESS || token == ChaosToken.CURSE) {
            addToken(token);
            return;
        }
        // Guards against the transient lists being null, as they are on a deserialized object
        // before readResolve.
        if (campaignAddedTokens == null) {
            campaignAddedTokens = new ArrayList<>();
        }
        if (campaignRemovedTokens == null) {
            campaignRemovedTokens = new ArrayList<>();
        }

        // If a token was removed for the campaign and is then added again,
        // it is no longer a campaign removal and goes back into the bag as
        // a normal token.
        if (campaignRemovedTokens.contains(token)) {
            // remove(Object) drops one recorded removal, so two removals of the same token need
            // two additions to cancel.
            campaignRemovedTokens.remove(token);
            if (currentBag != null) {
                currentBag.add(new BagToken(token));
                Collections.sort(currentBag);
            }
        } else {
            campaignAddedTokens.add(token);
            if (currentBag != null) {
                currentBag.add(new BagToken(token, true  /* isCampaignToken */));
                Collections.sort(currentBag);
            }
        }
    }

    public void removeCampaignToken(ChaosToken token) {
        // BLESS and CURSE tokens are never campaign tokens; they are
        // removed from the bag directly.
        if (token == ChaosToken.BLESS || token == ChaosToken.CURSE) {
            removeToken(token);
            return;
        }
        if (campaignAddedTokens == null) {
            campaignAddedTokens = new ArrayList<>();
        }
        if (campaignRemovedTokens == null) {
            campaignRemovedTokens = new ArrayList<>();
        }

        // If a token was added for the campaign and is then removed, it is
        // no longer a campaign addition and is simply taken out of the bag.
        if (campaignAddedTokens.contains(token)) {
            campaignAddedTokens.remove(token);

            // Remove from the current bag
            for (int i = currentBag.size() - 1; i >= 0; i--) {
                // Takes the last matching copy by equals(), whatever its seal state or campaign
                // flag.
                if (currentBag.get(i).getToken().equals(token)) {
                    currentBag.remove(i);
                    break;
                }
            }
        } else {
            // The removal is recorded even when no copy is in the bag. The loop below only decides
            // whether removeToken() has anything to take.
            campaignRemovedTokens.add(token);
            if (currentBag != null) {
                // Remove from current bag
                for (int i = currentBag.size() - 1; i >= 0; i--) {
                    if (currentBag.get(i).getToken().equals(token)) {
                        removeToken(token);
                        break;
                    }
                }
            }
        }
    }

    // Clears all campaign added and removed tokens.
    public void clearCampaignTokens() {
        // Only the records are cleared. Tokens already placed in or taken out of currentBag stay
        // until initialize() rebuilds it.
        campaignAddedTokens.clear();
        campaignRemovedTokens.clear();
    }

    /**
     * Matches by identity, which for enum constants is the same as equals(). Does nothing when no
     * copy is present.
     */
    public void removeToken(ChaosToken token) {

        // Remove the last non-sealed copy
        boolean checkedAny = false;
        for (int i = currentBag.size() - 1; i >= 0; i--) {
            BagToken currentToken = currentBag.get(i);

            if (currentToken.getTokenState() != ChaosTokenState.SEALED
                    && currentToken.getToken() == token) {
                currentBag.remove(currentToken);
                return;
            }
            // checkedAny stays false only for an empty bag, which skips the second pass.
            checkedAny = true;
        }

        // No unsealed copy found, so remove a sealed one
        if (checkedAny) {
            for (int i = currentBag.size() - 1; i >= 0; i--) {
                if (currentBag.get(i).getToken() == token) {
                    currentBag.remove(i);
                    return;
                }
            }
        }
    }

    // Tokens added to the bag for this campaign
    public List<ChaosToken> getCampaignAddedTokens() {
        // Returns a copy, so callers can sort or change it without touching the recorded changes.
        return new ArrayList<>(campaignAddedTokens);
    }

    // Tokens removed from the bag for this campaign
    public List<ChaosToken> getCampaignRemovedTokens() {
        return new ArrayList<>(campaignRemovedTokens);
    }

    public void toggleSealedToken(int i) {
        // Out-of-range indexes are ignored.
        if (i >= 0 && i < currentBag.size()) {
            BagToken token = currentBag.get(i);
            if (token.getTokenState() == ChaosTokenState.SEALED) {
                token.unseal();
            } else {
                token.seal();
            }
        }
    }

    // Picks the first unsealed token it finds that matches and seals it
    public void sealToken(ChaosToken token) {
        // Scans from the end, so the highest-index matching copy in any state other than SEALED is
        // sealed. Nothing happens if none match.
        for (int i = currentBag.size() - 1; i >= 0; i--) {
            BagToken currentToken = currentBag.get(i);
            if (currentToken.getToken() == token) {
                if (currentToken.getTokenState() != ChaosTokenState.SEALED) {
                    toggleSealedToken(i);
                    return;
                }
            }
        }
    }

    public void unsealAllTokens() {

        for (BagToken token : currentBag) {
            if (token.getTokenState() == ChaosTokenState.SEALED) {
                token.unseal();
            }
        }
    }

    public void resetBag() {

        // Traverse in reverse order because some tokens are removed,
        // so removals don't shift elements we haven't visited yet
        for (int i = currentBag.size() - 1; i >= 0; i--) {
            // DRAWN_AND_REMOVED tokens leave the list for good. All others go through
            // returnToBag().
            if (currentBag.get(i).getTokenState() == ChaosTokenState.DRAWN_AND_REMOVED) {
                currentBag.remove(i);
            } else {
                currentBag.get(i).returnToBag();
            }
        }
    }

    public ChaosToken drawToken(boolean removePermanent) {
        if (!isEmpty()) {
            int x = -1;
            // Redraws until an AVAILABLE token is hit, giving each available token an equal
            // chance. The isEmpty() check guarantees at least one exists, so the loop ends.
            while (x == -1) {
                x = picker.nextInt(currentBag.size());

                if (currentBag.get(x).getTokenState() != ChaosTokenState.AVAILABLE) {
                    // pick again
                    x = -1;
                }
            }

            BagToken drawnToken = currentBag.get(x);
            drawnToken.draw(removePermanent);
            // Permanently drawn BLESS and CURSE leave the list at once. Other tokens stay with the
            // state draw() gave them until resetBag().
            if (removePermanent
                && (drawnToken.getToken() == ChaosToken.BLESS
                    || drawnToken.getToken() == ChaosToken.CURSE)) {
                currentBag.remove(x);
            }

            return drawnToken.getToken();
        } else {
            return null;
        }
    }

    // The number of this token type that has been drawn.
    public int getDrawnCount(ChaosToken tokenType) {
        int count = 0;
        for (BagToken token : currentBag) {
            if (token.getToken() == tokenType && token.isDrawn()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Resets the bag and pulls the next token.
     */
    public ChaosToken resetAndDraw(boolean removePermanent) {
        resetBag();
        return drawToken(removePermanent);
    }

    /**
     * Every token, in list order, is followed by a comma. A non-empty result always ends with one,
     * and an empty bag yields an empty string.
     */
    public String getFullBagString() {
        StringBuilder bagList = new StringBuilder();
        for (int i = 0; i < currentBag.size(); i++) {
            bagList.append(currentBag.get(i).getToken());
            bagList.append(",");
        }
        return bagList.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o){
            return true;
        }
        if (o == null || getClass() != o.getClass()){
            return false;
        }
        TokenBag tokenBag = (TokenBag) o;
        // Only currentBag is compared, in order. Difficulty, originalBag and the campaign records
        // don't count, and hashCode() follows the same rule.
        return currentBag.equals(tokenBag.currentBag);
    }

    @Override
    public int hashCode() {
        return currentBag.hashCode();
    }

    @Override
    public TokenBag clone() {
        try {
            // The lists are new, but the BagToken objects in currentBag are shared. Sealing or
            // drawing through the clone changes the original's tokens too.
            TokenBag clone = (TokenBag)super.clone();
            clone.difficulty = difficulty;
            if (currentBag != null) {
                clone.currentBag = new ArrayList<>();
                clone.currentBag.addAll(currentBag);
            }
            if (originalBag != null) {
                clone.originalBag = new ArrayList<>();
                clone.originalBag.addAll(originalBag);
            }
            if (campaignAddedTokens != null) {
                clone.campaignAddedTokens = new ArrayList<>();
                clone.campaignAddedTokens.addAll(campaignAddedTokens);
            }
            if (campaignRemovedTokens != null) {
                clone.campaignRemovedTokens = new ArrayList<>();
                clone.campaignRemovedTokens.addAll(campaignRemovedTokens);
            }
            return clone;
        } catch (CloneNotSupportedException e) {
            // Not reached in practice because the class implements Cloneable.
            return null;
        }
    }

    /**
     * Runs after Java or XStream deserialization. The campaign records are transient and never
     * stored, so a loaded bag always starts with none.
     */
    private Object readResolve() {
        Log.e("KEA", "Read resolve");
        campaignAddedTokens = new ArrayList<>();
        campaignRemovedTokens = new ArrayList<>();
        return this;
    }
}
