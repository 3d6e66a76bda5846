package com.quaneno.app;

/**
 * One home banner, kept exactly as received. type picks what a tap does: "webview" opens data as
 * a URL, "intent" starts the screen named by intentClass with data as "key:value,..." extras.
 */
public class SliderPojo {

    String horizontalImage, name, data, type, intentClass;

    public SliderPojo(String horizontalImage, String name, String data, String type, String intentClass) {
        this.horizontalImage = horizontalImage;
        this.name = name;
        this.data = data;
        this.type = type;
        this.intentClass = intentClass;
    }

    public String getHorizontalImage() {
        return horizontalImage;
    }

    public String getData() {
        return data;
    }

    public String getType() {
        return type;
    }

    public String getIntentClass() {
        return intentClass;
    }
}
