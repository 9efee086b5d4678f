/*
 * Carries one news item's id, title, img value and message text, all exposed only through getters.
 */
package com.ixdetra.nursing.bean;

/**
 * A news item.
 */
public class NewsBean extends BaseModel {
    private Integer id;
    private String title;
    private String img;
    private String message;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }

    public String getMessage() {
        return message;
    }
}
