/*
 * Drives a screen where three linked marquee selectors pick a campaign, a scenario and a
 * difficulty, and a grid shows the token bag that results. A change flows down the chain. A new
 * campaign rebuilds the scenario and difficulty lists, the grid and the reset button. A new
 * scenario rebuilds the difficulty list and the grid, and may show a scenario tutorial. A new
 * difficulty only refreshes the grid. Every lookup maps a selector's current label back to data
 * objects by name. The three labels are saved to SharedPreferences in onStop and restored in
 * onStart, using the preferences opened in onAttach. Pressing Start sends the looked-up values to
 * the host's listener.
 */
package com.syrorix.chaosbag.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupMenu;

import com.syrorix.chaosbag.R;
import com.syrorix.chaosbag.data.Campaign;
import com.syrorix.chaosbag.data.CampaignList;
import com.syrorix.chaosbag.data.ChaosToken;
import com.syrorix.chaosbag.data.Difficulty;
import com.syrorix.chaosbag.data.ScenarioListing;
import com.syrorix.chaosbag.data.TokenBag;
import com.syrorix.chaosbag.ui.tutorial.Tutorial;
import com.syrorix.chaosbag.ui.tutorial.TutorialHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * This fragment handles the Scenario Selection screen. Once all the desired
 * options are chosen, then the user pushes the 'Start' button. The hosting
 * Activity should set a StartScenarioListener via this fragment's
 * setOnScenarioStartListener() so that the activity can be notified when the
 * 'Start' button is pushed.
 */
public class ScenarioSelectionFragment extends Fragment {

    @SuppressWarnings("unused")
    private static final String TAG = "ScenarioSelectionFragment";
    /**
     * Holds the same string as SharedPreferenceConstants.PREFS_FILE_KEY. The file opened with it
     * stores both the saved selector labels and any saved custom bag contents.
     */
    private static final String PREFS_FILE_KEY = "com.syrorix.chaosbag.TutorialProgress";

    private MarqueeSelectorView campaignChoice;
    private MarqueeSelectorView.OnMarqueeSelectionChangedListener campaignSelectionListener;
    private MarqueeSelectorView scenarioChoice;
    private MarqueeSelectorView difficultyChoice;
    private ChaosBagGridView bagContents;

    private ImageButton startButton;

    /**
     * Filled once in onCreateView. getSelectedCampaign and getSelectedScenario resolve labels
     * against this list, so campaign names need to be unique for a lookup to be unambiguous.
     */
    private List<Campaign> mCampaignList;
    private CampaignList campaigns;
    private PopupMenu popupMenu;
    private ImageButton popupMenuButton;
    private TutorialHelper tutorialHelper;

    private ImageButton resetCampaignButton;
    /**
     * Both fade animators act on the reset button's alpha. updateResetButtonVisibility cancels
     * whichever is running before it decides whether to start either one.
     */
    private Animator resetFadeIn;
    private Animator resetFadeOut;

    private Context context;

    /**
     * The associated listener that is used to handle the 'start' button press
     * event.
     */
    private StartScenarioListener startListener;

    private SharedPreferences prefs;

    /**
     * Screen width in pixels. It stays 0 until onCreateAnimator first measures the display, and is
     * reused after that.
     */
    private float mDisplayWidth;

    public static ScenarioSelectionFragment newInstance() {
        return new ScenarioSelectionFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Keeps this instance, and so its fields, across configuration changes instead of building
        // a new fragment.
        setRetainInstance(true);

        View view = inflater.inflate(R.layout.fragment_scenario_selection,
                container, false);
        campaignChoice = (MarqueeSelectorView) view
                .findViewById(R.id.campaign_choice);
        // The order matters. Difficulty options depend on the scenario that updateScenarioChoices
        // leaves selected, and the token grid depends on all three choices. The reset button
        // reflects the newly selected campaign's modified tokens.
        campaignSelectionListener = new MarqueeSelectorView.OnMarqueeSelectionChangedListener() {
            public void onSelectionChanged(MarqueeSelectorView view,
                    String selectedLabel) {
                updateScenarioChoices();
                updateDifficultyChoices();
                updateTokenGrid();
                updateResetButtonVisibility();
            }
        };
        campaignChoice.setSelectionChangedListener(campaignSelectionListener);
        scenarioChoice = (MarqueeSelectorView) view
                .findViewById(R.id.scenario_choice);
        // The campaign is unchanged here, so only the difficulty list and the grid are rebuilt.
        // After that, checkScenarioBasedTutorials can find token views in the refreshed grid.
        scenarioChoice
                .setSelectionChangedListener(new MarqueeSelectorView.OnMarqueeSelectionChangedListener() {
                    public void onSelectionChanged(MarqueeSelectorView view,
                            String selectedLabel) {
                        updateDifficultyChoices();
                        updateTokenGrid();
                        checkScenarioBasedTutorials();
                    }
                });

        difficultyChoice = (MarqueeSelectorView) view
                .findViewById(R.id.difficulty_choice);
        // Difficulty affects only the token bag, so no list is rebuilt here.
        difficultyChoice
                .setSelectionChangedListener(new MarqueeSelectorView.OnMarqueeSelectionChangedListener() {
                    public void onSelectionChanged(MarqueeSelectorView view,
                            String selectedLabel) {
                        updateTokenGrid();
                    }
                });

        bagContents = (ChaosBagGridView) view
                .findViewById(R.id.token_bag_contents);

        popupMenuButton = (ImageButton) view.findViewById(R.id.menu_button);
        // The menu is anchored to the menu button and appears when that button is clicked.
        popupMenu = new PopupMenu(getActivity(), popupMenuButton);
        popupMenu.getMenuInflater().inflate(R.menu.menu_scenario_selection,
                popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                case R.id.show_about:
                    FragmentTransaction ft = getFragmentManager()
                            .beginTransaction();
                    AboutFragment dialog = AboutFragment.newInstance();
                    dialog.show(ft, "aboutFragment");
                    return true;
                case R.id.reshow_tutorial:
                    // Progress is cleared before showFirstTimeTutorials runs, so the first-time
                    // tutorials can show again right away.
                    tutorialHelper.resetTutorials();
                    showFirstTimeTutorials();
                    return true;
                }
                // Item ids not handled above are still reported as consumed.
                return true;
            }
        });
        popupMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupMenu.show();
            }
        });

        startButton = (ImageButton) view.findViewById(R.id.start_button);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A press with no listener does nothing, for example after onDetach has cleared
                // it.
                if (startListener == null) {
                    return;
                }
                // All four values are recomputed from the selectors' labels at the moment of the
                // press. The campaign, scenario and token bag lookups can yield null.
                startListener.onScenarioStart(getSelectedCampaign(),
                        getSelectedScenario(), getSelectedDifficulty(),
                        getSelectedTokenBag());
            }
        });

        resetCampaignButton = (ImageButton) view
                .findViewById(R.id.reset_campaign_button);
        resetCampaignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetCampaignBag();
            }
        });
        // Fades alpha from 0 to 1 over 200 ms.
        resetFadeIn = ObjectAnimator.ofFloat(resetCampaignButton, "alpha", 0f,
                1f);
        resetFadeIn.setDuration(200);
        resetFadeIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Alpha is forced to 0 before the button becomes visible, so it never shows at
                // full opacity for a frame before the fade.
                resetCampaignButton.setAlpha(0f);
                resetCampaignButton.setVisibility(View.VISIBLE);
            }
        });

        resetFadeOut = ObjectAnimator.ofFloat(resetCampaignButton, "alpha", 1f,
                0f);
        resetFadeOut.setDuration(200);
        resetFadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // A running fade-in is cancelled so that two animators never drive alpha at the
                // same time.
                if (resetFadeIn.isRunning()) {
                    resetFadeIn.cancel();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The button is set INVISIBLE rather than GONE. updateResetButtonVisibility tests
                // for INVISIBLE, and this keeps the button's layout space.
                resetCampaignButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled fade-out also leaves the button INVISIBLE, so the visibility check
                // that follows a cancel sees it as hidden.
                resetCampaignButton.setVisibility(View.INVISIBLE);
            }
        });

        // Now populate our data
        campaigns = new CampaignList();
        mCampaignList = campaigns.getCampaigns(getActivity());
        // Only the campaign selector is filled here. The scenario and difficulty lists are built
        // by updateScenarioChoices and updateDifficultyChoices, which the campaign listener calls.
        initializeCampaignChoices();

        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A null value means nothing was saved, and the current selection is kept. The campaign is
        // restored first because the scenario list depends on it, and the scenario before the
        // difficulty for the same reason.
        String campaignChoice = prefs.getString(
                SharedPreferenceConstants.SELECTED_CAMPAIGN, null);
        String scenarioChoice = prefs.getString(
                SharedPreferenceConstants.SELECTED_SCENARIO, null);
        String difficultyChoice = prefs.getString(
                SharedPreferenceConstants.SELECTED_DIFFICULTY, null);
        if (campaignChoice != null) {
            this.campaignChoice.setSelectedItem(campaignChoice);
        }
        if (scenarioChoice != null) {
            this.scenarioChoice.setSelectedItem(scenarioChoice);
        }
        if (difficultyChoice != null) {
            this.difficultyChoice.setSelectedItem(difficultyChoice);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.context = activity;

        // prefs is set here because onStart, onStop and getSelectedTokenBag all read it, and they
        // all run after attach.
        prefs = activity.getSharedPreferences(PREFS_FILE_KEY, Context.MODE_PRIVATE);

        tutorialHelper = new TutorialHelper(activity);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Show the first-time tutorials after a short delay.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                showFirstTimeTutorials();
            }
        };
        // Runs 500 ms later on a Handler bound to the calling (main) thread. Every resume posts it
        // again, and TutorialHelper decides what actually appears.
        new Handler().postDelayed(r, 500);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host's listener when the fragment leaves the activity.
        startListener = null;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Saves the current labels of all three selectors. onStart reads them back under the same
        // keys. apply() writes in the background.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(SharedPreferenceConstants.SELECTED_CAMPAIGN,
                campaignChoice.getSelectedItem());
        editor.putString(SharedPreferenceConstants.SELECTED_SCENARIO,
                scenarioChoice.getSelectedItem());
        editor.putString(SharedPreferenceConstants.SELECTED_DIFFICULTY,
                difficultyChoice.getSelectedItem());
        editor.apply();
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter,
            int nextAnimation) {
        // Hard-code a slide in from the left, and a slide out to the left,
        // regardless of where this fragment was started from.
        if (mDisplayWidth == 0) {
            Display display = getActivity().getWindowManager()
                    .getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            mDisplayWidth = size.x;
        }

        float start, end;
        if (enter) {
            start = -1 * mDisplayWidth;
            end = 0;
        } else {
            start = 0;
            end = -1 * mDisplayWidth;
        }
        Animator animation = ObjectAnimator.ofFloat(null, "translationX",
                start, end);
        animation.setDuration(300);
        return animation;
    }

    private void showFirstTimeTutorials() {
        // Five tutorials are handed to TutorialHelper.shouldShowTutorial in this order, each
        // anchored to the view it describes. The helper decides which of them to show.
        List<Tutorial> tutorials = new ArrayList<Tutorial>();
        tutorials.add(new Tutorial(TutorialHelper.KEY_SCENARIO_SELECT,
                campaignChoice, 1));
        tutorials.add(new Tutorial(TutorialHelper.KEY_MIXED_DIFFICULTY,
                difficultyChoice, 1));
        tutorials.add(new Tutorial(TutorialHelper.KEY_TOKENS_DISPLAYED,
                bagContents, 0));
        tutorials.add(new Tutorial(TutorialHelper.KEY_CUSTOM_SCENARIO,
                scenarioChoice, 1));
        tutorials.add(new Tutorial(TutorialHelper.KEY_START_SCENARIO,
                startButton, 0));
        tutorialHelper.shouldShowTutorial(tutorials);
    }

    /**
     * Assign a listener that gets notified when the user starts a scenario.
     */
    public void setOnScenarioStartListener(StartScenarioListener listener) {
        this.startListener = listener;
    }

    private void initializeCampaignChoices() {
        // Campaign labels follow the order of mCampaignList. Each label is a campaign name that
        // getSelectedCampaign later matches with equals.
        List<String> campaignNames = new ArrayList<String>();
        for (Campaign campaign : mCampaignList) {
            campaignNames.add(campaign.getName());
        }
        campaignChoice.setItemList(campaignNames);
    }

    /**
     * Linear search by name. It returns null when no campaign has the selected label, including
     * when nothing is selected.
     */
    private Campaign getSelectedCampaign() {
        String selectedName = campaignChoice.getSelectedItem();
        for (Campaign campaign : mCampaignList) {
            if (campaign.getName().equals(selectedName)) {
                return campaign;
            }
        }

        return null;
    }

    /**
     * The selected campaign is searched first, then every standalone campaign. This is needed
     * because updateScenarioChoices appends standalone scenarios to a regular campaign's list. The
     * method returns null if the label is not found.
     */
    private ScenarioListing getSelectedScenario() {
        Campaign campaign = getSelectedCampaign();
        String scenarioName = scenarioChoice.getSelectedItem();
        for (ScenarioListing scenario : campaign.getScenarios()) {
            if (scenario.getName().equals(scenarioName)) {
                return scenario;
            }
        }

        for (Campaign standaloneCampaign : mCampaignList) {
            if (standaloneCampaign.isStandalone()) {
                for (ScenarioListing scenario : standaloneCampaign
                        .getScenarios()) {
                    if (scenario.getName().equals(scenarioName)) {
                        return scenario;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A label that equals no Difficulty's getName(), including a null label, falls back to
     * STANDARD, so this method never returns null.
     */
    private Difficulty getSelectedDifficulty() {
        String difficultyName = difficultyChoice.getSelectedItem();
        for (Difficulty difficulty : Difficulty.values()) {
            if (difficulty.getName().equals(difficultyName)) {
                return difficulty;
            }
        }
        return Difficulty.STANDARD;
    }

    private void updateScenarioChoices() {
        Campaign campaign = getSelectedCampaign();
        // When no campaign matches, the scenario list is left as it was.
        if (campaign == null) {
            return;
        }
        List<String> scenarioNames = new ArrayList<String>();
        for (ScenarioListing scenario : campaign.getScenarios()) {
            scenarioNames.add(scenario.getName());
        }

        // Add in the standalone campaigns as scenarios, assuming this campaign
        // isn't itself a standalone.
        if (!campaign.isStandalone()) {
            for (Campaign c : mCampaignList) {
                if (c.isStandalone()) {
                    for (ScenarioListing scenario : c.getScenarios()) {
                        // Skip custom scenarios and side-quest-only scenarios.
                        if (!scenario.isCustom() && !scenario.isSideQuestOnly()) {
                            scenarioNames.add(scenario.getName());
                        }
                    }
                }
            }
        }
        scenarioChoice.setItemList(scenarioNames);
    }

    /**
     * Special method to just check the various scenario-triggered pop-up
     * tutorials.
     */
    private void checkScenarioBasedTutorials() {
        ScenarioListing scenario = getSelectedScenario();
        if (scenario == null) {
            return;
        }
        View viewToFollow = null;
        // For this scenario, the token to highlight depends on difficulty: EASY gives MINUS_2,
        // STANDARD gives MINUS_3, HARD gives MINUS_4 and EXPERT gives MINUS_5. Any other
        // difficulty leaves the token null and shows nothing.
        if ("The Essex County Express".equals(scenario.getName())) {
            ChaosToken tokenToFind = null;
            switch (getSelectedDifficulty()) {
            case EASY:
                tokenToFind = ChaosToken.MINUS_2;
                break;
            case STANDARD:
                tokenToFind = ChaosToken.MINUS_3;
                break;
            case HARD:
                tokenToFind = ChaosToken.MINUS_4;
                break;
            case EXPERT:
                tokenToFind = ChaosToken.MINUS_5;
                break;
            }
            if (tokenToFind == null) {
                return;
            }
            viewToFollow = bagContents.getFirstViewForToken(tokenToFind);
        } else if ("The Devourer Below".equals(scenario.getName())) {
            viewToFollow = bagContents
                    .getFirstViewForToken(ChaosToken.ELDER_THING);
        }

        // If we have a view to follow, create a Tutorial and post it for
        // display.
        if (viewToFollow != null) {
            // The posted Runnable defers the tutorial until the current selection callback has
            // returned, since that callback has just refreshed the grid this view belongs to. If
            // no view was found, nothing is posted.
            final View target = viewToFollow;
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    tutorialHelper.shouldShowTutorial(new Tutorial(
                            TutorialHelper.KEY_ADDED_BY_SCENARIO, target, 0));
                }
            };
            new Handler().post(r);
        }
    }

    private void updateDifficultyChoices() {
        Campaign campaign = getSelectedCampaign();
        ScenarioListing scenario = getSelectedScenario();

        // Custom scenarios hide the difficulty selector but keep its list and selection. Hiding
        // with INVISIBLE keeps its layout space.
        if (scenario.isCustom()) {
            difficultyChoice.setVisibility(View.INVISIBLE);
            return;
        }
        difficultyChoice.setVisibility(View.VISIBLE);

        // The label is captured before setItemList replaces the list, so it can be selected again
        // afterwards.
        String existingChoice = difficultyChoice.getSelectedItem();

        // A standalone campaign takes its difficulty options from the scenario, while a regular
        // campaign uses one campaign-wide list.
        List<Difficulty> difficulties = campaign.isStandalone() ? scenario
                .getDifficultyOptions() : campaign.getDifficultyOptions();
        List<String> difficultyNames = new ArrayList<String>();
        for (Difficulty difficulty : difficulties) {
            // The four mixed modes are labelled with resource description strings, and every other
            // difficulty uses its getName().
            switch (difficulty) {
            case MIXED_EASY_HARD:
                difficultyNames.add(getResources().getString(
                        R.string.mixed_easy_hard_desc));
                break;
            case MIXED_STANDARD_HARD:
                difficultyNames.add(getResources().getString(
                        R.string.mixed_standard_hard_desc));
                break;
            case MIXED_HARD_STANDARD:
                difficultyNames.add(getResources().getString(
                        R.string.mixed_hard_standard_desc));
                break;
            case MIXED_EXPERT_STANDARD:
                difficultyNames.add(getResources().getString(
                        R.string.mixed_expert_standard_desc));
                break;
            default:
                difficultyNames.add(difficulty.getName());
                break;
            }
        }
        difficultyChoice.setItemList(difficultyNames);

        // Try to select the existing difficulty choice if it's available; e.g.,
        // if it's custom and then we switch back to a real campaign. If we
        // haven't set one yet, default to standard.
        if (existingChoice != null) {
            // Reselects the previous label. "Standard" is used only when no label has been chosen
            // yet.
            difficultyChoice.setSelectedItem(existingChoice);
        } else {
            difficultyChoice.setSelectedItem("Standard");
        }
    }

    private void updateTokenGrid() {
        TokenBag tokenBag = getSelectedTokenBag();
        // tokenBag is null when no scenario is selected.
        bagContents.setTokenBag(tokenBag);
    }

    private TokenBag getSelectedTokenBag() {
        Campaign campaign = getSelectedCampaign();
        ScenarioListing scenario = getSelectedScenario();
        Difficulty difficulty = getSelectedDifficulty();
        if (scenario == null || difficulty == null) {
            return null;
        }

        // If this is a custom scenario, first check if we have a previously
        // saved token bag.
        String customBagKey = SharedPreferenceConstants.CUSTOM_BAG_KEY
                + scenario.getCustomIndex();
        String customBagContents = prefs.getString(customBagKey, null);
        if (scenario.isCustom() && customBagContents != null) {
            try {
                // If the saved string fails to parse, the exception is swallowed and the
                // scenario's default bag is used instead.
                return new TokenBag(customBagContents);
            } catch (Exception e) {
                // Just do nothing, and return the default token bag below
            }
        }

        return scenario.getTokenBag(campaign, difficulty);
    }

    private void resetCampaignBag() {
        // Clears the selected campaign's modified tokens, then refreshes the grid. After the
        // clear, updateResetButtonVisibility fades the button out.
        getSelectedCampaign().resetModifiedTokens();
        updateTokenGrid();
        updateResetButtonVisibility();
    }

    private void updateResetButtonVisibility() {
        Campaign campaign = getSelectedCampaign();

        // Cancel the fade in/out animations, if they are running, and figure
        // out which one we should now run.
        if (resetFadeOut.isRunning()) {
            resetFadeOut.cancel();
        }
        if (resetFadeIn.isRunning()) {
            resetFadeIn.cancel();
        }
        boolean hasModifiedTokens = campaign.hasModifiedTokens();
        // Only a change of state starts an animation. If the campaign has modified tokens and the
        // button is hidden, it fades in. If it has none and the button is visible, it fades out.
        // Otherwise nothing runs.
        if (hasModifiedTokens
                && resetCampaignButton.getVisibility() == View.INVISIBLE) {
            resetFadeIn.start();
        } else if (!hasModifiedTokens
                && resetCampaignButton.getVisibility() == View.VISIBLE) {
            resetFadeOut.start();
        }
    }

    /**
     * Callback interface for notifying the client that the 'start' button was
     * pushed.
     */
    public interface StartScenarioListener {

        /**
         * Receives the values resolved at the moment Start is pressed. The difficulty is never
         * null, but the campaign, scenario and token bag can be null when their lookups fail.
         */
        public void onScenarioStart(Campaign campaign, ScenarioListing scenario,
                Difficulty difficulty, TokenBag tokenBag);
    }
}
