/*
 * Holds one record's name, money amount and trade number, plus create and update times in epoch
 * seconds that are formatted only when requested.
 */
package com.syvolin.model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DrawDetail {

    // name
    protected String name;

    // money
    protected String money;

    // partner_trade_no:"12343..."
    protected String partner_trade_no;

    // update_time
    protected int update_time;

    // create_time
    protected int create_time;

    public DrawDetail(String name, String money, String partner_trade_no, int update_time, int create_time) {
        this.name = name;
        this.money = money;
        this.partner_trade_no = partner_trade_no;
        this.update_time = update_time;
        this.create_time = create_time;
    }

    public String getName() {
        return name;
    }

    public String getMoney(){
        return this.money;
    }

    public String getPartnerTradeNo(){
        return this.partner_trade_no;
    }

    public String getCreateTime() {
        // A negative time means unset and yields null.
        if( create_time < 0 ) return null;
        return changeTime(create_time+"");
    }

    public String getTime() {
        if( update_time < 0 ) return null;
        return changeTime(update_time+"");
    }

    /**
     * Parses the decimal seconds, multiplies by 1000 to get milliseconds and formats the result as
     * yyyy/M/d HH:mm in the default time zone. For example, 86400 with a UTC zone gives 1970/1/2
     * 00:00. It is protected so subclasses can reuse it.
     */
    protected String changeTime( String oriTime ){
        Date now = new Date(Long.valueOf(oriTime)* 1000);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/M/d HH:mm");
        return formatter.format(now) + "";
    }
}
