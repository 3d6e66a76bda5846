/*
 * Carries one match's listing, room, prize, registration and payout details from the code that
 * fills it to the code that reads it. Every field has a getter that only returns it and a setter
 * that only assigns it, so no call order is needed. Unset String fields read as null and the two
 * ints read as 0. Nothing links one field to another.
 */
package com.quaneno.app;

/**
 * Plain holder for one match's data. Apart from serialNo and totalPeopleJoined, every value is a
 * String stored exactly as set, including fees, prizes, counts, times and yes/no flags such as
 * isPrivateMatch or squadRegistration. Callers must parse numbers and compare flags by their exact
 * text. Fields are package-private, so code in com.quaneno.app can read and write them without
 * the accessors.
 */
public class Pojo {
    /**
     * Several accessor names differ from their fields: getGameName and setGameName use game_name,
     * while getMatch_status and getJoin_status keep the underscore of their fields.
     */
    String title, map, timeDate, prizePool, perKill, entryFee, largeImage, spots, imgURL,
            matchType, winPrize, match_status, type, size, version, game_name, join_status,
            spectateURL,sponsoredby,noOfSpots,topImage,isPrivateMatch,roomID,roomPassword,
            howFindUsername,matchID,teamSlot,matchNotes,timeLeft,squadRegistration,rewardType;
    /**
     * Default to 0 until set, so a reader cannot tell an unset count from a real zero.
     */
    int serialNo, totalPeopleJoined;
    /**
     * Kept as text like the other amounts; callers parse them if they need to compare or add.
     */
    String amountWon,amountPaid;

    public String getEntryFee() {
        return entryFee;
    }

    /**
     * Returns an int, unlike spots and noOfSpots, which stay text.
     */
    public int getTotalPeopleJoined() {
        return totalPeopleJoined;
    }

    public String getIsPrivateMatch() {
        return isPrivateMatch;
    }

    public String getMatchNotes() {
        return matchNotes;
    }

    /**
     * noOfSpots and spots are separate fields; setting one leaves the other unchanged.
     */
    public String getNoOfSpots() {
        return noOfSpots;
    }

    public String getHowFindUsername() {
        return howFindUsername;
    }

    public String getPerKill() {
        return perKill;
    }

    public String getSponsoredby() {
        return sponsoredby;
    }

    public String getRoomID() {
        return roomID;
    }

    /**
     * Returned exactly as stored, along with roomID; this class applies no masking or encoding.
     */
    public String getRoomPassword() {
        return roomPassword;
    }

    public String getMatchID() {
        return matchID;
    }

    public String getTimeLeft() {
        return timeLeft;
    }

    public String getSpectateURL() {
        return spectateURL;
    }

    public String getMatchType() {
        return matchType;
    }

    public String getSize() {
        return size;
    }

    public String getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    public String getWinPrize() {
        return winPrize;
    }

    public String getAmountWon() {
        return amountWon;
    }

    public String getAmountPaid() {
        return amountPaid;
    }

    public String getRewardType() {
        return rewardType;
    }

    /**
     * serialNo is only what a caller set; the class does not number matches itself.
     */
    public int getSerialNo() {
        return serialNo;
    }

    public String getTitle() {
        return title;
    }

    public String getMap() {
        return map;
    }

    public String getTimeDate() {
        return timeDate;
    }

    public String getPrizePool() {
        return prizePool;
    }

    public String getSpots() {
        return spots;
    }

    public String getImgURL() {
        return imgURL;
    }

    public String getMatch_status() {
        return match_status;
    }

    /**
     * Reads the field game_name, which is the only place this value is kept.
     */
    public String getGameName() {
        return game_name;
    }

    public String getJoin_status() {
        return join_status;
    }

    public String getTeamSlot() {
        return teamSlot;
    }

    /**
     * Returns topImage as set, separate from imgURL and largeImage.
     */
    public String getTopImage() { return topImage; }

    public String getSquadRegistration() {
        return squadRegistration;
    }

    public String getLargeImage() {
        return largeImage;
    }

    /**
     * Stores any int, including negatives; no range is enforced.
     */
    public void setSerialNo(int serialNo) {
        this.serialNo = serialNo;
    }

    public void setTotalPeopleJoined(int totalPeopleJoined) {
        this.totalPeopleJoined = totalPeopleJoined;
    }

    public void setEntryFee(String entryFee) {
        this.entryFee = entryFee;
    }

    public void setRoomID(String roomID) {
        this.roomID = roomID;
    }

    public void setRoomPassword(String roomPassword) {
        this.roomPassword = roomPassword;
    }

    public void setTopImage(String topImage) {
        this.topImage = topImage;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMap(String map) {
        this.map = map;
    }

    public void setTimeDate(String timeDate) {
        this.timeDate = timeDate;
    }

    public void setPrizePool(String prizePool) {
        this.prizePool = prizePool;
    }

    public void setSpots(String spots) {
        this.spots = spots;
    }

    public void setImgURL(String imgURL) {
        this.imgURL = imgURL;
    }

    public void setMatchType(String matchType) {
        this.matchType = matchType;
    }

    public void setMatch_status(String match_status) {
        this.match_status = match_status;
    }

    /**
     * Writes game_name, so getGameName returns exactly this string.
     */
    public void setGameName(String game_name) {
        this.game_name = game_name;
    }

    public void setJoin_status(String join_status) {
        this.join_status = join_status;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setSpectateURL(String spectateURL) {
        this.spectateURL = spectateURL;
    }

    public void setAmountPaid(String amountPaid) {
        this.amountPaid = amountPaid;
    }

    public void setAmountWon(String amountWon) {
        this.amountWon = amountWon;
    }

    public void setHowFindUsername(String howFindUsername) {
        this.howFindUsername = howFindUsername;
    }

    /**
     * The flag is kept as whatever text is passed in; readers compare that text, so its exact
     * spelling matters.
     */
    public void setIsPrivateMatch(String isPrivateMatch) {
        this.isPrivateMatch = isPrivateMatch;
    }

    public void setLargeImage(String largeImage) {
        this.largeImage = largeImage;
    }

    public void setMatchID(String matchID) {
        this.matchID = matchID;
    }

    public void setMatchNotes(String matchNotes) {
        this.matchNotes = matchNotes;
    }

    public void setNoOfSpots(String noOfSpots) {
        this.noOfSpots = noOfSpots;
    }

    public void setPerKill(String perKill) {
        this.perKill = perKill;
    }

    public void setRewardType(String rewardType) {
        this.rewardType = rewardType;
    }

    public void setSponsoredby(String sponsoredby) {
        this.sponsoredby = sponsoredby;
    }

    /**
     * Like isPrivateMatch, this is stored text that callers compare as written.
     */
    public void setSquadRegistration(String squadRegistration) {
        this.squadRegistration = squadRegistration;
    }

    public void setTeamSlot(String teamSlot) {
        this.teamSlot = teamSlot;
    }

    public void setTimeLeft(String timeLeft) {
        this.timeLeft = timeLeft;
    }

    /**
     * Only assigns; winPrize is not checked against prizePool or perKill.
     */
    public void setWinPrize(String winPrize) {
        this.winPrize = winPrize;
    }

}
