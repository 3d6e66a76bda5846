/*
 * Carries the data for one slider card as package-private fields with plain getters and setters.
 * Every value is a string except timeLeft, which is a long. MatchSliderAdapter reads the card
 * texts, image, fee, slot counts and match id from it, and passes timeLeft to a countdown call.
 */
package com.quaneno.app;

public class MatchSliderPojo {
    /**
     * Package-private, so code in the same package can set these without the setters. The adapter
     * compares entryFees with "0" as text and shows slotsFilled and slotsAvailable joined as
     * "filled / available", so none are parsed as numbers.
     */
    String matchID, gameName, gameType, gameVersion, gameMap, gameImage, firstItemTitle, firstItemContent, secondItemTitle, secondItemContent, thirdItemTitle, thirdItemContent, winPrize, perKill, entryFees, slotsFilled, slotsAvailable, matchStatus;
    /**
     * The only numeric field; it is 0 until set, and the adapter passes it unchanged to
     * extraOperations together with the third content view.
     */
    long timeLeft;

    public String getEntryFees() {
        return entryFees;
    }

    public String getFirstItemContent() {
        return firstItemContent;
    }

    public String getFirstItemTitle() {
        return firstItemTitle;
    }

    public String getGameImage() {
        return gameImage;
    }

    public String getGameMap() {
        return gameMap;
    }

    public String getGameName() {
        return gameName;
    }

    public String getGameType() {
        return gameType;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public String getMatchID() {
        return matchID;
    }

    public String getMatchStatus() {
        return matchStatus;
    }

    public String getPerKill() {
        return perKill;
    }

    public String getSecondItemContent() {
        return secondItemContent;
    }

    public String getSecondItemTitle() {
        return secondItemTitle;
    }

    public String getSlotsAvailable() {
        return slotsAvailable;
    }

    public String getSlotsFilled() {
        return slotsFilled;
    }

    public String getThirdItemContent() {
        return thirdItemContent;
    }

    public String getThirdItemTitle() {
        return thirdItemTitle;
    }

    public long getTimeLeft() {
        return timeLeft;
    }

    public String getWinPrize() {
        return winPrize;
    }

    /**
     * A null stored here makes the adapter's comparison with "0" throw when the card is built.
     */
    public void setEntryFees(String entryFees) {
        this.entryFees = entryFees;
    }

    public void setFirstItemContent(String firstItemContent) {
        this.firstItemContent = firstItemContent;
    }

    public void setFirstItemTitle(String firstItemTitle) {
        this.firstItemTitle = firstItemTitle;
    }

    /**
     * Passed to Picasso; the banner drawable shows while the image loads and also when loading
     * fails.
     */
    public void setGameImage(String gameImage) {
        this.gameImage = gameImage;
    }

    public void setGameMap(String gameMap) {
        this.gameMap = gameMap;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setGameType(String gameType) {
        this.gameType = gameType;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public void setMatchID(String matchID) {
        this.matchID = matchID;
    }

    public void setMatchStatus(String matchStatus) {
        this.matchStatus = matchStatus;
    }

    public void setPerKill(String perKill) {
        this.perKill = perKill;
    }

    public void setSecondItemContent(String secondItemContent) {
        this.secondItemContent = secondItemContent;
    }

    public void setSecondItemTitle(String secondItemTitle) {
        this.secondItemTitle = secondItemTitle;
    }

    public void setSlotsAvailable(String slotsAvailable) {
        this.slotsAvailable = slotsAvailable;
    }

    public void setSlotsFilled(String slotsFilled) {
        this.slotsFilled = slotsFilled;
    }

    public void setThirdItemContent(String thirdItemContent) {
        this.thirdItemContent = thirdItemContent;
    }

    public void setThirdItemTitle(String thirdItemTitle) {
        this.thirdItemTitle = thirdItemTitle;
    }

    /**
     * Stored as given, with no check on sign or range.
     */
    public void setTimeLeft(long timeLeft) {
        this.timeLeft = timeLeft;
    }

    public void setWinPrize(String winPrize) {
        this.winPrize = winPrize;
    }

}
