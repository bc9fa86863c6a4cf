/*
 * Describes one scenario from the campaigns XML: its difficulty options, token effect texts,
 * optional own token bags and extra tokens. getTokenBag builds the playing bag, taking it from the
 * scenario for standalone campaigns and from the campaign otherwise, and getTokenEffect looks up a
 * token's text. Each mixed difficulty takes its bag from its first named level and its effects
 * from the opposite ES or HE group. getDifficultyOptions falls back to the parent campaign set by
 * CampaignList.
 */
package com.syrorix.chaosbag.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@XStreamAlias("scenario")
public class ScenarioListing implements Serializable {
    @XStreamAlias("name")
    @XStreamAsAttribute
    private String name;

    @XStreamAlias("sideQuestOnly")
    private boolean sideQuestOnly;

    @XStreamAlias("difficultyOption")
    @XStreamImplicit
    private List<Difficulty> difficultyOptions;

    @XStreamAlias("tokenEffect")
    @XStreamImplicit
    private List<TokenEffect> tokens;

    @XStreamAlias("tokenBag")
    @XStreamImplicit
    private  List<TokenBag> tokenDefinitions;

    @XStreamAlias("addToken")
    @XStreamImplicit
    private List<AdditionalToken> additionalTokens;

    private Campaign parentCampaign;

    public static final String CUSTOM_NAME = "Custom Scenario";

    public String getName() {
        return name;
    }

    public boolean isCustom() {
        return name != null && name.startsWith(CUSTOM_NAME);
    }

    public boolean isSideQuestOnly(){
        return sideQuestOnly;
    }

    public int getCustomIndex() {
        // Return the number after the last space of the custom scenario name -- ie, Custom Scenario 1, Custom Scenario 2, etc
        if(!isCustom()) {
            return -1;
        }
        // For example, "Custom Scenario 2" has its last space at index 15, so substring(16) is "2"
        // and the result is 2.
        int lastSpaceIndex = name.lastIndexOf(" ");
        return Integer.parseInt(name.substring(lastSpaceIndex + 1));
    }

    public List<Difficulty> getDifficultyOptions(){
        // Scenarios without their own difficulties pull them from the campaign instead
        if(difficultyOptions == null && parentCampaign != null) {
            List<Difficulty> fromCampaign = parentCampaign.getDifficultyOptions();
            if(fromCampaign != null && fromCampaign.size() > 0) {
                return fromCampaign;
            }
        }

        // With no options of its own and no parent, this returns an empty list.
        List<Difficulty> result = new ArrayList<>();
        if(difficultyOptions != null) {
            result.addAll(difficultyOptions);
        }

        // All scenarios get the mixed difficulties
        if(result.contains(Difficulty.EASY)){
            result.add(Difficulty.MIXED_EASY_HARD);
        }
        if(result.contains(Difficulty.STANDARD)){
            result.add(Difficulty.MIXED_STANDARD_HARD);
        }
        if(result.contains(Difficulty.HARD)){
            result.add(Difficulty.MIXED_HARD_STANDARD);
        }
        if(result.contains(Difficulty.EXPERT)){
            result.add(Difficulty.MIXED_EXPERT_STANDARD);
        }

        return result;
    }

    public String getTokenEffect(Difficulty difficulty, ChaosToken token){
        if(token == null){
            return null;
        }
        if(tokens == null){
            return null;
        }

        // The 4 mixed difficulties use the token effects of the opposite difficulty group
        if(difficulty == Difficulty.MIXED_EASY_HARD || difficulty == Difficulty.MIXED_STANDARD_HARD){
            difficulty = Difficulty.HE;
        } else if(difficulty == Difficulty.MIXED_HARD_STANDARD || difficulty == Difficulty.MIXED_EXPERT_STANDARD){
            difficulty = Difficulty.ES;
        }
        // The first listed effect with a matching difficulty and the same token constant wins.
        for(TokenEffect te : tokens){
            if(te.getDifficulty().equals(difficulty)
                    && te.getToken() == token){
                return te.getEffect();
            }
        }
        // No special effect for that token
        return null;
    }

    public TokenBag getTokenBag(Campaign containingCampaign, Difficulty difficulty) {
        // Each mixed level is mapped to the level its bag comes from, the first word of its name;
        // the additional tokens below are then matched against that mapped level.
        if(difficulty == Difficulty.MIXED_EASY_HARD){
            difficulty = Difficulty.EASY;
        } else if(difficulty == Difficulty.MIXED_STANDARD_HARD){
            difficulty = Difficulty.STANDARD;
        } else if(difficulty == Difficulty.MIXED_HARD_STANDARD){
            difficulty = Difficulty.HARD;
        } else if(difficulty == Difficulty.MIXED_EXPERT_STANDARD){
            difficulty = Difficulty.EXPERT;
        }

        TokenBag bag = null;
        if(containingCampaign.isStandalone()) {
            // Standalone scenarios define their own bags
            for (TokenBag pool : tokenDefinitions) {
                if (pool.getDifficulty().equals(difficulty)) {
                    bag = pool.clone();
                }
            }
            if(bag == null) {
                // When you just have to have a bag object
                bag = new TokenBag();
            }
        } else {
            // This is null when the campaign has no pool for the difficulty, and that null is
            // returned unchanged.
            bag = containingCampaign.getTokenBag(difficulty);
        }

        // Add in extra tokens
        if(bag != null) {
            bag.initialize();
            if(additionalTokens != null) {
                for (AdditionalToken additional : additionalTokens) {
                    // If a difficulty is specified, it must match the chosen difficulty
                    if(additional.getDifficulty() == null || additional.getDifficulty().equals(difficulty)) {
                        bag.addToken(additional.getToken());
                    }
                }
            }
        }
        return bag;
    }

    /**
     * Set by CampaignList after loading; until then getDifficultyOptions uses only the scenario's
     * own options.
     */
    public void setParentCampaign(Campaign c){
        parentCampaign = c;
    }
}
