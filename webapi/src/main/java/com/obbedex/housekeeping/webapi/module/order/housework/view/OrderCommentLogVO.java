package com.obbedex.housekeeping.webapi.module.order.housework.view;

import com.obbedex.housekeeping.basicservice.common.view.BaseVO;

/**
 * 订单点评服务
 * 
 * 
 */
public class OrderCommentLogVO extends BaseVO {

}
