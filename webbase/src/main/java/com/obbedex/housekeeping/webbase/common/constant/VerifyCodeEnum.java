/*
 * Lists three verification code kinds (invitation, registration and login) with indexes 1 to 3.
 * valueOf(int) resolves an index through IndexedEnumUtil, using a list built once from values();
 * the stored name has no getter.
 */
package com.obbedex.housekeeping.webbase.common.constant;

import com.obbedex.mycommon.enums.IndexedEnum;

import java.util.List;

/**
 * code类型
 */
public enum VerifyCodeEnum implements IndexedEnum {
    Invitation(1,"邀请码"),
    reg(2,"注册码"),
    login(3,"登陆码"),;


    private Integer index;


    private String name;

    VerifyCodeEnum(int index, String name) {
        this.index = index;
        this.name = name;
    }

    @Override
    public int getIndex() {
        return this.index;
    }

    private static final List<VerifyCodeEnum> _values = IndexedEnumUtil.toIndexes(values());

    public static VerifyCodeEnum valueOf(int index){
        return IndexedEnumUtil.valueOf(_values, index);
    }
}
