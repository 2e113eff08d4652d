/*
 * Data holder for one account. The uid and nick name are fixed at construction, and every other
 * field is an optional string filled by chained setters that return this. Fields stay null until
 * they are set, and count-like values such as fans, videoNum and appreciateNum are kept as text,
 * so callers must parse them themselves.
 */
package com.ralvotia.daidaihuo.model;

public class Person {
    protected String uid;
    protected String nickName;
    protected String imgUrl;
    protected String cpi;
    protected String fans;
    protected String note;
    protected String videoNum;
    protected String appreciateNum;
    protected String birthday;
    protected String sex;
    protected String city;
    protected String goods;

    /**
     * Only uid and nickName get values here, and no setters exist for them, so outside code cannot
     * change them through this class.
     */
    public Person( String _uid, String _nickName)
    {
        this.uid = _uid;
        this.nickName = _nickName;
    }

    public String getUid(){ return uid;}
    public String getNickName(){ return nickName; }
    public String getImgUrl(){ return imgUrl; }
    public String getFans(){ return fans; }
    public String getCpi(){return cpi; }
    public String getNote(){return note; }
    public String getVideoNum(){return videoNum;}
    public String getAppreciateNum(){return appreciateNum;}
    public String getBirthday(){return birthday;}
    public String getSex(){return sex;}
    public String getCity(){return city;}
    public String getGoods(){return goods;}

    public Person setImgUrl(String _imgUrl){ this.imgUrl = _imgUrl; return this;}
    public Person setCpi(String _cpi){ this.cpi = _cpi; return this;}
    /**
     * Stores the text as given, with no parsing and no range check.
     */
    public Person setFans(String _fansNum){ this.fans = _fansNum; return this;}
    public Person setNote(String _note){ this.note = _note; return this;}
    public Person setVideoNum(String _videoNum){ this.videoNum = _videoNum; return this;}
    public Person setAppreciateNum(String _appreciateNum){ this.appreciateNum = _appreciateNum; return this;}
    public Person setBirthday(String _birthday){ this.birthday = _birthday; return this;}
    public Person setSex(String _sex){ this.sex = _sex; return this;}
    public Person setCity(String _city){ this.city = _city; return this;}
    public Person setGoods(String _goods){ this.goods = _goods; return this;}
}
