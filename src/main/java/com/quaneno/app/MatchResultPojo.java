/*
 * Holds one result row as four unvalidated strings: position, player name, kills and winnings.
 * MatchResult fills it from the reply, and CustomList reads it back, URL-decoding the name and
 * prefixing the winnings with a rupee sign.
 */
package com.quaneno.app;

public class MatchResultPojo {
    String position,playerName,playerKills,playerWinning;

    public String getPlayerKills() {
        return playerKills;
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getPlayerWinning() {
        return playerWinning;
    }

    public String getPosition() {
        return position;
    }

    public void setPlayerKills(String playerKills) {
        this.playerKills = playerKills;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public void setPlayerWinning(String playerWinning) {
        this.playerWinning = playerWinning;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
