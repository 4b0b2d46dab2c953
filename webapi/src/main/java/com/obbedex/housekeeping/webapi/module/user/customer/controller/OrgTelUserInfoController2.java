/*
 * REST endpoints for maintaining telephone customers: moving them to another shop, merging several
 * into one target, changing a phone number across records, and exporting a filtered list as an
 * .xls file. Each handler first resolves the caller from the Authorization header with
 * getUserByToken and checks login with checkLogin. It then parses the JSON body, validates it, and
 * delegates the data changes to _dataProcessLogic together with the inherited _shopLogic,
 * _orgUser4TelLogic, _globalService and _dologLogic. JSON handlers return code 0 with per-user
 * problems in the data list, and an uncaught exception turns into RESPONSE_CODE_SYS_ERROR carrying
 * the exception message.
 */
package com.obbedex.housekeeping.webapi.module.user.customer.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.module.org.shop.entity.ShopInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.common.log.LogReasons;
import com.obbedex.housekeeping.webapi.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.webapi.common.vo.OrgUserVO;
import com.obbedex.housekeeping.webapi.module.mgr.dataprocess.logic.DataProcessLogicImlpl;
import com.obbedex.housekeeping.webapi.module.user.customer.view.MergeUserView;
import com.obbedex.housekeeping.webapi.module.user.customer.view.MoveUserToShopView;
import com.obbedex.housekeeping.webapi.module.user.customer.view.OrgUser4TelVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;
import com.obbedex.mycommon.utils.TimeUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.StreamingOutput;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@Path("/homekeepingmgr/user/teluser2")
@Produces(MediaType.APPLICATION_JSON)
public class OrgTelUserInfoController2 extends TelUserBaseController {

    protected static final Logger logger = LoggerFactory.getLogger(OrgTelUserInfoController2.class);
    /**
     * Performs the cross-table moves for movetoShop, mergeUsers and modifyUserTel; exportExcel
     * does not use it.
     */
    @Inject
    DataProcessLogicImlpl _dataProcessLogic;

    /**
     * Moves each listed customer to newShopId and only partly succeeds on bad input: with three
     * users where one is missing and one fails, the code stays 0 and data holds two messages.
     */
    @POST
    @Path("business/moveToShop")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.teluser.movetoShop")
    @PermissionName("迁移电话客户到新门店")
    public MsgResponse movetoShop(
            @Context HttpRequest request,
            @HeaderParam("Authorization") String cookie,
            String queryString) {
        // Code 0 with an empty msg is the success default, and checkLogin receives this same
        // object so a failed login returns through it.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0l);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = this.getUserByToken(cookie);
            if (this.checkLogin(platformUser, msg) == false) {
                return msg;
            }
            MoveUserToShopView vo = JSONObject.parseObject(queryString, MoveUserToShopView.class);
            Long newShopId = vo.getNewShopId();
            // Rejects an empty user list or a shop id that is missing or below 1 before any
            // lookup, so no user is touched.
            if (vo.getUserList() == null || vo.getUserList().size() < 1 || newShopId == null || newShopId < 1) {
                msg.setCode(-1l);
                msg.setMsg("参数错误");
                return msg;
            }
            ShopInfoEntity newShop = _shopLogic.get(newShopId);
            if (newShop == null) {
                msg.setCode(-1l);
                msg.setMsg("新门店不存在");
                return msg;
            }
            for (OrgUserVO userVO : vo.getUserList()) {
                OrgUser4TelEntity orgUser = _orgUser4TelLogic.get(userVO.getId());
                if (orgUser == null) {
                    msg.getData().add("用户:" + userVO.getUserName() + "不存在");
                    continue;
                }
                // This inner try keeps one user's exception from stopping the batch; without it
                // the outer catch would end the loop and replace the code with a system error.
                try {
                    boolean isok = _dataProcessLogic.movetoShop(orgUser, newShop);
                    if (!isok) {
                        msg.getData().add("用户:【" + userVO.getUserName() + "】迁移不成功");
                    }
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                    msg.getData().add("用户:【" + userVO.getUserName() + "】迁移不成功,异常:" + e.getMessage());
                }
            }

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }

    /**
     * Folds each listed customer into targetUserId by moving addresses, contracts and house
     * service orders, then clears that user's cache and deletes it. Unlike movetoShop there is no
     * per-user try, so an exception ends the loop and later users are not processed.
     */
    @POST
    @Path("business/mergeUsers")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.teluser.mergeUsers")
    @PermissionName("电话客户-合并用户")
    public MsgResponse mergeUsers(
            @Context HttpRequest request,
            @HeaderParam("Authorization") String cookie,
            String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0l);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = this.getUserByToken(cookie);
            if (this.checkLogin(platformUser, msg) == false) {
                return msg;
            }
            String userIp = IpAddressUtil.getIpAddr(request);
            MergeUserView vo = JSONObject.parseObject(queryString, MergeUserView.class);
            Long targetUserId = vo.getTargetUserId();
            if (vo.getUserList() == null || vo.getUserList().size() < 1 || targetUserId == null || targetUserId < 1) {
                msg.setCode(-1l);
                msg.setMsg("参数错误");
                return msg;
            }
            OrgUser4TelEntity targetUser = _orgUser4TelLogic.get(targetUserId);
            if (targetUser == null) {
                msg.setCode(-1l);
                msg.setMsg("目标用户不存在");
                return msg;
            }
            for (OrgUserVO userVO : vo.getUserList()) {
                OrgUser4TelEntity orgUser = _orgUser4TelLogic.get(userVO.getId());
                if (orgUser == null) {
                    msg.getData().add("用户:" + userVO.getUserName() + "不存在");
                    continue;
                }
                // Values are compared with longValue rather than as Long references, and skipping
                // the target keeps it from being merged into itself and deleted.
                if (orgUser.getId().longValue() == targetUser.getId().longValue()) {
                    continue;
                }
                // Users of another corp are skipped without any message in data.
                if (orgUser.getCorpId().longValue() != targetUser.getCorpId().longValue()) {
                    continue;
                }
                _dataProcessLogic.moveUserAddressToTargetUser(orgUser, targetUser);
                _dataProcessLogic.moveUserContractToTargetUser(orgUser, targetUser);
                _dataProcessLogic.moveUserHouseServiceOrderToTargetUser(orgUser, targetUser);
                _globalService.cleanCache(orgUser);
                _orgUser4TelLogic.delete(orgUser);
            }
            // One log entry is written after the loop, holding the whole requested list joined
            // with commas, including users that were skipped or not found.
            _dologLogic.addDoLog(platformUser, userIp, LogReasons.orgTelUserLog.mergeUsers,
                    Joiner.on(",").join(vo.getUserList()), "名称:" + targetUser.getUserName() + ",id:" + targetUser.getId());

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }

    /**
     * Replaces oldTel with newTel on every customer record holding oldTel, and refuses the change
     * if any record already uses newTel.
     */
    @POST
    @Path("business/modifyUserTel")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.teluser.modifyUserTel")
    @PermissionName("电话客户-修改用户电话")
    public MsgResponse modifyUserTel(
            @Context HttpRequest request,
            @HeaderParam("Authorization") String cookie,
            String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0l);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = this.getUserByToken(cookie);
            if (this.checkLogin(platformUser, msg) == false) {
                return msg;
            }
            String userIp = IpAddressUtil.getIpAddr(request);
            JSONObject queryObj = JSONObject.parseObject(queryString);
            String oldTel = queryObj.getString("oldTel");
            String newTel = queryObj.getString("newTel");
            if (StringUtils.isEmpty(oldTel) || StringUtils.isEmpty(newTel)) {
                msg.setCode(-1l);
                msg.setMsg("参数错误");
                return msg;
            }
            // The lock object comes from _globalService and is keyed by oldTel. It serializes
            // concurrent changes of the same old number, so the existence checks and updates below
            // run as one step for that number.
            synchronized (_globalService.getLockObj(oldTel)) {
                List<OrgUser4TelEntity> userList = _orgUser4TelLogic.findByTel(newTel);
                if (userList != null && userList.size() > 0) {
                    msg.setCode(-1l);
                    msg.setMsg(newTel + " 已经存在,不能修改");
                    return msg;
                }
                userList = _orgUser4TelLogic.findByTel(oldTel);
                // Finding no record for oldTel is not an error: the code stays 0 and only the
                // message explains it.
                if (userList == null || userList.size() < 1) {
                    msg.setMsg(oldTel + " 没有用户");
                    return msg;
                }
                // Each record loses its corpId, orgId and orgType when its tel changes. It is then
                // saved, its cache cleared and its service orders updated to newTel, with one log
                // entry written per record.
                for (OrgUser4TelEntity orgUser : userList) {
                    orgUser.setCorpId(null);
                    orgUser.setOrgId(null);
                    orgUser.setOrgType(null);
                    orgUser.setTel(newTel);
                    _orgUser4TelLogic.update(orgUser);
                    _globalService.cleanCache(orgUser);
                    _dataProcessLogic.modifyUserTel4ServiceOrder(orgUser, newTel);
                    _dologLogic.addDoLog(platformUser, userIp, LogReasons.orgTelUserLog.modifyUserTel, oldTel, newTel);
                }
            }

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }

    /**
     * Builds the same list the inherited findList produces for queryString and streams it as an
     * .xls attachment. A failed login gives 403 and any exception gives 500, both without a body.
     */
    @POST
    @Path("export")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.teluser.export")
    @PermissionName("电话客户-导出")
    public Response exportExcel(
            @Context HttpRequest request,
            @HeaderParam("Authorization") String cookie,
            String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0l);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = this.getUserByToken(cookie);
            if (this.checkLogin(platformUser, msg) == false) {
                return Response.status(Status.FORBIDDEN).build();
            }
            List<OrgUser4TelVO> voList = Lists.newArrayList();
            // msg serves only as a carrier here, and its code is not checked afterwards, so export
            // goes on with whatever voList holds.
            this.findList(platformUser, queryString, voList, msg);
            Workbook sheetWork = new HSSFWorkbook();
            int index = 0;
            Sheet sheet = sheetWork.createSheet();
            // The header goes in row 0, and data starts at row 1. createSheetDataForUser returns
            // the next free row index, which feeds the following call.
            createSheetHeaderForUser(sheet);
            index = 1;
            for (OrgUser4TelVO vo : voList) {
                int curindex = createSheetDataForUser(sheet, index, vo);
                index = curindex;
            }
            logger.info("开始下载");
            // The workbook is written only when the container writes the entity after this method
            // returns. Failures at that point are not seen by the catch below and are wrapped in
            // WebApplicationException instead.
            StreamingOutput stream = new StreamingOutput() {
                @Override
                public void write(OutputStream output) throws IOException, WebApplicationException {
                    try {
                        sheetWork.write(output);
                    } catch (Exception e) {
                        throw new WebApplicationException(e);
                    }
                }
            };
            String timeString = TimeUtils.formatYMDTime(System.currentTimeMillis());
            String fileName = "电话用户-" + timeString + ".xls";
            String headString = "attachment; filename=\"%s\"";
            // The octet-stream type set here overrides the JSON @Produces for this response, and
            // the file name is the fixed prefix plus the formatted current time and ".xls".
            return Response.ok(stream, MediaType.APPLICATION_OCTET_STREAM)
                    .header("content-disposition", String.format(headString, fileName)).build();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return Response.status(Status.INTERNAL_SERVER_ERROR).build();
    }
}
