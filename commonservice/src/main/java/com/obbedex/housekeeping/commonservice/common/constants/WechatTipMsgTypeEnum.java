/*
 * Enumerates WeChat template-message notification kinds, each with an index, a lookup name, a
 * Chinese description and a template id, which is empty for every constant here. Two null-tolerant
 * lookups resolve a constant: valueOf goes by index through IndexedEnumUtil over the cached
 * _values list, and valueOf1 goes by name through a linear scan of that same list.
 */
package com.obbedex.housekeeping.commonservice.common.constants;

import com.obbedex.mycommon.enums.IndexedEnum;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public enum WechatTipMsgTypeEnum implements IndexedEnum {
    none(0, "none", "", ""),
    serviceOrderComment(1, "service_order_comment", "服务订单评价", ""),
    dayReport4Day(2, "dayReport4Day", "统计结果通知-当天运营日报", ""),
    bookServiceRemind(3, "remind_book_service", "预约服务提醒", ""),
    userBindSalesmanRemind(4, "remind_alesman_userBind", "通知销售员，有用户绑定他", ""),
    expireTimeRemind(5, "remind_expire_time", "过期时间提醒", ""),
    expireTimeRemind4Contract(6, "remind_expire_time_contract", "合同到期前提醒模板", "");

    private Integer index;
    private String name;
    private String desc;
    private String templateId;
    private static final List<WechatTipMsgTypeEnum> _values = IndexedEnumUtil.toIndexes(values());

    private WechatTipMsgTypeEnum(Integer index, String name, String desc, String templateId) {
        this.index = index;
        this.name = name;
        this.desc = desc;
        this.templateId = templateId;
    }

    public static WechatTipMsgTypeEnum valueOf(Integer index) {
        // A null index returns null at once and never reaches the IndexedEnumUtil lookup.
        if (index == null) {
            return null;
        }
        return IndexedEnumUtil.valueOf(_values, index);
    }

    public static WechatTipMsgTypeEnum valueOf1(String name) {
        // Null or empty names return null at once. Otherwise the stored name field is compared,
        // not the constant's identifier: "remind_book_service" yields bookServiceRemind, while
        // "bookServiceRemind" matches nothing and yields null.
        if (StringUtils.isEmpty(name)) {
            return null;
        }
        for (WechatTipMsgTypeEnum type : _values) {
            if (type == null) {
                continue;
            }
            if (!type.getName().equals(name)) {
                continue;
            }
            return type;
        }
        return null;
    }

    @Override
    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }
}
