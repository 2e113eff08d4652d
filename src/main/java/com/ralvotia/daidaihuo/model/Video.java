/*
 * Summary record of one video. Id, title and image come from the constructor, and the open date,
 * comment and appreciate counts are set later through chained setters.
 */
package com.ralvotia.daidaihuo.model;

public class Video {
    protected String videoId;
    protected String title;
    protected String imgUrl;
    protected String appreciateNum;
    protected String commentNum;
    protected String openDate;

    public Video(String _videoId, String _title, String _imgUrl){
        videoId = _videoId;
        title = _title;
        imgUrl = _imgUrl;
    }

    public String getVideoId(){ return videoId;}
    public String getTitle(){return title;}
    public String getImgUrl(){return imgUrl;}
    /**
     * Maps the literal text "null" to the placeholder 无; a real null openDate is returned as null.
     */
    public String getOpenDate(){return "null".equals(openDate) ? "无":openDate;}
    public String getAppreciateNum(){return appreciateNum;}
    public String getCommentNum(){return commentNum;}

    public Video setOpenDate(String s){openDate=s;return this;}
    public Video setAppreciateNum(String s){appreciateNum=s; return this;}
    public Video setCommentNum(String s){commentNum=s; return this;}
}
