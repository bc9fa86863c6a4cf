/*
 * Maps a scenario title to the drawable resource id of its icon, using one switch on the exact
 * title string. Matching is case-sensitive and must include every space, apostrophe and bracketed
 * suffix, and any title not listed gets -1. Several titles share one drawable, so the returned id
 * alone does not identify the scenario.
 */
package com.syrorix.chaosbag.ui;

import com.syrorix.chaosbag.R;

public class ScenarioIconImageProvider {

    /**
     * Static and stateless, so it can be called without an instance. A Java switch on a String
     * calls hashCode on it, so a null title throws NullPointerException instead of returning -1.
     * To support a new scenario, add a case with its exact title and its drawable.
     */
    public static int getResourceForScenario(String scenarioTitle) {
        // Each case returns at once, so the only fall-through is where several labels are stacked
        // deliberately above one return.
        switch (scenarioTitle) {
            case "Threads of Fate":
                return R.drawable.scenario_threads_of_fate;
            case "The Last King":
                return R.drawable.scenario_last_king;
            case "Extracurricular Activity":
                return R.drawable.scenario_extracurricular_activity;
            case "Carnevale of Horrors":
                return R.drawable.scenario_carnevale_of_horrors;
            case "Murder at the Excelsior Hotel":
                return R.drawable.scenario_murder_hotel;
            case "Echoes of the Past":
                return R.drawable.scenario_echoes_of_the_past;
            case "Lost in Time and Space":
                return R.drawable.scenario_lost_in_time_and_space;
            case "A Thousand Shapes of Horror":
                return R.drawable.scenario_thousand_shapes_horror;
            case "The Boundary Beyond":
                return R.drawable.scenario_boundary_beyond;
            case "The Search for Kadath":
                return R.drawable.scenario_search_kadath;
            case "The Pit of Despair":
                return R.drawable.scenario_pit_despair;
            case "Curse of the Rougarou":
                return R.drawable.scenario_curse_of_the_rougarou;
            // The apostrophe must be the same character the caller passes in; a different quote
            // character in the incoming title would fall through to the default.
            case "At Death's Doorstep":
                return R.drawable.scenario_at_deaths_doorstep;
            case "Black Stars Rise":
                return R.drawable.scenario_black_stars_rise;
            case "Turn Back Time":
                return R.drawable.scenario_turn_back_time;
            case "Curtain Call":
                return R.drawable.scenario_curtain_call;
            case "Before the Black Throne":
                return R.drawable.scenario_before_black_throne;
            case "The Gathering":
                return R.drawable.scenario_gathering;
            case "Blood on the Altar":
                return R.drawable.scenario_blood_on_the_altar;
            case "Weaver of the Cosmos":
                return R.drawable.scenario_weaver_cosmos;
            case "The Depths of Yoth":
                return R.drawable.scenario_depths_yoth;
            case "Dark Side of the Moon":
                return R.drawable.scenario_dark_side_moon;
            case "The Blob That Ate Everything":
                return R.drawable.scenario_blob;
            case "The Doom of Eztli":
                return R.drawable.scenario_doom_eztli;
            case "The House Always Wins":
                return R.drawable.scenario_house_always_wins;
            case "Midnight Masks":
                return R.drawable.scenario_midnight_masks;
            case "A Phantom of Truth":
                return R.drawable.scenario_phantom_of_truth;
            case "The Unspeakable Oath":
                return R.drawable.scenario_unspeakable_oath;
            case "The Miskatonic Museum":
                return R.drawable.scenario_miskatonic_museum;
            case "Undimensioned and Unseen":
                return R.drawable.scenario_undimensioned_and_unseen;
            case "The Night's Usurper":
                return R.drawable.scenario_nights_usurper;
            case "The Devourer Below":
                return R.drawable.scenario_devourer_below;
            case "The Pallid Mask":
                return R.drawable.scenario_pallid_mask;
            // All three numbered custom slots resolve to one generic icon. A further slot needs
            // its own label here, or it will get -1.
            case "Custom Scenario 1":
            case "Custom Scenario 2":
            case "Custom Scenario 3":
                return R.drawable.scenario_custom;
            case "The City of Archives":
                return R.drawable.scenario_city_of_archives;
            case "The Witching Hour":
                return R.drawable.scenario_witching_hour;
            case "The Secret Name":
                return R.drawable.scenario_secret_name;
            case "Where Doom Awaits":
                return R.drawable.scenario_where_doom_awaits;
            case "The Essex County Express":
                return R.drawable.scenario_essex_county_express;
            case "Point of No Return":
                return R.drawable.scenario_point_no_return;
            case "The Wages of Sin":
                return R.drawable.scenario_wages_of_sin;
            case "The Untamed Wilds":
                return R.drawable.scenario_untamed_wilds;
            case "Dim Carcosa":
                return R.drawable.scenario_dim_carcosa;
            case "Union and Disillusion":
                return R.drawable.scenario_union_disillusion;
            case "The Eternal Slumber":
                return R.drawable.scenario_eternal_slumber;
            case "Disappearance at the Twilight Estate":
                return R.drawable.scenario_disappearance_twilight_estate;
            // The (A), (B) and (C) variants share a single icon. The suffix, including its
            // parentheses and leading space, is part of the match.
            case "The Labyrinths of Lunacy (A)":
            case "The Labyrinths of Lunacy (B)":
            case "The Labyrinths of Lunacy (C)":
                return R.drawable.scenario_labyrinth_lunacy;
            case "Beyond the Gates of Sleep":
                return R.drawable.scenario_beyond_gates_sleep;
            case "The Vanishing of Elina Harper":
                return R.drawable.scenario_elina_harper;
            case "Heart of the Elders":
                return R.drawable.scenario_heart_elders;
            case "Where the Gods Dwell":
                return R.drawable.scenario_where_gods_dwell;
            case "Waking Nightmare":
                return R.drawable.scenario_waking_nightmare;
            case "For the Greater Good":
                return R.drawable.scenario_for_greater_good;
            case "In the Clutches of Chaos":
                return R.drawable.scenario_in_clutches_of_chaos;
            case "Shattered Aeons":
                return R.drawable.scenario_shattered_aeons;
            // -1 signals that this title has no icon, so callers need to check for it before using
            // the result as a drawable id.
            default:
                return -1;
        }
    }
}
