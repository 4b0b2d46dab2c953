/*
 * Back-office POST endpoint that lists a user's bank card records one page at a time. The JSON
 * body gives userId, userType, an optional cardNo and paging values. After the login check it
 * confirms the user exists under the caller's corpId. It then builds one Wheres filter that drives
 * both the total count and the page query, and wraps each row as a UserBankInfoVO. Any exception
 * is reported with the system-error code and the exception's own message.
 */
package com.obbedex.housekeeping.webapi.module.user.bank.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.bank.UserBankInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.user.bank.vo.UserBankInfoVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.user.bank.logic.IUserBankInfoDBLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;

import java.util.List;
import java.util.Objects;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/homekeepingmgr/user/bankinfo")
@Produces({MediaType.APPLICATION_JSON})
@NettyController
@PermissionName("用户银行账号管理")
public class UserBankInfoController extends ApiBaseController{

	protected static final Logger logger = LoggerFactory.getLogger(UserBankInfoController.class);

	@Inject
	IUserBankInfoDBLogic _userBankInfoLogic;


    public UserBankInfoController()
    {
    }
    
    
	@Path("getlist")
	@POST
	@Produces({MediaType.APPLICATION_JSON})
	@RequiresPermissions("user.bankinfo.view")
	@PermissionName("用户银行账号-查看")
	public MsgResponse getlist(@Context HttpRequest request,
			@HeaderParam("Authorization") String token,String queryString)
	{
		// Starts as success with code 0 and an empty message; rejections overwrite code and
		// message and return early.
		ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        
        try {
	        PlatformUserEntity loginUser = getUserByToken(token);
	        if(!checkLogin(loginUser,msg))
	        {
				return msg;
	        }
	        
	        JSONObject queryObj = JSONObject.parseObject(queryString);
	
	        // pageNum is passed to findWhere as read, even when absent, while an absent pageSize
	        // falls back to AppConstant.PAGE_MAX_SIZE, with castToInt accepting a number or a
	        // numeric string.
	        Integer pageNum = queryObj.getInteger("pageNum");
	        Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));

            Long userId = queryObj.getLong("userId");
            Integer userType = queryObj.getInteger("userType");//OrgUserType
            String cardNo = queryObj.getString("cardNo");
            // Both keys are required together, since a user is identified by the pair of id and
            // type.
            if(userId == null || userType == null)
            {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }
            // Only the cards of a user of the caller's own company are listed.
            OrgUserEntity orgUser = _userLogic.getOrgUser(userId, userType, false);
            if(orgUser == null || !Objects.equals(orgUser.getCorpId(), loginUser.getCorpId()))
            {
                msg.setCode(-1L);
                msg.setMsg("用户不存在");
                return msg;
            }

            // Rows are sorted by bankName descending, then by id descending, so cards of the same
            // bank keep a fixed order across pages.
            Wheres wheres = Wheres.where().equal("userId", userId)
                    .equal("userType", userType)
                    .equal("cardNo", cardNo)
                    .orderDesc("bankName")
                    .orderDesc("id");
             
            // The count uses the same filter as the page query and covers every matching row,
            // letting the client size its paging.
            long count = this._userBankInfoLogic.getWhereCount(UserBankInfoEntity.class,wheres);
            msg.setCount(count);	        
 	
	        // Each entity on the page is wrapped as a UserBankInfoVO and appended to the response
	        // data in query order.
	        List<UserBankInfoEntity> lists = this._userBankInfoLogic.findWhere(UserBankInfoEntity.class,wheres, pageNum, pageSize);
	        for(UserBankInfoEntity userBank : lists) {
	        	UserBankInfoVO vo = new UserBankInfoVO(userBank);
	            msg.getData().add(vo);
	        }
	        return msg;
	        
        }catch(Exception e) {
        	// If the failure happens after setCount, the count stays in the returned response next
        	// to the error code.
        	e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            return msg;
        }	
 	}			
	
}
