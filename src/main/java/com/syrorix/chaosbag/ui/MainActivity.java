/*
 * Hosts the app's two screens in one container, swapping a scenario-selection fragment and a chaos
 * bag fragment. The selection fragment reports a start through onScenarioStart, which replaces it
 * with a new ChaosBagFragment. Back on the bag returns to selection, and back on selection leaves.
 * The selection fragment instance is kept in a field and reused. Its start listener is cleared
 * while the bag shows and set again when selection returns, including after recreation, when it is
 * found again by tag.
 */
package com.syrorix.chaosbag.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.syrorix.chaosbag.R;
import com.syrorix.chaosbag.data.Campaign;
import com.syrorix.chaosbag.data.Difficulty;
import com.syrorix.chaosbag.data.ScenarioListing;
import com.syrorix.chaosbag.data.TokenBag;

public class MainActivity extends Activity
        implements ScenarioSelectionFragment.StartScenarioListener {
    /**
     * These tags are passed to replace so that onCreate can find a restored fragment with
     * findFragmentByTag.
     */
    private static final String SELECTOR_TAG = "selector";
    private static final String BAG_TAG = "bag";
    private ScenarioSelectionFragment mScenarioFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActionBar may return null, for example under a theme without an action bar, hence the
        // check.
        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.hide();
        }
        setContentView(R.layout.activity_main);
        // After recreation this activity is a new object, so a restored selection fragment must be
        // pointed at it again.
        if (null != savedInstanceState) {
            // This may be null, for example when the bag was on screen, since replace removed the
            // selector. activateScenarioSelection then creates a new one.
            mScenarioFragment = (ScenarioSelectionFragment) getFragmentManager()
                    .findFragmentByTag(SELECTOR_TAG);
            if (null != mScenarioFragment) {
                mScenarioFragment.setOnScenarioStartListener(this);
            }
        }
        // After a restore the restored fragment (selection or bag) stays on screen.
        if (null == savedInstanceState) {
            activateScenarioSelection();
        }
    }

    @Override
    public void onBackPressed() {
        // Any other fragment in the container, or none at all, makes back do nothing.
        Fragment currentFragment = getFragmentManager().findFragmentById(R.id.main_container);
        if (currentFragment instanceof ChaosBagFragment) {
            activateScenarioSelection();
        } else if (currentFragment instanceof ScenarioSelectionFragment){
            super.onBackPressed();
        }
    }

    @Override
    public void onScenarioStart(Campaign selectedCampaign,
                                ScenarioListing selectedScenario,
                                Difficulty selectedDifficulty,
                                TokenBag tokens) {
        activateChaosBag(selectedCampaign, selectedScenario, selectedDifficulty, tokens);
    }

    private void activateScenarioSelection() {
        // Reuses the stored instance, so returning from the bag shows the same selection fragment
        // object.
        if (null == mScenarioFragment) {
            mScenarioFragment = ScenarioSelectionFragment.newInstance();
        }
        // Set again every time because activateChaosBag clears it.
        mScenarioFragment.setOnScenarioStartListener(this);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.main_container, mScenarioFragment, SELECTOR_TAG);
        ft.commit();
    }

    private void activateChaosBag(Campaign selectedCampaign,
                                  ScenarioListing selectedScenario,
                                  Difficulty selectedDifficulty,
                                  TokenBag tokens) {
        // Detaches this activity as the listener while the bag is shown.
        if (null != mScenarioFragment) {
            mScenarioFragment.setOnScenarioStartListener(null);
        }
        // A new bag fragment is built for every start, from the values the selection fragment
        // reported.
        ChaosBagFragment chaosBagFragment = ChaosBagFragment.newInstance(selectedCampaign,
                selectedScenario, selectedDifficulty, tokens);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.main_container, chaosBagFragment, BAG_TAG);
        ft.commit();
    }
}
