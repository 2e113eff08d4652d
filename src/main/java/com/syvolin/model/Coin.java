/*
 * Bundles a total score, a total balance and an update time as public strings that the constructor
 * sets once.
 */
package com.syvolin.model;

public class Coin {

    // 总记录
    public String totalScore;

    // 总余额
    public String totalMoney;

    // 更新时间
    public String updateTime;

    public Coin(String totalScore, String totalMoney, String updateTime){
        this.totalScore = totalScore;
        this.updateTime = updateTime;
        this.totalMoney = totalMoney;
    }
}
