/*
 * Loads each asset font once and keeps it in a static map shared by all callers.
 */
package com.sellalin.playboytvchat.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class TypefaceCache {
    
    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();
    
    public static Typeface loadTypeface(Context context, String typefaceName){
        Typeface typeface = null;
        
        // Holding the lock across the check, the create and the put means concurrent callers
        // create each font only once; a failed load caches nothing, so the next call tries again.
        synchronized(cache){
            if(!cache.containsKey(typefaceName)){
                
                try{
                    typeface = Typeface.createFromAsset(context.getAssets(), typefaceName);
                    cache.put(typefaceName, typeface);
                }catch(Exception e){
                    return null;
                }
            }
            return cache.get(typefaceName);
        }
    }
    
}
