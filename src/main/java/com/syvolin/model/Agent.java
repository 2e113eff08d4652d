/*
 * Holds the logged-in user's agent record in one shared instance that is created lazily. Each
 * setter returns that instance, so a record is filled by chaining calls, and the time getters turn
 * the stored seconds into display dates.
 */
package com.syvolin.model;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The logged-in user's agent record (group 10 agent, 7 expired), one shared instance.
 */
public class Agent {
    private static Agent agent;

    private int agent_group_id;
    private String self_agent_tag;
    /**
     * -1 means the time was never set, and the matching getter then returns null instead of a
     * date.
     */
    private int from_time = -1;
    private int end_time = -1;
    private String agent_money;

    private Agent() {}

    /**
     * Creates the instance on the first call and returns the same object afterwards, so every
     * caller reads and overwrites one record.
     */
    public static Agent Instance() {
        if (agent == null) agent = new Agent();
        return agent;
    }

    public Agent setAgentGroupId(int agent_group_id) {
        this.agent_group_id = agent_group_id;
        return this;
    }

    public int getAgentGroupId() {
        return agent_group_id;
    }

    // 代理自己的唯一代码
    public Agent setAgentTag(String agent_tag) {
        this.self_agent_tag = agent_tag;
        return this;
    }

    public String getSelfAgentTag() {
        return self_agent_tag;
    }

    public Agent setFromTime(int from_time) {
        this.from_time = from_time;
        return this;
    }

    public String getFromTime() {
        // The seconds are multiplied by 1000L, which widens them to long milliseconds before the
        // Date is built, and the date is formatted as year/month/day without leading zeros.
        return from_time < 0 ? null : new SimpleDateFormat("yyyy/M/d").format(new Date(from_time * 1000L));
    }

    public Agent setEndTime(int end_time) {
        this.end_time = end_time;
        return this;
    }

    public String getEndTime() {
        return end_time < 0 ? null : new SimpleDateFormat("yyyy/M/d").format(new Date(end_time * 1000L));
    }

    public Agent setAgentMoney(String agent_money) {
        this.agent_money = agent_money;
        return this;
    }

    public String getAgentMoney() {
        return agent_money;
    }
}
