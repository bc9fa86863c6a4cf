/*
 * Shows a dialog for editing a chaos token bag, with one add/remove row per token type. Row clicks
 * come back through tokenAdded and tokenRemoved, which change the shared TokenBag, refresh the
 * grid and recompute which add and remove buttons are enabled. The bag and two flags travel in the
 * arguments Bundle built by newInstance and are read in onCreate, which also snapshots the bag's
 * string so bagWasEdited can compare against it later. Rows only call back after onCreateView has
 * wired them, so every row field is set before the callbacks use it. On dismissal the parent
 * fragment, or else the activity, is notified if it listens for dismissals.
 */
package com.syrorix.chaosbag.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.syrorix.chaosbag.R;
import com.syrorix.chaosbag.data.ChaosToken;
import com.syrorix.chaosbag.data.TokenBag;
import com.syrorix.chaosbag.ui.tutorial.Tutorial;
import com.syrorix.chaosbag.ui.tutorial.TutorialHelper;

public class EditChaosBagFragment extends DialogFragment
        implements TokenAddRemoveView.TokenChangeListener {
    /**
     * Bundle keys are shared by newInstance and onCreate, so both must use the same constant; a
     * key missing from the Bundle reads back as false or null.
     */
    private static final String CHAOS_BAG = "chaosBag";
    private static final String STANDALONE_SCENARIO = "isCustom";
    private static final String INCLUDE_FROST = "includeFrost";
    private TokenBag tokenBag;
    /**
     * Chooses whether edits go through addToken/removeToken or through the campaign variants of
     * those calls.
     */
    private boolean standaloneScenario;
    /**
     * When false, the frost row is hidden. It stays wired and its buttons are still updated.
     */
    private boolean includeFrost;
    /**
     * Snapshot of getFullBagString taken once in onCreate. bagWasEdited compares the current
     * string against it.
     */
    private String startingTokens;
    /**
     * Created lazily on the first onResume and reused on later resumes.
     */
    private TutorialHelper tutorialHelper;
    private ChaosBagGridView tokenGridView;

    private TokenAddRemoveView plus1Tokens;
    private TokenAddRemoveView zeroTokens;
    private TokenAddRemoveView minus1Tokens;
    private TokenAddRemoveView minus2Tokens;
    private TokenAddRemoveView minus3Tokens;
    private TokenAddRemoveView minus4Tokens;
    private TokenAddRemoveView minus5Tokens;
    private TokenAddRemoveView minus6Tokens;
    private TokenAddRemoveView minus7Tokens;
    private TokenAddRemoveView minus8Tokens;
    private TokenAddRemoveView frostTokens;
    private TokenAddRemoveView curseTokens;
    private TokenAddRemoveView blessTokens;
    private TokenAddRemoveView cultistTokens;
    private TokenAddRemoveView skullTokens;
    private TokenAddRemoveView elderThingTokens;
    private TokenAddRemoveView relicTokens;
    private TokenAddRemoveView failTokens;
    private TokenAddRemoveView elderSignTokens;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment EditChaosBagFragment.
     */
    public static EditChaosBagFragment newInstance(TokenBag chaosBag,
                                                   boolean isStandaloneScenario,
                                                   boolean includeFrost) {
        // The framework restores the arguments Bundle when it recreates the fragment, so state
        // passed here survives recreation.
        EditChaosBagFragment fragment = new EditChaosBagFragment();
        Bundle args = new Bundle();
        args.putSerializable(CHAOS_BAG, chaosBag);
        args.putBoolean(STANDALONE_SCENARIO, isStandaloneScenario);
        args.putBoolean(INCLUDE_FROST, includeFrost);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework re-instantiates fragments through this no-argument constructor, which is why
     * all inputs go through setArguments instead of constructor parameters.
     */
    public EditChaosBagFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are expected to come from newInstance. The snapshot below dereferences
        // tokenBag whether or not they were present.
        if (getArguments() != null) {
            tokenBag = (TokenBag) getArguments().getSerializable(CHAOS_BAG);
            standaloneScenario = getArguments().getBoolean(STANDALONE_SCENARIO);
            includeFrost = getArguments().getBoolean(INCLUDE_FROST);
        }
        // Taken after the bag is read and before any edit can happen, so it records the bag as it
        // was when the dialog opened.
        startingTokens = tokenBag.getFullBagString();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature is only allowed before the window gets content, which DialogFragment sets
        // after this method returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Replaces the dialog window's default background with the transparent color resource.
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // getActivity is attached by onResume, so the helper can be built here and kept for later
        // resumes.
        if (tutorialHelper == null) {
            tutorialHelper = new TutorialHelper(getActivity());
        }
        // Asks about the tap-to-seal tutorial on every resume, which matches the grid being made
        // sealable below. Whether it actually appears is up to TutorialHelper.
        tutorialHelper.shouldShowTutorial(new Tutorial(TutorialHelper.KEY_TAP_TO_SEAL, null, 1));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The parent fragment takes precedence. The activity is asked only when there is no parent
        // or the parent does not implement OnDismissListener.
        DialogInterface.OnDismissListener listener = null;
        Fragment parent = getParentFragment();
        if (parent != null && parent instanceof DialogInterface.OnDismissListener) {
            listener = (DialogInterface.OnDismissListener) parent;
        } else {
            Activity activity = getActivity();
            if (activity != null && activity instanceof DialogInterface.OnDismissListener) {
                listener = (DialogInterface.OnDismissListener) activity;
            }
        }
        if (listener != null) {
            // The listener is called before DialogFragment's own dismissal handling in
            // super.onDismiss.
            listener.onDismiss(dialog);
        }
        super.onDismiss(dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_edit_chaos_bag, container, false);

        // The grid is handed the same TokenBag object that the callbacks edit, and sealing is
        // enabled on it.
        tokenGridView = (ChaosBagGridView) view.findViewById(R.id.edit_token_grid);
        tokenGridView.setCanSeal(true);
        tokenGridView.setTokenBag(tokenBag);

        // Every row registers this fragment as its listener. A row whose id is missing from the
        // layout would be null here.
        plus1Tokens = (TokenAddRemoveView)view.findViewById(R.id.plus_1_tokens);
        plus1Tokens.setTokenChangeListener(this);

        zeroTokens = (TokenAddRemoveView)view.findViewById(R.id.zero_tokens);
        zeroTokens.setTokenChangeListener(this);

        minus1Tokens = (TokenAddRemoveView)view.findViewById(R.id.minus_1_tokens);
        minus1Tokens.setTokenChangeListener(this);

        minus2Tokens = (TokenAddRemoveView)view.findViewById(R.id.minus_2_tokens);
        minus2Tokens.setTokenChangeListener(this);

        minus3Tokens = (TokenAddRemoveView)view.findViewById(R.id.minus_3_tokens);
        minus3Tokens.setTokenChangeListener(this);

        minus4Tokens = (TokenAddRemoveView)view.findViewById(R.id.minus_4_tokens);
        minus4Tokens.setTokenChangeListener(this);

        minus5Tokens = (TokenAddRemoveView)view.findViewById(R.id.minus_5_tokens);
        minus5Tokens.setTokenChangeListener(this);

        minus6Tokens = (TokenAddRemoveView)view.findViewById(R.id.minus_6_tokens);
        minus6Tokens.setTokenChangeListener(this);

        minus7Tokens = (TokenAddRemoveView)view.findViewById(R.id.minus_7_tokens);
        minus7Tokens.setTokenChangeListener(this);

        minus8Tokens = (TokenAddRemoveView)view.findViewById(R.id.minus_8_tokens);
        minus8Tokens.setTokenChangeListener(this);

        frostTokens = (TokenAddRemoveView)view.findViewById(R.id.frost_tokens);
        frostTokens.setTokenChangeListener(this);
        // Hiding the row only affects its display; updateButtonEnabling still sets its buttons.
        if (!includeFrost) {
            frostTokens.setVisibility(View.GONE);
        }

        blessTokens = (TokenAddRemoveView)view.findViewById(R.id.bless_tokens);
        blessTokens.setTokenChangeListener(this);

        curseTokens = (TokenAddRemoveView)view.findViewById(R.id.curse_tokens);
        curseTokens.setTokenChangeListener(this);

        skullTokens = (TokenAddRemoveView)view.findViewById(R.id.skull_tokens);
        skullTokens.setTokenChangeListener(this);

        cultistTokens = (TokenAddRemoveView)view.findViewById(R.id.cultist_tokens);
        cultistTokens.setTokenChangeListener(this);

        relicTokens = (TokenAddRemoveView)view.findViewById(R.id.relic_tokens);
        relicTokens.setTokenChangeListener(this);

        elderThingTokens = (TokenAddRemoveView)view.findViewById(R.id.elder_thing_tokens);
        elderThingTokens.setTokenChangeListener(this);

        failTokens = (TokenAddRemoveView)view.findViewById(R.id.fail_tokens);
        failTokens.setTokenChangeListener(this);

        elderSignTokens = (TokenAddRemoveView)view.findViewById(R.id.elder_sign_tokens);
        elderSignTokens.setTokenChangeListener(this);

        // Sets the initial button states. It must come after every row field above is assigned,
        // because it touches all of them.
        updateButtonEnabling();

        return view;
    }

    /**
     * For example, with standaloneScenario true a click goes to addToken, and otherwise to
     * addCampaignToken. The grid is then re-set and the buttons recomputed.
     */
    @Override
    public void tokenAdded(ChaosToken token) {
        if (standaloneScenario) {
            tokenBag.addToken(token);
        } else {
            tokenBag.addCampaignToken(token);
        }
        // Re-sets the grid's bag after each change so the grid can reflect the new contents.
        tokenGridView.setTokenBag(tokenBag);
        updateButtonEnabling();
    }

    /**
     * Mirrors tokenAdded: it picks the plain or campaign removal, then refreshes the grid and the
     * buttons.
     */
    @Override
    public void tokenRemoved(ChaosToken token) {
        if (standaloneScenario) {
            tokenBag.removeToken(token);
        } else {
            tokenBag.removeCampaignToken(token);
        }
        tokenGridView.setTokenBag(tokenBag);
        updateButtonEnabling();
    }

    /**
     * Compares whole bag strings. Edits that cancel out and leave an identical string count as no
     * edit.
     */
    public boolean bagWasEdited() {
        return !startingTokens.equals(tokenBag.getFullBagString());
    }

    /**
     * The add button is enabled unless isMaxCount reports the type at its limit. The remove button
     * is enabled only while the type's count is above zero.
     */
    private void updateButtonEnabling() {
        plus1Tokens.setAddButtonEnabled(!tokenBag.isMaxCount(ChaosToken.PLUS_1));
        zeroTokens.setAddButtonEnabled(!tokenBag.isMaxCount(ChaosToken.ZERO));
        minus1Tokens.setAddButtonEnabled(!tokenBag.isMaxCount(ChaosToken.MINUS_1));
        minus2Tokens.setAddButtonEnabled(!tokenBag.isMaxCount(ChaosToken.MINUS_2));
        minus3Tokens.setAddButtonEnabled(!tokenBag.isMaxCount(ChaosToken.MINUS_3));
        minus4Tokens.setAddButtonEnabled(!tokenBag.isMaxCount(ChaosToken.MINUS_4));
        minus5Tokens.setAddButtonEnabled(!tokenBag.isMaxCount(ChaosToken.MINUS_5));
        minus6Tokens.setAddButtonEnabled(!tokenBag.isMaxCount(ChaosToken.MINUS_6));
        minus7Tokens.setAddButtonEnabled(!tokenBag.isMaxCount(ChaosToken.MINUS_7));
        minus8Tokens.setAddButtonEnabled(!tokenBag.isMaxCount(ChaosToken.MINUS_8));
        frostTokens.setAddButtonEnabled(!tokenBag.isMaxCount(ChaosToken.FROST));
        blessTokens.setAddButtonEnabled(!tokenBag.isMaxCount(ChaosToken.BLESS));
        curseTokens.setAddButtonEnabled(!tokenBag.isMaxCount(ChaosToken.CURSE));
        skullTokens.setAddButtonEnabled(!tokenBag.isMaxCount(ChaosToken.SKULL));
        relicTokens.setAddButtonEnabled(!tokenBag.isMaxCount(ChaosToken.RELIC));
        cultistTokens.setAddButtonEnabled(!tokenBag.isMaxCount(ChaosToken.CULTIST));
        elderThingTokens.setAddButtonEnabled(!tokenBag.isMaxCount(ChaosToken.ELDER_THING));
        // The fail row is tied to ChaosToken.TENTACLE, both here and for removal below.
        failTokens.setAddButtonEnabled(!tokenBag.isMaxCount(ChaosToken.TENTACLE));
        elderSignTokens.setAddButtonEnabled(!tokenBag.isMaxCount(ChaosToken.ELDER_SIGN));

        // getTokenCount is called with false as its second argument. A count of 0 disables remove,
        // so a row cannot be decremented below zero.
        plus1Tokens.setRemoveButtonEnabled(tokenBag.getTokenCount(ChaosToken.PLUS_1, false) > 0);
        zeroTokens.setRemoveButtonEnabled(tokenBag.getTokenCount(ChaosToken.ZERO, false) > 0);
        minus1Tokens.setRemoveButtonEnabled(
                tokenBag.getTokenCount(ChaosToken.MINUS_1, false) > 0);
        minus2Tokens.setRemoveButtonEnabled(
                tokenBag.getTokenCount(ChaosToken.MINUS_2, false) > 0);
        minus3Tokens.setRemoveButtonEnabled(
                tokenBag.getTokenCount(ChaosToken.MINUS_3, false) > 0);
        minus4Tokens.setRemoveButtonEnabled(
                tokenBag.getTokenCount(ChaosToken.MINUS_4, false) > 0);
        minus5Tokens.setRemoveButtonEnabled(
                tokenBag.getTokenCount(ChaosToken.MINUS_5, false) > 0);
        minus6Tokens.setRemoveButtonEnabled(
                tokenBag.getTokenCount(ChaosToken.MINUS_6, false) > 0);
        minus7Tokens.setRemoveButtonEnabled(
                tokenBag.getTokenCount(ChaosToken.MINUS_7, false) > 0);
        minus8Tokens.setRemoveButtonEnabled(
                tokenBag.getTokenCount(ChaosToken.MINUS_8, false) > 0);
        frostTokens.setRemoveButtonEnabled(
                tokenBag.getTokenCount(ChaosToken.FROST, false) > 0);
        blessTokens.setRemoveButtonEnabled(
                tokenBag.getTokenCount(ChaosToken.BLESS, false) > 0);
        curseTokens.setRemoveButtonEnabled(
                tokenBag.getTokenCount(ChaosToken.CURSE, false) > 0);
        skullTokens.setRemoveButtonEnabled(
                tokenBag.getTokenCount(ChaosToken.SKULL, false) > 0);
        relicTokens.setRemoveButtonEnabled(
                tokenBag.getTokenCount(ChaosToken.RELIC, false) > 0);
        cultistTokens.setRemoveButtonEnabled(
                tokenBag.getTokenCount(ChaosToken.CULTIST, false) > 0);
        elderThingTokens.setRemoveButtonEnabled(
                tokenBag.getTokenCount(ChaosToken.ELDER_THING, false) > 0);
        failTokens.setRemoveButtonEnabled(
                tokenBag.getTokenCount(ChaosToken.TENTACLE, false) > 0);
        elderSignTokens.setRemoveButtonEnabled(
                tokenBag.getTokenCount(ChaosToken.ELDER_SIGN, false) > 0);
    }
}
