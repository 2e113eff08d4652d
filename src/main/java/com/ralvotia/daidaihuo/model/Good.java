/*
 * Model of one product listing that reuses the id, image, price, shop, title and sales fields from
 * Promotion. It adds a tag, vid, update, visitor count, source link and a person list kept both as
 * a list and as one string. Every setter assigns one field and returns this, so a chain of calls
 * keeps the Good type.
 */
package com.ralvotia.daidaihuo.model;

import java.util.ArrayList;

public class Good extends Promotion{

    protected String tag;
    protected String vid;
    protected String update;
    protected String visitorNum;
    protected String sourceUrl;
    /**
     * Stored by reference, so the list returned by getPersonList is the same object and changes to
     * it alter this Good.
     */
    protected ArrayList<String> personList;
    protected String personListString;

    public Good(String id, String img, String originalPrice)
    {
        super(id, img, originalPrice);
    }

    public String getId(){ return this.id;}
    public String getImg(){ return this.img;}
    public String getTag() {return this.tag;}
    public String getOriginalPrice() {return this.originalPrice;}
    public String getSalesNum() {return this.salesNum;}
    public String getSellingPrice() {return this.sellingPrice;}
    /**
     * Reads the inherited shopName field, the same value that Promotion.getShopName returns;
     * setShop below writes it.
     */
    public String getShop() {return this.shopName;}
    public String getShopDetailUrl() {return this.shopDetailUrl;}
    public String getSourceUrl(){ return this.sourceUrl;}
    public String getTitle() {return this.title;}
    public String getUpdate(){ return this.update;}
    public String getVid(){ return this.vid;}
    public String getVisitorNum(){ return this.visitorNum;}

    public ArrayList<String> getPersonList(){ return this.personList;}
    public String getPersonListString(){ return this.personListString;}
    public Good setPersonList(ArrayList<String> _personList){this.personList = _personList; return this;}
    public Good setPersonListString(String _personListString){this.personListString = _personListString; return this;}

    /**
     * Redeclares the Promotion setter with a Good return type, so a chain such as
     * setSaleNum(a).setTag(b) still compiles; with the Promotion return type, setTag would not be
     * found.
     */
    public Good setSaleNum(String str) {this.salesNum = str; return this;}
    public Good setSellingPrice(String str) {this.sellingPrice = str; return this;}
    public Good setShop(String str) {this.shopName = str; return this;}
    public Good setShopDetailUrl(String str) {this.shopDetailUrl = str; return this;}
    public Good setSourceUrl(String str){this.sourceUrl = str; return this;}
    public Good setTag(String s){this.tag=s;return this;}
    public Good setTitle(String str) {this.title = str; return this;}
    public Good setUpdate(String str){this.update = str; return this;}
    public Good setVid(String str){ this.vid = str; return this;}
    public Good setVisitorNum(String str){ this.visitorNum = str; return this;}
}
