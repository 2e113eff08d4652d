/*
 * Pairs a user's internal system name with their WeChat nickname, both kept as public strings.
 */
package com.syvolin.model;

// 拉新用户信息
public class PromoteUserInfo {
    // 系统内部的用户名
    public String systemUserName;

    // 微信昵称
    public String weixinUserName;

    public PromoteUserInfo(String systemUserName, String weixinUserName){
        this.systemUserName = systemUserName;
        this.weixinUserName = weixinUserName;
    }

}
