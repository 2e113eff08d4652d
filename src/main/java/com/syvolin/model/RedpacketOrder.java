/*
 * Holds public fields that callers fill in. open_time is in seconds and stays -1 by default, and
 * getOpenTime turns -1 into null.
 */
package com.syvolin.model;

import java.text.SimpleDateFormat;
import java.util.Date;

// 红包领取记录
public class RedpacketOrder {
    public String redpacket_name;
    public String username;
    public String price;
    public int open_time = -1;

    public String getOpenTime() {
        return open_time < 0 ? null : new SimpleDateFormat("yyyy/M/d HH:mm").format(new Date(open_time * 1000L));
    }
}
