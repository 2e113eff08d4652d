/*
 * Pairs the user's own invitation code with the code the inviter entered.
 */
package com.syvolin.model;

public class PromoteCode {
    // 我的邀请码
    public String invited_code;

    // 邀请人填写的验证码
    public String comment_code;

    public PromoteCode(String invited_code, String comment_code) {
        this.invited_code = invited_code;
        this.comment_code = comment_code;
    }
}
