/*
 * Serves a house worker's saved bank cards through two POST endpoints: one pages through the
 * stored cards, and the other validates one card and stores it. Both endpoints resolve the caller
 * from the Authorization header with getHouseWorkerByToken. Both then key cards by that worker's
 * id together with the houseworker user type, so reads and writes go through the same pair. save
 * looks for an existing card by user, type and card number and updates it if found. Otherwise it
 * adds a new card, allowing at most five per user. Outcomes are carried in the response's code and
 * message fields.
 */
package com.obbedex.housekeeping.apps.module.workersapp.fetchcash;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.obbedex.housekeeping.apps.common.constant.AppConstant;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.module.workersapp.vo.bank.UserBankInfo4AppVO;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.module.user.entity.bank.UserBankInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IHouseWorkerService;
import com.obbedex.housekeeping.basicservice.module.user.service.IUserBankInfoService;
import com.obbedex.mycommon.annotation.NettyController;

import java.net.URLDecoder;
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
@Path("/homekeepapp/app/userbankInfo")
@Produces({ "application/json" })
public class UserBankInfo4AppController extends AppBaseController {

	// Shared by both endpoints; caught exceptions are logged here with their stack traces.
	protected static final Logger logger = LoggerFactory
			.getLogger(UserBankInfo4AppController.class);

	@Inject
	IHouseWorkerService _houseWorkerService;

	@Inject
	@Named("APP.GLOBAL.CONF")
	ImmutableMap<String, String>       _conf;

	@Inject
	IUserBankInfoService _userBankService;
	
	// Answers with a ListMsgResponse whose data holds one UserBankInfo4AppVO per stored card; a
	// missing token returns FAIL with a null code instead.
	@POST
	@Path("/findlist")
	@Produces({ "application/json" })
	public com.obbedex.housekeeping.basicservice.common.response.MsgResponse
			findList(
					@Context HttpRequest request,
					@HeaderParam("Authorization") String token,
					String dataJson,
					@Context HttpResponse response) throws Exception {

		// 用户未登录
		if (StringUtils.isEmpty(token)) {
			return ObjMsgResponse.FAIL(null, "用户未登录");
		}
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");

		try {

			HouseWorkerUserEntity workerEntity = _houseWorkerService
					.getHouseWorkerByToken(token);
			if (workerEntity == null) {
				return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR, "家政工不存在");
			}
			// 参数检查跟转换
			JSONObject queryObj = JSONObject.parseObject(dataJson);
			// Absent paging fields fall back to page 0 and size 20, so a body of {} asks for the
			// first 20 cards.
			Integer pageNum = queryObj.getInteger("pageNum");
			if (pageNum == null) {
				pageNum = 0;
			}
			Integer pageSize = queryObj.getInteger("pageSize");
			if (pageSize == null) {
				pageSize = 20;
			}

			// 家政工检查
			HouseWorkerUserEntity workerentity = _houseWorkerService.getHouseWorkerByToken(token);
			if (workerentity == null) {
				return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR, "家政工不存在");
			}

			// Used as a query template: only userId and userType are set before it is handed to
			// find with the paging values.
			UserBankInfoEntity bankInfo = new UserBankInfoEntity();
			bankInfo.setUserId(workerentity.getId());
			bankInfo.setUserType(UserTypeEnum.houseworker.getIndex());
			List<UserBankInfoEntity> bankList = _userBankService.find(bankInfo, pageNum, pageSize);
			for (UserBankInfoEntity info : bankList) {
				UserBankInfo4AppVO vo = new UserBankInfo4AppVO(info);
				msg.getData().add(vo);
			}

		} catch (Exception e) {
			// A new FAIL response is returned rather than msg, so any cards already added to msg's
			// data are not sent.
			logger.error(e.getMessage(), e);
			return ObjMsgResponse.FAIL(
					ControllerConstant.RESPONSE_CODE_SYS_ERROR, "");
		}

		return msg;
	}


	// The body arrives URL-encoded; the JSON is parsed only after decoding, and the result is
	// returned as an ObjMsgResponse carrying the saved card.
	@POST
	@Path("/save")
	@Produces({ "application/json" })
	public com.obbedex.housekeeping.basicservice.common.response.MsgResponse
			save(@Context HttpRequest request,
					@HeaderParam("Authorization") String token,
					String dataParams,
					@Context HttpResponse response) throws Exception {

		// 用户未登录
		if (StringUtils.isEmpty(token)) {
			return ObjMsgResponse.FAIL(null, "用户未登录");
		}

		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");

		try {

			HouseWorkerUserEntity workerEntity = _houseWorkerService
					.getHouseWorkerByToken(token);
			if (workerEntity == null) {
				return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR, "家政工不存在");
			}

			// 参数检查跟转换
			String dataString = URLDecoder.decode(dataParams,"utf-8");
			UserBankInfo4AppVO vo = JSONObject.parseObject(dataString, UserBankInfo4AppVO.class);

			UserBankInfo4AppVO bean = vo;
			// userId and userType are overwritten from the token's worker, so any values for them
			// in the body have no effect.
			bean.setUserId(workerEntity.getId());
			bean.setUserType(UserTypeEnum.houseworker.getIndex());
			
			// The checks run in this order and the first missing field wins: a body lacking both
			// bank name and card number reports only the bank name, with code -1.
			if (StringUtils.isEmpty(bean.getBankName())){
				return  ObjMsgResponse.FAIL(-1L,"请填写银行名称");
			}

			if (StringUtils.isEmpty(bean.getCardNo())){
				return  ObjMsgResponse.FAIL(-1L,"请填写银行卡号");
			}
			
			if (StringUtils.isEmpty(bean.getUserName())){
				return  ObjMsgResponse.FAIL(-1L,"请填写银行卡姓名");
			}

			if (StringUtils.isEmpty(bean.getIdCardNo())){
				return  ObjMsgResponse.FAIL(-1L,"请填写银行卡所属身份证号");
			}

			// The expiry date is not a string, so only null is rejected here.
			if (bean.getIdCardInvalideDate() == null){
				return  ObjMsgResponse.FAIL(-1L,"请填写身份证失效日期");
			}

			if (StringUtils.isEmpty(bean.getIdCardImg1())){
				return  ObjMsgResponse.FAIL(-1L,"请上传身份证号正面照片");
			}
			if (StringUtils.isEmpty(bean.getIdCardImg2())){
				return  ObjMsgResponse.FAIL(-1L,"请上传身份证号反面照片");
			}

			//检查该银行卡号是否已保存
			UserBankInfoEntity bankEntity = null;
			// The lookup is keyed by user, type and card number, so saving a number this worker
			// already has takes the update branch.
			bankEntity = _userBankService.getUserBankInfo(bean.getUserId(), bean.getUserType(), bean.getCardNo());

			if (bankEntity == null) {
				// The cap only guards new numbers: with 5 cards stored, a sixth number is refused,
				// but re-saving one of the five still updates it.
				long bankCount = _userBankService.getUserBankCount(bean.getUserId(), bean.getUserType());
				if (bankCount >= 5){
					return  ObjMsgResponse.FAIL(-1L,"最多支持5张银行卡");
				}

			    bankEntity = bean.toEntity();
			    // The reserve mobile is always taken from the worker's account in both branches,
			    // replacing whatever the VO held.
			    bankEntity.setReserveMobile(workerEntity.getMobile());
				// The entity returned by add replaces the local one, so the response is built from
				// what the service hands back.
				bankEntity = _userBankService.add( bankEntity);
			}else{
				// The VO's fields are copied onto the loaded entity so it keeps its stored
				// identity for update.
				bean.update(bankEntity);
				bankEntity.setReserveMobile(workerEntity.getMobile());
				_userBankService.update(bankEntity);
			}
			
			msg.setData( new UserBankInfo4AppVO(bankEntity));
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			// Unlike findList, msg itself is returned with only its code changed to the
			// system-error code and its message left empty.
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
		}

		return msg;
	}

}
