/*
 * Names organisation kinds by index and derives that index from an organisation object's runtime
 * class. valueOf scans the cached list, and getType maps three OrgInfoEntity subclasses,
 * signalling the other cases with negative numbers instead of throwing.
 */
package com.obbedex.housekeeping.basicservice.common.enums;

import com.obbedex.housekeeping.basicservice.module.org.BusinessPartners.entity.BPartnersInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.shop.entity.ShopInfoEntity;
import com.obbedex.mycommon.enums.IndexedEnum;

import java.util.List;

public enum OrgTypeEnum implements IndexedEnum{
      sys(0,  "系统")
    ,shop(1, "门店")
    ,corp(2, "公司")
    ,agent(3,"进销商/代理商")
    ,warehouse(4,"仓库")
    ,businessPartners(5,"商业合作伙伴")
    ;


    private Integer index;
    private String desc;
    private static final List<OrgTypeEnum>  _values = IndexedEnumUtil.toIndexes(OrgTypeEnum.values());

    OrgTypeEnum(   Integer index, String desc)
    {
        this.index = index;
        this.desc = desc;
    }

    public static OrgTypeEnum valueOf(Integer index)
    {
        if(index == null)
            return null;

        for (OrgTypeEnum type : _values) {
            if(type == null)
                continue;
            if(type.getIndex() == index.intValue()){
                return type;
            }
        }
        return null;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Returns -1 for a null argument and -2 for an object of any other class, so callers can tell
     * the two cases apart. A CorpInfoEntity gives 2, a ShopInfoEntity gives 1 and a
     * BPartnersInfoEntity gives 5; sys, agent and warehouse are never returned.
     */
    public static int getType(OrgInfoEntity orgInfo){
        if(orgInfo == null)
            return -1;

        if( orgInfo instanceof CorpInfoEntity)
            return corp.getIndex();
        if( orgInfo instanceof ShopInfoEntity)
            return shop.getIndex();
        if( orgInfo instanceof BPartnersInfoEntity)
            return businessPartners.getIndex();
        return -2 ;
    }
}
