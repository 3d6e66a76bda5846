/*
 * Holds one game entry as six strings. It is filled through setters after the empty constructor
 * and read back through getters, and nothing is checked or converted.
 */
package com.quaneno.app;

public class ListGamesPojo {
    String id;
    String name;
    String title;
    String type;
    String imgUrl;
    String webviewUrl;

    public ListGamesPojo() {
    }

    public String getId() {
        return id;
    }

    /**
     * The accessors for imgUrl and webviewUrl use underscore names while the fields are camelCase.
     * Callers use the accessor names, not the field names.
     */
    public String getImg_url() {
        return imgUrl;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getWebview_url() {
        return webviewUrl;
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

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWebview_url(String webview_url) {
        this.webviewUrl = webview_url;
    }
}
