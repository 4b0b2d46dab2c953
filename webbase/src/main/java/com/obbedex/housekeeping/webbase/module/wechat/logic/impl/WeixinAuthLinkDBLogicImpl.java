/*
 * Fetches the auth link row that joins a component app id to a weixin app id, requiring that pair
 * to match at most one row.
 */
package com.obbedex.housekeeping.webbase.module.wechat.logic.impl;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAuthLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.wechat.logic.IWeixinAuthLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.wechat.mapper.IWeixinAuthLinkMapper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WeixinAuthLinkDBLogicImpl extends MapperDao<WeixinAuthLinkEntity> implements IWeixinAuthLinkDBLogic {
    protected static final Logger logger = LoggerFactory.getLogger(WeixinAuthLinkDBLogicImpl.class);

    @Inject
    public WeixinAuthLinkDBLogicImpl(IWeixinAuthLinkMapper mapper) {
        super(mapper, WeixinAuthLinkEntity.class);
    }

    @Override
    public WeixinAuthLinkEntity getAuthLink(String componentAppId, String weixinAppId) {
        // Neither id is checked for emptiness before both are set as match values for the query.
        WeixinAuthLinkEntity param = new WeixinAuthLinkEntity();
        param.setComponetAppId(componentAppId);
        param.setWeixinAppId(weixinAppId);
        // Up to 3 rows are read. None gives null, and two or more make checkArgument throw
        // IllegalArgumentException instead of returning one.
        List<WeixinAuthLinkEntity> lists = find(param, null, 0, 3);
        if (lists == null || lists.size() < 1) {
            return null;
        }
        Preconditions.checkArgument(lists.size() < 2);
        return lists.get(0);
    }
}
