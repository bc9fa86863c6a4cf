/*
 * Checks that a location picker gives out each added location once, reports empty and returns null
 * when all are used, and that reset restores every location for another round.
 */
package com.syrorix.chaosbag.data;

import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class LocationPickerTest {

    private static Set<String> pickAll(LocationPicker picker, int n) {
        Set<String> names = new HashSet<>();
        for (int i = 0; i < n; i++) {
            assertFalse(picker.isEmpty());
            names.add(picker.pick().getName());
            // The picker here is built with 2, so the flag is false after the first pick and true
            // from the second on.
            assertEquals(i + 1 >= 2, picker.isMaxLocations());
        }
        return names;
    }

    @Test
    public void picksWithoutRepeatsUntilResetReturnsThem() {
        LocationPicker picker = new LocationPicker(2);
        picker.addLocation("A", 1);
        picker.addLocation("B", 2);
        picker.addLocation("C", 3);
        assertFalse(picker.isMaxLocations());
        assertEquals(3, pickAll(picker, 3).size());
        assertTrue(picker.isEmpty());
        assertNull(picker.pick());

        picker.reset();
        assertEquals(0, picker.getPickedCount());
        assertFalse(picker.isMaxLocations());
        assertEquals(3, picker.getAllLocations().size());
        assertEquals(3, pickAll(picker, 3).size());
    }
}
