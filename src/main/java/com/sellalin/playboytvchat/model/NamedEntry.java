package com.sellalin.playboytvchat.model;

/**
 * named entry object
 * 
 */
public class NamedEntry {
    /**
     * All fields start null or false and are set only through the setters.
     */
    private String value;
    private String label;
    /**
     * Selection flag kept with the entry itself.
     */
    private boolean selected;

    /**
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /**
     * @return the label
     */
    public String getLabel() {
        return label;
    }

    /**
     * @return the selected
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * @param value
     *        the value to set
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * @param label
     *        the label to set
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * @param selected
     *        the selected to set
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
