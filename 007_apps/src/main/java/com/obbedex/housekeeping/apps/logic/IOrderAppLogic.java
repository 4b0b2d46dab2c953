/*
 * Contract for order logic used by app controllers. It exposes the underlying order service, looks
 * up a worker's pending work-order links and service orders, finishes paid e-shop orders, records
 * service-order comments and sends comment messages.
 */
package com.obbedex.housekeeping.apps.logic;

import com.obbedex.housekeeping.apps.module.wechateshop.vo.comment.UserOrderCommentLogVO;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.module.order.IOrderService;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;

import java.util.List;

/**
 * 订单接口管理
 */
public interface IOrderAppLogic {

    public IOrderService getOrderService();

    //获取分工单 根据师傅信息
    public List<HouseWorkerOrderLinkEntity> getOrder4WaitByHouseWorker(String workerId);


    /**
     * Takes a corp id and a work-order code, and returns that corp's service order.
     */
    public HouseServiceOrderEntity getHouseWorkerOrderByCode(Long corpId, String workOrderCode);

    /**
     * The WeChat pay callback calls this after it has saved a goods order as PAY_SUCCESS. It
     * passes the WeChat user who paid as requestUser.
     */
    public void buyCallBack4Ok(OrgElectricalOrderEntity order, OrgUserEntity requestUser);

    //上门服务分工单评价写入日志的接口
    public boolean comment(UserOrderCommentLogVO commentVO, OrgUserEntity orgUser, MsgResponse msg);
    
    /**
     * 下单后发送消息 给手机 提示 
     * @param houseWorkerOrderEntity
     */
    public void sendCommentWechatMsg(HouseServiceOrderEntity houseWorkerOrderEntity);

}
