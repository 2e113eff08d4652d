/*
 * Maps group numbers, kept as string keys, to display names, and an unlisted group looks up as
 * null.
 */
package com.syvolin.model;

import java.util.HashMap;

// 用户组号对应的名称
public class GroupName {
    public static final HashMap<String, String> maleGroupMap = new HashMap<String, String>();

    static {
        maleGroupMap.put("0", "未登录");
        maleGroupMap.put("1", "普通用户");
        maleGroupMap.put("9", "VIP会员");
    }
}
