/*
 * Serves POST endpoints under /homekeepingmgr/dic that let a logged-in user list, add and delete
 * their own corporation's dictionary entries: information sources, job types, job items,
 * settlement methods and banks. Every handler takes the same path. It builds a reply with code 0
 * and an empty message, resolves the user from the Authorization header with getUserByToken and
 * returns early when checkLogin fails. It then scopes all work to the user's corp id, with org
 * type fixed to the corp index. Dictionary entries go through _DicLogic and job items through
 * _JobLogic, and handlers that change job types or job items call _JobLogic.delCache() afterwards.
 * Any exception is logged and becomes AppConstant.RESPONSE_CODE_SYS_ERROR, with the exception
 * message in the reply.
 */
package com.obbedex.housekeeping.webapi.module.platform.dic.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.module.dic.entity.OrgDicTreeEntity;
import com.obbedex.housekeeping.basicservice.module.platform.job.entity.MyJobInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.dic.bean.InfoFromDicBean;
import com.obbedex.housekeeping.webbase.module.dic.bean.JobTypeDicBean;
import com.obbedex.housekeeping.webbase.module.dic.dbservice.IOrgDicTreeDBService;
import com.obbedex.housekeeping.webbase.module.platform.job.IMyJobInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.platform.job.vo.MyJobInfoVO;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;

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
 * The class-level PermissionName labels the whole resource group. Each method pairs a
 * RequiresPermissions code with its own label: org.dic.view for the findlist reads and
 * org.dic.edit for every save, edit and delete.
 */
@Path("/homekeepingmgr/dic")
@Produces("application/json")
@NettyController
@PermissionName("系统-字典")
public class DicCommonTypeController extends ApiBaseController {
    /**
     * Shared by every handler to record exceptions before they are turned into a system-error
     * reply; most handlers log with an empty message and the list handlers log the exception
     * message.
     */
    protected final static Logger logger = LoggerFactory.getLogger(DicCommonTypeController.class);

    /**
     * Dictionary store used by all groups except job items. Entries are addressed by org id, org
     * type and a name, and the generic settlementMethod and bank entries also carry a category
     * string.
     */
    @Inject
    IOrgDicTreeDBService _DicLogic;
    
    /**
     * Job item store used by the job type and job item handlers; delCache is called on it after
     * those handlers change job data.
     */
    @Inject
    IMyJobInfoDBLogic _JobLogic;
    
    //region 信息来源
    //获取信息来源列表
    @POST
    @Path("source/findlist")
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions(value = {"org.dic.view"})
    @PermissionName(value = "字典查看")
    public MsgResponse sourcesFindList(@Context HttpRequest request,
                     @HeaderParam("Authorization") String token,
                     String queryString) {
        // ListMsgResponse carries a data list and a count; code 0 with an empty message is the
        // success reply that early returns and the catch block overwrite.
        ListMsgResponse msg = new  ListMsgResponse();
        msg.setCode((long)0);
        msg.setMsg("");
        try {
            // On a failed login check the handler returns msg exactly as checkLogin left it,
            // before any dictionary access.
            PlatformUserEntity loginUser = this.getUserByToken(token);
            if (!this.checkLogin(loginUser, msg))
                return msg;

            // The org scope comes only from the logged-in user's corp id, never from the request
            // body, so a caller can list only their own corporation's sources.
            Long orgId =  loginUser.getCorpId();
            Integer orgType = OrgTypeEnum.corp.getIndex();
            
            // Code -10 with "数据错误" marks missing org data; a user without a corp id gets this
            // instead of an empty list.
            if (orgId == null || orgType == null){
                msg.setCode(-10L);
                msg.setMsg("数据错误");
                return msg;
            }
            // The count is the size of the returned list; for example, three sources give count 3
            // and three items appended to data.
            List<InfoFromDicBean> queryList = _DicLogic.getInfoFromByOrg(orgId, orgType);
            long count = queryList.size();
            msg.setCount(count);
            msg.getData().addAll(queryList);
            
        }catch(Exception e){
            // Any exception, including one thrown by the store, ends here, and the reply keeps
            // whatever data was added before the failure.
            logger.error(e.getMessage(),e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }

    //删除信息来源
    @POST
    @Path("source/delete")
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions(value = {"org.dic.edit"})
    @PermissionName(value = "字典编辑")
    public MsgResponse deleteSourceDic(@Context HttpRequest request,
                     @HeaderParam("Authorization") String token,
                     String queryString, @Context HttpResponse response) {
        // ObjMsgResponse carries a single data object; the delete handlers leave it unset and
        // report only code and message.
        ObjMsgResponse msg = new  ObjMsgResponse();
        msg.setCode((long)0);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = this.getUserByToken(token);
            if( !this.checkLogin(platformUser, msg)){
                return msg;
            }
            
            // The raw body is parsed as JSON and only its name field is read; a body that cannot
            // be parsed throws into the catch block and yields the system-error code.
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Long orgId = platformUser.getCorpId();
            Integer orgType = OrgTypeEnum.corp.getIndex();
            String name  = queryObj.getString("name");
            // An absent or empty name is rejected with -10 before anything is deleted, so a blank
            // request never reaches deleteInfoFrom.
            if (name == null || name.isEmpty() || orgId == null || orgType == null){
                msg.setCode(-10L);
                msg.setMsg("数据错误");
                return msg;
            }
            // Deletion is by name within the caller's org; the call's outcome is not inspected, so
            // the reply stays code 0 whenever no exception is thrown.
            _DicLogic.deleteInfoFrom(orgId,orgType,name);
            
        } catch (Exception e) {
            logger.error("", e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;

    }

    //编辑信息来源
    @POST
    @Path("source/save")
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions(value = {"org.dic.edit"})
    @PermissionName(value = "字典编辑")
    public MsgResponse saveDicSource(@Context HttpRequest request,
                                   @HeaderParam("Authorization") String token,
                                   InfoFromDicBean bean, @Context HttpResponse response) {
        ObjMsgResponse msg = new  ObjMsgResponse();
        msg.setCode((long)0);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = this.getUserByToken(token);
            if( !this.checkLogin(loginUser, msg))
                return msg;
            
            // Org id and org type in the bound bean are overwritten from the login user before
            // validation, so any org values sent by the client are discarded.
            bean.setOrgId(loginUser.getCorpId());
            bean.setOrgType(OrgTypeEnum.corp.getIndex());
            // Code -20 with "参数校验错误！" is used for body validation failures, which sets it apart
            // from the -10 org data errors.
            if (bean.getName() == null || bean.getName().isEmpty() || bean.getOrgId() == null || bean.getOrgType() == null){
                msg.setCode(-20L);
                msg.setMsg("参数校验错误！");
                return msg;
            }
            // Only the name from the request is passed on, and the bean returned by addInfoFrom,
            // not the request bean, is echoed back as data.
            InfoFromDicBean savedBean = _DicLogic.addInfoFrom(bean.getOrgId(),bean.getOrgType(),bean.getName());
            
            msg.setData(savedBean);
        } catch (Exception e) {
            logger.error("", e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }
    //endregion
    
    //region 工作类型
    @POST
    @Path("job/type/findlist")
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions(value = {"org.dic.view"})
    @PermissionName(value = "字典查看")
    public MsgResponse jobTypeFindList(@Context HttpRequest request,
            @HeaderParam("Authorization") String token,
            String queryString) {
        ListMsgResponse msg = new  ListMsgResponse();
        msg.setCode((long)0);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = this.getUserByToken(token);
            if (!this.checkLogin(loginUser, msg))
                return msg;
            
            Long orgId =  loginUser.getCorpId();
            Integer orgType = OrgTypeEnum.corp.getIndex();
            
            if (orgId == null || orgType == null){
                msg.setCode(-10L);
                msg.setMsg("数据错误");
                return msg;
            }
            // The job types for the caller's org are appended straight to data; unlike the source
            // list, this handler does not set count.
            msg.getData().addAll(_DicLogic.getJobTypeOrg(orgId,orgType));
            
        }catch(Exception e){
            logger.error(e.getMessage(),e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }
    
  //删除工作类型
    @POST
    @Path("job/type/delete")
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions(value = {"org.dic.edit"})
    @PermissionName(value = "字典编辑")
    public MsgResponse deleteJob(@Context HttpRequest request,
                     @HeaderParam("Authorization") String token,
                     String queryString, @Context HttpResponse response) {
        ObjMsgResponse msg = new  ObjMsgResponse();
        msg.setCode((long)0);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = this.getUserByToken(token);
            if( !this.checkLogin(platformUser, msg)){
                return msg;
            }
            
            // The job type to delete is named by the name field of the parsed JSON body.
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Long orgId = platformUser.getCorpId();
            Integer orgType = OrgTypeEnum.corp.getIndex();
            String name  = queryObj.getString("name");
            if (name == null || name.isEmpty() || orgId == null || orgType == null){
                msg.setCode(-10L);
                msg.setMsg("数据错误");
                return msg;
            }
            // Job items under the type are removed through _JobLogic.delJob only when
            // deleteJobType reports success, so a failed type delete leaves its items in place.
            boolean isok = _DicLogic.deleteJobType(orgId,orgType,name);
            if (isok){
                _JobLogic.delJob(orgId, orgType, name); 
            }
            // The job cache is cleared whether or not the type delete succeeded, so the next read
            // reloads from the store either way.
            _JobLogic.delCache();
            
        } catch (Exception e) {
            logger.error("", e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;

    }

    //保存工作类型
    @POST
    @Path("job/type/save")
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions(value = {"org.dic.edit"})
    @PermissionName(value = "字典编辑")
    public MsgResponse saveJob(@Context HttpRequest request,
                                   @HeaderParam("Authorization") String token,
                                   JobTypeDicBean bean, @Context HttpResponse response) {
        ObjMsgResponse msg = new  ObjMsgResponse();
        msg.setCode((long)0);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = this.getUserByToken(token);
            if( !this.checkLogin(loginUser, msg))
                return msg;
            
            // As with sources, org id and org type are forced from the login user before
            // validation.
            bean.setOrgId(loginUser.getCorpId());
            bean.setOrgType(OrgTypeEnum.corp.getIndex());
            if (bean.getName() == null || bean.getName().isEmpty() || bean.getOrgId() == null || bean.getOrgType() == null){
                msg.setCode(-20L);
                msg.setMsg("参数校验错误！");
                return msg;
            }
            // The saved type returned by addJobType is sent back as data.
            JobTypeDicBean savedBean = _DicLogic.addJobType(bean.getOrgId(),bean.getOrgType(),bean.getName());
            
            msg.setData(savedBean);
            // The cache is cleared after the add so job listings served from it pick up the new
            // type.
            _JobLogic.delCache();
        } catch (Exception e) {
            logger.error("", e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }
    //endregion
    
    //region 工作项
    @POST
    @Path("job/info/findlist")
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions(value = {"org.dic.view"})
    @PermissionName(value = "字典查看")
    public MsgResponse jobInfoFindList(@Context HttpRequest request,
            @HeaderParam("Authorization") String token,
            String queryString) {
        ListMsgResponse msg = new  ListMsgResponse();
        msg.setCode((long)0);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = this.getUserByToken(token);
            if (!this.checkLogin(loginUser, msg))
                return msg;
            
            // Unlike the other list handlers, this one parses the body and reads jobType as a
            // filter. jobType is not validated and is null when the field is absent.
            JSONObject queryObj = JSONObject.parseObject(queryString);
            String jobType = queryObj.getString("jobType");
            
            Long orgId =  loginUser.getCorpId();
            Integer orgType = OrgTypeEnum.corp.getIndex();
            // This handler reports missing org data as -20 with "参数错误！", not the -10 used by the
            // other list handlers.
            if (orgId == null || orgType == null){
                msg.setCode(-20L);
                msg.setMsg("参数错误！");
                return msg;
            }
            // The filter is passed to _JobLogic.getMyJob exactly as read, and the result is
            // appended to data without setting count.
            msg.getData().addAll(_JobLogic.getMyJob(orgId, orgType, jobType));
        }catch(Exception e){
            logger.error(e.getMessage(),e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }
    
  //删除工作项
    @POST
    @Path("job/info/delete")
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions(value = {"org.dic.edit"})
    @PermissionName(value = "字典编辑")
    public MsgResponse deleteJobInfo(@Context HttpRequest request,
                     @HeaderParam("Authorization") String token,
                     String queryString, @Context HttpResponse response) {
        ObjMsgResponse msg = new  ObjMsgResponse();
        msg.setCode((long)0);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = this.getUserByToken(token);
            if( !this.checkLogin(platformUser, msg)){
                return msg;
            }
            
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Long orgId = platformUser.getCorpId();
            Integer orgType = OrgTypeEnum.corp.getIndex();
            // jobType and level together pick one job item within the org, so both are required
            // along with the org data.
            String jobType  = queryObj.getString("jobType");
            Integer level = queryObj.getInteger("level");
            
            if (orgId == null || orgType == null || jobType == null || jobType.isEmpty() || level == null){
                msg.setCode(-20L);
                msg.setMsg("参数错误！");
                return msg;
            }
            // The four-part key (org id, org type, job type, level) is looked up first; no match
            // returns -30 with "没有待删除选项！" and deletes nothing.
            MyJobInfoEntity deletingEntity = _JobLogic.getMyJob(orgId,orgType,jobType,level);
            if (deletingEntity == null){
                msg.setCode(-30L);
                msg.setMsg("没有待删除选项！");
                return msg;
            }
            // The entity is deleted, then the job cache is cleared, then _globalService.cleanCache
            // receives the deleted entity. _globalService is not declared in this class, so it
            // comes from ApiBaseController.
            _JobLogic.delete(deletingEntity);
            _JobLogic.delCache();
            _globalService.cleanCache(deletingEntity);
        } catch (Exception e) {
            logger.error("", e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;

    }

    //编辑工作项，不存在时新增
    @POST
    @Path("job/info/save")
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions(value = {"org.dic.edit"})
    @PermissionName(value = "字典编辑")
    public MsgResponse editJobInfo(@Context HttpRequest request,
                                   @HeaderParam("Authorization") String token,
                                   MyJobInfoVO bean, @Context HttpResponse response) {
        ObjMsgResponse msg = new  ObjMsgResponse();
        msg.setCode((long)0);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = this.getUserByToken(token);
            if( !this.checkLogin(loginUser, msg))
                return msg;
            
            // Org fields are taken from the login user, while jobType and level from the body form
            // the rest of the lookup key.
            bean.setOrgId(loginUser.getCorpId());
            bean.setOrgType(OrgTypeEnum.corp.getIndex());
            // Name is not required at this point because an existing item may be updated without
            // one; it is checked only on the insert branch.
            if (bean.getOrgId() == null || bean.getOrgType() == null || bean.getJobType() == null || bean.getLevel() == null){
                msg.setCode(-20L);
                msg.setMsg("参数校验错误！");
                return msg;
            }

            // Upsert by key: if an item exists for org, type, jobType and level, it is passed to
            // bean.update and then persisted with _JobLogic.update.
            MyJobInfoEntity myJob = _JobLogic.getMyJob(bean.getOrgId(),bean.getOrgType(),bean.getJobType(),bean.getLevel());
            if (myJob != null){
                bean.update(myJob);
                _JobLogic.update(myJob);
            }else{
                // The insert branch needs a non-empty name; StringUtils.isEmpty treats null and ""
                // alike, and either returns -30 with "请输入名称！".
                if (StringUtils.isEmpty(bean.getName())){
                    msg.setCode(-30L);
                    msg.setMsg("请输入名称！");
                    return msg;
                }
                // A new entity is built from the request with toEntity, and the object returned by
                // save is cast to MyJobInfoEntity so the reply holds the stored record.
                myJob = (MyJobInfoEntity)_JobLogic.save(bean.toEntity());
            }
            // The cache is cleared on both the update and the insert paths, and the reply data is
            // the updated or newly saved entity.
            _JobLogic.delCache();
            msg.setData(myJob);
        } catch (Exception e) {
            logger.error("", e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }
    //endregion
    
    //region 结算方式
    @POST
    @Path("settlementMethod/findlist")
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions(value = {"org.dic.view"})
    @PermissionName(value = "字典查看")
    public MsgResponse SettlementMethodFindList(@Context HttpRequest request,
            @HeaderParam("Authorization") String token,
            String queryString) {
        ListMsgResponse msg = new  ListMsgResponse();
        msg.setCode((long)0);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = this.getUserByToken(token);
            if (!this.checkLogin(loginUser, msg))
                return msg;
            
            Long orgId =  loginUser.getCorpId();
            Integer orgType = OrgTypeEnum.corp.getIndex();
            
            if (orgId == null || orgType == null){
                msg.setCode(-10L);
                msg.setMsg("数据错误");
                return msg;
            }
            // Settlement methods are generic dictionary entries under the "settlementMethod"
            // category; the two trailing null arguments are passed to findOrgDicList unchanged.
            msg.getData().addAll(_DicLogic.findOrgDicList(orgId,orgType,"settlementMethod",null,null));
            
        }catch(Exception e){
            logger.error(e.getMessage(),e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }

    /**
     * Deletes one settlement method by name within the caller's org.
     */
    @POST
    @Path("settlementMethod/delete")
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions(value = {"org.dic.edit"})
    @PermissionName(value = "字典编辑")
    public MsgResponse deleteSettlementMethod(@Context HttpRequest request,
                     @HeaderParam("Authorization") String token,
                     String queryString, @Context HttpResponse response) {
        ObjMsgResponse msg = new  ObjMsgResponse();
        msg.setCode((long)0);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = this.getUserByToken(token);
            if( !this.checkLogin(platformUser, msg)){
                return msg;
            }
            
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Long orgId = platformUser.getCorpId();
            Integer orgType = OrgTypeEnum.corp.getIndex();
            String name  = queryObj.getString("name");
            if (name == null || name.isEmpty() || orgId == null || orgType == null){
                msg.setCode(-10L);
                msg.setMsg("数据错误");
                return msg;
            }
            
            // The entry must exist under the "settlementMethod" category for this org; a missing
            // one returns -100 with "数据不存在" rather than succeeding silently.
            OrgDicTreeEntity dicInfo = _DicLogic.getOrgDic(orgId, orgType, "settlementMethod", name);
            if (dicInfo == null){
                msg.setCode(-100L);
                msg.setMsg("数据不存在");
                return msg;
            }
            // The loaded entity, not the name, is handed to delete, so only the entry that was
            // looked up is removed.
            _DicLogic.delete(dicInfo);
            
        } catch (Exception e) {
            logger.error("", e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;

    }


    //新增结算方式
    @POST
    @Path("settlementMethod/edit")
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions(value = {"org.dic.edit"})
    @PermissionName(value = "字典编辑")
    public MsgResponse EditSettlementMethod(@Context HttpRequest request,
                                   @HeaderParam("Authorization") String token,
                                   JobTypeDicBean bean, @Context HttpResponse response) {
        ObjMsgResponse msg = new  ObjMsgResponse();
        msg.setCode((long)0);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = this.getUserByToken(token);
            if( !this.checkLogin(loginUser, msg))
                return msg;
            
            // JobTypeDicBean is used here only as the holder for the name, and its org fields are
            // forced from the login user.
            bean.setOrgId(loginUser.getCorpId());
            bean.setOrgType(OrgTypeEnum.corp.getIndex());
            if (StringUtils.isEmpty(bean.getName()) || bean.getOrgId() == null || bean.getOrgType() == null){
                msg.setCode(-20L);
                msg.setMsg("参数校验错误！");
                return msg;
            }
            
            // A duplicate check runs before adding. An existing name also returns -20, so callers
            // tell "已经存在！" apart from a validation failure only by the message.
            OrgDicTreeEntity dicInfo = _DicLogic.getOrgDic(bean.getOrgId(), bean.getOrgType(), "settlementMethod", bean.getName());
            if (dicInfo != null){
                msg.setCode(-20L);
                msg.setMsg("已经存在！");
                return msg;
            }
            
            // The entry is created under the "settlementMethod" category, and the returned entity
            // is echoed as data.
            OrgDicTreeEntity info = _DicLogic.add(bean.getOrgId(),bean.getOrgType(),"settlementMethod",bean.getName());
            
            msg.setData(info);
        } catch (Exception e) {
            logger.error("", e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }
    //endregion
    
    
    //region 银行
    @POST
    @Path("bank/findlist")
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions(value = {"org.dic.view"})
    @PermissionName(value = "字典查看")
    public MsgResponse bankFindList(@Context HttpRequest request,
            @HeaderParam("Authorization") String token,
            String queryString) {
        ListMsgResponse msg = new  ListMsgResponse();
        msg.setCode((long)0);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = this.getUserByToken(token);
            if (!this.checkLogin(loginUser, msg))
                return msg;
            
            Long orgId =  loginUser.getCorpId();
            Integer orgType = OrgTypeEnum.corp.getIndex();
            
            if (orgId == null || orgType == null){
                msg.setCode(-10L);
                msg.setMsg("数据错误");
                return msg;
            }
            // Banks use the same generic dictionary as settlement methods, under the "bank"
            // category, and count is left unset here as well.
            msg.getData().addAll(_DicLogic.findOrgDicList(orgId,orgType,"bank",null,null));
            
        }catch(Exception e){
            logger.error(e.getMessage(),e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }
    
  //删除银行
    @POST
    @Path("bank/delete")
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions(value = {"org.dic.edit"})
    @PermissionName(value = "字典编辑")
    public MsgResponse deleteBank(@Context HttpRequest request,
                     @HeaderParam("Authorization") String token,
                     String queryString, @Context HttpResponse response) {
        ObjMsgResponse msg = new  ObjMsgResponse();
        msg.setCode((long)0);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = this.getUserByToken(token);
            if( !this.checkLogin(platformUser, msg)){
                return msg;
            }
            
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Long orgId = platformUser.getCorpId();
            Integer orgType = OrgTypeEnum.corp.getIndex();
            String name  = queryObj.getString("name");
            // StringUtils.isEmpty covers both a null and an empty name, so the check matches the
            // explicit null-or-empty tests used in the other delete handlers.
            if (StringUtils.isEmpty(name) || orgId == null || orgType == null){
                msg.setCode(-10L);
                msg.setMsg("数据错误");
                return msg;
            }
            
            // The bank entry is looked up by name under the "bank" category; a missing entry
            // returns -100 and nothing is deleted.
            OrgDicTreeEntity dicInfo = _DicLogic.getOrgDic(orgId, orgType, "bank", name);
            if (dicInfo == null){
                msg.setCode(-100L);
                msg.setMsg("数据不存在");
                return msg;
            }
            _DicLogic.delete(dicInfo);
            
        } catch (Exception e) {
            logger.error("", e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;

    }

    //新增银行
    @POST
    @Path("bank/edit")
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions(value = {"org.dic.edit"})
    @PermissionName(value = "字典编辑")
    public MsgResponse editBank(@Context HttpRequest request,
                                   @HeaderParam("Authorization") String token,
                                   JobTypeDicBean bean, @Context HttpResponse response) {
        ObjMsgResponse msg = new  ObjMsgResponse();
        msg.setCode((long)0);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = this.getUserByToken(token);
            if( !this.checkLogin(loginUser, msg))
                return msg;
            
            // Org id and org type are overwritten from the login user before the name and org
            // checks, as in every other save handler.
            bean.setOrgId(loginUser.getCorpId());
            bean.setOrgType(OrgTypeEnum.corp.getIndex());
            if (StringUtils.isEmpty(bean.getName()) || bean.getOrgId() == null || bean.getOrgType() == null){
                msg.setCode(-20L);
                msg.setMsg("参数校验错误！");
                return msg;
            }
            
            // The bank entry is created under the "bank" category for the caller's org, and the
            // entity returned by add is sent back as data.
            OrgDicTreeEntity info = _DicLogic.add(bean.getOrgId(),bean.getOrgType(),"bank",bean.getName());
            
            msg.setData(info);
        } catch (Exception e) {
            logger.error("", e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }
    
    
    //endregion
}
