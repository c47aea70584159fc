package com.sellalin.playboytvchat.model;

/**
 * The leaderboard of the vote that is running this month.
 */
public class VotingThisMonthModel extends VotingLeaderboardModel {
    private static final long serialVersionUID = 1L;
}
