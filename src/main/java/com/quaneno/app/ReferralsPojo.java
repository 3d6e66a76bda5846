package com.quaneno.app;

/**
 * Holds one referral row: the date, the referred user's name and the referral status, kept as
 * text exactly as received.
 */
public class ReferralsPojo {

    String date, username, status;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
