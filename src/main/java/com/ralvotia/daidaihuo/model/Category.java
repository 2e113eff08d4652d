package com.ralvotia.daidaihuo.model;

/**
 * A streamer or goods category: its number and its name (the tab title).
 */
public class Category {
    protected int cid;
    protected String category;

    public Category(int cid, String category) {
        this.cid = cid;
        this.category = category;
    }

    public int getCid() { return cid; }
    public String getCategory() { return category; }
}
