/*
 * Process-wide font cache: the single instance keeps each Typeface created from the assets under
 * its path and returns that same object on later calls.
 */
package de.zalrivel.util;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads each font from the assets once and hands out the same Typeface afterwards.
 */
public class FontManager
{
    private static FontManager instance;

    private final AssetManager assetManager;
    private final Map<String, Typeface> fonts = new HashMap<String, Typeface>();

    private FontManager(AssetManager assetManager)
    {
        this.assetManager = assetManager;
    }

    public static synchronized FontManager getInstance(AssetManager assetManager)
    {
        if (instance == null)
        {
            // Only the first caller's asset manager is kept; the argument of later calls is
            // ignored.
            instance = new FontManager(assetManager);
        }
        return instance;
    }

    public synchronized Typeface getFont(String path)
    {
        Typeface font = fonts.get(path);
        if (font == null)
        {
            // If creation throws, nothing is stored, so the next call with that path tries again.
            font = Typeface.createFromAsset(assetManager, path);
            fonts.put(path, font);
        }
        return font;
    }
}
