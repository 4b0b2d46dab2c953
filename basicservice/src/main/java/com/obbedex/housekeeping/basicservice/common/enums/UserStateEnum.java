/*
 * Enumerates customer lifecycle states, from new (0) through potential, signed, silent, temporary,
 * contract service and renewal to lost (7). valueOf returns null for a null index and otherwise
 * delegates to IndexedEnumUtil over the cached list.
 */
package com.obbedex.housekeeping.basicservice.common.enums;

import com.obbedex.mycommon.enums.IndexedEnum;

import java.util.List;

/**
 *  用户状态
 */
public enum UserStateEnum  implements IndexedEnum{
    normal(0,"新建"),
    potential(1,"潜在"),
    signing(2,"签约"),
    silent(3,"沉默"),
    Temporary(4,"零单用户 临时服务中 "),
    servering(5,"合同服务中"),
    continueSign(6,"续签"),
    loss(7,"流失"),
    ;

    /**
     * Holds the index set by the constructor; this is the value getIndex returns.
     */
    private Integer level;
    private String  desc1;

    UserStateEnum(int index , String desc)
    {
        this.level = index;
        this.desc1  = desc;
    }

    @Override
    public int getIndex() {
        return level;
    }

    private static final List<UserStateEnum>  _values = IndexedEnumUtil.toIndexes(UserStateEnum.values());

    public static UserStateEnum valueOf(Integer level)
    {
        if(level == null)
            return null;
        return  IndexedEnumUtil.valueOf(_values,level);

    }

}
