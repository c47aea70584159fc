package com.sellalin.playboytvchat.model;

/**
 * The results of one month's vote, kept per month in ApplicationModel.
 */
public class VotingResultsModel extends VotingLeaderboardModel {
    private static final long serialVersionUID = 1L;
}
