/*
 * Holds one redemption record as plain strings. Each getter returns its field as set and each
 * setter only assigns it, so playcoins, amount and the dates stay text for callers to parse. Unset
 * fields read as null.
 */
package com.quaneno.app;

public class RedeemHistoryPojo {

    String title;
    String playcoins;
    String amount;
    /**
     * redeemedOn and date are separate fields; setting one leaves the other unchanged.
     */
    String redeemedOn;
    String remark;
    /**
     * The status is stored as given text, with no fixed set of values enforced here.
     */
    String status;
    String redeemID;
    String date;

    public String getAmount() {
        return amount;
    }

    public String getPlaycoins() {
        return playcoins;
    }

    public String getDate() {
        return date;
    }

    public String getRedeemedOn() {
        return redeemedOn;
    }

    public String getRemark() {
        return remark;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getRedeemID() {
        return redeemID;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setPlaycoins(String playcoins) {
        this.playcoins = playcoins;
    }

    public void setRedeemID(String redeemID) {
        this.redeemID = redeemID;
    }

    public void setRedeemedOn(String redeemedOn) {
        this.redeemedOn = redeemedOn;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
