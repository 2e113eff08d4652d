/*
 * Describes a promoted user: a validity period in epoch seconds, username, nickname, avatar URL
 * and group. Times are formatted as yyyy/M/d dates, and negative ones are reported as null;
 * AgentUser reuses changeTime for its own time. The avatar is available as a smaller-size URL or
 * as a Bitmap. The Bitmap is cached on disk as the username plus .png in a directory the caller
 * supplies.
 */
package com.syvolin.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.syvolin.utils.ImageUtil;
import com.syvolin.utils.L;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PromoteUser {
    // from_time 123456...
    protected int from_time;

    // end_time 123456...
    protected int end_time;

    // nickname
    protected String nickname;

    // username
    protected String username;

    // headimgurl
    protected String headimgurl;

    // group_id
    protected int group_id;

    public PromoteUser(int from_time, int end_time, String username, String nickname, String headimgurl, int group_id){
        this.from_time = from_time;
        this.end_time = end_time;
        this.username = username;
        this.nickname = nickname;
        this.headimgurl = headimgurl;
        this.group_id = group_id;
    }

    public String getEndTime() {
        if( end_time < 0 ) return null;
        return changeTime(end_time+"");
    }

    public String getFromTime() {
        if( from_time < 0 ) return null;
        return changeTime(from_time+"");
    }

    public String changeTime( String oriTime ){
        Date now = new Date(Long.valueOf(oriTime)* 1000);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/M/d");
        return formatter.format(now) + "";
    }

    public String getUsername() {
        return username;
    }

    public int getGroupId() {
        return this.group_id;
    }

    public String getHeadimgurl(){
        return this.headimgurl;
    }

    public String getNickname(){
        return this.nickname;
    }

    /**
     * Replaces the last path segment of the avatar URL with 132, e.g. .../abc/0 becomes
     * .../abc/132. Null and empty values are returned unchanged. A non-empty value must contain a
     * slash, or substring throws.
     */
    public String getSmallImgUrl(){

        if(headimgurl == null) return headimgurl;

        if(headimgurl.length()>0) return headimgurl.substring(0, headimgurl.lastIndexOf("/"))+"/"+"132";
        else return headimgurl;
    }

    /**
     * If the cached file exists and has content, it is decoded and returned. Otherwise the file is
     * passed to ImageUtil.downloadImgByUrl and decoded after a reported success. The result is
     * null when the download reports failure, and also when any exception occurs inside an
     * existing directory.
     */
    public Bitmap getHeadImgBitmap(String imgPathName){

        String imgId = getUsername() + ".png";

        File img = new File(imgPathName + File.separator + imgId);

        boolean exist = new File(imgPathName).exists();

        Bitmap bitmap = null;

        if (exist) {
            if( img.exists() && img.length()>0) {
                // 如果之前已经下载直接使用缓存
                return  BitmapFactory.decodeFile( img.getAbsolutePath() );
            }

            try {
                if( img.exists() ) img.deleteOnExit();

                img.createNewFile();

                // 缓存不存在则下载
                if( ImageUtil.downloadImgByUrl(getHeadimgurl(), img) )
                    bitmap = BitmapFactory.decodeFile( img.getAbsolutePath() );
            }
            catch (Exception e){
                L.l("======e:"+e.toString());
            }

            return bitmap;
        }

        if ( ImageUtil.downloadImgByUrl(getHeadimgurl(), img) ){
            return BitmapFactory.decodeFile( img.getAbsolutePath() );
        }

        return bitmap;
    }
}
