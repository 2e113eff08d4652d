/*
 * Holds a name, a money amount and an update time in epoch seconds, which getTime formats as a
 * date without a time of day.
 */
package com.syvolin.model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MoneyDetail {

    // name
    private String name;

    // money
    private String money;

    // update_time
    private int update_time;

    public MoneyDetail(String name, String money, int update_time){
        this.name = name;
        this.money = money;
        this.update_time = update_time;
    }

    public String getName() {
        return name;
    }

    public String getMoney(){
        return this.money;
    }

    public String getTime() {
        if( update_time < 0 ) return null;
        return changeTime(update_time+"");
    }

    /**
     * Multiplies the seconds by 1000 and keeps only the date, e.g. 86400 in UTC gives 1970/1/2.
     * Negative times never reach here, because getTime returns null for them first.
     */
    private String changeTime( String oriTime ){
        Date now = new Date(Long.valueOf(oriTime)* 1000);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/M/d");
        return formatter.format(now) + "";
    }
}
