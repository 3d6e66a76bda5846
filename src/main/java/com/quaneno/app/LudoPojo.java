/*
 * Holds one challenge between two players as plain strings: who challenged whom, its status, room,
 * stake, prize and result. It is built empty and filled through setters. Every getter returns null
 * until its setter has run, and no value is checked or parsed here.
 */
package com.quaneno.app;

public class LudoPojo {
    /**
     * Numbers such as amount and winPrize, and flags such as pendingResult and isWinner, are kept
     * as the strings they were set with. Any arithmetic or comparison on them happens in the
     * caller.
     */
    String challengeID,opponentName,opponentUsername,challengeByName,challengeByUsername,challengeStatus,roomID,
            winPrize,amount,pendingResult,winner,isWinner;

    public LudoPojo() {
    }

    public String getAmount() {
        return amount;
    }

    public String getChallengeByName() {
        return challengeByName;
    }

    public String getChallengeByUsername() {
        return challengeByUsername;
    }

    public String getChallengeID() {
        return challengeID;
    }

    public String getChallengeStatus() {
        return challengeStatus;
    }

    /**
     * isWinner and winner are separate fields that are set independently, and nothing here keeps
     * them in agreement.
     */
    public String getIsWinner() {
        return isWinner;
    }

    public String getOpponentName() {
        return opponentName;
    }

    public String getOpponentUsername() {
        return opponentUsername;
    }

    public String getPendingResult() {
        return pendingResult;
    }

    public String getRoomID() {
        return roomID;
    }

    public String getWinPrize() {
        return winPrize;
    }

    public String getWinner() {
        return winner;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setChallengeByName(String challengeByName) {
        this.challengeByName = challengeByName;
    }

    public void setChallengeByUsername(String challengeByUsername) {
        this.challengeByUsername = challengeByUsername;
    }

    public void setChallengeID(String challengeID) {
        this.challengeID = challengeID;
    }

    public void setChallengeStatus(String challengeStatus) {
        this.challengeStatus = challengeStatus;
    }

    public void setIsWinner(String isWinner) {
        this.isWinner = isWinner;
    }

    public void setOpponentName(String opponentName) {
        this.opponentName = opponentName;
    }

    public void setOpponentUsername(String opponentUsername) {
        this.opponentUsername = opponentUsername;
    }

    public void setPendingResult(String pendingResult) {
        this.pendingResult = pendingResult;
    }

    public void setRoomID(String roomID) {
        this.roomID = roomID;
    }

    public void setWinPrize(String winPrize) {
        this.winPrize = winPrize;
    }

    public void setWinner(String winner) {
        this.winner = winner;
    }
}
