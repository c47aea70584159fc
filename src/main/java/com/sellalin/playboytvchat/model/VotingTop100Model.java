package com.sellalin.playboytvchat.model;

/**
 * The leaderboard of the top 100 members.
 */
public class VotingTop100Model extends VotingLeaderboardModel {
    private static final long serialVersionUID = 1L;
}
