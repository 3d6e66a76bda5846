/*
 * Holds one leaderboard row as three strings (rank, name and winnings), set by TopPlayers while
 * parsing and read back when binding a row; nothing is converted or validated.
 */
package com.quaneno.app;

public class TopPlayersPojo {

    String playerName;
    String playerWinning;
    String position;

    public String getPlayerName() {
        return playerName;
    }

    public String getPlayerWinning() {
        return playerWinning;
    }

    public String getPosition(){
        return position;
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
