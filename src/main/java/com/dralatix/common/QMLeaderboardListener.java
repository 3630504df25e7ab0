package com.dralatix.common;

/**
 * Implemented by a host activity that fetches leaderboard data for its fragments: the whole
 * leaderboard, or the entries matching a search text.
 */
public interface QMLeaderboardListener {

    void onRetrieveData();

    void onRetrieveData(String value);
}
