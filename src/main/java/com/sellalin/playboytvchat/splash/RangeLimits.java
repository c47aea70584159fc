/*
 * Holds optional lower and upper bounds for a value and for a count. A null field means that bound
 * is not set.
 */
package com.sellalin.playboytvchat.splash;

/**
 * Holds optional minimum and maximum limits for a number range.
 */
public class RangeLimits {
    private Double minValue;
    private Double maxValue;
    private Integer maxCount;
    private Integer minCount;

    public RangeLimits() {
    }

    public Double getMinValue() {
        return minValue;
    }

    public Double getMaxValue() {
        return maxValue;
    }

    /**
     * Only a null counts as absent, so a bound set to 0.0 is reported as present.
     */
    public boolean hasMinValue() {
        return minValue != null;
    }

    public boolean hasMaxValue() {
        return maxValue != null;
    }

    public void setMinValue(Double minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(Double maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinCount(Integer minCount) {
        this.minCount = minCount;
    }

    public void setMaxCount(Integer maxCount) {
        this.maxCount = maxCount;
    }
}
