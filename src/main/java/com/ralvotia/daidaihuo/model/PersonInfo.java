/*
 * Extends Person with detail data: a tag list, constellation, dyId and lists of Video and Good
 * objects. Lists are stored and returned by reference. These setters return PersonInfo but the
 * inherited ones return Person, so a mixed chain must call the PersonInfo setters first.
 */
package com.ralvotia.daidaihuo.model;

import java.util.ArrayList;

public class PersonInfo extends Person {

    protected ArrayList<String> tagsList;
    protected String constellation;
    protected String dyId;
    protected ArrayList<Video> videosList;
    protected ArrayList<Good>  goodsList;

    public PersonInfo( String uid, String nickName)
    {
        super(uid, nickName);

    }

    public ArrayList<Video> getVideosList(){return videosList;}
    public ArrayList<Good>  getGoodsList(){return goodsList;}
    public String  getDyId(){return dyId;}
    public ArrayList<String>  getTagsList(){return tagsList;}
    public String  getConstellation(){return constellation;}

    public PersonInfo setDyId(String _dyId){ this.dyId = _dyId; return this;}
    public PersonInfo setTagsList(ArrayList<String> _tagsList){this.tagsList=_tagsList; return this;}
    public PersonInfo setConstellation(String _constellation){this.constellation = _constellation; return this;}
    /**
     * Writes videosList, which getVideosList reads back.
     */
    public PersonInfo setVideoList(ArrayList<Video> _videosList){ this.videosList = _videosList; return this;}
    public PersonInfo setGoodsList(ArrayList<Good>  _goodsList){ this.goodsList = _goodsList; return this;}
}
