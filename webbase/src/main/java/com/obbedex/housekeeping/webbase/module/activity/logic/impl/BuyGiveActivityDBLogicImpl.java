/*
 * Looks up buy-give activities through the generic MapperDao base, either by organization plus
 * title or by buy goods id plus type. Each lookup passes a partly filled entity as the filter. The
 * single-row lookups treat a second match as an error and throw IllegalArgumentException rather
 * than picking one.
 */
package com.obbedex.housekeeping.webbase.module.activity.logic.impl;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.activity.entity.BuyGiveActivityEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.activity.logic.IBuyGiveActivityDBLogic;
import com.obbedex.housekeeping.webbase.module.activity.mapper.IBuyGiveActivityMapper;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("Duplicates")
public class BuyGiveActivityDBLogicImpl extends MapperDao<BuyGiveActivityEntity> implements IBuyGiveActivityDBLogic {
    protected static final Logger logger = LoggerFactory.getLogger(BuyGiveActivityDBLogicImpl.class);
    @Inject
    public BuyGiveActivityDBLogicImpl(IBuyGiveActivityMapper mapper) {
        super(mapper, BuyGiveActivityEntity.class);
    }

    /**
     * Null ids or a null or empty title return null. A blank title such as " " is not empty and
     * still queries.
     */
    @Override
    public BuyGiveActivityEntity getActivity(Long orgId, Integer orgType, String title) {
        if (orgId == null || orgType == null || StringUtils.isEmpty(title)) return null;

        BuyGiveActivityEntity param = new BuyGiveActivityEntity();
        param.setOrgId(orgId);
        param.setOrgType(orgType);
        param.setTitle(title);

        // With 0 and 3, find can return more than one row, so duplicates reach the check below.
        List<BuyGiveActivityEntity> lists = find(param,null,0,3);

        if(lists != null && !lists.isEmpty())
        {
            Preconditions.checkArgument(lists.size() < 2);
            return lists.get(0);
        }
        return null;
    }

    /**
     * Finds the one activity whose buy goods id and type match. Null keys return null, and two or
     * more matches throw.
     */
    @Override
    public BuyGiveActivityEntity getActivityByGoods(Long goodsId, Integer goodsType) {
        if(goodsId == null || goodsType == null) return null;

        BuyGiveActivityEntity param = new BuyGiveActivityEntity();
        param.setBuyGoodsId(goodsId);
        param.setBuyGoodsType(goodsType);

        List<BuyGiveActivityEntity> lists = find(param,null,0,3);

        if(lists != null && !lists.isEmpty())
        {
            Preconditions.checkArgument(lists.size() < 2);
            return lists.get(0);
        }
        return null;
    }

    /**
     * Counts the activities whose buy goods match, returning 0 for null keys. Unlike
     * getActivityByGoods, it reports duplicates as a number instead of failing on them.
     */
    @Override
    public long getBuyGoodsCount(Long goodsId, Integer goodsType) {
        if(goodsId == null || goodsType == null) return 0;

        BuyGiveActivityEntity param = new BuyGiveActivityEntity();
        param.setBuyGoodsId(goodsId);
        param.setBuyGoodsType(goodsType);

        return getCount(param);
    }
}
