/*
 * Wraps one ChaosToken with its drawn or sealed state and a flag marking it as a campaign token,
 * and round-trips through a colon-separated string. Tokens start AVAILABLE, and draw, seal, unseal
 * and returnToBag move them between states. compareTo orders bag tokens by the token enum's
 * declaration order.
 */
package com.syrorix.chaosbag.data;

import java.io.Serializable;

/**
 * Class to keep track of tokens in the bag, and their status
 *
 */
public class BagToken implements Serializable, Comparable<BagToken> {
    private ChaosToken token;
    private ChaosTokenState state;
    private boolean campaignToken;

    public BagToken(ChaosToken token, boolean isCampaignToken){
        this.token = token;
        this.state = ChaosTokenState.AVAILABLE;
        this.campaignToken = isCampaignToken;
    }

    public BagToken(ChaosToken token){
        this(token, false);
    }

    // Serialization
    public BagToken(String storedData){
        // Expects the toString form, e.g. "MINUS_1:DRAWN:true"; the first part goes to
        // ChaosToken.fromString, which takes the constant name and not the display string.
        String[] data = storedData.split(":");
        token = ChaosToken.fromString(data[0]);
        state = ChaosTokenState.valueOf(data[1]);
        campaignToken = Boolean.parseBoolean(data[2]);
    }

    // Accessors
    public ChaosToken getToken(){return token;}
    public boolean isCampaignToken(){return campaignToken;}
    public ChaosTokenState getTokenState(){return state;}

    // Modifiers
    public void seal(){
        state = ChaosTokenState.SEALED;
    }
    public void unseal(){
        if(state == ChaosTokenState.SEALED) {
            state = ChaosTokenState.AVAILABLE;
        }
    }
    public void draw(boolean removeUsedBlessAndCurse){
        if(removeUsedBlessAndCurse &&
                (token == ChaosToken.BLESS || token == ChaosToken.CURSE)){
            state = ChaosTokenState.DRAWN_AND_REMOVED;
        } else {
            state = ChaosTokenState.DRAWN;
        }
    }
    public boolean isDrawn(){
        return state == ChaosTokenState.DRAWN || state == ChaosTokenState.DRAWN_AND_REMOVED;
    }

    public void returnToBag(){
        // Only DRAWN goes back, so a BLESS or CURSE drawn with removal stays DRAWN_AND_REMOVED,
        // and sealed tokens stay sealed.
        if(state == ChaosTokenState.DRAWN) {
            state = ChaosTokenState.AVAILABLE;
        }
    }

    @Override
    public int compareTo(BagToken other){
        return this.token.compareTo(other.token);
    }

    @Override
    public String toString(){
        return token.toString() + ":" + state.name() + ":" + campaignToken;
    }
}
