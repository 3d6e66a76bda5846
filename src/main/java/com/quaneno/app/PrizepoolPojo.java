/*
 * Holds one prize row (position, title and amount) as strings that are stored and returned exactly
 * as set; nothing is parsed and unset fields read as null.
 */
package com.quaneno.app;

public class PrizepoolPojo {
    String position, title, amount;

    public String getAmount() {
        return amount;
    }

    public String getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
