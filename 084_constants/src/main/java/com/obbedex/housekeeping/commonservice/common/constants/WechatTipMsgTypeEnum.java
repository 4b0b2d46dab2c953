/*
 * Defines WeChat message template types, each with a numeric index, a string name and a
 * description. A type can be looked up by either key. Both lookups search one list that the shared
 * indexed-enum helper builds from values(). A null index, or a null or empty name, returns null.
 */
package com.obbedex.housekeeping.commonservice.common.constants;

import com.obbedex.mycommon.enums.IndexedEnum;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 微信消息模版类型
 */
public enum WechatTipMsgTypeEnum implements IndexedEnum {

    none(0, "none", ""),
    serviceOrderComment(1, "service_order_comment", "服务订单评价"),
    dayReport4Day(2, "dayReport4Day", "统计结果通知-当天运营日报");

    private Integer index;
    private String name;
    private String desc;

    @Override
    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    WechatTipMsgTypeEnum(Integer index, String name, String desc) {
        this.index = index;
        this.name = name;
        this.desc = desc;
    }
    public String getDesc() {
        return desc;
    }

    /**
     * Built once when the class loads, after all constants exist, and read by both lookups.
     */
    private static final List<WechatTipMsgTypeEnum> _values = IndexedEnum.IndexedEnumUtil.toIndexes(values());

    public static WechatTipMsgTypeEnum valueOf(Integer index){
        if(index == null){
            return null;
        }
        return IndexedEnum.IndexedEnumUtil.valueOf(_values, index);
    }

    public static WechatTipMsgTypeEnum valueOf1(String name){
        if(StringUtils.isEmpty(name)){
            return null;
        }
        // Linear scan by exact, case-sensitive name: "dayReport4Day" matches, but "dayreport4day"
        // falls through to null. Null slots are skipped.
        for (WechatTipMsgTypeEnum item : _values) {
            if(item == null){
                continue;
            }
            if(item.getName().equals(name)){
                return item;
            }
        }
        return null;
    }
}
