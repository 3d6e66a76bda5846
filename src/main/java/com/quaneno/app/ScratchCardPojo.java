/*
 * Holds one scratch card's values as strings, set through setters and read back through getters,
 * with no checks or conversions in between.
 */
package com.quaneno.app;

public class ScratchCardPojo {

    /**
     * Every field stays null until set, and each value, amount and canScratch included, is kept as
     * text exactly as given.
     */
    String id, amount, rewardImage, issueDatetime;
    String status, usedatetime, reason, cardImage;
    String canScratch, matchId;


    public ScratchCardPojo() {
    }

    public String getAmount() {
        return amount;
    }

    public String getCanScratch() {
        return canScratch;
    }

    public String getCardImage() {
        return cardImage;
    }

    public String getId() {
        return id;
    }

    /**
     * Accessor names differ from field names: issueDatetime is read and written as Issue_datetime,
     * and matchId as MatchID.
     */
    public String getIssue_datetime() {
        return issueDatetime;
    }

    public String getMatchID() {
        return matchId;
    }

    public String getReason() {
        return reason;
    }

    public String getRewardImage() {
        return rewardImage;
    }

    public String getStatus() {
        return status;
    }

    public String getUsedatetime() {
        return usedatetime;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCanScratch(String canScratch) {
        this.canScratch = canScratch;
    }

    public void setCardImage(String cardImage) {
        this.cardImage = cardImage;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIssue_datetime(String issue_datetime) {
        this.issueDatetime = issue_datetime;
    }

    public void setMatchID(String matchID) {
        this.matchId = matchID;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setRewardImage(String rewardImage) {
        this.rewardImage = rewardImage;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUsedatetime(String usedatetime) {
        this.usedatetime = usedatetime;
    }


}
