/*
 * Holds one earn offer as parsed from the server: its type, banner image URL, offer URL and
 * optional activity class name, each set and read through plain accessors; intentClass stays null
 * unless set.
 */
package com.quaneno.app;

public class EarnPojo {

    String banner;
    String offerURL;
    String intentClass;
    String type;

    public String getBanner() {
        return banner;
    }

    public String getIntentClass() {
        return intentClass;
    }

    public String getOfferURL() {
        return offerURL;
    }

    public String getType() {
        return type;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public void setIntentClass(String intentClass) {
        this.intentClass = intentClass;
    }

    public void setOfferURL(String offerURL) {
        this.offerURL = offerURL;
    }

    public void setType(String type) {
        this.type = type;
    }
}
