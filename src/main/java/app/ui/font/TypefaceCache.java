/*
 * Loads each font asset once per path and keeps it in a static Hashtable. The whole
 * check-then-load runs under the table's lock, so two threads never load the same path twice.
 */
package app.ui.font;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * Class caching typefaces in a synchronized hashmap to avoid multiple requests of font files
 */
public class TypefaceCache {

    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    public static Typeface getTypeface(Context context, String assetPath) {
        synchronized (cache) {
            if (!cache.containsKey(assetPath)) {
                try {
                    Typeface t = Typeface.createFromAsset(context.getAssets(), assetPath);
                    cache.put(assetPath, t);
                } catch (Exception e) {
                    String message = "Could not get typeface '" + assetPath + "' because " + e.getMessage();
                    // A failed load returns null and stores nothing, so the next request for that
                    // path tries to load it again.
                    return null;
                }
            }
            return cache.get(assetPath);
        }
    }
}
