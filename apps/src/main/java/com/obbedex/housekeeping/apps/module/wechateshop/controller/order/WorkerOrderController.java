/*
 * Lists the worker assignment links of one house-service order for the WeChat shop customer who
 * owns it. After the inherited token check, it reads serviceOrderCode from the JSON body and loads
 * the order within the caller's corp. It then confirms that the caller's user id and type match
 * the order's customer, and turns each link from the link service into a VO. An empty code, an
 * unknown order and an ownership mismatch all return code 0 with an empty list, not an error code.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.controller.order;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.order.WechatHouseWorkerOrderLinkVO;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseServiceOrderService;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseWorkerOrderLinkService;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.mycommon.annotation.NettyController;

import java.util.List;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@Path("/wechateshop/org/houseWorkerOrder")
@Produces("application/json")
public class WorkerOrderController extends AppBaseController
{
	protected final static Logger logger = LoggerFactory.getLogger(WorkerOrderController.class);

	@Inject
	IHouseWorkerOrderLinkService _houseWorkerOrderLinkService;
	
	@Inject
	IHouseServiceOrderService _houseServiceOrderService;
	
	@POST
	@Path("/getlist")
	@Produces("application/json")
	public MsgResponse getOrderList(@Context HttpRequest request, @Context HttpResponse response, 
			@HeaderParam("Authorization") String token,  
			String queryString)
	{
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		
		try
		{
			OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
			if(orgUser==null)
				return msg;
			
			JSONObject queryObj = JSONObject.parseObject(queryString);
			String serviceOrderCode = queryObj.getString("serviceOrderCode");
			// With no code given, the response is success with no data, which looks the same as an
			// order that has no workers.
			if(StringUtils.isEmpty(serviceOrderCode))
				return msg;
			
			HouseServiceOrderEntity serviceOrderEntity = _houseServiceOrderService.getOrderByCode(orgUser.getCorpId(), serviceOrderCode);
			if(serviceOrderEntity==null)
				return msg;
			
			// The null checks come before unboxing, so an order without a customer is treated as
			// not owned rather than raising an exception.
			if(serviceOrderEntity.getCustomerUserId()==null || serviceOrderEntity.getCustomerUserType()==null ||
					serviceOrderEntity.getCustomerUserId().longValue() != orgUser.getId().longValue() ||
					serviceOrderEntity.getCustomerUserType().intValue() != UserTypeEnum.wechatUser4Org.getIndex())
				return msg;
			
			// Links are fetched by corp id and the requested code, not taken from the loaded order
			// entity.
			List<HouseWorkerOrderLinkEntity> orderList = _houseWorkerOrderLinkService.getWorkerLinkOrders(orgUser.getCorpId(), serviceOrderCode);
			for(HouseWorkerOrderLinkEntity order : orderList)
			{
				WechatHouseWorkerOrderLinkVO vo = new WechatHouseWorkerOrderLinkVO(order);
				
				msg.getData().add(vo);
			}
		}
		catch(Exception e)
		{
			// Any failure becomes the system-error code. VOs already added stay in the data list.
			logger.error(e.getMessage(), e);
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg("系统错误");
		}
	
		return msg;
	}
}
