/*
 * Keeps one shared, lazily created list of ScoreRecord items that callers append to and search by
 * name. Calling reset drops the instance, so the next getInstance call starts with an empty list.
 */
package com.sellalin.playboytvchat.model;

import java.util.ArrayList;
import java.util.List;

public class ItemRegistry {
    private static ItemRegistry instance = null;
    List<ScoreRecord> items = new ArrayList<ScoreRecord>();

    private ItemRegistry() {

    }

    public static ItemRegistry getInstance() {
        if (instance == null) {
            instance = new ItemRegistry();
        }
        return instance;
    }

    public static void reset() {
        instance = null;
    }

    public void addItem(ScoreRecord item) {
        items.add(item);
    }

    public ScoreRecord findItem(String text) {
        for (ScoreRecord item : items) {
            // The match ignores case, and on duplicate names the earliest added record is
            // returned.
            if (item.getName().equalsIgnoreCase(text)) {
                return item;
            }
        }
        return null;
    }
}
