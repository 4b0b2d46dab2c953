/*
 * Enumerates delivery methods (no logistics, in-house logistics, third-party logistics, customer
 * pickup), each carrying an index from 0 to 3 and a Chinese label, both read through getters.
 */
package com.obbedex.housekeeping.commonservice.common.constants;

public enum ExpressWayEnum {
    none(0, "无需物流"), myself(1, "自建物流"), THIRDPART_EXPRESS(2, "三方物流"),
    fetch(3, "自提,自己取货");
    private int index;
    private String message;

    ExpressWayEnum(int code, String message) {
        this.index = code;
        this.message = message;

    }

    public int getIndex() {
        return index;
    }

    public String getMessage() {
        return message;
    }
}
