/*
 * Enumerates order dispatch modes (manual, regional, round-robin, smart), each pairing an index
 * from 0 to 3, read through getIndex, with a Chinese description.
 */
package com.obbedex.housekeeping.commonservice.common.constants;

public enum DispatchWayEnum {
    Manually(0, "手动派单"),
    Regional(1, "区域派单"),
    Turns(2, "轮流派单"),
    AI(3, "智能派单");
    private Integer index;
    private String desc;

    DispatchWayEnum(int index, String desc) {
        this.index = index;
        this.desc = desc;
    }

    public Integer getIndex() {
        return index;
    }
}
