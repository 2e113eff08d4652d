package com.syvolin.model;

/**
 * An agent's withdrawal: a DrawDetail with its status (2 waiting for review, 1 or 4 paid, 3 refused) and
 * the server's message.
 */
public class AgentDrawDetail extends DrawDetail {
    protected int status;
    protected String return_message;

    public AgentDrawDetail(String name, String money, String partner_trade_no, int update_time, int create_time, int status, String return_message) {
        super(name, money, partner_trade_no, update_time, create_time);
        this.status = status;
        this.return_message = return_message;
    }

    public int getStatus() {
        return status;
    }

    public String getReturnMessage() {
        return return_message;
    }
}
