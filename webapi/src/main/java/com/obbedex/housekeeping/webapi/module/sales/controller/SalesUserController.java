/*
 * Serves the back-office JSON endpoints for salesmen: a paged, enriched salesman list, promoting a
 * corp's WeChat user to salesman, editing, changing status, deleting, and listing or unbinding the
 * WeChat customers linked to a salesman. Each endpoint takes the same path: resolve the login user
 * from the Authorization header token, return early if checkLogin rejects it, parse the raw JSON
 * body, validate, then query or write through the injected logic services. Write endpoints clear
 * caches after the change, and most then record an operation log with the caller's IP. Exceptions
 * are caught and turned into a system-error code carrying the exception message, so a response
 * with code 0 and an empty message means success.
 */
package com.obbedex.housekeeping.webapi.module.sales.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.common.utils.IdGen;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesUserInfoEntity;
import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesmanAreaLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAccountEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.common.log.LogReasons;
import com.obbedex.housekeeping.webapi.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.webapi.module.sales.vo.SalesUserInfoVO;
import com.obbedex.housekeeping.webapi.module.user.customer.view.OrgUser4WechatVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.org.IOrgLogic;
import com.obbedex.housekeeping.webbase.module.sales.dbs.ISalesUserInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.sales.dbs.ISalesmanAreaLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IOrgUser4WechatLogic;
import com.obbedex.housekeeping.webbase.module.wechat.logic.IWeixinAccountLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;

import java.text.MessageFormat;
import java.util.List;
import java.util.Objects;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 营销员接口
 */
@NettyController
@Path("/homekeepingmgr/sales/user")
@Produces({ "application/json" })
@PermissionName(value = "销售员管理")
public class SalesUserController extends ApiBaseController {
    protected final static Logger logger = LoggerFactory.getLogger(SalesUserController.class);

    // Loads and updates WeChat-linked org users; it supplies the user being promoted and the
    // customers bound to a salesman, and removes those bindings.
    @Inject
    protected IOrgUser4WechatLogic _orgUser4WechatLogic;

    // Persistence for salesman records: count and page by a Wheres condition, look up by id or by
    // user id plus user type, save, update, delete and clear its cache.
    @Inject
    ISalesUserInfoDBLogic _salesUserLogic;

    // Resolves the business-partner org a salesman is linked to through linkbpId, for the list
    // view.
    @Inject
    IOrgLogic _orgLogic;

    // Supplies the areas assigned to a salesman, looked up by the salesman's user id and user
    // type.
    @Inject
    ISalesmanAreaLinkDBLogic _salesmanArealinkLogic;

    /**
     * 微信账户逻辑类
     */
    @Inject
    protected IWeixinAccountLogic _wechatAccountLogic;

    /**
     * 获得销售员列表(后台管理用)
     * */
    @POST
    @Path("findlist")
    @Produces({ "application/json" })
    @RequiresPermissions(value = "sales.user.view")
    @PermissionName(value = "销售员-查看")
    public MsgResponse getSalesList(@Context HttpRequest request, @HeaderParam("Authorization") String cookie,
                                    String queryString){
        // Code 0 and an empty message are the success defaults; each error branch below overwrites
        // both.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            //验证是否登录
            PlatformUserEntity loginUser = this.getUserByToken(cookie);
            if(!checkLogin(loginUser,msg))return msg;


            // Optional filters are read into wrapper types, so an absent key stays null rather
            // than becoming zero.
            JSONObject queryObj = JSONObject.parseObject(queryString);
            // pageNum defaults to 0 when the key is absent; pageSize defaults to
            // AppConstant.PAGE_MAX_SIZE and goes through castToInt, so a numeric string is
            // accepted as well as a number.
            Integer pageNum = (Integer) queryObj.getOrDefault("pageNum",0);
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));
            Long userId = queryObj.getLong("userId");
            Integer userType = queryObj.getInteger("userType");
            Integer nstatus = queryObj.getInteger("nstatus");
            String tel = queryObj.getString("tel");
            String userName = queryObj.getString("userName");
            String search = queryObj.getString("search");
            Long linkbpId = queryObj.getLong("linkbpId");
            Long startTime = queryObj.getLong("startTime");
            Long endTime = queryObj.getLong("endTime");
            // Results are always limited to the login user's corp and sorted by newest createTime
            // first, then by higher nstatus. startTime and endTime use gt and lt, so a record
            // created exactly at either bound is left out.
            Wheres where = Wheres.where().equal("corpId",loginUser.getCorpId())
                    .equal("userId",userId)
                    .equal("userType",userType)
                    .equal("nstatus",nstatus)
                    .equal("linkbpId",linkbpId)
                    .like("tel",tel)
                    .like("userName",userName)
                    .lt("createTime",endTime)
                    .gt("createTime",startTime)
                    .orderDesc("createTime")
                    .orderDesc("nstatus");

            // The free-text search matches either userName or tel as one grouped condition that is
            // ANDed onto the other filters, so it narrows the result: with nstatus 0 and search
            // "138", only status-0 salesmen whose name or tel matches 138 remain.
            if(StringUtils.isNotEmpty(search)){
                Wheres or = Wheres.where().like("userName",search)
                    .orLike("tel",search);
                where = where.and(or);
            }

            // The total uses the same where as the page query, so the count the client pages over
            // matches the rows it can fetch.
            msg.setCount(this._salesUserLogic.getWhereCount(SalesUserInfoEntity.class, where));
            //通过where获得分页的列表
            List<SalesUserInfoEntity> lists = this._salesUserLogic.findWhere(SalesUserInfoEntity.class,where, pageNum, pageSize);
            // Each row is enriched with several separate lookups (account, WeChat account, partner
            // org, areas), so a page of N salesmen costs several service calls per row.
            for (SalesUserInfoEntity user: lists) {

                SalesUserInfoVO vo = new SalesUserInfoVO(user);
                // The salesman's underlying account is found by userId and userType; its concrete
                // class decides below whether WeChat data is added.
                OrgUserEntity salseman = this._userLogic.getOrgUser(user.getUserId(), user.getUserType(),true);
                vo.copySalesman(salseman);

                // Only WeChat-backed salesmen get a QR landing URL, built from their WeChat app id
                // and the salesman's code, plus their WeChat account details; other account types
                // leave these fields unset.
                if(salseman instanceof OrgUser4WechatEntity){
                    String qrUrl= MessageFormat.format("http://wechat.example/wechateshop/salesman/{0}/{1}/index",((OrgUser4WechatEntity) salseman).getWeixinId(),user.getCode());
                    vo.setSalesmanQrUrl(qrUrl);
                    WeixinAccountEntity wechatAccount = this._wechatAccountLogic.getByAppId(((OrgUser4WechatEntity) salseman).getWeixinId(),true);
                    vo.copyWechatAccountInfo(wechatAccount);
                }
                // The partner org is fetched as a businessPartners org type using the salesman's
                // linkbpId.
                OrgInfoEntity bpInfo = this._orgLogic.getOrgInfo(OrgTypeEnum.businessPartners.getIndex(), user.getLinkbpId(),true);
                vo.copyLinkBP(bpInfo);

                List<SalesmanAreaLinkEntity> myAreaList = this._salesmanArealinkLogic.getSalesArea(user.getUserId(),user.getUserType());
                vo.copyMyAreaList(myAreaList);
                msg.getData().add(vo);
            }

        } catch (Exception e) {
            // Any failure, including a malformed body, switches the response to a system-error
            // code with the exception message; rows already added to the data list are still
            // returned with it.
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }


    /**
     * 绑定微信用户为销售员
     * */
    @POST
    @Path("bindWechatUser")
    @Produces({ "application/json" })
    @RequiresPermissions(value = "sales.user.wechat.bind")
    @PermissionName(value = "设置微信用户为销售员")
    public MsgResponse bindWechatUser(@Context HttpRequest request, @HeaderParam("Authorization") String cookie,
                                     String queryString){
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            //1.获取登录用户信息
            PlatformUserEntity loginUser = getUserByToken(cookie);
            if(!checkLogin(loginUser,msg))return msg;
            // The client IP is read up front so it is ready for the operation log written at the
            // end.
            String userIp = IpAddressUtil.getIpAddr(request);
            //2.解析参数
            JSONObject queryObj = JSONObject.parseObject(queryString);
            // Here id is the WeChat org user's own id, not a salesman record id.
            Long userId = queryObj.getLong("id");
            if(userId==null || userId<1){msg.setCode(-1L);msg.setMsg("参数错误");return msg;}
            OrgUser4WechatEntity orgUser = this._orgUser4WechatLogic.get(userId);
            // A user from another corp gets the same answer as a missing one, keeping the endpoint
            // within the caller's corp.
            if(orgUser==null || !Objects.equals(orgUser.getCorpId(), loginUser.getCorpId())){msg.setCode(-1L);msg.setMsg("用户不存在");return msg;}
            // Rejects a user who already has a salesman record with the wechatUser4Org type, so
            // the same user is not promoted twice.
            SalesUserInfoEntity salesUserInfo = _salesUserLogic.getSales(userId,UserTypeEnum.wechatUser4Org.getIndex(),false) ;
            if(salesUserInfo!=null){msg.setCode(-1L);msg.setMsg("已经是销售员");return msg;}

            // A new salesman starts with status 0, cash fetching allowed and a commission ratio of
            // 0.
            salesUserInfo = new SalesUserInfoEntity();
            salesUserInfo.setUserId(orgUser.getId());
            salesUserInfo.setUserType(UserTypeEnum.wechatUser4Org.getIndex());

            salesUserInfo.setCreateTime(System.currentTimeMillis());
            salesUserInfo.setUserName(orgUser.getUserName());
            // Falls back to the WeChat nickname when the user has no user name.
            if(StringUtils.isEmpty(orgUser.getUserName())){
                salesUserInfo.setUserName(orgUser.getNickName());
            }
            salesUserInfo.setCorpId(orgUser.getCorpId());
            salesUserInfo.setTel(orgUser.getMemberTel());
            salesUserInfo.setNstatus(0);
            salesUserInfo.setIsCanFetchCash(1);
            salesUserInfo.setCommissionRatio(0);
            // The code joins the IdGen.uuid19() value, the user id and the user type index; for
            // userId 42 it ends in "42" followed by that index. The list endpoint embeds this code
            // in the salesman's QR URL.
            String code=IdGen.uuid19()+""+userId+UserTypeEnum.wechatUser4Org.getIndex();
            salesUserInfo.setCode(code);

            // save returns the stored entity, whose id is then used in the response and the log.
            salesUserInfo = _salesUserLogic.save(salesUserInfo);


            // The cache is cleared after the save so later reads see the new salesman.
            _globalService.cleanCache(salesUserInfo);
            msg.setData(new SalesUserInfoVO(salesUserInfo));
            this._dologLogic.addDoLog(loginUser, userIp, LogReasons.salesmanLog.addSalesUser,
                    new Object[] {salesUserInfo.getUserName(),salesUserInfo.getId()});
        } catch (Exception e) {
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }

    /**
     * 编辑信息
     * */
    @POST
    @Path("edit")
    @Produces({ "application/json" })
    @RequiresPermissions(value = "sales.user.edit")
    @PermissionName(value = "销售员-编辑")
    public MsgResponse edit(@Context HttpRequest request, @HeaderParam("Authorization") String cookie,
                                    String queryString){

        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            //1.获取登录用户信息
            PlatformUserEntity loginUser = getUserByToken(cookie);
            if(!checkLogin(loginUser,msg))return msg;
            String userIp = IpAddressUtil.getIpAddr(request);
            //2.解析参数
            SalesUserInfoVO vo = JSONObject.parseObject(queryString,SalesUserInfoVO.class);
            Long id = vo.getId();
            if(id==null || id<1){msg.setCode(-1L);msg.setMsg("参数错误");return msg;}
            SalesUserInfoEntity orgUser = _salesUserLogic.get(id);
            // A salesman from another corp is treated as missing, as in the other write endpoints.
            if(orgUser==null || !Objects.equals(orgUser.getCorpId(), loginUser.getCorpId())){msg.setCode(-1L);msg.setMsg("销售员不存在");return msg;}
            vo.update(orgUser);

            // The whole loaded entity is written back, then the salesman cache and the global
            // cache are both cleared so the change is visible.
            _salesUserLogic.update(orgUser);
            _salesUserLogic.clearCache();
            _globalService.cleanCache(orgUser);

            // The log stores the VO's text form so the submitted values can be traced later.
            _dologLogic.addDoLog(loginUser, userIp, LogReasons.salesmanLog.eidtSalesUser,
                    new Object[] {orgUser.getId(),orgUser.getUserName(),vo.toString()});
        } catch (Exception e) {
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }


    /**
     * 状态变更
     */
    @POST
    @Path("changeState")
    @Produces({ "application/json" })
    @RequiresPermissions(value = "sales.user.edit")
    @PermissionName(value = "销售员-编辑")
    public MsgResponse changeState(@Context HttpRequest request, @HeaderParam("Authorization") String cookie,
                                           String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            //1.获取登录用户信息
            PlatformUserEntity loginUser = getUserByToken(cookie);
            if (!checkLogin(loginUser, msg)) return msg;
            String userIp = IpAddressUtil.getIpAddr(request);


            //2.解析参数
            SalesUserInfoVO vo = JSONObject.parseObject(queryString, SalesUserInfoVO.class);
            Long id = vo.getId();
            // nstatus must be present; its value is stored as given.
            if (id == null || id < 1 || vo.getNstatus()==null) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            SalesUserInfoEntity salesUser = this._salesUserLogic.get(id);
            if (salesUser == null || !Objects.equals(salesUser.getCorpId(), loginUser.getCorpId())) {
                msg.setCode(-1L);
                msg.setMsg("销售员不存在");
                return msg;
            }

            // The previous status is captured before the update so the log can show old and new
            // values.
            Integer oldState = salesUser.getNstatus();
            // The update is made on the copy returned by cloneEntityOnlyId with only nstatus set,
            // while salesUser keeps its loaded values for the cache clear and the log.
            SalesUserInfoEntity modify = HomeKeepingUtils.cloneEntityOnlyId(salesUser);


            modify.setNstatus(vo.getNstatus());
            this._salesUserLogic.update(modify);
            this._salesUserLogic.clearCache();
            this._globalService.cleanCache(salesUser);

            this._dologLogic.addDoLog(loginUser, userIp, LogReasons.salesmanLog.changeState,
                    new Object[]{salesUser.getUserName(), salesUser.getTel(), oldState,vo.getNstatus() });


        } catch (Exception e) {
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }

    /**
     * 删除
     */
    @POST
    @Path("del")
    @Produces({ "application/json" })
    @RequiresPermissions(value = "sales.user.del")
    @PermissionName(value = "销售员-删除")
    public MsgResponse del(@Context HttpRequest request, @HeaderParam("Authorization") String cookie,
                            String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            //1.获取登录用户信息
            PlatformUserEntity loginUser = getUserByToken(cookie);
            if (!checkLogin(loginUser, msg)) return msg;
            String userIp = IpAddressUtil.getIpAddr(request);


            //2.解析参数
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Long userId = queryObj.getLong("id");
            if (userId == null || userId < 1) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            // The id here is the salesman record's id, the same key that edit and changeState use.
            SalesUserInfoEntity orgUser = this._salesUserLogic.get(userId);
            if (orgUser == null || !Objects.equals(orgUser.getCorpId(), loginUser.getCorpId())) {
                msg.setCode(-1L);
                msg.setMsg("销售员不存在");
                return msg;
            }

            // Customer bindings to this salesman are removed before the record is deleted, keyed
            // by the salesman record's id with the wechatUser4Org type; if this call throws, the
            // record is not deleted.
            this._orgUser4WechatLogic.unBindSalesLink(orgUser.getId(),UserTypeEnum.wechatUser4Org.getIndex());

            // The user cache and global cache are cleared before the delete, so no cached entry
            // keeps pointing at a salesman being removed.
            this._userLogic.clearCache();
            this._globalService.cleanCache(orgUser);


            // After the delete, the log still reads the user id, type, name and tel from the
            // in-memory entity.
            _salesUserLogic.delete(orgUser);
            this._dologLogic.addDoLog(loginUser, userIp, LogReasons.salesmanLog.delSalesUser,
                    new Object[]{orgUser.getUserId(), orgUser.getUserType(), orgUser.getUserName(),orgUser.getTel() });


        } catch (Exception e) {
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }


    /**
     * 获得销售员绑定用户列表(后台管理用)
     * */
    @POST
    @Path("wechatUser/findlist")
    @Produces({ "application/json" })
    @RequiresPermissions(value = "sales.user.view")
    @PermissionName(value = "销售员-查看")
    public MsgResponse getWechatUser4Sales(@Context HttpRequest request, @HeaderParam("Authorization") String cookie,
                                    String queryString){
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            //验证是否登录
            PlatformUserEntity loginUser = this.getUserByToken(cookie);
            if(!checkLogin(loginUser,msg))return msg;


            JSONObject queryObj = JSONObject.parseObject(queryString);
            // Paging defaults match the salesman list: page 0 and AppConstant.PAGE_MAX_SIZE.
            Integer pageNum = (Integer) queryObj.getOrDefault("pageNum",0);
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));
            Long salesUserId = queryObj.getLong("salesUserId");
            Integer salesUserType = queryObj.getInteger("salesUserType");
            // Both salesUserId and salesUserType are required, so the query is never run without a
            // salesman filter.
            if(salesUserId==null || salesUserType==null){msg.setCode(-1L);msg.setMsg("参数错误");return msg;}
            // Customers bound to the salesman most recently, by bindSalesTime, come first.
            Wheres where = Wheres.where()
                    .equal("salesUserId",salesUserId)
                    .equal("salesUserType",salesUserType)
                    .orderDesc("bindSalesTime");

            msg.setCount(this._orgUser4WechatLogic.getWhereCount(OrgUser4WechatEntity.class, where));
            //通过where获得分页的列表
            List<OrgUser4WechatEntity> lists = this._orgUser4WechatLogic.findWhere(OrgUser4WechatEntity.class,where, pageNum, pageSize);
            for (OrgUser4WechatEntity user: lists) {

                // Rows are converted to OrgUser4WechatVO with no further lookups, unlike the
                // salesman list.
                OrgUser4WechatVO vo = new OrgUser4WechatVO(user);

                msg.getData().add(vo);
            }

        } catch (Exception e) {
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }


    /**
     * 取消绑定关系
     * */
    @POST
    @Path("wechatUser/unbindlink")
    @Produces({ "application/json" })
    @RequiresPermissions(value = "sales.user.edit")
    @PermissionName(value = "销售员-编辑")
    public MsgResponse unbindlinkWechatUser4Sales(@Context HttpRequest request, @HeaderParam("Authorization") String cookie,
                                           String queryString){
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            //验证是否登录
            PlatformUserEntity loginUser = this.getUserByToken(cookie);
            if(!checkLogin(loginUser,msg))return msg;


            JSONObject queryObj = JSONObject.parseObject(queryString);
            Long userId = queryObj.getLong("userId");
            // userId names the customer whose salesman link is cleared, not the salesman.
            OrgUser4WechatEntity orgUser = this._orgUser4WechatLogic.get(userId);
            if(orgUser==null){msg.setCode(-1L);msg.setMsg("客户不存在");return msg;}
            // Unbinding writes 0 into both salesUserId and salesUserType on a cloneEntityOnlyId
            // copy, so the customer no longer matches the salesman filter of the bound-customer
            // list.
            OrgUser4WechatEntity modify = HomeKeepingUtils.cloneEntityOnlyId(orgUser);
            modify.setSalesUserId(0L);
            modify.setSalesUserType(0);
            this._orgUser4WechatLogic.update(modify);
            // The user cache and the global cache for the customer are cleared so the removed link
            // is not served from cache.
            this._userLogic.clearCache();
            this._globalService.cleanCache(modify);
        } catch (Exception e) {
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }

}
