package com.syrorix.chaosbag.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.syrorix.chaosbag.R;
import com.syrorix.chaosbag.data.Campaign;
import com.syrorix.chaosbag.data.ChaosToken;
import com.syrorix.chaosbag.data.Difficulty;
import com.syrorix.chaosbag.data.Location;
import com.syrorix.chaosbag.data.LocationPicker;
import com.syrorix.chaosbag.data.ScenarioListing;
import com.syrorix.chaosbag.data.TokenBag;
import com.syrorix.chaosbag.ui.tutorial.Tutorial;
import com.syrorix.chaosbag.ui.tutorial.TutorialHelper;

import java.util.ArrayList;
import java.util.List;

public class ChaosBagFragment extends Fragment implements DialogInterface.OnDismissListener {

    private static final String TAG = "ChaosBagFragment";

    private static final String CAMPAIGN_ARG = "campaign";
    private static final String SCENARIO_ARG = "scenario";
    private static final String DIFFICULTY_ARG = "difficulty";
    private static final String TOKEN_BAG_ARG = "tokenBag";
    private static final String INFESTATION_BAG_ARG = "infestationBag";
    private static final String LOCATION_BAG_ARG = "locationBag";

    // How quickly to fade in the location display.
    private static final int LOCATION_ENTER_ANIMATION_DURATION = 200;

    // How quickly to animate tokens exiting and entering the bag.
    private static final int EXIT_ANIMATION_DURATION = 200;
    private static final int TOKEN_ENTER_ANIMATION_DURATION = 500;

    // How long adding a bless or curse token animates.
    private static final int TOKEN_ADD_ANIMATION_DURATION = 800;

    // How long to keep showing a blessed/cursed icon after it was drawn.
    private static final int BLESS_CURSE_LINGER_DURATION = 300;

    // At most 26 tokens can be shown; once 15 are shown, drawing another reveals the overflow row.
    private static final int MAX_TOKEN_COUNT = 26;
    private static final int TOKEN_OVERFLOW_THRESHOLD = 15;

    // Number of token effects that can be shown at once.
    private static final int MAX_TOKEN_EFFECT_COUNT = 4;

    private static final int STANDARD_DRAW = 0;
    private static final int INFESTATION_DRAW = 1;
    private static final int LOCATION_DRAW = 2;
    private static final int NO_DRAW = -1;

    // Indicates what type of draw was last performed.
    private int lastDrawType = NO_DRAW;

    /**
     * Zero until first measured in onCreateAnimator.
     */
    private float displayWidth;

    private Campaign campaign;
    private ScenarioListing scenario;
    private Difficulty difficulty;

    // The standard token bag maintained for this fragment.
    private TokenBag tokenBag;

    // If a scenario includes an Infestation bag, it can be set up here.
    private TokenBag infestationBag;

    // If a scenario has a way of deciding which location is revealed, it can construct a picker here.
    private LocationPicker locationBag;

    private int maxLocations;

    // The tokens most recently drawn from the bag; these are the ones displayed for effects.
    private List<ChaosToken> currentTokens;

    // Large view showing a single drawn token.
    private ImageView singleTokenView;

    // Views showing multiple drawn tokens; index 0 is the most recent.
    private ImageView[] tokenView;

    // Up to 4 icons displayed, to indicate the special effects being described.
    private ImageView[] effectToken;
    // Up to 4 text labels corresponding to the displayed icons. These are the descriptions of
    // the associated effect being shown.
    private TextView[] effect;

    // Up to 8 picked location names, in pick order.
    private TextView[] locations;

    // Buttons with behavior that is always valid.
    private ImageButton addBlessButton;
    private ImageButton addCurseButton;
    private ImageView popupMenuButton;

    private TextView scenarioTitleView;
    private TextView difficultyView;
    private ImageView scenarioWatermark;

    // The containing views of token, effect descriptions, and scenario-specific views, to
    // enable switching between them.
    private View tokenContainer;
    private View effectContainer;
    private View locationContainer;
    private View overflowSpacer;

    private ViewGroup mainView;

    private PopupMenu popupMenu;

    // Action buttons; the scenario function button depends on the current scenario.
    private ImageView scenarioFunctionButton;
    private ImageButton drawAgainButton;
    private ImageButton editBagButton;

    private ChaosBagGridView infestationBagView;

    // A dialog fragment for editing the bag; remember for if this screen was edited.
    private EditChaosBagFragment editDialog;

    private TutorialHelper tutorialHelper;

    // Whether an exit animation is currently running.
    private boolean exitRunning = false;

    // List of special tokens for whom an effect has been shown.
    private List<ChaosToken> currentEffects = new ArrayList<>();

    // The number of animations currently actively animating.
    private int activeAnimationCount = 0;
    
    /**
     * Whether bless/curse and frost tokens trigger automatic extra draws. Both are toggled from
     * the popup menu.
     */
    private boolean handleBlessCurse = true;
    private boolean handleFrost = true;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ChaosBagFragment.
     */
    public static ChaosBagFragment newInstance(Campaign campaign, ScenarioListing scenario,
                                               Difficulty difficulty, TokenBag tokenBag) {
        ChaosBagFragment fragment = new ChaosBagFragment();
        Bundle args = new Bundle();
        args.putSerializable(CAMPAIGN_ARG, campaign);
        args.putSerializable(SCENARIO_ARG, scenario);
        args.putSerializable(DIFFICULTY_ARG, difficulty);
        args.putSerializable(TOKEN_BAG_ARG, tokenBag);
        fragment.setArguments(args);
        return fragment;
    }

    public ChaosBagFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            campaign = (Campaign) getArguments().getSerializable(CAMPAIGN_ARG);
            scenario = (ScenarioListing) getArguments().getSerializable(SCENARIO_ARG);
            difficulty = (Difficulty) getArguments().getSerializable(DIFFICULTY_ARG);
            tokenBag = (TokenBag) getArguments().getSerializable(TOKEN_BAG_ARG);
            infestationBag = (TokenBag) getArguments().getSerializable(INFESTATION_BAG_ARG);
            locationBag = (LocationPicker) getArguments().getSerializable(LOCATION_BAG_ARG);
        }

        maybeBuildScenarioSpecificBags();
    }

    /*
     * Create scenario specific bags or pickers.
     */
    private void maybeBuildScenarioSpecificBags() {
        // Waking Nightmare.
        if ("Waking Nightmare".equals(scenario.getName())) {
            // Built only when no infestation bag came in the arguments. Its 7 tokens are the base
            // count the add button tests for.
            if (infestationBag == null) {
                List<ChaosToken> tokens = new ArrayList<>();
                tokens.add(ChaosToken.SKULL);
                tokens.add(ChaosToken.RELIC);
                tokens.add(ChaosToken.RELIC);
                tokens.add(ChaosToken.RELIC);
                tokens.add(ChaosToken.RELIC);
                tokens.add(ChaosToken.CULTIST);
                tokens.add(ChaosToken.CULTIST);
                infestationBag = new TokenBag(tokens);
            }
        }

        // A picker passed in the arguments is kept as is.
        if (locationBag == null) {
            // Undimensioned and Unseen
            if ("Undimensioned and Unseen".equals(scenario.getName())) {
                locationBag = new LocationPicker(1);
                locationBag.addLocation(getString(R.string.dunwich_village), R.id.dunwich_village);
                locationBag.addLocation(getString(R.string.cold_spring_glen), R.id.cold_spring_glen);
                locationBag.addLocation(getString(R.string.ten_acre_meadow), R.id.ten_acre_meadow);
                locationBag.addLocation(getString(R.string.devils_hop_yard), R.id.devils_hop_yard);
                locationBag.addLocation(getString(R.string.whateley_ruins), R.id.whateley_ruins);
                locationBag.addLocation(getString(R.string.blasted_heath), R.id.blasted_heath);
            } else if ("In the Clutches of Chaos".equals(scenario.getName())) {
                locationBag = new LocationPicker(8);
                locationBag.addLocation(getString(R.string.french_hill), R.id.french_hill);
                locationBag.addLocation(getString(R.string.hangmans_hill), R.id.hangmans_hill);
                locationBag.addLocation(getString(R.string.merchant_district), R.id.merchant_district);
                locationBag.addLocation(getString(R.string.uptown), R.id.uptown);
                locationBag.addLocation(getString(R.string.rivertown), R.id.rivertown);
                locationBag.addLocation(getString(R.string.south_church), R.id.south_church);
                locationBag.addLocation(getString(R.string.southside), R.id.southside);
                locationBag.addLocation(getString(R.string.silver_twilight_lodge), R.id.lodge);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        mainView = (ViewGroup)inflater.inflate(R.layout.fragment_chaos_bag, container, false);
        // Disappearing transitions are off so hidden containers and rows vanish at once, leaving
        // the visible motion to the exit and fade animators.
        LayoutTransition transition = mainView.getLayoutTransition();
        transition.disableTransitionType(LayoutTransition.DISAPPEARING);
        transition.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        mainView.setLayoutTransition(transition);

        currentTokens = new ArrayList<>();

        scenarioTitleView = (TextView) mainView.findViewById(R.id.scenario_title);
        difficultyView = (TextView) mainView.findViewById(R.id.scenario_difficulty);

        // Find groupings of views we will need to work with.
        tokenContainer = mainView.findViewById(R.id.token_container);
        effectContainer = mainView.findViewById(R.id.effect_container);
        locationContainer = mainView.findViewById(R.id.location_contianer);
        overflowSpacer = mainView.findViewById(R.id.overflow_spacer);

        // Lookup all the views commonly used.
        singleTokenView = (ImageView) mainView.findViewById(R.id.single_token);
        
        tokenView = new ImageView[MAX_TOKEN_COUNT];
        tokenView[0] = (ImageView)mainView.findViewById(R.id.token0); // Hidden single token display.
        tokenView[1] = (ImageView)mainView.findViewById(R.id.token_1_1);
        tokenView[2] = (ImageView)mainView.findViewById(R.id.token_1_2);
        tokenView[3] = (ImageView)mainView.findViewById(R.id.token_1_3);
        tokenView[4] = (ImageView)mainView.findViewById(R.id.token_1_4);
        tokenView[5] = (ImageView)mainView.findViewById(R.id.token_1_5);
        tokenView[6] = (ImageView)mainView.findViewById(R.id.token_1_6);
        tokenView[7] = (ImageView)mainView.findViewById(R.id.token_1_7);
        tokenView[8] = (ImageView)mainView.findViewById(R.id.token_2_1);
        tokenView[9] = (ImageView)mainView.findViewById(R.id.token_2_2);
        tokenView[10] = (ImageView)mainView.findViewById(R.id.token_2_3);
        tokenView[11] = (ImageView)mainView.findViewById(R.id.token_2_4);
        tokenView[12] = (ImageView)mainView.findViewById(R.id.token_2_5);
        tokenView[13] = (ImageView)mainView.findViewById(R.id.token_2_6);
        tokenView[14] = (ImageView)mainView.findViewById(R.id.token_2_7);
        tokenView[15] = (ImageView)mainView.findViewById(R.id.token_3_1);
        tokenView[16] = (ImageView)mainView.findViewById(R.id.token_3_2);
        tokenView[17] = (ImageView)mainView.findViewById(R.id.token_3_3);
        tokenView[18] = (ImageView)mainView.findViewById(R.id.token_3_4);
        tokenView[19] = (ImageView)mainView.findViewById(R.id.token_3_5);
        tokenView[20] = (ImageView)mainView.findViewById(R.id.token_3_6);
        tokenView[21] = (ImageView)mainView.findViewById(R.id.token_3_7);
        tokenView[22] = (ImageView)mainView.findViewById(R.id.token_3_8);
        tokenView[23] = (ImageView)mainView.findViewById(R.id.token_3_9);
        tokenView[24] = (ImageView)mainView.findViewById(R.id.token_3_10);
        tokenView[25] = (ImageView)mainView.findViewById(R.id.token_3_11);

        effectToken = new ImageView[MAX_TOKEN_EFFECT_COUNT];
        effectToken[0] = (ImageView)mainView.findViewById(R.id.token_effect_token0);
        effectToken[1] = (ImageView)mainView.findViewById(R.id.token_effect_token1);
        effectToken[2] = (ImageView)mainView.findViewById(R.id.token_effect_token2);
        effectToken[3] = (ImageView)mainView.findViewById(R.id.token_effect_token3);

        effect = new TextView[MAX_TOKEN_EFFECT_COUNT];
        effect[0] = (TextView)mainView.findViewById(R.id.token_effect0);
        effect[1] = (TextView)mainView.findViewById(R.id.token_effect1);
        effect[2] = (TextView)mainView.findViewById(R.id.token_effect2);
        effect[3] = (TextView)mainView.findViewById(R.id.token_effect3);

        // One row for each of the eight locations the pickers can show.
        locations = new TextView[8];
        locations[0] = (TextView)mainView.findViewById(R.id.location0);
        locations[1] = (TextView)mainView.findViewById(R.id.location1);
        locations[2] = (TextView)mainView.findViewById(R.id.location2);
        locations[3] = (TextView)mainView.findViewById(R.id.location3);
        locations[4] = (TextView)mainView.findViewById(R.id.location4);
        locations[5] = (TextView)mainView.findViewById(R.id.location5);
        locations[6] = (TextView)mainView.findViewById(R.id.location6);
        locations[7] = (TextView)mainView.findViewById(R.id.location7);


        drawAgainButton = (ImageButton) mainView.findViewById(R.id.draw_again_button);
        drawAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isInteractionBlocked()) {
                    return;
                }
                drawAdditionalToken();
            }
        });

        editBagButton = (ImageButton) mainView.findViewById(R.id.edit_bag_button);
        editBagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isInteractionBlocked()) {
                    return;
                }
                openBagForEdit();
            }
        });


        // Enable bless and curse handling.
        addBlessButton = (ImageButton) mainView.findViewById(R.id.add_bless_button);
        addBlessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addBlessToken();
            }
        });
        addCurseButton = (ImageButton) mainView.findViewById(R.id.add_curse_button);
        addCurseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCurseToken();
            }
        });

        // Add a menu to control whether bless/curse and frost tokens trigger extra draws.
        popupMenuButton = (ImageButton) mainView.findViewById(R.id.menu_button);
        popupMenu = new PopupMenu(getActivity(), popupMenuButton);
        popupMenu.getMenuInflater().inflate(R.menu.menu_chaos_bag, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    // The display is cleared before the rule flips, so no tokens drawn under the
                    // old rule stay on screen.
                    case R.id.handle_bless_curse_toggle:
                        reset();
                        handleBlessCurse = !handleBlessCurse;
                        item.setChecked(handleBlessCurse);
                        break;
                    case R.id.handle_frost_toggle:
                        reset();
                        handleFrost = !handleFrost;
                        item.setChecked(handleFrost);
                        break;
                }
                return true;
            }
        });
        popupMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isInteractionBlocked()) {
                    return;
                }
                popupMenu.show();
            }
        });

        setUpScenarioSpecificActions();

        scenarioWatermark = (ImageView)mainView.findViewById(R.id.scenario_watermark);

        // Setup the default reaction to fling gestures.
        GestureDetector.SimpleOnGestureListener gestureListener =
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return true;
                    }
                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        // Flings during a blocking animation are consumed but ignored.
                        if (isInteractionBlocked()) {
                            return true;
                        }
                        drawToken();
                        return true;
                    }
                };
        final GestureDetector gesture = new GestureDetector(getActivity(), gestureListener);
        mainView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gesture.onTouchEvent(motionEvent);
            }
        });

        updateScenarioTitle();
        return mainView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        tutorialHelper = new TutorialHelper(activity);
    }

    @Override
    public void onResume() {
        super.onResume();

        updateScenarioWatermark();

        Runnable showTutorialsTask = new Runnable() {
            @Override
            public void run() {
                List<Tutorial> tutorialsToShow = new ArrayList<>();
                tutorialsToShow.add(new Tutorial(TutorialHelper.KEY_SWIPE_TO_DRAW, null, 1));
                tutorialsToShow.add(new Tutorial(TutorialHelper.KEY_DRAW_ADDITIONAL, drawAgainButton, 0));
                tutorialsToShow.add(new Tutorial(TutorialHelper.KEY_EDIT_BAG, editBagButton, 0));
                tutorialsToShow.add(new Tutorial(TutorialHelper.KEY_EDIT_TO_SEAL, editBagButton, 0));
                tutorialsToShow.add(new Tutorial(TutorialHelper.KEY_BLESS_ADD, addBlessButton, 0));
                tutorialsToShow.add(new Tutorial(TutorialHelper.KEY_BLESS_HANDLE, null, 1));
                tutorialsToShow.add(new Tutorial(TutorialHelper.KEY_BLESS_OFF, popupMenuButton, 1));
                // The scenario helper tutorial is offered only when this scenario shows a function
                // button.
                if (scenarioFunctionButton.getVisibility() == View.VISIBLE) {
                    tutorialsToShow.add(new Tutorial(TutorialHelper.KEY_SCENARIO_HELPER,
                            scenarioFunctionButton, 0));
                }
                tutorialHelper.shouldShowTutorial(tutorialsToShow);
            }
        };
        // Runs on every resume, 500 ms after it.
        new Handler().postDelayed(showTutorialsTask, 500);
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // Slide the fragment in from, or out to, the right edge of the display.
        Animator animator;
        // Measured on first use and cached for every later transition.
        if (displayWidth == 0) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            displayWidth = size.x;
        }
        if (enter) {
            // A null target is accepted because the fragment framework sets the target to this
            // fragment's view before running it.
            animator = ObjectAnimator.ofFloat(null, "translationX", displayWidth, 0);
        } else {
            animator = ObjectAnimator.ofFloat(null, "translationX", 0, displayWidth);
        }
        animator.setDuration(300);
        return animator;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Whenever the edit screen is dismissed, it only matter if we need to reset our state.
        if (editDialog != null && editDialog.bagWasEdited()) {
            reset();
        }

        // Custom scenarios save their full contents. Campaign-integrated scenarios save
        // what contents they add or remove relative to a baseline.
        if (scenario.isCustom()) {
            SharedPreferences prefs = getActivity()
                    .getSharedPreferences(SharedPreferenceConstants.PREFS_FILE_KEY, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(SharedPreferenceConstants.CUSTOM_BAG_KEY + scenario.getCustomIndex(),
                    tokenBag.getFullBagString());
            editor.apply();
        } else if (!campaign.isStandalone()) {
            campaign.setModifiedTokens(tokenBag.getCampaignAddedTokens(),
                    tokenBag.getCampaignRemovedTokens());
        }
    }

    /*
     * Set up the scenario function button and scenario-specific views for this screen's scenario.
     */
    private void setUpScenarioSpecificActions() {
        scenarioFunctionButton = (ImageView) mainView.findViewById(R.id.scenario_function_button);
        scenarioFunctionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doScenarioSpecificAction();
            }
        });

        infestationBagView = (ChaosBagGridView)mainView.findViewById(R.id.infestation_bag_contents);
        // Null for scenarios other than Waking Nightmare; the grid is hidden for all scenarios
        // outside the three handled below.
        infestationBagView.setTokenBag(infestationBag);
        // Button to add/remove an extra skull and cultist token in the infestation bag.
        final ImageView infestationAddButton = (ImageView)mainView.findViewById(R.id.infestation_add_button);
        infestationAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the bag holds its base 7 tokens, add the extra pair; otherwise remove it.
                if (infestationBag.getTokenCount() == 7) {
                    infestationBag.addToken(ChaosToken.SKULL);
                    infestationBag.addToken(ChaosToken.CULTIST);
                    infestationBagView.setTokenBag(infestationBag);
                    infestationBagView.updateTokenDisplay();
                    infestationAddButton.setImageResource(R.drawable.infestation_2b_remove);
                } else {
                    infestationBag.removeToken(ChaosToken.SKULL);
                    infestationBag.removeToken(ChaosToken.CULTIST);
                    infestationBagView.setTokenBag(infestationBag);
                    infestationBagView.updateTokenDisplay();
                    infestationAddButton.setImageResource(R.drawable.infestation_2b_add);
                }
            }
        });

        View clutchesLocationGrid = mainView.findViewById(R.id.clutches_location_grid);
        View undimensionedLocationGrid = mainView.findViewById(R.id.undimensioned_location_grid);

        if ("Waking Nightmare".equals(scenario.getName())) {
            scenarioFunctionButton.setVisibility(View.VISIBLE);
            scenarioFunctionButton.setImageResource(R.drawable.infestation);
            infestationBagView.setVisibility(View.VISIBLE);
            infestationAddButton.setVisibility(View.VISIBLE);
        } else if ("In the Clutches of Chaos".equals(scenario.getName())) {
            scenarioFunctionButton.setImageResource(R.drawable.clutches);
            scenarioFunctionButton.setVisibility(View.VISIBLE);
            clutchesLocationGrid.setVisibility(View.VISIBLE);
        } else if ("Undimensioned and Unseen".equals(scenario.getName())) {
            scenarioFunctionButton.setImageResource(R.drawable.undimensioned);
            scenarioFunctionButton.setVisibility(View.VISIBLE);
            undimensionedLocationGrid.setVisibility(View.VISIBLE);
        } else {
            // Other scenarios hide the function button but keep its space, while the infestation
            // grid is removed from the layout.
            scenarioFunctionButton.setVisibility(View.INVISIBLE);
            infestationBagView.setVisibility(View.GONE);
        }
    }

    /*
     * When the "special action" button is clicked, determine what action to take.
     */
    private void doScenarioSpecificAction() {
        if ("Undimensioned and Unseen".equals(scenario.getName()) ||
                "In the Clutches of Chaos".equals(scenario.getName())) {
            drawLocation();
        } else if ("Waking Nightmare".equals(scenario.getName())) {
            drawInfestation();
        }
    }

    private boolean hasScenarioSpecificAction() {
        return "Undimensioned and Unseen".equals(scenario.getName()) ||
                "In the Clutches of Chaos".equals(scenario.getName()) ||
                "Waking Nightmare".equals(scenario.getName());
    }

    public void openBagForEdit() {
        // The dialog works on this fragment's bag, and onDismiss resets the display only if the
        // dialog reports an edit.
        editDialog = EditChaosBagFragment.newInstance(tokenBag,
                this.campaign.isStandalone(),
                this.campaign.includeFrost());
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        editDialog.show(ft, "editFragment");
    }

    private void addBlessToken() {
        tokenBag.addToken(ChaosToken.BLESS);
        animateTokenAdd(addBlessButton, R.drawable.chaos_token_bless);
        updateButtonEnabling();
    }

    private void addCurseToken() {
        tokenBag.addToken(ChaosToken.CURSE);
        animateTokenAdd(addCurseButton, R.drawable.chaos_token_curse);
        updateButtonEnabling();
    }

    /*
     * Animate the addition of a bless or curse token from its initial button to the bag location.
     */
    private void animateTokenAdd(View buttonView, int bgId) {
        // A copy of the token rises from the button, then drops into the bag.
        ImageView animatedImage = new ImageView(mainView.getContext());
        // The copy reuses the button's layout params and is added to the button's parent, so it
        // starts over the button. It is removed when the set ends.
        final ViewGroup parentView = (ViewGroup) buttonView.getParent();
        animatedImage.setLayoutParams(buttonView.getLayoutParams());
        animatedImage.setBackgroundResource(bgId);
        parentView.addView(animatedImage);

        // Offsets are differences between centres in window coordinates.
        Point buttonPos = findCenterpoint(buttonView);
        Point targetPos = findCenterpoint(editBagButton);

        // Animation 1 - Rise from icon source.
        final ValueAnimator riseAnim = ObjectAnimator.ofFloat(animatedImage, "translationY",
                0, -3 * buttonView.getHeight());
        // Animation 2 - Drop down to the edit button.
        final ValueAnimator dropAnim = ObjectAnimator.ofFloat(animatedImage, "translationY",
                -3 * buttonView.getHeight(), targetPos.y - buttonPos.y);

        // Animation 3 - enlarge from nothing to double size.
        final ValueAnimator widenAnim = ObjectAnimator.ofFloat(animatedImage, "scaleX",
                0, 2);
        final ValueAnimator heightenAnim = ObjectAnimator.ofFloat(animatedImage, "scaleY",
                0, 2);

        // Animation 4 - shrink from double size back to nothing.
        final ValueAnimator narrowAnim = ObjectAnimator.ofFloat(animatedImage, "scaleX",
                2, 0);
        final ValueAnimator shortenAnim = ObjectAnimator.ofFloat(animatedImage, "scaleY",
                2, 0);

        // Animation 5 - translation from starting X to ending X.
        final ValueAnimator horizontalAnim = ObjectAnimator.ofFloat(animatedImage, "translationX",
                0, targetPos.x - buttonPos.x);

        // Rise-and-grow, then drop-and-shrink, run 400 ms each, while the sideways move spans the
        // full 800 ms.
        AnimatorSet riseAndGrow = new AnimatorSet();
        riseAndGrow.playTogether(riseAnim, widenAnim, heightenAnim);
        riseAndGrow.setDuration(400);
        AnimatorSet dropAndShrink = new AnimatorSet();
        dropAndShrink.playTogether(dropAnim, narrowAnim, shortenAnim);
        dropAndShrink.setDuration(400);
        AnimatorSet iconAnim = new AnimatorSet();
        iconAnim.playSequentially(riseAndGrow, dropAndShrink);

        horizontalAnim.setDuration(TOKEN_ADD_ANIMATION_DURATION);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(iconAnim, horizontalAnim);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                parentView.removeView(animatedImage);
            }
        });

        // Prevent other interaction while these remain active.
        set.addListener(new InteractionBlocker());

        set.start();
    }

    private void updateScenarioTitle() {
        scenarioTitleView.setText(scenario.getName());
        // Custom scenarios have no difficulty line.
        if (scenario.isCustom()) {
            difficultyView.setText(null);
            difficultyView.setVisibility(View.GONE);
        } else {
            StringBuilder title = new StringBuilder();
            title.append(difficulty.getName());
            if (campaign.isStandalone()) {
                title.append(" - " + getString(R.string.standalone));
            }
            difficultyView.setVisibility(View.VISIBLE);
            difficultyView.setText(title.toString());
        }
    }

    private void updateScenarioWatermark() {
        int imageId = ScenarioIconImageProvider.getResourceForScenario(scenario.getName());
        // A negative id means there is no watermark, so the current image is kept.
        if (imageId >= 0) {
            scenarioWatermark.setImageResource(imageId);
        }
    }

    /*
     * Handle a request to draw a token from the standard bag.
     */
    private void drawToken() {
        // The current display fades out first when tokens are showing, or when the location board
        // is up and not already fading.
        boolean hideCurrent = (currentTokens.size() > 0 || (lastDrawType == LOCATION_DRAW && !exitRunning));

        if (hideCurrent) {
            AnimatorSet animation = buildExitAnimation();
            animation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Containers are swapped back only after the exit finishes, so the fade-out
                    // stays visible.
                    prepareToShowTokens();
                    processStandardTokenDraw();
                }
            });
            // Prevent other interaction while these remain active.
            animation.addListener(new InteractionBlocker());
            animation.start();
        } else {
            processStandardTokenDraw();
        }
    }

    /**
     * Pick and mark the next location, clearing the board first when the picker is full.
     */
    public void drawLocation() {
        // Tokens are faded out only when they are showing from a non-location draw and no exit is
        // already running, so an exit is never started twice.
        boolean hideCurrent = (lastDrawType != LOCATION_DRAW && currentTokens.size() > 0 && !exitRunning);

        if (hideCurrent) {
            AnimatorSet animation = buildExitAnimation();
            animation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    processLocationDraw();
                }
            });
            // Prevent other interaction while these remain active.
            animation.addListener(new InteractionBlocker());
            animation.start();
        } else if (locationBag.isMaxLocations()) {
            // Reset the board.
            Animator animation  = buildLocationClearAnimations();
            animation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    processLocationDraw();
                }
            });
            // The clear animation is built before this reset because it reads the picked locations
            // at build time. processLocationDraw then picks onto an empty board.
            locationBag.reset();

            // Prevent other interaction while these remain active.
            animation.addListener(new InteractionBlocker());
            animation.start();
        } else {
            processLocationDraw();
        }
    }

    /**
     * Request an Infestation draw, clearing any tokens currently shown first.
     */
    private void drawInfestation() {
        // Skipped while an exit is already running, so two exits never overlap.
        boolean hideCurrent = (currentTokens.size() > 0 && !exitRunning);

        if (hideCurrent) {
            AnimatorSet animation = buildExitAnimation();
            animation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    prepareToShowTokens();
                    processInfestationDraw();
                }
            });
            // Prevent other interaction while these remain active.
            animation.addListener(new InteractionBlocker());
            animation.start();
        } else {
            processInfestationDraw();
        }
    }

    /*
     * Handle transitioning to the appropriate view to show a new location, and mark one as
     * displayed.
     */
    private void processLocationDraw() {
        Animator setBg = null;

        // If necessary, transition the display to locations.
        if (lastDrawType != LOCATION_DRAW) {
            // Coming from tokens, the picker is reset and the board blanked, then the board fades
            // in before the first mark appears.
            prepareToShowLocations();
            setBg = ObjectAnimator.ofFloat(locationContainer, "alpha", 0, 1);
            setBg.setDuration(LOCATION_ENTER_ANIMATION_DURATION);
        }
        lastDrawType = LOCATION_DRAW;

        Location newLocation = locationBag.pick();
        if (newLocation == null) {
            return;
        }
        // Picks fill the name rows in order, so the first pick uses row 0. The picked count must
        // stay within the eight rows.
        final int zeroIndex = locationBag.getPickedCount() - 1;
        AnimatorSet reveal = buildFadeInAnimation(locations[zeroIndex]);

        Animator frameColor = buildLocationMarkAnimation(newLocation.getViewId());
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(reveal,  frameColor);

        // Now set the location description after making it still invisible.
        locations[zeroIndex].setText(newLocation.getName());


        // With no board fade-in, the mark and name animate at once; otherwise they follow the
        // fade-in.
        if (setBg == null) {
            // Prevent other interaction while these remain active.
            animSet.addListener(new InteractionBlocker());
            animSet.start();
        } else {
            AnimatorSet end = new AnimatorSet();
            end.playSequentially(setBg, animSet);
            // Prevent other interaction while these remain active.
            end.addListener(new InteractionBlocker());
            end.start();
        }

        updateButtonEnabling();
    }

    /*
     * Reset location pickers and swap the location and token containers as necessary.
     */
    private void prepareToShowLocations() {
        // Blank and show the locationContainer.
        locationBag.reset();
        // Names start transparent and empty, so each row fades in only when its location is
        // picked.
        for (TextView location : locations) {
            location.setAlpha(0);
            location.setVisibility(View.VISIBLE);
            location.setText("");
        }

        // Every marker is shrunk to zero, and only picked ones grow back.
        for (Location location : locationBag.getAllLocations()) {
            View frame = getLocationMarker(location.getViewId());
            frame.setScaleX(0);
            frame.setScaleY(0);
        }
        locationContainer.setVisibility(View.VISIBLE);
        effectContainer.setVisibility(View.GONE);
        tokenContainer.setVisibility(View.GONE);
    }

    /**
     * Reset or hide pickers as necessary and swap the token and location containers.
     */
    private void prepareToShowTokens() {
        // Scenarios without a location picker leave this null.
        if (locationBag != null) {
            locationBag.reset();
        }
        locationContainer.setVisibility(View.GONE);
        effectContainer.setVisibility(View.VISIBLE);
        tokenContainer.setVisibility(View.VISIBLE);
    }

    /*
     * Draw a token from the Infestation bag.
     */
    private void processInfestationDraw() {
        lastDrawType = INFESTATION_DRAW;
        processTokenDraw(infestationBag);

        handleInfestationBagChange();
    }

    /*
     * Perform the process of choosing a token from the standard bag and animating the display.
     */
    private void processStandardTokenDraw() {
        lastDrawType = STANDARD_DRAW;
        processTokenDraw(tokenBag);
    }

    private void processTokenDraw(TokenBag bag) {
        // An empty bag draws nothing. Clearing the list makes the next draw skip the exit
        // animation.
        if (bag.getTokenCount() == 0) {
            currentTokens.clear();
            return;
        }
        // Any time we draw a new token, the only one to display is the new 'main' one.
        AnimatorSet animation = buildSingleEntryAnimation();

        currentTokens.clear();

        // Draw a new token and update the view.
        ChaosToken drawnToken = bag.resetAndDraw(handleBlessCurse);
        if (drawnToken == null) {
            return;
        }

        // A special token fades in the first effect row together with the token.
        if (drawnToken.isSpecial()) {
            animation.play(buildFadeInAnimation(effect[0], effectToken[0]));
        }
        currentTokens.add(drawnToken);
        singleTokenView.setVisibility(View.VISIBLE);
        // Small slot 0 stays hidden while the large view shows a single draw.
        tokenView[0].setVisibility(View.INVISIBLE);
        updateTokenDisplays();

        updateEffectDisplays();
        updateButtonEnabling();

        // A bless or curse chains an additional draw after the entry animation ends.
        if (handleBlessCurse && (drawnToken == ChaosToken.BLESS || drawnToken == ChaosToken.CURSE)) {
            animation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    drawAdditionalToken();
                }
            });
        } else if (handleFrost && drawnToken == ChaosToken.FROST &&
                tokenBag.getDrawnCount(ChaosToken.FROST) == 1) {
            animation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    drawAdditionalToken();
                }
            });
        }

        // Prevent other interaction while these remain active.
        animation.addListener(new InteractionBlocker());
        animation.start();
    }

    private AnimatorSet buildExitAnimation() {
        AnimatorSet exit;
        // The exit matches what is on screen: the location board fades, otherwise the tokens fly
        // back into the bag.
        if (lastDrawType == LOCATION_DRAW) {
            exit = buildLocationExitAnimation();
        } else {
            exit = buildTokenExitAnimation();
        }
        // exitRunning is true only between the exit's start and end, which lets draws avoid
        // starting a second exit.
        exit.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                exitRunning = false;
            }
            @Override
            public void onAnimationStart(Animator animation) {
                exitRunning = true;
            }
        });
        return exit;
    }

    private AnimatorSet buildLocationExitAnimation() {
        final AnimatorSet fade = new AnimatorSet();
        fade.playTogether(getLocationFadeOutAnimations());
        fade.setDuration(EXIT_ANIMATION_DURATION);
        return fade;
    }

    /*
     * Construct an AnimatorSet comprised of several animations that work together to make
     * the current tokens appear to move to the top of the bag and vanish.
     */
    private AnimatorSet buildTokenExitAnimation() {
        Point destination = findCenterpoint(editBagButton);

        List<Animator> animations = new ArrayList<>();
        AnimatorSet exitSet = new AnimatorSet();

        // A single token lives in the large view; several tokens live in the small slots, indexed
        // like currentTokens.
        if (currentTokens.size() == 1) {
            final Point source = findCenterpoint(singleTokenView);

            final ObjectAnimator horizontal = ObjectAnimator.ofFloat(singleTokenView, "scaleX",
                    1, 0);
            final ObjectAnimator vertical = ObjectAnimator.ofFloat(singleTokenView, "scaleY",
                    1, 0);
            final ObjectAnimator xTranslation = ObjectAnimator.ofFloat(singleTokenView, "translationX",
                    0, destination.x - source.x);
            final ObjectAnimator yTranslation = ObjectAnimator.ofFloat(singleTokenView, "translationY",
                    0, destination.y - source.y);

            animations.add(horizontal);
            animations.add(vertical);
            animations.add(yTranslation);
            animations.add(xTranslation);
        } else {
            for (int i = 0; i < currentTokens.size(); i++) {
                // Shrink the view.
                final ValueAnimator horizontal = ObjectAnimator.ofFloat(tokenView[i], "scaleX", 1, 0);
                final ValueAnimator vertical = ObjectAnimator.ofFloat(tokenView[i], "scaleY", 1, 0);

                // Bless and curse tokens stay in place for 300 ms, then shrink where they are
                // instead of moving to the bag.
                if (currentTokens.get(i) == ChaosToken.BLESS || currentTokens.get(i) == ChaosToken.CURSE) {
                    // Bless and curse tokens linger, then shrink in place.
                    horizontal.setStartDelay(BLESS_CURSE_LINGER_DURATION);
                    vertical.setStartDelay(BLESS_CURSE_LINGER_DURATION);
                } else {
                    // Animate the position to the destination.
                    final Point source = findCenterpoint(tokenView[i]);
                    final ObjectAnimator xTranslation =
                            ObjectAnimator.ofFloat(tokenView[i], "translationX",
                            0, destination.x - source.x);
                    final ObjectAnimator yTranslation =
                            ObjectAnimator.ofFloat(tokenView[i], "translationY",
                            0, destination.y - source.y);

                    animations.add(yTranslation);
                    animations.add(xTranslation);
                }

                animations.add(horizontal);
                animations.add(vertical);
            }
        }

        // Effect icons and text fade out with the tokens over the same 200 ms.
        animations.addAll(getEffectFadeOutAnimations());
        exitSet.playTogether(animations);
        exitSet.setDuration(EXIT_ANIMATION_DURATION);
        exitSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hide the 'overflow' row.
                overflowSpacer.setVisibility(View.GONE);
            }
        });
        return exitSet;
    }

    /*
     * Construct an AnimatorSet that brings the single large token out of the bag.
     */
    private AnimatorSet buildSingleEntryAnimation() {
        // Reset first so the measured centre is the resting position, not where the last exit left
        // the view.
        resetView(singleTokenView);
        Point source = findCenterpoint(singleTokenView);
        Point destination = findCenterpoint(editBagButton);

        // Starts at the edit bag button's centre and returns to the view's own place while growing
        // from nothing.
        final ValueAnimator xTranslation = ObjectAnimator.ofFloat(singleTokenView, "translationX",
                destination.x - source.x, 0);
        final ValueAnimator yTranslation = ObjectAnimator.ofFloat(singleTokenView, "translationY",
                destination.y - source.y, 0);

        final ValueAnimator horizontal = ObjectAnimator.ofFloat(singleTokenView, "scaleX", 0, 1);
        final ValueAnimator vertical = ObjectAnimator.ofFloat(singleTokenView, "scaleY", 0, 1);

        xTranslation.setDuration(TOKEN_ENTER_ANIMATION_DURATION);
        yTranslation.setDuration(TOKEN_ENTER_ANIMATION_DURATION);
        horizontal.setDuration(TOKEN_ENTER_ANIMATION_DURATION);
        vertical.setDuration(TOKEN_ENTER_ANIMATION_DURATION);

        AnimatorSet animation = new AnimatorSet();
        animation.play(xTranslation).with(yTranslation).with(horizontal).with(vertical);

        return animation;
    }

    /*
     * Return a list of animations that fade the effect icons and descriptions out.
     */
    private List<Animator> getEffectFadeOutAnimations() {
        List<Animator> animations = new ArrayList<>();
        animations.add(ObjectAnimator.ofFloat(effectToken[0], "alpha", 1, 0));
        animations.add(ObjectAnimator.ofFloat(effectToken[1], "alpha", 1, 0));
        animations.add(ObjectAnimator.ofFloat(effectToken[2], "alpha", 1, 0));
        animations.add(ObjectAnimator.ofFloat(effectToken[3], "alpha", 1, 0));
        animations.add(ObjectAnimator.ofFloat(effect[0], "alpha", 1, 0));
        animations.add(ObjectAnimator.ofFloat(effect[1], "alpha", 1, 0));
        animations.add(ObjectAnimator.ofFloat(effect[2], "alpha", 1, 0));
        animations.add(ObjectAnimator.ofFloat(effect[3], "alpha", 1, 0));
        return animations;
    }

    private List<Animator> getLocationFadeOutAnimations() {
        List<Animator> animations = new ArrayList<>();
        animations.add(ObjectAnimator.ofFloat(locationContainer, "alpha", 1, 0));
        return animations;
    }

    /*
     * Build an animation that fades the given views in, starting from invisible.
     */
    private AnimatorSet buildFadeInAnimation(View... frames) {
        AnimatorSet appearSet = new AnimatorSet();
        List<Animator> animations = new ArrayList<>();
        for (View frame : frames) {
            animations.add(ObjectAnimator.ofFloat(frame, "alpha", 0, 1));
        }
        appearSet.playTogether(animations);
        appearSet.setDuration(TOKEN_ENTER_ANIMATION_DURATION);
        return appearSet;
    }

    /*
     * Build an animation that grows the given location's marker in from nothing.
     */
    private Animator buildLocationMarkAnimation(int frameId) {
        View frame = getLocationMarker(frameId);

        final AnimatorSet appearSet = new AnimatorSet();
        appearSet.playTogether(
                ObjectAnimator.ofFloat(frame, "scaleX", 0, 1),
                ObjectAnimator.ofFloat(frame, "scaleY", 0, 1));
        appearSet.setDuration(TOKEN_ENTER_ANIMATION_DURATION);
        return appearSet;
    }

    /*
     * Build an animation that shrinks the picked location markers away and fades out
     * the location names.
     */
    private Animator buildLocationClearAnimations() {
        final List<Animator> animations = new ArrayList<>();
        // Only picked markers shrink, while all eight name rows fade.
        for (Location location : locationBag.getPickedLocations()) {
            animations.add(ObjectAnimator.ofFloat(getLocationMarker(location.getViewId()), "scaleX", 1, 0));
            animations.add(ObjectAnimator.ofFloat(getLocationMarker(location.getViewId()), "scaleY", 1, 0));
        }
        for (TextView option : locations) {
            animations.add(ObjectAnimator.ofFloat(option, "alpha", 1, 0));
        }

        final AnimatorSet appearSet = new AnimatorSet();
        appearSet.playTogether(animations);
        appearSet.setDuration(EXIT_ANIMATION_DURATION);

        return appearSet;
    }

    /*
     * Return the colored frame view for the given card.
     */
    private View getLocationMarker(int cardViewId) {
        // Looks up the location_fill child inside the given location card.
        return mainView.findViewById(cardViewId).findViewById(R.id.location_fill);
    }

    /*
     * Animate the current main token into the small token view at the given index.
     */
    private AnimatorSet buildCurrentToSmallAnimation(boolean singleTokenVisible, int index) {
        final AnimatorSet animationSet = new AnimatorSet();

        Point source;
        int sourceWidth;
        if (singleTokenVisible) {
            source = findCenterpoint(singleTokenView);
            sourceWidth = singleTokenView.getWidth();
            singleTokenView.setVisibility(View.INVISIBLE);
            tokenView[0].setVisibility(View.VISIBLE);
        } else {
            source = findCenterpoint(tokenView[0]);
            sourceWidth = tokenView[0].getWidth();
        }

        final ImageView targetView = tokenView[index];
        targetView.setScaleX(1);
        targetView.setScaleY(1);
        final Point destination = findCenterpoint(targetView);
        final int xDelta = source.x - destination.x;
        final int yDelta = source.y - destination.y;

        final float scaling = (float)sourceWidth / (float)targetView.getWidth();

        targetView.setTranslationX(xDelta);
        targetView.setTranslationY(yDelta);
        targetView.setScaleX(1.0F / scaling);
        targetView.setScaleY(1.0F / scaling);

        animationSet.play(ObjectAnimator.ofFloat(tokenView[index], "translationX", xDelta, 0));
        animationSet.play(ObjectAnimator.ofFloat(tokenView[index], "translationY", yDelta, 0));

        animationSet.play(ObjectAnimator.ofFloat(tokenView[index], "scaleX", scaling, 1));
        animationSet.play(ObjectAnimator.ofFloat(tokenView[index], "scaleY", scaling, 1));
        return animationSet;
    }

    /*
     * Draw one more token and show it alongside the tokens already drawn.
     */
    private void drawAdditionalToken() {
        // An empty bag makes this a no-op, which also ends any chain of automatic extra draws.
        if (tokenBag.isEmpty()) {
            return;
        }
        // If no tokens have been drawn yet, do a normal draw instead.
        if (currentTokens.size() == 0) {
            drawToken();
            return;
        }
        // Only add a new token if we can possibly support it.
        if (currentTokens.size() >= MAX_TOKEN_COUNT) {
            // Do nothing
            return;
        } else if (currentTokens.size() == TOKEN_OVERFLOW_THRESHOLD) {
            // The 16th token needs the overflow row. Slots 15 to 25 make up the third row, which
            // gives 26 in all; after that, further draws are ignored.
            overflowSpacer.setVisibility(View.VISIBLE);
        }

        AnimatorSet animationSet = new AnimatorSet();

        resetView(tokenView[0]);
        Point source;
        int sourceWidth;

        // With one token shown, it sits in the large view. That view is swapped for small slot 0,
        // which is where the new token will appear.
        if (currentTokens.size() == 1) {
            source = findCenterpoint(singleTokenView);
            sourceWidth = singleTokenView.getWidth();
            singleTokenView.setVisibility(View.INVISIBLE);
            tokenView[0].setVisibility(View.VISIBLE);
        } else {
            source = findCenterpoint(tokenView[0]);
            sourceWidth = tokenView[0].getWidth();
        }

        // Perform the actual draw.
        ChaosToken token = tokenBag.drawToken(handleBlessCurse);
        currentTokens.add(0, token);

        // Set up moving the previous token to its new destination.
        if (currentTokens.size() >= 2) {
            // Keeps the newest token at index 0 and moves the previous newest to the end, so
            // indexes 1 onward stay in draw order. Drawing A, B, then C gives [C, A, B], and B
            // slides into tokenView[2].
            currentTokens.add(currentTokens.remove(1));
            // The moved token lands in the slot that matches its new list index, which is the last
            // slot in use.
            final ImageView movedToken = tokenView[currentTokens.size() - 1];
            // Cleared first because window positions include the view's current scale and
            // translation, so a leftover transform would shift the measured resting centre.
            resetView(movedToken);
            Point destination = findCenterpoint(movedToken);

            int xDelta = source.x - destination.x;
            int yDelta = source.y - destination.y;

            // Ratio of the source token's width to a small slot's height. A 200 px source against
            // a 100 px slot gives 2, so the moved token animates from double size down to 1.
            float scaling = (float)sourceWidth / (float)mainView.getContext().getResources().getDimensionPixelSize(R.dimen.token_display_other_height);

            movedToken.setTranslationX(xDelta);
            movedToken.setTranslationY(yDelta);
            movedToken.setScaleX(1.0F / scaling);
            movedToken.setScaleY(1.0F / scaling);

            animationSet.play(ObjectAnimator.ofFloat(movedToken, "translationX", xDelta, 0));
            animationSet.play(ObjectAnimator.ofFloat(movedToken, "translationY", yDelta, 0));

            animationSet.play(ObjectAnimator.ofFloat(movedToken, "scaleX", scaling, 1));
            animationSet.play(ObjectAnimator.ofFloat(movedToken, "scaleY", scaling, 1));
        }

        // If the token was special & new, start building the effect animation.
        if (token.isSpecial() && !currentEffects.contains(token)) {
            // Display the new effect.
            final int effectIndex = currentEffects.size();
            animationSet.play(buildFadeInAnimation(effect[effectIndex], effectToken[effectIndex]));
            updateEffectDisplays();
        }
        updateTokenDisplays();

        tokenView[0].measure(0,0);

        tokenView[0].setScaleX(1.0F);
        tokenView[0].setScaleY(1.0F);
        // The new token flies out from the edit bag button into slot 0 while growing from nothing.
        final Point sourcePoint = findCenterpoint(editBagButton);
        final Point destinationPoint = findCenterpoint(tokenView[0]);
        final ObjectAnimator xTranslation = ObjectAnimator.ofFloat(tokenView[0], "translationX",
                sourcePoint.x - destinationPoint.x, 0);
        final ObjectAnimator yTranslation = ObjectAnimator.ofFloat(tokenView[0], "translationY",
                sourcePoint.y - destinationPoint.y, 0);

        animationSet.play(xTranslation);
        animationSet.play(yTranslation);

        // Enlarge
        animationSet.play(ObjectAnimator.ofFloat(tokenView[0], "scaleX", 0, 1));
        animationSet.play(ObjectAnimator.ofFloat(tokenView[0], "scaleY", 0, 1));

        animationSet.setDuration(TOKEN_ENTER_ANIMATION_DURATION);
        // When bless and curse are handled, drawing one chains another draw once this animation
        // ends. The chain repeats until another token comes out, the bag is empty or all 26 slots
        // are used.
        if (handleBlessCurse && (token == ChaosToken.BLESS || token == ChaosToken.CURSE)) {
            animationSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    drawAdditionalToken();
                }
            });
        } else if (handleFrost && token == ChaosToken.FROST &&
                tokenBag.getDrawnCount(ChaosToken.FROST) == 1) {
            animationSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    drawAdditionalToken();
                }
            });
        }

        // Prevent other interaction while these remain active.
        animationSet.addListener(new InteractionBlocker());

        animationSet.start();

        updateButtonEnabling();
    }

    private void resetView(View view) {
        view.setScaleX(1.0F);
        view.setScaleY(1.0F);
        view.setTranslationX(0);
        view.setTranslationY(0);
    }

    private Point findCenterpoint(View view) {
         int[] location = new int[2];
         view.getLocationInWindow(location);
         int xPos = location[0];
         int yPos = location[1];

         int width = view.getWidth();
         int height = view.getHeight();

         // Centre in window coordinates. Two of these are subtracted to get translation offsets,
         // so both views must be measured in the same window.
         return new Point(xPos + width/2, yPos + height/2);
    }

    /**
     * Remove all currently drawn tokens from the display.
     */
    private void reset() {
        // With tokens on screen, they animate out before the list and views are cleared; otherwise
        // only the list is cleared.
        boolean hideCurrent = (currentTokens.size() > 0);

        if (hideCurrent) {
            AnimatorSet animation = buildExitAnimation();
            animation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Cleared only after the animation, so the exit still works on the tokens that
                    // were shown.
                    currentTokens.clear();
                    updateTokenDisplays();
                    updateEffectDisplays();
                }
            });
            // Prevent other interaction while these remain active.
            animation.addListener(new InteractionBlocker());
            animation.start();
        } else {
            currentTokens.clear();
        }
    }

    /*
     * Change the enabling state of the view buttons.
     */
    private void updateButtonEnabling() {
        // Drawing again needs tokens left in the bag, room to show them and a standard draw;
        // bless and curse tokens can be added until their maximum is reached.
        drawAgainButton.setEnabled(!tokenBag.isEmpty()
                && currentTokens.size() < MAX_TOKEN_COUNT && lastDrawType == STANDARD_DRAW);
        addBlessButton.setEnabled(tokenBag.getTokenCount(ChaosToken.BLESS, false)
                < ChaosToken.BLESS.getMaxCount());
        addCurseButton.setEnabled(tokenBag.getTokenCount(ChaosToken.CURSE, false)
                < ChaosToken.CURSE.getMaxCount());
    }

    /*
     * Set the pictures for all tokens, depending on what is appropriate.
     */
    private void updateTokenDisplays() {
        // The large view always shows index 0, the newest token.
        if (currentTokens.size() > 0) {
            singleTokenView.setImageResource(
                    ChaosTokenImageProvider.getResourceForToken(currentTokens.get(0)));
        } else {
            singleTokenView.setImageBitmap(null);
        }

        // Set the image for every token slot, clearing those past the drawn tokens.
        for (int index = 0; index < MAX_TOKEN_COUNT; index++) {
            // We may or may not have a token to display yet for this spot.
            if (index < currentTokens.size()) {
                updateTokenDisplay(index, currentTokens.get(index));
            } else {
                clearTokenDisplay(index);
            }
        }
    }

    private void clearTokenDisplay(int index) {
        tokenView[index].setImageBitmap(null);
    }

    private void updateTokenDisplay(int index, ChaosToken token) {
        tokenView[index].setImageResource(ChaosTokenImageProvider.getResourceForToken(token));
    }

    private void clearEffectDisplays() {
        currentEffects.clear();
        for (int i = 0; i < MAX_TOKEN_EFFECT_COUNT; i++) {
            effect[i].setText("");
            effectToken[i].setImageBitmap(null);
        }
    }

    /*
     * Show the effect of each distinct special token currently drawn.
     */
    private void updateEffectDisplays() {
        // Rebuilt from scratch each time, so currentEffects always matches the rows shown.
        clearEffectDisplays();
        if (currentTokens.size() == 0) {
            return;
        }

        // Move the most recent token to the end of the list.
        final List<ChaosToken> tokenList = new ArrayList<>(currentTokens);
        ChaosToken mostRecent = tokenList.remove(0);
        tokenList.add(mostRecent);
        int index = 0;
        for (ChaosToken token : tokenList) {
            // Repeated special tokens show one effect, and tokens whose effect string is null take
            // no row.
            if (token.isSpecial() && !currentEffects.contains(token)) {
                String effectString = null;
                // Location draws produce no effect text.
                if (lastDrawType == STANDARD_DRAW) {
                    effectString = scenario.getTokenEffect(difficulty, token);
                } else if (lastDrawType == INFESTATION_DRAW) {
                    effectString = buildInfestationEffect(token);
                }
                if (effectString != null) {
                    currentEffects.add(token);
                    effect[index].setText(effectString);
                    effectToken[index].setImageResource(ChaosTokenImageProvider.getResourceForToken(token));
                    index++;
                }
            }
        }
    }

    private String buildInfestationEffect(ChaosToken token) {
        // Only skull, relic and cultist have infestation effects; any other token gets null and no
        // row.
        if (token == ChaosToken.SKULL){
            return getActivity().getResources().getString(R.string.infestation_skull);
        } else if (token == ChaosToken.RELIC) {
            return getActivity().getResources().getString(R.string.infestation_relic);
        } else if (token == ChaosToken.CULTIST) {
            return getActivity().getResources().getString(R.string.infestation_cultist);
        }
        return null;
    }


    private void handleInfestationBagChange() {
        // Empty when the infestation bag had nothing to draw.
        if (currentTokens.isEmpty()) {
            return;
        }
        ChaosToken token = currentTokens.get(0);
        // The newest infestation token is sealed, and a second sealed cultist unseals every token.
        infestationBag.sealToken(token);
        // If we drew a cultist, and have pulled 2 cultists already, unseal all tokens.
        if (token == ChaosToken.CULTIST) {
            int count = infestationBag.getSealedTokenCount(ChaosToken.CULTIST);
            if (count >= 2) {
                infestationBag.unsealAllTokens();
            }
        }
        infestationBagView.updateTokenDisplay();
    }

    /**
     * Specialty listener for blocking user interaction while various animations are
     * executing.
     */
    class InteractionBlocker extends AnimatorListenerAdapter {

        @Override
        public void onAnimationCancel(Animator animation) {
            synchronized (ChaosBagFragment.this) {
                activeAnimationCount--;
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            synchronized (ChaosBagFragment.this) {
                activeAnimationCount--;
            }
        }

        /**
         * Each animator with a blocker adds one on start, so input stays blocked until every such
         * animator has finished.
         */
        @Override
        public void onAnimationStart(Animator animation) {
            synchronized (ChaosBagFragment.this) {
                activeAnimationCount++;
            }
        }
    }

    // Return whether blocking animations are currently running.
    private synchronized boolean isInteractionBlocked() {
        // Checked by fling draws, draw again, edit bag and the menu button. The bless, curse and
        // scenario function buttons do not check it.
        return activeAnimationCount > 0;
    }
}
