package com.sellalin.playboytvchat.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the votes values
 */
public class VotesValueModel extends DataModel {
    private static final long serialVersionUID = -986296801724274504L;
    // static class name for debugging
    public static final String TAG = "VotesValueModel";

    // last updated
    private long lastUpdated = 0;

    /**
     * Kept in insertion order; getValue indexes into it and getPointsValue scans it front to back.
     */
    private List<VoteValueModel> votes = new ArrayList<VoteValueModel>();

    public VotesValueModel() {
        super(TAG);
    }

    /**
     * Add the vote value to the list of votes
     * 
     * @param vote
     *        to be added
     */
    public void addVote(VoteValueModel vote) {
        votes.add(vote);
    }

    /**
     * get the last update time
     * 
     * @return last update
     */
    public long getLastUpdated() {
        return lastUpdated;
    }

    /**
     * Get the number of points for specific points amount
     * 
     * @param pointsAmount
     *        the voting amount
     * @return
     *         the number of points for it
     */
    public int getPointsValue(int pointsAmount) {
        // Returns the points of the first entry whose amount matches; a null amount throws on
        // unboxing.
        for (VoteValueModel model : votes) {
            if (model.getAmount().intValue() == pointsAmount) {
                return model.getPoints();
            }
        }

        // No matching amount gives 0, the same as a match worth zero points.
        return 0;
    }

    /**
     * Get the amount for specific index
     * 
     * @param index
     * @return
     *         the amount or -1 if index does not exist
     */
    public int getValue(int index) {
        // Only the upper bound is checked; a negative index throws IndexOutOfBoundsException.
        if (votes != null && votes.size() > index) {
            return votes.get(index).getAmount();
        }
        return -1;
    }

    public List<VoteValueModel> getVotes() {
        return votes;
    }

    /**
     * is there any votes
     * 
     * @return true if it has
     */
    public boolean hasVotes() {
        return votes != null && votes.size() > 0;
    }

    /**
     * Set last update time
     * 
     * @param lastUpdated
     *        time
     */
    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }
}
