package com.syrorix.chaosbag.data;

/**
 * A location class that encapsulates the name of the location and the android
 * resource id of the view that should be associated with the location.
 *
 */
public class Location {
    /**
     * viewId is the Android resource id of the view tied to this location.
     */
    private final String name;
    private final int viewId;

    public Location(String name, int viewId){
        this.name = name;
        this.viewId = viewId;
    }

    public String getName() { return name; }
    public int getViewId() { return viewId; }
}
