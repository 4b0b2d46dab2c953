/*
 * Identifies a platform by index: system (0), WeChat (1) or SMS (2). Lookups delegate to
 * IndexedEnumUtil over a cached list.
 */
package com.obbedex.housekeeping.basicservice.common.enums;

import com.obbedex.mycommon.enums.IndexedEnum;

import java.util.List;

/**
 *平台类型枚举
 */
public enum PlatformTypeEnum  implements IndexedEnum {
        sys(0,   "系统平台")
    ,   wechat(1, "微信平台")
    ,   sms(2, "短信平台")
    ;


    /**
     * Holds the index passed to the constructor, and is the value that getIndex returns.
     */
    private Integer level;
    private String desc;

    PlatformTypeEnum(int index, String desc)
    {
        this.level = index;
        this.desc = desc;
    }

    @Override
    public int getIndex() {
        return level;
    }

    private static final List<PlatformTypeEnum>  _values = IndexedEnumUtil.toIndexes(PlatformTypeEnum.values());

    /**
     * Takes a primitive int, so unlike the Integer lookups elsewhere it has no null case.
     */
    public static PlatformTypeEnum valueOf(int level)
    {
        return IndexedEnumUtil.valueOf(_values,level);
    }

}
