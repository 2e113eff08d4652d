/*
 * Base record for a promoted item. Id, image and original price are fixed by the constructor, and
 * title, selling price, shop name, shop link and sales number are filled later by setters that
 * return this. All values, prices included, are strings with no parsing or validation, and any
 * field that is not set stays null.
 */
package com.ralvotia.daidaihuo.model;

public class Promotion {
    protected String id;
    protected String img;
    protected String title;

    protected String sellingPrice;
    protected String originalPrice;
    protected String shopDetailUrl;
    protected String salesNum;
    protected String shopName;

    public Promotion(String _id, String _img, String _originalPrice)
    {
        this.id = _id;
        this.img = _img;
        this.originalPrice = _originalPrice;
    }

    public String getId(){ return this.id;}
    public String getImg(){ return this.img;}
    public String getOriginalPrice() {return this.originalPrice;}
    public String getSalesNum() {return this.salesNum;}
    public String getSellingPrice() {return this.sellingPrice;}
    public String getShopName() {return this.shopName;}
    public String getShopDetailUrl() {return this.shopDetailUrl;}
    public String getTitle() {return this.title;}

    public Promotion setShopName(String str) {this.shopName = str; return this;}
    public Promotion setShopDetailUrl(String str) {this.shopDetailUrl = str; return this;}
    public Promotion setTitle(String str) {this.title = str; return this;}
    /**
     * Writes salesNum; Good redeclares this method with a Good return type.
     */
    public Promotion setSaleNum(String str) {this.salesNum = str; return this;}
    public Promotion setSellingPrice(String str) {this.sellingPrice = str; return this;}
}
