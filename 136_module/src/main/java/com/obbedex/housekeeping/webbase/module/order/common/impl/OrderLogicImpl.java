/*
 * Implements order operations for the web module. sendCommentWechatMsg checks that a house service
 * order is finished and has a book time, then resolves the customer and that customer's corp
 * configuration. It fills the corp's comment URL template with the order id and puts one
 * ServiceOrderComment4WebMsg on the global message dispatcher for each reachable WeChat account.
 * getOrder routes an id and type pair to the order logic for that type.
 */
package com.obbedex.housekeeping.webbase.module.order.common.impl;

import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.module.order.base.OrderInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpConfigEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.webbase.module.order.common.IOrderLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseWorkerOrderLinkLogic;
import com.obbedex.housekeeping.webbase.module.org.corp.logic.impl.ICorpConfigLogic;
import com.obbedex.housekeeping.webbase.module.user.common.IUserLogic;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IOrgUser4WechatLogic;
import com.obbedex.housekeeping.webbase.module.wechat.msg.ServiceOrderComment4WebMsg;
import com.obbedex.housekeeping.webbase.service.common.IGlobalService;
import com.obbedex.housekeeping.webbase.service.common.impl.GlobalServiceImpl;
import com.obbedex.mycommon.utils.TimeUtils;

import java.text.MessageFormat;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrderLogicImpl implements IOrderLogic {
    protected static final Logger logger = LoggerFactory.getLogger(OrderLogicImpl.class);
    @Inject
    IHouseWorkerOrderLinkLogic _workerOrderLinkLogic;
    @Inject
    IHouseServiceOrderLogic _houseServiceOrderLogic;
    @Inject
    IUserLogic _userLogic;
    @Inject
    IGlobalService _globalService;
    @Inject
    @Named("APP.GLOBAL.CONF")
    ImmutableMap<String, String> _conf;
    @Inject
    ICorpConfigLogic _corpConfigLogic;
    @Inject
    IOrgUser4WechatLogic _orgWechatUserLogic;

    public Integer additionalCommissionRatio(HouseWorkerUserEntity houseWorker, HouseServiceOrderEntity orderEntity) {
        if (houseWorker == null || orderEntity == null
                || orderEntity.getBookTime() == null
                || orderEntity.getBookTime() < 1) {
            return 0;
        }

        TimeUtils.getBeginOfDay(orderEntity.getBookTime());
        TimeUtils.getTodayEnd(orderEntity.getBookTime());
        return 0;
    }

    /**
     * Returns without sending at the first failed check. A null order or progress returns
     * silently; an unfinished order, a book time that is null or below 100, a missing customer, a
     * missing corp config or an empty comment URL template is each logged as an error first.
     */
    @Override
    public void sendCommentWechatMsg(HouseServiceOrderEntity orderEntity) {
        if(orderEntity == null || orderEntity.getOrderProgress() == null){
            return;
        }

        if(orderEntity.getOrderProgress().intValue() != Order4ProgressEnum.finished.getIndex()){
            logger.error("公司{} 订单号:{}没有完成",orderEntity.getCorpId(),orderEntity.getCode());
            return;
        }

        if(orderEntity.getBookTime() == null || orderEntity.getBookTime() < 100){
            logger.error("公司{} 订单号:{}没预约时间错误",orderEntity.getCorpId(),orderEntity.getCode());
            return;
        }

        logger.info("sendCommentWechatMsg {}",orderEntity.getId());
        // The customer is looked up by the order's customer user id and type, and the runtime
        // class of the result picks the delivery branch below.
        OrgUserEntity customerUser = _userLogic.getOrgUser(orderEntity.getCustomerUserId(),
                orderEntity.getCustomerUserType(),false);
        if(customerUser == null){
            logger.error("公司{} 订单号:{} 客服不存在",orderEntity.getCorpId(),orderEntity.getCode());
            return;
        }

        // The config is looked up by the customer's corp id, while the log lines report the
        // order's corp id.
        CorpConfigEntity corpConfig = _corpConfigLogic.getCorpConfig(customerUser.getCorpId());
        if(corpConfig == null){
            logger.error("公司{} 没有配置",orderEntity.getCorpId(),orderEntity.getCode());
            return;
        }

        if(StringUtils.isEmpty(corpConfig.getServiceOrderCommentUrl())){
            logger.error("公司{} 订单号:{} 客服不存在",orderEntity.getCorpId(),orderEntity.getCode());
            return;
        }

        // The order id is placed into the template's {0} slot as plain text, so no number
        // formatting or grouping separators are applied.
        String commentUrl = MessageFormat.format(corpConfig.getServiceOrderCommentUrl(),String.valueOf(orderEntity.getId()));

        // These stay empty unless the WeChat branch fills them; the phone branch takes its ids
        // from each linked account instead.
        String customerWeixinId = "";
        String customerOpenId = "";

        // A WeChat customer gets exactly one message and needs both open id and WeChat id
        // non-empty; if either is empty, nothing is put on the dispatcher.
        if(customerUser instanceof OrgUser4WechatEntity){
            OrgUser4WechatEntity wechatUser = (OrgUser4WechatEntity)customerUser;
            customerWeixinId = wechatUser.getWeixinId();
            customerOpenId = wechatUser.getOpenId();
            if (StringUtils.isEmpty(customerOpenId) || StringUtils.isEmpty(customerWeixinId)) {
                logger.error("客户没有微信关联信息:{} {} {} {}",orderEntity.getCorpId(),orderEntity.getCode(),
                        customerUser.getUserName(),customerUser.getId());
                return;
            }

            ServiceOrderComment4WebMsg msg = new ServiceOrderComment4WebMsg(_globalService,
                    customerWeixinId,customerOpenId,
                    commentUrl,orderEntity);
            GlobalServiceImpl.getMsgDispatcher().put(msg);
        }else if(customerUser instanceof OrgUser4TelEntity){
            OrgUser4TelEntity orgTelUser = (OrgUser4TelEntity)customerUser;
            // A phone-number customer is reached through every WeChat account in the same corp
            // linked to that number, one message each. Two linked accounts yield two messages with
            // the same comment URL. When no account is linked, the method only logs at info level.
            List<OrgUser4WechatEntity> wechatUserList = _orgWechatUserLogic.getUserByLinkTel(orgTelUser.getCorpId(),orgTelUser.getTel());
            if(wechatUserList == null || wechatUserList.isEmpty()){
                logger.info("corp:{}, tel:{} 没有绑定微信用户",orgTelUser.getCorpId(),orgTelUser.getTel());
                return;
            }

            for (OrgUser4WechatEntity wechatUser : wechatUserList) {
                ServiceOrderComment4WebMsg msg = new ServiceOrderComment4WebMsg(_globalService,
                        wechatUser.getWeixinId(),wechatUser.getOpenId(),
                        commentUrl,orderEntity);
                GlobalServiceImpl.getMsgDispatcher().put(msg);
            }
        }else{
            logger.error("公司{} 订单号:{} 不支持的客户类型:{}",orderEntity.getCorpId(),orderEntity.getCode(),
                    customerUser.getClass().getName());
        }
    }

    /**
     * Only the service order type resolves, through _houseServiceOrderLogic.get; a null id or
     * type, or any other type index, returns null. For example, the index of OrderTypeEnum.service
     * with id 42 returns whatever that logic returns for 42.
     */
    @Override
    public OrderInfoEntity getOrder(Long orderId, Integer orderType) {
        if(orderId == null || orderType == null){
            return null;
        }

        if(orderType.intValue() == OrderTypeEnum.service.getIndex()){
            return _houseServiceOrderLogic.get(orderId);
        }
        return null;
    }
}
