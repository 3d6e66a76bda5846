/*
 * Holds one bid as plain strings, filled through setters from the server's JSON and read by the
 * list and detail screens. Numeric values stay strings, so callers compare or parse them: the
 * entry fee is checked against "0" and the time is parsed as a Long. Getters and setters with
 * underscore names map to camelCase fields, for example getImg_url reads imgUrl.
 */
package com.quaneno.app;

public class Bid2WinPojo {

    /**
     * Each field stays null until its setter runs.
     */
    String id,imgUrl,resultDate,time,title,name,prize,price,prizeValue,winBid,winner;

    public String getId() {
        return id;
    }

    public String getImg_url() {
        return imgUrl;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getPrize() {
        return prize;
    }

    public String getPrize_value() {
        return prizeValue;
    }

    public String getResult_date() {
        return resultDate;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getWinBid() {
        return winBid;
    }

    public String getWinner() {
        return winner;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImg_url(String img_url) {
        this.imgUrl = img_url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPrize(String prize) {
        this.prize = prize;
    }

    public void setPrize_value(String prize_value) {
        this.prizeValue = prize_value;
    }

    public void setResult_date(String result_date) {
        this.resultDate = result_date;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWinBid(String winBid) {
        this.winBid = winBid;
    }

    public void setWinner(String winner) {
        this.winner = winner;
    }
}
