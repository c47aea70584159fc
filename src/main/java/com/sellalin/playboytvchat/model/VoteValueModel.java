/*
 * Holds two nullable Integers, amount and points, behind plain getters and setters; both stay null
 * until set, and the constructor hands TAG to DocumentObject.
 */
package com.sellalin.playboytvchat.model;

import com.sellalin.common.dom.DocumentObject;

/**
 * One vote option: the vote amount and the points it costs.
 */
public class VoteValueModel extends DocumentObject {
    private static final long serialVersionUID = 1L;

    public static final String TAG = "VoteValueModel";

    private Integer amount = null;
    private Integer points = null;

    public VoteValueModel() {
        super(TAG);
    }

    public Integer getAmount() {
        return amount;
    }

    public Integer getPoints() {
        return points;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public void setPoints(Integer points) {
        this.points = points;
    }
}
