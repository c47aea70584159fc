/*
 * Holds a name and an ordered list of string values, and reads the first or last value as an int.
 */
package com.sellalin.playboytvchat.model;

import java.util.ArrayList;
import java.util.List;

public class ScoreRecord {

    String name;
    List<String> values = new ArrayList<String>();

    public void addValue(String value) {
        values.add(value);
    }

    public void setName(String text) {
        this.name = text;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Returns the backing list itself, so callers' changes alter this record.
     */
    public List<String> getValues() {
        return values;
    }

    public int getLastValue() {
        int amp = 0;
        // Any exception is swallowed, so an empty list or a non-integer value yields 0; for
        // example, ["5","x"] gives 0 and ["5","7"] gives 7.
        try {
            int totalValues = values.size();
            amp = Integer.parseInt(values.get(totalValues - 1));
        } catch (Exception e) {
        }

        return amp;
    }

    public int getFirstValue() {
        int amp = 0;
        try {
            amp = Integer.parseInt(values.get(0));
        } catch (Exception e) {
        }

        return amp;
    }

}
