/*
 * Extends PromoteUser with an epoch-seconds update time, which is formatted by the inherited
 * date-only changeTime.
 */
package com.syvolin.model;

public class AgentUser extends PromoteUser{

    // update_time
    private int update_time;

    public AgentUser(int from_time, int end_time, String username, String nickname, String headimgurl, int group_id, int update_time){
        super(from_time,end_time,username,nickname,headimgurl,group_id);
        this.update_time = update_time;
    }


    public String getUpdateTime() {
        // A negative value means the time is unset, so the getter returns null.
        if( update_time < 0 ) return null;
        return changeTime(update_time+"");
    }
}
