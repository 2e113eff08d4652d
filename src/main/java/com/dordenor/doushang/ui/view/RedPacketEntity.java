/*
 * Carries one red packet's display text and its two ids in public fields; the constructor takes
 * name before avatar.
 */
package com.dordenor.doushang.ui.view;

public class RedPacketEntity {
    public String avatar, name, remark;
    public int redpacket_class_id;
    public int redpacketId;

    public RedPacketEntity(String name, String avatar, String remark, int redpacketId, int redpacket_class_id) {
        this.name = name;
        this.avatar = avatar;
        this.remark = remark;
        this.redpacketId = redpacketId;
        this.redpacket_class_id = redpacket_class_id;
    }
}
