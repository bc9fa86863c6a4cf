/*
 * An ArrayAdapter typed to ScenarioListing that adds no behaviour of its own; each constructor
 * passes its arguments unchanged to the matching ArrayAdapter constructor. Row text therefore
 * comes from ArrayAdapter's default rendering, which uses each listing's toString().
 */
package com.syrorix.chaosbag.ui;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.syrorix.chaosbag.data.ScenarioListing;

import java.util.List;

public class ScenarioListAdapter extends ArrayAdapter<ScenarioListing> {
    public ScenarioListAdapter(Context context, int resource) {
        super(context, resource);
    }

    public ScenarioListAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    /**
     * An adapter built from an array is backed by a fixed-size list, so calling add or remove on
     * it throws UnsupportedOperationException.
     */
    public ScenarioListAdapter(Context context, int resource, ScenarioListing[] objects) {
        super(context, resource, objects);
    }

    public ScenarioListAdapter(Context context, int resource, int textViewResourceId, ScenarioListing[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public ScenarioListAdapter(Context context, int resource, List<ScenarioListing> objects) {
        super(context, resource, objects);
    }

    public ScenarioListAdapter(Context context, int resource, int textViewResourceId, List<ScenarioListing> objects) {
        super(context, resource, textViewResourceId, objects);
    }
}
