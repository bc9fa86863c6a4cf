package com.syrorix.chaosbag.ui;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * This singleton class stores any specified fonts and provides them as needed to any caller.
 */
public class TypefaceManager {

    private static final String FONT_DIR = "fonts/";
    private static final String TTF_EXTENSION = ".ttf";

    private Map<String, Typeface> loadedFonts;

    private static TypefaceManager singleton;

    private TypefaceManager() {
        loadedFonts = new HashMap<String, Typeface>();
    }

    public static TypefaceManager get() {
        if (singleton == null) {
            // Created lazily on the first get() and shared for the rest of the process.
            singleton = new TypefaceManager();
        }
        return singleton;
    }

    /**
     * Load a Typeface from the TTF-file at the specified assets location.
     */
    public Typeface getTypefaceFromAsset(Context context, String fontName) {
        // Cached by font name, so each file is read once. For example, "Title" loads
        // fonts/Title.ttf, and later calls ignore the context.
        if (loadedFonts.containsKey(fontName)) {
            return loadedFonts.get(fontName);
        }

        Typeface font = Typeface.createFromAsset(context.getAssets(),
                buildFilename(fontName));
        loadedFonts.put(fontName, font);
        return font;
    }

    private String buildFilename(String fontName) {
        return FONT_DIR + fontName + TTF_EXTENSION;
    }
}
