/*
 * Declares the order operations for the apps layer. They handle a successful purchase callback for
 * an OrgElectricalOrderEntity and a WeChat user, and record a user's order comment, reporting the
 * outcome through a boolean and a MsgResponse. They also look up a service order by corporation
 * and code, and list the worker-order links waiting for a given role code.
 */
package com.obbedex.housekeeping.apps.logic;

import com.obbedex.housekeeping.apps.module.wechateshop.vo.comment.UserOrderCommentLogVO;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;

import java.util.List;

public interface IOrderLogic {
   /**
    * 购买回调处理
    * @param order
    * @param user
    */
   void buyCallBack4Ok(OrgElectricalOrderEntity order, OrgUser4WechatEntity user);

   /**
    * 订单评价
    * @param vo
    * @param currentUser
    * @param msgResponse
    */
   boolean comment(UserOrderCommentLogVO vo, OrgUserEntity currentUser, MsgResponse msgResponse);

   /**
    * 根据订单号查询 订单
    * @param corpId
    * @param code
    * @return
    */
   HouseServiceOrderEntity getHouseWorkerOrderByCode(Long corpId, String code);

   /**
    * 获取该角色 待做订单
    *
    * @param roleCode
    * @return
    */
   List<HouseWorkerOrderLinkEntity> getOrder4WaitByHouseWorker(String roleCode);
}
