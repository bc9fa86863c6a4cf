/*
 * Models one campaign loaded from XML with its difficulty bags, difficulty options and scenario
 * listings, and keeps per-campaign token changes in the app's SharedPreferences. getTokenBag picks
 * the bag for a difficulty, then applies the stored added and removed tokens. setModifiedTokens,
 * resetModifiedTokens and hasModifiedTokens write, clear and test those same two preference
 * entries, keyed by campaign name. Standalone campaigns carry no bags of their own, so
 * ScenarioListing builds theirs instead.
 */
package com.syrorix.chaosbag.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.syrorix.chaosbag.BaseApplication;
import com.syrorix.chaosbag.ui.SharedPreferenceConstants;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@XStreamAlias("campaign")
public class Campaign implements Serializable {
    @XStreamAlias("name")
    @XStreamAsAttribute
    private String name;

    @XStreamAlias("tokenBag")
    @XStreamImplicit
    private List<TokenBag> tokenDefinitions;

    @XStreamAlias("difficultyOption")
    @XStreamImplicit
    private List<Difficulty> difficultyOptions;

    @XStreamAlias("scenario")
    @XStreamImplicit
    private List<ScenarioListing> scenarios;

    public static final String STANDALONE_NAME = "Standalone";
    public static final String EDGE_OF_THE_EARTH_NAME = "Edge of the Earth";

    public String getName() {
        return name;
    }

    /**
     * Returns a new list: the XML options plus one mixed option per base level present, appended
     * after them, e.g. [EASY, STANDARD] gives [EASY, STANDARD, MIXED_EASY_HARD,
     * MIXED_STANDARD_HARD]. List.contains uses the enum's identity equals, so ES or HE entries add
     * no mixed options.
     */
    public List<Difficulty> getDifficultyOptions(){
        List<Difficulty> result = new ArrayList<>();
        if(difficultyOptions != null){
            result.addAll(difficultyOptions);
        }

        // All campaigns get the Mixed Difficulties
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

    /**
     * A new list, so callers can't reorder the campaign's own scenarios, but the listings in it
     * are the same objects, which lets CampaignList set their parent.
     */
    public List<ScenarioListing> getScenarios(){
        return new ArrayList<>(scenarios);
    }

    /**
     * Returns null for standalone campaigns or when no pool matches; otherwise the first matching
     * pool is cloned, and the stored added tokens, then the stored removed tokens, are applied to
     * the bag that clone() returns.
     */
    TokenBag getTokenBag(Difficulty difficulty){
        if(isStandalone()) {
            return null;
        }

        TokenBag bag = null;
        // Mixed difficulties are handled by the scenario
        for(TokenBag pool : tokenDefinitions){
            if(pool.getDifficulty().equals(difficulty)){
                bag =  pool.clone();
                break;
            }
        }
        if(bag == null){
            return null;
        }
        // Add in extra tokens
        for(ChaosToken token : loadAddedTokens()){
            bag.addCampaignToken(token);
        }
        // Remove tokens
        for(ChaosToken token : loadRemovedTokens()){
            bag.removeCampaignToken(token);
        }
        return bag;
    }

    private List<ChaosToken> loadAddedTokens(){
        SharedPreferences preferences = BaseApplication.getAppContext()
                .getSharedPreferences(SharedPreferenceConstants.PREFS_FILE_KEY,
                        Context.MODE_PRIVATE);
        // The empty default means a campaign with no saved additions gets an empty list back from
        // parseTokenListString.
        String tokenList = preferences.getString(getAddedTokenPrefKey(),"");
        return ChaosToken.parseTokenListString(tokenList);
    }

    private List<ChaosToken> loadRemovedTokens(){
        SharedPreferences preferences = BaseApplication.getAppContext()
                .getSharedPreferences(SharedPreferenceConstants.PREFS_FILE_KEY,
                        Context.MODE_PRIVATE);
        String tokenList = preferences.getString(getRemovedTokenPrefKey(), "");
        return ChaosToken.parseTokenListString(tokenList);
    }

    public void setModifiedTokens(List<ChaosToken> added, List<ChaosToken> removed){
        SharedPreferences preferences = BaseApplication.getAppContext()
                .getSharedPreferences(SharedPreferenceConstants.PREFS_FILE_KEY,
                        Context.MODE_PRIVATE);

        // An empty list removes the key rather than storing an empty string, so hasModifiedTokens
        // turns false once both lists are empty.
        if(added.isEmpty()){
            preferences.edit().remove(getAddedTokenPrefKey()).apply();
        } else {
            String tokenList = ChaosToken.buildTokenListString(added);
            preferences.edit().putString(getAddedTokenPrefKey(), tokenList).apply();
        }
        if(removed.isEmpty()){
            preferences.edit().remove(getRemovedTokenPrefKey()).apply();
        } else {
            String tokenList = ChaosToken.buildTokenListString(removed);
            preferences.edit().putString(getRemovedTokenPrefKey(), tokenList).apply();
        }
    }

    public void resetModifiedTokens(){
        BaseApplication.getAppContext()
                .getSharedPreferences(SharedPreferenceConstants.PREFS_FILE_KEY,
                        Context.MODE_PRIVATE)
                .edit().remove(getAddedTokenPrefKey())
                .remove(getRemovedTokenPrefKey())
                .apply();
    }

    public boolean hasModifiedTokens(){
        SharedPreferences prefs = BaseApplication.getAppContext()
                .getSharedPreferences(SharedPreferenceConstants.PREFS_FILE_KEY,
                        Context.MODE_PRIVATE);
        return prefs.contains(getAddedTokenPrefKey()) || prefs.contains(getRemovedTokenPrefKey());
    }

    /**
     * Only the exact name in STANDALONE_NAME counts; both getTokenBag methods branch on this.
     */
    public boolean isStandalone(){
        return STANDALONE_NAME.equals(name);
    }

    public boolean includeFrost(){
        return EDGE_OF_THE_EARTH_NAME.equals(name);
    }


    /**
     * Keys join a shared prefix with the campaign name, so each campaign keeps its own added and
     * removed lists.
     */
    private String getAddedTokenPrefKey(){
        return SharedPreferenceConstants.CAMPAIGN_TOKENS_KEY_BASE + name;
    }

    private String getRemovedTokenPrefKey(){
        return SharedPreferenceConstants.CAMPAIGN_REMOVED_TOKENS_KEY_BASE + name;
    }
}
