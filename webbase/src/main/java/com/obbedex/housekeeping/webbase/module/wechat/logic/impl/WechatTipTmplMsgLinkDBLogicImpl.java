/*
 * Resolves the template id linked to a tip message type for one weixin id, by querying the link
 * table with both values as the match.
 */
package com.obbedex.housekeeping.webbase.module.wechat.logic.impl;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WechatTipTmplMsgLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.wechat.logic.IWechatTipTmplMsgLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.wechat.mapper.IWechatTipTmplMsgLinkMapper;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WechatTipTmplMsgLinkDBLogicImpl extends MapperDao<WechatTipTmplMsgLinkEntity> implements IWechatTipTmplMsgLinkDBLogic {
    protected static final Logger logger = LoggerFactory.getLogger(WechatTipTmplMsgLinkDBLogicImpl.class);

    @Inject
    public WechatTipTmplMsgLinkDBLogicImpl(IWechatTipTmplMsgLinkMapper mapper) {
        super(mapper, WechatTipTmplMsgLinkEntity.class);
    }

    @Override
    public String getTemplateId(String type, String weixidId) {
        // An empty type or weixin id returns null without querying, and so does finding no
        // matching row.
        if (StringUtils.isEmpty(type) || StringUtils.isEmpty(weixidId)) {
            return null;
        }
        WechatTipTmplMsgLinkEntity param = new WechatTipTmplMsgLinkEntity();
        param.setWeixinId(weixidId);
        param.setTipMsgType(type);
        // Up to 3 rows are fetched so that a duplicate link can be detected. Two or more matches
        // make the check below throw IllegalArgumentException rather than picking one.
        List<WechatTipTmplMsgLinkEntity> lists = find(param, null, 0, 3);
        if (lists == null || lists.isEmpty()) {
            return null;
        }
        Preconditions.checkArgument(lists.size() < 2);
        return lists.get(0).getTemplateid();
    }


}
