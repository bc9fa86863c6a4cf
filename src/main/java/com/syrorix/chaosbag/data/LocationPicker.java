/*
 * Draws random locations without repeats: pick moves a random entry from the available list to the
 * picked list, and reset moves every picked one back.
 */
package com.syrorix.chaosbag.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Class to keep track of which locations are available, and which have been picked.
 *
 */
public class LocationPicker {
    private List<Location> available;
    private List<Location> picked;
    private int maxLocations;
    private Random r = new Random();

    public LocationPicker(int maxLocations) {
        this.maxLocations = maxLocations;
        available = new ArrayList<>();
        picked = new ArrayList<>();
    }

    /**
     * Only reports whether the limit is reached; pick itself does not check maxLocations.
     */
    public boolean isMaxLocations(){
        return picked.size() >= maxLocations;
    }

    public void addLocation(String name, int viewId){
        available.add(new Location(name, viewId));
    }

    public void reset(){
        // Picked entries are appended after the remaining ones, so the list order changes across
        // resets.
        available.addAll(picked);
        picked.clear();
    }

    public Location pick(){
        // Returns null once every location has been picked.
        if(available.isEmpty()){
            return null;
        }
        int index = r.nextInt(available.size());
        Location result = available.remove(index);
        picked.add(result);
        return result;
    }

    /**
     * Returns only the locations not yet picked, as a new list.
     */
    public List<Location> getAllLocations(){
        return new ArrayList<>(available);
    }

    public List<Location> getPickedLocations() { return new ArrayList<>(picked); }

    public int getPickedCount() { return picked.size(); }

    public boolean isEmpty() {return available.isEmpty();}
}
