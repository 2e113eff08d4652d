/*
 * Extends Video with author, collect date, challenge, music, dyUrl, dyVid and forward count, each
 * set through a setter that returns VideoInfo for chaining.
 */
package com.ralvotia.daidaihuo.model;

public class VideoInfo extends Video {

    protected String author;
    protected String collectDate;
    protected String challenge;
    protected String music;
    protected String dyUrl;
    protected String dyVid;
    protected String forwardNum;

    public VideoInfo(String _videoId, String _title, String _imgUrl) {
        super(_videoId, _title, _imgUrl);
        // These fields start as empty strings instead of null, unlike the Video fields. Code that
        // reads them before any setter runs gets "" and cannot hit a null.
        author = "";
        collectDate = "";
        challenge = "";
        music = "";
        dyUrl = "";
        dyVid = "";
        forwardNum = "";
    }

    public VideoInfo setAuthor(String s){this.author = s; return this;}
    public VideoInfo setChallenge(String s){this.challenge = s; return this;}
    public VideoInfo setCollectDate(String s){this.collectDate = s; return this;}
    public VideoInfo setDyUrl(String s){this.dyUrl = s; return this;}
    public VideoInfo setDyVid(String s){this.dyVid = s; return this;}
    public VideoInfo setForwardNum(String s){this.forwardNum = s; return this;}
    public VideoInfo setMusic(String s){this.music = s; return this;}
}
