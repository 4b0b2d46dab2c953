/*
 * Declares storage logic for notify messages kept as a parent row with child rows linked by pid:
 * read the children, save a parent with its children, and delete both.
 */
package com.obbedex.housekeeping.webbase.module.wechat.logic;

import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;
import com.obbedex.housekeeping.webbase.module.wechat.entity.WechatNotifyMsgEntity;

import java.util.List;

public interface IWechatNotifyMsgLogic extends IEntityLogic<WechatNotifyMsgEntity> {

    List<WechatNotifyMsgEntity> getSubMsg(Long pid, long orgId, int orgType, int nstate);

    boolean save(WechatNotifyMsgEntity entity, List<WechatNotifyMsgEntity> subList);


    boolean deleteMsg(WechatNotifyMsgEntity entity);


}
