package com.sellalin.playboytvchat.model;

import java.util.ArrayList;
import java.util.List;

public abstract class VotingLeaderboardModel extends DataModel {
    private static final long serialVersionUID = 7117627634661850013L;
    // static class name for debugging
    public static final String TAG = "VotingLeaderboardModel";

    private Integer returnedUsers = null;
    private Integer allUsers = null;
    private Long timeLeft = null;
    private Long startTime = null;

    private List<UserModel> users = new ArrayList<UserModel>();

    public VotingLeaderboardModel() {
        super(TAG);
    }

    /**
     * Appends only when no user with the same id is already present, so the first model added for
     * an id is kept and later ones are dropped.
     */
    public void addUser(UserModel model) {
        boolean found = false;

        for (UserModel user : users) {
            // Linear scan over all users; a null model throws here.
            if (user.getId() == model.getId()) {
                found = true;
                break;
            }
        }

        if (!found) {
            users.add(model);
        }
    }

    /**
     * Get the numbers of all users that voted
     * 
     * @return the allUsers or null is not specified
     */
    public Integer getAllUsers() {
        return allUsers;
    }

    /**
     * Get the numbers of returned users
     * 
     * @return the returnedUsers or null if not specified
     */
    public Integer getReturnedUsers() {
        return returnedUsers;
    }

    /**
     * Get the start date/time of this leaderboard
     * 
     * @return
     *         the startTime
     */
    public Long getStartTime() {
        return startTime;
    }

    /**
     * Get the time left to run for this leaderboard
     * 
     * @return the timeLeft or null if not specified
     */
    public Long getTimeLeft() {
        return timeLeft;
    }

    /**
     * Get the specific user by Id
     * 
     * @param id
     *        the id of the user to lookup
     * @return user with id or null if id is not found.
     */
    public UserModel getUser(Long id) {
        // First user whose id matches; a null id throws on unboxing.
        for (UserModel user : users) {
            if (user.getId() == id.longValue()) {
                return user;
            }
        }

        return null;
    }

    /**
     * get the returned users
     * 
     * @return the users
     */
    public List<UserModel> getUsers() {
        // Returns the live list; adding to it directly skips the duplicate check in addUser.
        return users;
    }

    @Override
    public void reset() {
        // startTime is left unchanged, and the superclass reset is not called.
        returnedUsers = null;
        allUsers = null;
        timeLeft = null;
        // A new list, so lists returned earlier by getUsers keep their old contents.
        users = new ArrayList<UserModel>();
    }

    /**
     * Set the numbers of all users that voted
     * 
     * @param allUsers
     *        the allUsers to set
     */
    public void setAllUsers(Integer allUsers) {
        this.allUsers = allUsers;
    }

    /**
     * Set the numbers of returned users
     * 
     * @param returnedUsers
     *        the returnedUsers to set
     */
    public void setReturnedUsers(Integer returnedUsers) {
        this.returnedUsers = returnedUsers;
    }

    /**
     * Set the start date/time of this leaderboard
     * 
     * @param startTime
     *        the startTime to set
     */
    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    /**
     * Set the time left to run for this leaderboard
     * 
     * @param timeLeft
     *        the timeLeft to set
     */
    public void setTimeLeft(Long timeLeft) {
        this.timeLeft = timeLeft;
    }

}
