/*
 * Serves a POST endpoint that returns the details of one activity for the WeChat shop. The JSON
 * body must carry activityId and activityType, and a failure response is returned if either is
 * missing. Only the buygive type is looked up further. For that type, the injected activity logic
 * supplies the activity entity plus its joining-goods and reward-goods lists, which are packed
 * into one view object. Any exception becomes a system-error code.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.controller.activity;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.logic.IActivity4AppLogic;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.activity.ActivityJoinGoodsVO;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.activity.ActivityRewardGoodsVO;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.activity.WechatActivityBaseVO;
import com.obbedex.housekeeping.basicservice.common.enums.ActivityTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.module.activity.entity.base.ActivityInfoEntity;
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
@Path("/wechateshop/wechat/activity")
@Produces({ "application/json" })
public class WechatActivityController extends AppBaseController {
	protected static final Logger logger = LoggerFactory.getLogger(WechatActivityController.class);

	// Injected by Guice; every lookup in getActivityInfo goes through this one logic object.
	@Inject
	IActivity4AppLogic _activityLogic;
	@POST
	@Path("/getInfo")
	@Produces({ "application/json" })
	public MsgResponse getActivityInfo(@Context HttpRequest request, @Context HttpResponse response,
			String dataJson,
			@HeaderParam("Authorization") String token) {
		
		// The response starts with code 0 and an empty message, and only the catch block changes
		// them, so the early returns below send these defaults with no data set.
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0l);
		msg.setMsg("");
		try {
			JSONObject queryObj = JSONObject.parseObject(dataJson);
			Long activityId = queryObj.getLong("activityId");
			Integer activityType = queryObj.getInteger("activityType");
			if(activityId == null || activityType == null){
				return ListMsgResponse.FAIL(null, "请求参数错误");
			}
			// A request with a valid id but any type index other than buygive gets the default
			// response with no data, not an error.
			if(activityType != ActivityTypeEnum.buygive.getIndex()){
				return msg;
			}
			ActivityInfoEntity ainfo = _activityLogic.isGoodsJoinActivity(activityId, activityType);
			// A null entity means no activity matched the id and type, so the default empty
			// response is returned and the two goods lists are never fetched.
			if(ainfo == null){
				return msg;
			}
			List<ActivityJoinGoodsVO> joinGoodsList = _activityLogic.getJoinGoodsList(activityId, activityType);
			List<ActivityRewardGoodsVO> rewardGoodsList = _activityLogic.getRewardGoodsList(activityId, activityType);
			// Both goods lists are fetched with the same id and type, then attached to a view
			// built from the entity; setData is the last step, so a failure before it leaves no
			// data.
			WechatActivityBaseVO vo = new WechatActivityBaseVO(ainfo);
			vo.setRewardGoodsList(rewardGoodsList);
			vo.setJoinGoodsList(joinGoodsList);
			msg.setData(vo);
		} catch (Exception e) {
			// Parse errors and logic failures all end here: logged with the stack trace, then
			// reported to the client only as the system-error code and message.
			logger.error(e.getMessage() , e);
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg("系统错误");
		}
		return msg;
	}
	
	
	
}
