/*
 * Serves JSON POST endpoints that let a phone-user customer, identified by the Authorization
 * header, read and submit order comments. Each endpoint first resolves the header to an org user
 * and answers -1 if none is found. The two read endpoints then load the order by the user's corp
 * and the service code in the path, and require that the order's customer id and type match the
 * user. They collect comment records from two sources: the service order's own comments, keyed by
 * order id, and worker comments, keyed by each worker link id. Submitting passes the parsed body
 * and the user to the order logic, and exceptions become the system-error code.
 */
package com.obbedex.housekeeping.apps.module.telsms.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.logic.IOrderAppLogic;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.comment.UserOrderCommentLogVO;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderCommentLogEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseServiceOrderService;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseWorkerOrderLinkService;
import com.obbedex.housekeeping.basicservice.module.order.service.IOrderCommentLogService;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUser4TelService;
import com.obbedex.mycommon.annotation.NettyController;

import java.util.List;
import java.util.Objects;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 短信链接评价接口
 */
@NettyController
@Path("/wechateshop/sms/comment")
@Produces("application/json")
public class userCommentFromSmsController extends AppBaseController {
	/**
	 * Used for the invalid-token line and for every caught exception in this controller.
	 */
	protected final static Logger logger =  LoggerFactory.getLogger(userCommentFromSmsController.class);

	/**
	 * Returns comment lists by owner id and an OrderTypeEnum index, and serves both the order
	 * itself (service type) and each worker link (houseworker type).
	 */
	@Inject
	IOrderCommentLogService _commentLogService;

	@Inject
	IHouseServiceOrderService _houseServiceOrderService;

	/**
	 * Lists an order's worker links, whose ids are the keys for the worker comments.
	 */
	@Inject
	IHouseWorkerOrderLinkService _workerOrderLinkerService;

	/**
	 * Resolves the Authorization header value to an org user; null means the link is treated as
	 * expired.
	 */
	@Inject
	IOrgUser4TelService _orgUser4TelService;

	/**
	 * Receives each submitted comment together with the resolved user and the response object.
	 */
	@Inject
	IOrderAppLogic _orderLogic;


	/**
	 * 服务订单的评论，workercomment=1 时附带工人的评论
	 */
	@POST
	@Path("/serviceOrder/{serviceCode}/comments")
	@Produces("application/json")
	public MsgResponse getComment4ServiceOrder(@Context HttpRequest request, @Context HttpResponse response,
									   @PathParam("serviceCode") String serviceCode, @HeaderParam("Authorization") String token,
									   String queryString){
		// Comments are appended to this response's data list; code 0 with nothing appended is the
		// answer for an order without comments.
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0);
		msg.setMsg("");
		try{

			OrgUser4TelEntity orgUser = _orgUser4TelService.getOrgUserByToken(token);
			if(orgUser == null){
				msg.setCode(-1);
				msg.setMsg("评价链接已实效");
				logger.error("invalid token");
				return msg;
			}
			// The body is parsed before the order lookup, so an empty or unparsable body fails
			// with the system-error code even for an unknown order. An absent workercomment key
			// gives null.
			JSONObject queryObj = JSONObject.parseObject(queryString);
			Integer workercomment = queryObj.getInteger("workercomment");

			HouseServiceOrderEntity serviceOrder =  _houseServiceOrderService.getOrderByCode(orgUser.getCorpId(),serviceCode);
			// As in the order endpoints, a missing order, a foreign customer id and a wrong
			// customer type all return the same -1 answer.
			if(serviceOrder == null || !Objects.equals(serviceOrder.getCustomerUserId(), orgUser.getId())
					|| !Objects.equals(serviceOrder.getCustomerUserType(), UserTypeEnum.telUser4Org.getIndex())){
				msg.setCode(-1);
				msg.setMsg("不存在的订单");
				return msg;
			}

			//获取服务订单的评论...
			List<OrderCommentLogEntity> orderCommentLogList =  _commentLogService.getCommentList(serviceOrder.getId(), OrderTypeEnum.service.getIndex());
			// When the order itself has no comments the method returns here, so worker comments
			// are not fetched even when workercomment is 1.
			if(orderCommentLogList == null || orderCommentLogList.isEmpty()){
				msg.setCode(0);
				msg.setMsg("");
				return msg;
			}

			//评论数据...
			for(OrderCommentLogEntity commentLogEntity : orderCommentLogList){
				// Order comments go into the list first, and any worker comments are appended
				// after them.
				msg.getData().add(commentLogEntity);
			}

			//workercomment =1 获取工人的评论...
			if(workercomment != null && workercomment == 1) {
				//查询本订单下的所有的工人...
				List<HouseWorkerOrderLinkEntity> workerOrderLinkList =  _workerOrderLinkerService.getWorkerLinkOrders(serviceOrder.getCorpId(), serviceCode);
				// This branch runs only when workercomment is exactly 1; any other value or an
				// absent key returns just the order comments. A null link list adds nothing. For
				// an order with two links, the list holds the order comments, then the first
				// link's comments, then the second link's.
				if(workerOrderLinkList != null){
					for(HouseWorkerOrderLinkEntity link : workerOrderLinkList){
						// Worker comments are looked up by the link id with the houseworker type,
						// not by the order id.
						List<OrderCommentLogEntity> linkCommentList =  _commentLogService.getCommentList(link.getId(), OrderTypeEnum.houseworker.getIndex());
						if(linkCommentList == null || linkCommentList.isEmpty()){
							continue;
						}
						//评论数据...
						for(OrderCommentLogEntity commentLogEntity : linkCommentList){
							msg.getData().add(commentLogEntity);
						}
					}
				}
			}
			return msg;
		}catch (Exception e){
			logger.error(e.getMessage(),e);
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg("系统错误");
			return msg;
		}
	}

	/**
	 * 订单下所有工人的评论
	 */
	@POST
	@Path("/workerOrder/{serviceCode}/comments")
	@Produces("application/json")
	public MsgResponse getComment4WorkerOrder(@Context HttpRequest request, @Context HttpResponse response,
										   @PathParam("serviceCode") String serviceCode, @HeaderParam("Authorization") String token,
										   String queryString){
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0);
		msg.setMsg("");
		try{

			OrgUser4TelEntity orgUser = _orgUser4TelService.getOrgUserByToken(token);
			if(orgUser == null){
				msg.setCode(-1);
				msg.setMsg("评价链接已实效");
				return msg;
			}

			HouseServiceOrderEntity serviceOrder =  _houseServiceOrderService.getOrderByCode(orgUser.getCorpId(),serviceCode);
			if(serviceOrder == null || !Objects.equals(serviceOrder.getCustomerUserId(), orgUser.getId())
					|| !Objects.equals(serviceOrder.getCustomerUserType(), UserTypeEnum.telUser4Org.getIndex())){
				msg.setCode(-1);
				msg.setMsg("不存在的订单");
				return msg;
			}

			//查询本订单下的所有的工人...
			List<HouseWorkerOrderLinkEntity> workerOrderLinkList =  _workerOrderLinkerService.getWorkerLinkOrders(serviceOrder.getCorpId(), serviceCode);

			// Unlike getComment4ServiceOrder, this endpoint ignores the body and returns worker
			// comments even when the order has none of its own. A null link list answers code 0
			// with no data.
			if(workerOrderLinkList == null){
				msg.setCode(0);
				msg.setMsg("");
				return msg;
			}

			for(HouseWorkerOrderLinkEntity link : workerOrderLinkList){
				List<OrderCommentLogEntity> linkCommentList =  _commentLogService.getCommentList(link.getId(), OrderTypeEnum.houseworker.getIndex());
				// A null comment list for a link is skipped, and an empty list simply adds
				// nothing, so the other links are still collected.
				if(linkCommentList == null){
					continue;
				}
				//评论数据...
				for(OrderCommentLogEntity commentLogEntity : linkCommentList){
					msg.getData().add(commentLogEntity);
				}
			}
			return msg;
		}catch (Exception e){
			logger.error(e.getMessage(),e);
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg("系统错误");
			return msg;
		}
	}

	/**
	 * 订单评价...
	 */
	@POST
	@Path("/order/comment")
	@Produces("application/json")
	public MsgResponse commentOrder(@Context HttpRequest request, @Context HttpResponse response,
									@HeaderParam("Authorization") String token,
									String queryString){
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0);
		msg.setMsg("");
		try{

			OrgUser4TelEntity orgUser = _orgUser4TelService.getOrgUserByToken(token);
			if(orgUser == null){
				msg.setCode(-1);
				msg.setMsg("评价链接已实效");
				return msg;
			}

			// The body is deserialized into UserOrderCommentLogVO, so the target of the comment
			// comes from the body rather than from the path.
			UserOrderCommentLogVO userCommentBean = JSONObject.parseObject(queryString, UserOrderCommentLogVO.class);
			// No order is loaded in this method. The VO, the resolved user and msg are passed to
			// comment(), and msg is returned as it stands after the call, so whatever comment()
			// sets on it is what the client receives.
			_orderLogic.comment(userCommentBean, orgUser, msg);
			return msg;
		}catch (Exception e){
			// Exceptions from parsing or from comment() are logged and reported as the
			// system-error code.
			logger.error(e.getMessage(),e);
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg("系统错误");
			return msg;
		}
	}
}
