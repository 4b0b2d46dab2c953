/*
 * Serves the worker app's bank card endpoints: listing the cards of the house worker behind the
 * Authorization token, and adding or updating one of them. Both methods reject a missing token
 * first, then resolve the token to a house worker through the worker service, and scope each
 * service call to that worker's id with the house-worker user type. Data flows from the JSON body
 * into query values or a view object, through the bank info service, and back as view objects
 * inside a response whose code 0 means success.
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
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * @描述: APP - 钱包 - 银行卡信息
 */
@NettyController
@Path("/homekeepapp/app/userbankInfo")
@Produces(MediaType.APPLICATION_JSON)
public class UserBankInfo4AppController extends AppBaseController{
	protected static final Logger logger = LoggerFactory.getLogger(UserBankInfo4AppController.class);
	
	/**
	 * Resolves the Authorization token to a house worker; both endpoints use that worker's id to
	 * decide whose cards they read or write.
	 */
	@Inject
	IHouseWorkerService _houseWorkerService;
	@Inject
	@Named("APP.GLOBAL.CONF")
	ImmutableMap<String, String> _conf;
	@Inject
	IUserBankInfoService _userBankService;

	/**
	 * @描述: 钱包 - 银行卡信息
	 *
	 * @param request
	 * @param token
	 * @param dataJson
	 * @param response
	 * @throws Exception
	 */
	@POST
	@Path("findlist")
	@Produces(MediaType.APPLICATION_JSON)
	public MsgResponse findList(@Context HttpRequest request, @HeaderParam("Authorization") String token,
                                String dataJson, @Context HttpResponse response) throws Exception {

	    // A null or empty header returns the not-logged-in failure with a null code, before any
	    // service call is made.
	    if(StringUtils.isEmpty(token)){
            return ObjMsgResponse.FAIL(null, "用户未登录");
        }

        // The success response is built up front with code 0 and an empty message, and one view
        // per card is appended to its data list in the order the service returns them.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        
        try {
            // 用户信息
            HouseWorkerUserEntity workerEntity = this._houseWorkerService.getHouseWorkerByToken(token);
            // A token that matches no worker gets TOKEN_ERROR, distinct from the null code used
            // for a missing header.
            if (workerEntity == null) {
                return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR, "权限不够");
            }

            // 参数
            JSONObject queryObj = JSONObject.parseObject(dataJson);
            // Paging falls back to page 0 and 20 rows when the body omits either value; e.g. a
            // body with only pageSize 5 queries page 0 with 5 rows.
            Integer pageNum = queryObj.getInteger("pageNum");
            if (pageNum == null) {
                pageNum = 0;
            }
            Integer pageSize = queryObj.getInteger("pageSize");
            if (pageSize == null) {
                pageSize = 20;
            }

            // 查询信息
            UserBankInfoEntity bankInfo = new UserBankInfoEntity();
            // The filter entity is filled only with the worker's id and the house-worker type;
            // nothing from the body but paging reaches the query.
            bankInfo.setUserId(workerEntity.getId());
            bankInfo.setUserType(UserTypeEnum.houseworker.getIndex());
            List<UserBankInfoEntity> bankList = _userBankService.find(bankInfo, pageNum, pageSize);
            for (UserBankInfoEntity info : bankList) {
                UserBankInfo4AppVO vo = new UserBankInfo4AppVO(info);
                msg.getData().add(vo);
            }
        } catch (Exception e) {
            // Any exception from parsing or the service calls is logged and replaced by a new
            // failure with the system-error code, dropping any views already added.
            logger.error(e.getMessage(), e);
            return ObjMsgResponse.FAIL(ControllerConstant.RESPONSE_CODE_SYS_ERROR, "");
        }

		return msg;
	}

	/**
	 * @描述: 增加银行卡信息
	 *
	 * @param request
	 * @param token
	 * @param dataParams
	 * @param response
	 * @throws Exception
	 */
    @POST
    @Path("save")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse save(@Context HttpRequest request, @HeaderParam("Authorization") String token,
                            String dataParams, @Context HttpResponse response) throws Exception{

        // Same missing-header check as findList, returning the not-logged-in failure with a null
        // code.
        if(StringUtils.isEmpty(token)){
            return ObjMsgResponse.FAIL(null, "用户未登录");
        }

        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            HouseWorkerUserEntity workerEntity = _houseWorkerService.getHouseWorkerByToken(token);
            if (workerEntity == null) {
                return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR, "权限不够");
            }

            // Here, unlike findList, the body is URL-decoded as UTF-8 before it is parsed as JSON
            // into the view object.
            String dataString = URLDecoder.decode(dataParams, "utf-8");
            UserBankInfo4AppVO bean = JSONObject.parseObject(dataString, UserBankInfo4AppVO.class);
            // User id and type come from the token's worker, overwriting anything in the body, and
            // they are set before the lookup below so the match and the count use them.
            bean.setUserId(workerEntity.getId());
            bean.setUserType(UserTypeEnum.houseworker.getIndex());

            // 验证
            if(StringUtils.isEmpty(bean.getBankName())){
                return ObjMsgResponse.FAIL(-1L, "请填写银行名称");
            }
            if(StringUtils.isEmpty(bean.getCardNo())){
                return ObjMsgResponse.FAIL(-1L, "请填写银行卡号");
            }
            if(StringUtils.isEmpty(bean.getUserName())){
                return ObjMsgResponse.FAIL(-1L, "请填写银行卡姓名");
            }
            if(StringUtils.isEmpty(bean.getIdCardNo())){
                return ObjMsgResponse.FAIL(-1L, "请填写银行卡所属身份证号");
            }
            if (bean.getIdCardInvalideDate() == null) {
                return ObjMsgResponse.FAIL(-1L, "请填写身份证失效日期");
            }
            if(StringUtils.isEmpty(bean.getIdCardImg1())){
                return ObjMsgResponse.FAIL(-1L, "请上传身份证号正面照片");
            }
            if(StringUtils.isEmpty(bean.getIdCardImg2())){
                return ObjMsgResponse.FAIL(-1L, "请上传身份证号反面照片");
            }

            // 入库
            UserBankInfoEntity bankInfo = _userBankService.getUserBankInfo(bean.getUserId(), bean.getUserType(), bean.getCardNo());
            if (bankInfo == null) {
                // 验证银行卡最多5张
                long bankCount = this._userBankService.getUserBankCount(bean.getUserId(), bean.getUserType());
                // The five-card limit applies only to new numbers; e.g. with 5 cards saved, a
                // sixth number is refused while re-saving one of the five still updates it.
                if (bankCount >= 5) {
                    return ObjMsgResponse.FAIL(-1L, "最多支持5张银行卡");
                }
                bankInfo = bean.toEntity();
                // The reserve mobile is set to the worker's account mobile in both branches, not
                // to a value from the body.
                bankInfo.setReserveMobile(workerEntity.getMobile());
                // The entity returned by add replaces the local one, so the response is built from
                // what the service returned.
                bankInfo = (UserBankInfoEntity) this._userBankService.add(bankInfo);
            } else {
                // The submitted bean is applied to the stored entity through update, then the
                // entity is written back.
                bean.update(bankInfo);
                bankInfo.setReserveMobile(workerEntity.getMobile());
                this._userBankService.update(bankInfo);
            }

            msg.setData(new UserBankInfo4AppVO(bankInfo));
            
        } catch (Exception e) {
            // On failure the same response object is returned with the system-error code; setData
            // is the last step in the try, so its data is not set.
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }

        return msg;
    }

}
