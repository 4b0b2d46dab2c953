/*
 * SMS kinds, each with a fixed index and a Chinese label, which can be found again from the index.
 */
package com.obbedex.housekeeping.webbase.module.platform.msg.sms.constant;

import com.obbedex.mycommon.enums.IndexedEnum;

import java.util.List;

public enum SmsType implements IndexedEnum{
    Normal(0,"普通短信"),
    sales(1, "营销短信"),



	;
    private Integer index;
    private String name;

    SmsType(int index, String name) {
        this.index = index;
        this.name = name;
    }

    @Override
    public int getIndex() {return index;}
    /**
     * 根据序号，获取短信类型枚举
     *
     * @param index
     * @return
     */
    private static final List<SmsType> values = IndexedEnum.IndexedEnumUtil.toIndexes(SmsType.values());
    /**
     * Looks the index up in the list IndexedEnumUtil built once from values(); this int overload
     * sits beside the enum's built-in valueOf(String).
     */
    public static SmsType valueOf(int index) {
        return IndexedEnum.IndexedEnumUtil.valueOf(values, index);
    }
}
