/*
 * Kinds of official account, each with a fixed numeric index: test is 0, shop account is 1, and
 * logistics account is 2.
 */
package com.obbedex.business.wechat.modules.wechat.constant;

import com.obbedex.mycommon.enums.IndexedEnum;

import java.util.List;

public enum WeixinTypeEnum implements IndexedEnum {
    test(0, "测试"), shop(1, "门店公众号"), wuliu(2, "物流公众号");

    private Integer index;

    private String name;

    private WeixinTypeEnum(int index, String name) {
        this.index = index;
        this.name = name;
    }

    @Override
    public int getIndex() {
        return index;
    }


    /**
     * Built once the enum constants exist, this list backs valueOf(int), the index-based
     * counterpart to the generated valueOf(String).
     */
    private static final List<WeixinTypeEnum> _values = IndexedEnumUtil
            .toIndexes(WeixinTypeEnum.values());

    public static WeixinTypeEnum valueOf(int index) {
        return IndexedEnumUtil.valueOf(_values, index);
    }
}
