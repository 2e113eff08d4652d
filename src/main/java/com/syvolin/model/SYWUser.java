/*
 * Keeps the user's account data in one shared instance that Instance() creates on first use.
 * setSYWUser fills the login fields. Group, period, rules, platform id and agent tag are set
 * through chained setters that return the shared instance. Period times are epoch seconds shown as
 * yyyy/M/d, and -1 means unset. clear() passes null to MyPreferenceUtil.setSYWUserLocal and drops
 * the instance, so the next Instance() call starts from the defaults.
 */
package com.syvolin.model;

import android.content.Context;

import com.syvolin.utils.MyPreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SYWUser {
    protected static SYWUser user;

    // 用户名
    protected String username;

    // 密码
    protected String password = null;

    // 电子邮箱
    protected String email;

    // 电话号码
    protected String mobile;

    // 代理标识
    protected String agent_tag;

    // 平台ID
    protected String mt_id;

    // 所在组
    protected int group_id;

    // from_time起始时间
    protected int from_time = -1;

    // end_time结束时间
    protected int end_time = -1;

    // 规则
    protected String rules;

    // 请求token
    protected String web_token;

    protected SYWUser(){}

    public static SYWUser Instance(){
        if( user == null) user = new SYWUser();
        return user;
    }

    /**
     * Only these five fields are replaced; agent tag, platform id, group, period and rules keep
     * their current values.
     */
    public void setSYWUser(String username, String password, String email, String mobile, String web_token){
        this.username = username;
        this.password = password;
        this.email = email;
        this.mobile = mobile;
        this.web_token = web_token;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }


    public String getEmail() {
        return email;
    }

    public String getWebToken() {
        return web_token;
    }

    public String getAgentTag() {
        return agent_tag;
    }

    public String getMtId() {
        return mt_id;
    }

    /**
     * Setters return the static instance rather than this, so chaining continues on the shared
     * object. After clear() that instance is null, so these setters return null.
     */
    public SYWUser setRules(String rules) {
        this.rules = rules;
        return user;
    }

    public String getRules() {
        return rules;
    }

    public SYWUser setAgentTag(String agent_tag) {
        this.agent_tag = agent_tag;
        return user;
    }

    public SYWUser setMtId(String mt_id) {
        this.mt_id = mt_id;
        return user;
    }

    public SYWUser setGroupId(int group_id) {
        this.group_id = group_id;
        return user;
    }

    public SYWUser setFromTime(int from_time) {
        this.from_time = from_time;
        return user;
    }

    public String getFromTime() {
        // Stays null until setFromTime stores a non-negative value, because the field starts at
        // -1.
        if( from_time < 0 ) return null;
        return changeTime(from_time+"");
    }

    public SYWUser setEndTime(int end_time) {
        this.end_time = end_time;
        return user;
    }

    public String getEndTime() {
        if( end_time < 0 ) return null;
        return changeTime(end_time+"");
    }


    /**
     * Converts epoch seconds to a yyyy/M/d date in the default time zone, e.g. 86400 in UTC gives
     * 1970/1/2.
     */
    private String changeTime( String oriTime ){
        Date now = new Date(Long.valueOf(oriTime)* 1000);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/M/d");
        return formatter.format(now) + "";
    }

    public int getGroupId() {
        return this.group_id;
    }


    public SYWUser setUserName(String username) {
        this.username = username;
        return user;
    }

    public SYWUser setPassword(String password) {
        this.password = password;
        return user;
    }

    public SYWUser setMobile(String mobile) {
        this.mobile = mobile;
        return user;
    }

    public SYWUser setWebToken(String web_token) {
        this.web_token = web_token;
        return user;
    }

    /**
     * Because Instance() then builds a new object, group goes back to 0 and both times go back to
     * -1.
     */
    public void clear(Context context) {
        MyPreferenceUtil.setSYWUserLocal(context, null);
        user = null;
    }

    /**
     * Values are concatenated without escaping, and a null field prints as the text null inside
     * the quotes.
     */
    @Override
    public String toString(){
        // Includes username, email, mobile, group, both times, rules, web_token, mt_id and
        // agent_tag, but not password.
        return "{username:\""+this.username+"\",email:\""+this.email+"\""
                +",mobile:\""+this.mobile+"\",group_id:\""+this.group_id+"\""
                +",from_time:\""+this.from_time+"\",end_time:\""+this.end_time+"\""
                +",rules:\""+this.rules+"\",web_token:\""+this.web_token+"\""
                +",mt_id:\""+this.mt_id+"\",agent_tag:\""+this.agent_tag+"\"}";
    }

}
