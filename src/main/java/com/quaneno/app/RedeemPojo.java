/*
 * Holds the data for one redeemable item: strings for its id, title, price, type, input hint,
 * value type, banner URL and coin amount, plus an integer stock count. Each field is read and
 * written through a matching getter and setter, and none of them checks or converts the value.
 */
package com.quaneno.app;

public class RedeemPojo {
    /**
     * These fields are package-private, so code in com.quaneno.app can also read or write them
     * without the accessors. Each string stays null until its setter is called.
     */
    String id, title, price, type, editTextHint, valueType, bannerURL, coins;
    /**
     * Stock is a plain int, so it reads as 0 until it is set.
     */
    int stock;

    public String getBannerURL() {
        return bannerURL;
    }

    public void setBannerURL(String bannerURL) {
        this.bannerURL = bannerURL;
    }

    public String getCoins() {
        return coins;
    }

    public void setCoins(String coins) {
        this.coins = coins;
    }

    public String getEditTextHint() {
        return editTextHint;
    }

    public void setEditTextHint(String editTextHint) {
        this.editTextHint = editTextHint;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }
}
