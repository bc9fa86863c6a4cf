package com.syrorix.chaosbag.ui;

/**
 * This interface just contains common constants that are used as keys for
 * preferences.
 */
public interface SharedPreferenceConstants {

    /**
     * Interface fields are implicitly static and final. Despite the name, the scenario selection
     * and custom bags are also stored in this file.
     */
    public static String PREFS_FILE_KEY = "com.syrorix.chaosbag.TutorialProgress";

    public static String SELECTED_CAMPAIGN = "selectedCampaign";

    public static String SELECTED_SCENARIO = "selectedScenario";

    public static String SELECTED_DIFFICULTY = "selectedDifficulty";

    /**
     * The scenario's custom index is appended, for example "customBagContents3".
     */
    public static String CUSTOM_BAG_KEY = "customBagContents";

    public static String CAMPAIGN_REMOVED_TOKENS_KEY_BASE = "RemovedCampaignTokens-";

    public static String CAMPAIGN_TOKENS_KEY_BASE = "CampaignTokens-";
}
