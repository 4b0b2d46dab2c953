/*
 * Serves three POST endpoints for logged-in WeChat users. Two of them return the stored comment
 * logs of a service order or of a worker order, and the third records a new comment and then asks
 * a remote service to award points. Each handler builds one ListMsgResponse with code 0 and an
 * empty message, and checks the Authorization token through the inherited checkWechatUserToten
 * before it parses the body as JSON. Any exception is logged and becomes the shared system-error
 * code instead of being thrown to the caller.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.controller.comment;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.data.poxy.client.ZerocCenterRPCClient;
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
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.commonservice.module.points.constant.PointsRewardConst;
import com.obbedex.mycommon.annotation.NettyController;

import java.util.List;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@Path("/wechateshop/comment/wechat")
@Produces({ "application/json" })
public class wechatCommentController extends AppBaseController {

	protected static final Logger logger = LoggerFactory.getLogger(wechatCommentController.class);

	// Reads comment logs by order id and order type, and is shared by both list endpoints.
	@Inject
	IOrderCommentLogService _commentLogService;

	@Inject
	IHouseServiceOrderService _houseServiceOrderService;
	@Inject
	IHouseWorkerOrderLinkService _workerOrderLinkerService;

	@Inject
	IOrderAppLogic _orderLogic;
	@Inject
	ZerocCenterRPCClient _centerClient;

	/** 服务订单评论数据列表 */
	@POST
	@Path("/serviceOrder/getlist")
	@Produces({ "application/json" })
	public MsgResponse getComment4ServiceOrder(@Context HttpRequest request, @Context HttpResponse response,
			@HeaderParam("Authorization") String token, String queryString) {
		// Starts as a success with an empty data list; later steps either fill the data or
		// overwrite the code and message.
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");

		try {
			/** 验证登录信息 */
			OrgUser4WechatEntity orgUser = this.checkWechatUserToten(token, msg);
			// The token check writes its own failure details into msg, so the handler only has to
			// return msg when no user comes back.
			if (orgUser == null) {
				return msg;
			}

			// A body without orderId, such as {}, gives null below and the parameter-error reply;
			// a body that cannot be read as a JSON object fails here and ends in the catch block.
			JSONObject queryObj = JSONObject.parseObject(queryString);
			Long orderId = queryObj.getLong("orderId");
			if (orderId == null) {
				// Returns a new failure response built by ListMsgResponse.FAIL, not the prepared
				// msg.
				return ListMsgResponse.FAIL(null, "请求参数错误");
			}

			// The order must exist before its comments are looked up; a missing order is reported
			// with code -1.
			HouseServiceOrderEntity serviceOrder = _houseServiceOrderService.get(orderId);
			if (serviceOrder == null) {
				msg.setCode(-1L);
				msg.setMsg("不存在的订单");
				return msg;
			}

			// Comments are keyed by order id plus order type, so the same id asked through the
			// worker endpoint is looked up under the houseworker type instead.
			List<OrderCommentLogEntity> orderCommentLogList = _commentLogService.getCommentList(orderId,
					OrderTypeEnum.service.getIndex());
			// Having no comments still counts as a success: the reply is code 0 with an empty data
			// list.
			if (orderCommentLogList == null || orderCommentLogList.isEmpty()) {
				msg.setCode(0L);
				msg.setMsg("");
				return msg;
			}

			// Adds each entity unchanged to the response data, in the order the service returned
			// them.
			for (OrderCommentLogEntity commentLogEntity : orderCommentLogList) {
				msg.getData().add(commentLogEntity);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg("系统错误");
		}

		return msg;
	}

	/** 家政工订单评论数据列表 */
	@POST
	@Path("/workerOrder/getlist")
	@Produces({ "application/json" })
	public MsgResponse getComment4WorkerOrder(@Context HttpRequest request, @Context HttpResponse response,
			@HeaderParam("Authorization") String token, String queryString) {
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");

		try {
			/** 验证登录信息 */
			OrgUser4WechatEntity orgUser = this.checkWechatUserToten(token, msg);
			if (orgUser == null) {
				return msg;
			}

			JSONObject queryObj = JSONObject.parseObject(queryString);
			Long orderId = queryObj.getLong("orderId");
			if (orderId == null) {
				return ListMsgResponse.FAIL(null, "请求参数错误");
			}

			// Here orderId is looked up as the id of a worker order link, not as a service order
			// id.
			HouseWorkerOrderLinkEntity houseWorkerOrderLink = _workerOrderLinkerService.get(orderId);
			if (houseWorkerOrderLink == null) {
				msg.setCode(-1L);
				msg.setMsg("不存在的家政工订单");
				return msg;
			}

			List<OrderCommentLogEntity> orderCommentLogList = _commentLogService.getCommentList(orderId,
					OrderTypeEnum.houseworker.getIndex());
			if (orderCommentLogList == null || orderCommentLogList.isEmpty()) {
				msg.setCode(0L);
				msg.setMsg("");
				return msg;
			}
			for (OrderCommentLogEntity commentLogEntity : orderCommentLogList) {
				msg.getData().add(commentLogEntity);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg("系统错误");
		}

		return msg;
	}

	/** 评论 */
	@POST
	@Path("/order/comment")
	@Produces({ "application/json" })
	public MsgResponse commentOrder(@Context HttpRequest request, @Context HttpResponse response,
			@HeaderParam("Authorization") String token, String queryString) {
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");

		try {
			/** 验证登录信息 */
			OrgUser4WechatEntity orgUser = this.checkWechatUserToten(token, msg);
			if (orgUser == null) {
				return msg;
			}

			logger.info("comment:{}", queryString);
			UserOrderCommentLogVO userCommentBean = JSONObject.parseObject(queryString, UserOrderCommentLogVO.class);
			// Synchronizes on the object returned for the key "orderComment" plus the user id, so
			// when the same object comes back for the same key, comment requests from one user run
			// one at a time while other users' requests can still run in parallel.
			synchronized (_globalService.getLockObj("orderComment" + orgUser.getId())) {
				/** 评论 */
				boolean isok = _orderLogic.comment(userCommentBean, orgUser, msg);
				// comment writes any failure reason into msg itself. Points are requested only
				// after it reports success, asynchronously through the RPC center, with the amount
				// taken from PONTS_REWARD_COMMENT.
				if (isok) {
					/** 送积分 */
					_centerClient.getRPC().userPointsEventAsync(orgUser.getId(), UserTypeEnum.getUserType(orgUser),
							"BuyGoods", PointsRewardConst.PONTS_REWARD_COMMENT);
					logger.info("{}评价送积分:{}", orgUser.getUserName(), PointsRewardConst.PONTS_REWARD_COMMENT);

				}
			}

		} catch (Exception e) {
			// Any failure, including one inside the synchronized block, replaces the code and
			// message with the system-error values.
			logger.error(e.getMessage(), e);
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg("系统错误");
		}

		return msg;
	}

}
