/*
 * Serves JSON endpoints over POST for company trainings, their progress log entries, and the users
 * bound to each training together with their sign-in. Each handler starts a response with code 0
 * and an empty message, resolves the caller from the Authorization token, and stops if checkLogin
 * fails. It then parses the body string as JSON and, for any training or child id it receives,
 * loads the parent training and requires its orgId to equal the caller's corpId before reading or
 * writing. Write handlers also require the caller's org type to be the corp type. Any exception is
 * logged and returned as the system-error code with its message.
 */
package com.obbedex.housekeeping.webapi.module.mgr.training.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.mgr.training.entity.TrainingInfoEntity;
import com.obbedex.housekeeping.basicservice.module.mgr.training.entity.TrainingProcessLogEntity;
import com.obbedex.housekeeping.basicservice.module.mgr.training.entity.UserTrainingLogEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.mgr.training.vo.TrainingInfoVO;
import com.obbedex.housekeeping.webapi.module.mgr.training.vo.TrainingProcessLogVO;
import com.obbedex.housekeeping.webapi.module.mgr.training.vo.TrainingUserVO;
import com.obbedex.housekeeping.webapi.module.mgr.training.vo.UserTrainingListVO;
import com.obbedex.housekeeping.webapi.module.mgr.training.vo.UserTrainingLogVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.mgr.training.dblogic.ITrainingInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.mgr.training.dblogic.ITrainingProcessLogDBLogic;
import com.obbedex.housekeeping.webbase.module.mgr.training.dblogic.IUserTrainingLogDBLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;
import com.obbedex.mycommon.utils.JSONUtil;

import java.util.List;
import java.util.Objects;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Groups the training endpoints under one path prefix. The class-level PermissionName labels the
 * group, and each method carries its own view or edit permission key. It relies on the base
 * controller for getUserByToken, checkLogin and _userLogic.
 */
@NettyController
@PermissionName(value = "培训记录")
@Path("/homekeepingmgr/training/log")
@Produces({MediaType.APPLICATION_JSON})
public class TrainingController extends ApiBaseController {
    // Every handler uses this logger to record exceptions before turning them into error
    // responses.
    protected static final Logger logger = LoggerFactory.getLogger(TrainingController.class);

    // Reads and writes training rows. Every child endpoint also uses it to load the parent
    // training for the company check.
    @Inject
    ITrainingInfoDBLogic _trainingInfoDBLogic;

    // Progress log rows, linked to a training through trainingId. They are bulk-deleted when their
    // training is deleted.
    @Inject
    ITrainingProcessLogDBLogic _trainingProcessLogDBLogic;

    // Bindings between users and trainings, one row per userId, userType and trainingId, which
    // also carry the sign-in time.
    @Inject
    IUserTrainingLogDBLogic _userTrainingLogDBLogic;


    // Lists the caller's company trainings one page at a time, newest id first, and adds the
    // trainer's user name to each row. The total number of matches is set on the response before
    // paging, so the client can work out how many pages exist.
    @Path("findlist")
    @POST
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions(value = {"org.training.log.view"})
    @PermissionName(value = "培训-查看")
    public MsgResponse getlist(@Context HttpRequest request, @HeaderParam("Authorization") String token, String queryString)
    {
        // Code 0 with an empty message is the success state; every error path overwrites both.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {

            PlatformUserEntity loginUser = getUserByToken(token);

            // When the token yields no valid user, checkLogin fills msg with its own error, so the
            // handler just returns it.
            if (!checkLogin(loginUser, msg))
                return msg;

            JSONObject queryObj = JSONObject.parseObject(queryString);

            Integer pageNum = queryObj.getInteger("pageNum");
            // pageSize falls back to AppConstant.PAGE_MAX_SIZE when the key is absent, and
            // castToInt also accepts numeric strings, so {"pageSize":"20"} gives 20. pageNum has
            // no default and is passed on exactly as read.
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));

            String title = queryObj.getString("title");
            Long creatorUserId = queryObj.getLong("creatorUserId");
            Integer creatorUserType = queryObj.getInteger("creatorUserType");
            // orgId and orgType are read from the body but replaced just below by the caller's
            // company and the corp type, so client values for them never reach the query.
            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            Long startTime = queryObj.getLong("startTime");
            Long endTime = queryObj.getLong("endTime");


            // 培训属于公司: 只能查看本公司的培训
            orgId = loginUser.getCorpId();
            orgType = OrgTypeEnum.corp.getIndex();

            // Both start-time bounds are strict: startTime 1000 and endTime 2000 select trainings
            // whose startTime is 1001 through 1999. Sorting by descending id puts the most
            // recently created trainings first.
            Wheres where = Wheres.where().
                    like("title", title).
                    equal("orgId", orgId).
                    equal("orgType", orgType).
                    equal("creatorUserId", creatorUserId).
                    equal("creatorUserType", creatorUserType).
                    gt("startTime", startTime).
                    lt("startTime", endTime).
                    orderDesc("id");

            // The count uses the same filter without paging, so it is the total across all pages,
            // not the size of this page.
            long count = _trainingInfoDBLogic.getWhereCount(TrainingInfoEntity.class, where);
            msg.setCount(count);

            List<TrainingInfoEntity> entityList = _trainingInfoDBLogic.findWhere(TrainingInfoEntity.class, where, pageNum, pageSize);

            for(TrainingInfoEntity item: entityList)
            {
                // One user lookup runs per listed training, so a page of N trainings costs N extra
                // lookups.
                OrgUserEntity traininguser = _userLogic.getOrgUser(item.getTrainerUserId(), item.getTrainerUserType(), true);

                TrainingInfoVO vo = new TrainingInfoVO(item);
                vo.setTrainerUserName(traininguser.getUserName());

                msg.getData().add(vo);
            }

            return msg;

        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }

        return msg;
    }

    // Creates a training when the body has no id and updates one otherwise. In both cases the
    // training must belong to the caller's company, and any trainer named must exist. Create
    // returns the entity as save gave it back; update echoes the request VO.
    @Path("save")
    @POST
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions(value = {"org.training.log.edit"})
    @PermissionName(value = "新建培训-编辑")
    public MsgResponse edit(@Context HttpRequest request, @HeaderParam("Authorization") String token, String dataString)
    {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {

            PlatformUserEntity loginUser = getUserByToken(token);

            if (!checkLogin(loginUser, msg))
                return msg;

            // Only callers whose org type is the corp type may write trainings; others get the
            // permission message before the body is even parsed.
            if (loginUser.getOrgType() != OrgTypeEnum.corp.getIndex())
            {
                msg.setCode(-1L);
                msg.setMsg("您的权限不够");

                return msg;
            }

            TrainingInfoVO trainingInfoVO = JSONUtil.json2Obj(dataString, TrainingInfoVO.class);

            // The trainer lookup runs only when a trainer id is given. A body without one skips
            // this, and is then refused only on create, where trainerUserId is required.
            if(trainingInfoVO.getTrainerUserId() != null && trainingInfoVO.getTrainerUserId() != null)
            {
                OrgUserEntity traininguser = _userLogic.getOrgUser(trainingInfoVO.getTrainerUserId(), trainingInfoVO.getTrainerUserType(), true);

                if (traininguser == null)
                {
                    msg.setCode(-1L);
                    msg.setMsg("讲师不存在");

                    return msg;
                }
            }

            // 培训属于公司: 只能保存为本公司的培训
            if ((trainingInfoVO.getOrgId() != null && !Objects.equals(trainingInfoVO.getOrgId(), loginUser.getCorpId())) ||
                    (trainingInfoVO.getOrgType() != null && trainingInfoVO.getOrgType() != OrgTypeEnum.corp.getIndex()))
            {
                // An explicit orgId of another company, or any orgType other than corp, is
                // refused. Leaving both null passes this check, but on create the required-field
                // check below then fails.
                msg.setCode(-1L);
                msg.setMsg("您的权限不够");

                return msg;
            }

            if(trainingInfoVO.getId() == null)
            {
                // Every field listed is required on create, and the title must be non-empty, so ""
                // fails just like null. Any orgId and orgType that reach this point can only be
                // the caller's company and corp, because of the check above.
                if (StringUtils.isEmpty(trainingInfoVO.getTitle()) ||
                        trainingInfoVO.getOrgId()==null ||
                        trainingInfoVO.getOrgType()==null ||
                        trainingInfoVO.getTrainerUserId()==null||
                        trainingInfoVO.getTrainerUserType()==null||
                        trainingInfoVO.getReadme()==null||
                        trainingInfoVO.getTrainPayment()==null||
                        trainingInfoVO.getStartTime()==null ||
                        trainingInfoVO.getEndTime()==null)
                {
                    msg.setCode(-1L);
                    msg.setMsg("参数错误");

                    return msg;
                }

                // The creator always comes from the session and overrides the body. The creator
                // type stored is the caller's org type.
                trainingInfoVO.setCreatorUserId(loginUser.getId());
                trainingInfoVO.setCreatorUserType(loginUser.getOrgType());

                // The entity returned by save, not the request body, is what goes back to the
                // client.
                TrainingInfoEntity entity = _trainingInfoDBLogic.save(trainingInfoVO.toEntity());
                msg.setData(entity);

                return msg;
            }
            else
            {
                // On update the company check runs against the stored row, so sending the id of
                // another company's training cannot modify it.
                TrainingInfoEntity entity = _trainingInfoDBLogic.get(trainingInfoVO.getId());
                if(entity == null)
                {
                    msg.setCode(-1L);
                    msg.setMsg("该培训不存在");

                    return msg;
                }

                if (!Objects.equals(entity.getOrgId(), loginUser.getCorpId()))
                {
                    msg.setCode(-1L);
                    msg.setMsg("您的权限不够");

                    return msg;
                }

                // The converted VO, not the loaded entity, is written, so the stored row takes its
                // values from the request.
                _trainingInfoDBLogic.update(trainingInfoVO.toEntity());
                msg.setData(trainingInfoVO);
            }

            return msg;

        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }

        return msg;
    }


    // Deletes a training of the caller's company together with its progress log entries and user
    // bindings. Only the id from the body is used.
    @Path("dele")
    @POST
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions(value = {"org.training.log.edit"})
    @PermissionName(value = "删除培训-编辑")
    public MsgResponse deleInterview(@Context HttpRequest request, @HeaderParam("Authorization") String token, String dataString)
    {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {

            PlatformUserEntity loginUser = getUserByToken(token);

            if (!checkLogin(loginUser, msg))
                return msg;

            // Deleting needs the same corp org type as creating or editing.
            if (loginUser.getOrgType() != OrgTypeEnum.corp.getIndex())
            {
                msg.setCode(-1L);
                msg.setMsg("您的权限不够");

                return msg;
            }

            TrainingInfoVO trainingInfoVO = JSONUtil.json2Obj(dataString, TrainingInfoVO.class);

            if(trainingInfoVO.getId() == null)
            {
                msg.setCode(-1L);
                msg.setMsg("参数错误");

                return msg;
            }

            TrainingInfoEntity entity = _trainingInfoDBLogic.get(trainingInfoVO.getId());
            if(entity == null)
            {
                msg.setCode(-1L);
                msg.setMsg("该培训不存在");

                return msg;
            }

            // The company check uses the stored row, so the id alone decides which training is
            // affected.
            if (!Objects.equals(entity.getOrgId(), loginUser.getCorpId()))
            {
                msg.setCode(-1L);
                msg.setMsg("您的权限不够");

                return msg;
            }

            // One filter on trainingId serves both child tables, since each links to its training
            // through a field of that name.
            Wheres where = Wheres.where().
                    equal("trainingId", entity.getId()).
                    orderDesc("id");

            // Children are removed first and the training row last, so the training stays in place
            // until its log entries and bindings have been deleted.
            _trainingProcessLogDBLogic.deleteWhere(TrainingProcessLogEntity.class, where);
            _userTrainingLogDBLogic.deleteWhere(UserTrainingLogEntity.class, where);
            _trainingInfoDBLogic.delete(entity);

            return msg;

        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }

        return msg;
    }


    //----培训记录---
    @Path("processlog/findlist")
    @POST
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions(value = {"org.training.log.view"})
    @PermissionName(value = "培训记录-查看")
    public MsgResponse getprocesslog(@Context HttpRequest request, @HeaderParam("Authorization") String token, String queryString)
    {
        // Lists the progress log entries of one training, newest first, each enriched with the
        // logging user's details through copyLogUserInfo. Unlike the training list, no total count
        // is set on the response.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {

            PlatformUserEntity loginUser = getUserByToken(token);

            if (!checkLogin(loginUser, msg))
                return msg;

            JSONObject queryObj = JSONObject.parseObject(queryString);

            Integer pageNum = queryObj.getInteger("pageNum");
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));

            Long trainingId = queryObj.getLong("trainingId");
            // trainingId is mandatory here; without it there is no training whose company could be
            // checked.
            if (trainingId==null)
            {
                msg.setCode(-1L);
                msg.setMsg("参数错误");

                return msg;
            }

            TrainingInfoEntity entity = _trainingInfoDBLogic.get(trainingId);
            if(entity == null)
            {
                msg.setCode(-1L);
                msg.setMsg("该培训不存在");

                return msg;
            }

            // Reading requires the training to belong to the caller's company. Unlike writes, the
            // caller's org type is not checked, so only the view permission and this company match
            // apply.
            if (!Objects.equals(entity.getOrgId(), loginUser.getCorpId()))
            {
                msg.setCode(-1L);
                msg.setMsg("您的权限不够");

                return msg;
            }

            Wheres where = Wheres.where().
                    equal("trainingId", trainingId).
                    orderDesc("id");

            List<TrainingProcessLogEntity> entityList = _trainingProcessLogDBLogic.findWhere(TrainingProcessLogEntity.class, where, pageNum, pageSize);

            for(TrainingProcessLogEntity item: entityList)
            {
                TrainingProcessLogVO vo = new TrainingProcessLogVO(item);

                // The user is looked up with the id and type stored on the entry, which the server
                // set when the entry was created.
                OrgUserEntity traininguser = _userLogic.getOrgUser(item.getLogUserId(), item.getLogUserType(), true);
                vo.copyLogUserInfo(traininguser);

                msg.getData().add(vo);
            }

            return msg;

        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }

        return msg;
    }

    @Path("processlog/save")
    @POST
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions(value = {"org.training.log.edit"})
    @PermissionName(value = "新建培训-编辑")
    public MsgResponse processlogedit(@Context HttpRequest request, @HeaderParam("Authorization") String token, String dataString)
    {
        // Creates a progress log entry for a training when the body has no id, stamping it with
        // the caller and the current time. Otherwise it updates an existing entry, after checking
        // that the entry stays under the same training of the caller's company.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {

            PlatformUserEntity loginUser = getUserByToken(token);

            if (!checkLogin(loginUser, msg))
                return msg;

            // Derived from the session user; it is used only as the log author's type on create.
            int userType = UserTypeEnum.getUserType(loginUser);

            if (loginUser.getOrgType() != OrgTypeEnum.corp.getIndex())
            {
                msg.setCode(-1L);
                msg.setMsg("您的权限不够");

                return msg;
            }

            TrainingProcessLogVO trainingProcessLogVO = JSONUtil.json2Obj(dataString, TrainingProcessLogVO.class);

            if(trainingProcessLogVO.getId() == null)
            {
                // A new entry must name its training, because that training's company is what
                // authorizes the write.
                if(trainingProcessLogVO.getTrainingId() == null)
                {
                    msg.setCode(-1L);
                    msg.setMsg("参数错误");

                    return msg;
                }

                TrainingInfoEntity entity = _trainingInfoDBLogic.get(trainingProcessLogVO.getTrainingId());
                if(entity == null)
                {
                    msg.setCode(-1L);
                    msg.setMsg("该培训不存在");

                    return msg;
                }

                if (!Objects.equals(entity.getOrgId(), loginUser.getCorpId()))
                {
                    msg.setCode(-1L);
                    msg.setMsg("您的权限不够");

                    return msg;
                }

                // On create, the author and the log time come from the session and the server
                // clock, overriding any values in the body. On update these fields are taken from
                // the body as sent.
                trainingProcessLogVO.setLogUserId(loginUser.getId());
                trainingProcessLogVO.setLogUserType(userType);
                trainingProcessLogVO.setLogTime(System.currentTimeMillis());

                TrainingProcessLogEntity entity1 = _trainingProcessLogDBLogic.save(trainingProcessLogVO.toEntity());
                msg.setData(entity1);

                return msg;
            }
            else
            {
                TrainingProcessLogEntity entity = _trainingProcessLogDBLogic.get(trainingProcessLogVO.getId());
                if(entity == null)
                {
                    msg.setCode(-1L);
                    msg.setMsg("该培训记录不存在");

                    return msg;
                }

                // The parent training is loaded through the stored entry's trainingId, not the
                // body's, so a different id in the request cannot steer the company check.
                TrainingInfoEntity trainingEntity = _trainingInfoDBLogic.get(entity.getTrainingId());
                if(trainingEntity == null)
                {
                    msg.setCode(-1L);
                    msg.setMsg("该培训不存在");

                    return msg;
                }

                // A trainingId in the body is allowed only if it equals the stored one. With
                // stored 7, a body value of 7 or null passes and 8 is refused, which keeps an
                // entry from being moved to another training.
                if (!Objects.equals(trainingEntity.getOrgId(), loginUser.getCorpId()) ||
                        (trainingProcessLogVO.getTrainingId() != null && !Objects.equals(trainingProcessLogVO.getTrainingId(), entity.getTrainingId())))
                {
                    msg.setCode(-1L);
                    msg.setMsg("您的权限不够");

                    return msg;
                }

                // The converted body is written, not the loaded entry, so every column comes from
                // the request.
                _trainingProcessLogDBLogic.update(trainingProcessLogVO.toEntity());
                msg.setData(trainingProcessLogVO);
            }

            return msg;

        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }

        return msg;
    }

    @Path("processlog/dele")
    @POST
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions(value = {"org.training.log.edit"})
    @PermissionName(value = "删除培训-编辑")
    public MsgResponse deleprocesslog(@Context HttpRequest request, @HeaderParam("Authorization") String token, String dataString)
    {
        // Deletes one progress log entry after resolving its training and confirming that training
        // belongs to the caller's company.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {

            PlatformUserEntity loginUser = getUserByToken(token);

            if (!checkLogin(loginUser, msg))
                return msg;

            if (loginUser.getOrgType() != OrgTypeEnum.corp.getIndex())
            {
                msg.setCode(-1L);
                msg.setMsg("您的权限不够");

                return msg;
            }

            TrainingProcessLogVO trainingProcessLogVO = JSONUtil.json2Obj(dataString, TrainingProcessLogVO.class);

            if(trainingProcessLogVO.getId() == null)
            {
                msg.setCode(-1L);
                msg.setMsg("参数错误");

                return msg;
            }

            TrainingProcessLogEntity entity = _trainingProcessLogDBLogic.get(trainingProcessLogVO.getId());
            if(entity == null)
            {
                msg.setCode(-1L);
                msg.setMsg("该培训记录不存在");

                return msg;
            }

            // If the parent training no longer exists, the entry cannot be deleted through this
            // endpoint.
            TrainingInfoEntity trainingEntity = _trainingInfoDBLogic.get(entity.getTrainingId());
            if(trainingEntity == null)
            {
                msg.setCode(-1L);
                msg.setMsg("该培训不存在");

                return msg;
            }

            if (!Objects.equals(trainingEntity.getOrgId(), loginUser.getCorpId()))
            {
                msg.setCode(-1L);
                msg.setMsg("您的权限不够");

                return msg;
            }

            _trainingProcessLogDBLogic.delete(entity);

            return msg;

        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }

        return msg;
    }


    @Path("user/findlist")
    @POST
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions(value = {"org.training.log.view"})
    @PermissionName(value = "培训人员-查看")
    public MsgResponse getuserfindlist(@Context HttpRequest request, @HeaderParam("Authorization") String token, String queryString)
    {
        // Lists the users bound to one training, newest binding first, attaching each bound user's
        // record through setUservo.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {

            PlatformUserEntity loginUser = getUserByToken(token);

            if (!checkLogin(loginUser, msg))
                return msg;

            JSONObject queryObj = JSONObject.parseObject(queryString);

            Integer pageNum = queryObj.getInteger("pageNum");
            // Paging is read the same way as in the training list, with the same PAGE_MAX_SIZE
            // default.
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));

            Long trainingId = queryObj.getLong("trainingId");
            if (trainingId==null)
            {
                msg.setCode(-1L);
                msg.setMsg("参数错误");

                return msg;
            }

            TrainingInfoEntity entity = _trainingInfoDBLogic.get(trainingId);
            if(entity == null)
            {
                msg.setCode(-1L);
                msg.setMsg("该培训不存在");

                return msg;
            }

            if (!Objects.equals(entity.getOrgId(), loginUser.getCorpId()))
            {
                msg.setCode(-1L);
                msg.setMsg("您的权限不够");

                return msg;
            }

            Wheres where = Wheres.where().
                    equal("trainingId", trainingId).
                    orderDesc("id");

            List<UserTrainingLogEntity> entityList = _userTrainingLogDBLogic.findWhere(UserTrainingLogEntity.class, where, pageNum, pageSize);

            for(UserTrainingLogEntity item: entityList)
            {
                // The lookup uses both userId and userType, because bindings are keyed by that
                // pair, as the bind and unbind filters show.
                OrgUserEntity traininguser = _userLogic.getOrgUser(item.getUserId(), item.getUserType(), true);

                UserTrainingLogVO vo = new UserTrainingLogVO(item);
                vo.setUservo(traininguser);

                msg.getData().add(vo);
            }

            return msg;

        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }

        return msg;
    }

    @Path("user/bind")
    @POST
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions(value = {"org.training.log.edit"})
    @PermissionName(value = "添加培训人员-编辑")
    public MsgResponse userbind(@Context HttpRequest request, @HeaderParam("Authorization") String token, String dataString)
    {
        // Binds a list of users to a training, skips those already bound, and returns only the
        // bindings newly created.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {

            PlatformUserEntity loginUser = getUserByToken(token);

            if (!checkLogin(loginUser, msg))
                return msg;

            if (loginUser.getOrgType() != OrgTypeEnum.corp.getIndex())
            {
                msg.setCode(-1L);
                msg.setMsg("您的权限不够");

                return msg;
            }

            UserTrainingListVO userTrainingListVO = JSONUtil.json2Obj(dataString, UserTrainingListVO.class);
            // A missing or empty user list is a parameter error, so a successful call always names
            // at least one user.
            if(userTrainingListVO.getTrainingId()==null||
                    userTrainingListVO.getUserlist()==null||
                    userTrainingListVO.getUserlist().size()<1)
            {
                msg.setCode(-1L);
                msg.setMsg("参数错误");

                return msg;
            }

            TrainingInfoEntity entity = _trainingInfoDBLogic.get(userTrainingListVO.getTrainingId());
            if(entity == null)
            {
                msg.setCode(-1L);
                msg.setMsg("该培训不存在");

                return msg;
            }

            if (!Objects.equals(entity.getOrgId(), loginUser.getCorpId()))
            {
                msg.setCode(-1L);
                msg.setMsg("您的权限不够");

                return msg;
            }

            List<UserTrainingLogEntity> entitylist = Lists.newArrayList();

            for(TrainingUserVO user: userTrainingListVO.getUserlist())
            {
                OrgUserEntity traininguser = _userLogic.getOrgUser(user.getUserId(), user.getUserType(), true);

                // Every user must exist. At the first missing one the handler returns an error,
                // while bindings already saved for earlier users in the list stay stored and are
                // not in the response.
                if (traininguser == null)
                {
                    msg.setCode(-1L);
                    msg.setMsg("参与培训人员不存在");

                    return msg;
                }

                // A binding is identified by trainingId, userId and userType together.
                Wheres where = Wheres.where().
                        equal("trainingId", userTrainingListVO.getTrainingId()).
                        equal("userId", user.getUserId()).
                        equal("userType", user.getUserType()).
                        orderDesc("id");

                // skip users already bound to this training
                List<UserTrainingLogEntity> userTrainingLogEntitylist = _userTrainingLogDBLogic.findWhere(UserTrainingLogEntity.class, where, 0, 10);
                // Each binding is saved before the next user is checked, so a list naming the same
                // user twice creates one row. For [A, B, A] with none bound, A and B are saved,
                // and the second A finds A's new row and is skipped.
                if(userTrainingLogEntitylist!=null && userTrainingLogEntitylist.size()>=1)
                {
                    continue;
                }

                UserTrainingLogEntity entity1 = new UserTrainingLogEntity();
                entity1.setUserId(user.getUserId());
                entity1.setUserType(user.getUserType());
                entity1.setTrainingId(userTrainingListVO.getTrainingId());

                entity1 = _userTrainingLogDBLogic.save(entity1);

                entitylist.add(entity1);
            }

            // Data holds only the bindings created in this call, so a call in which every user was
            // already bound succeeds with an empty list.
            msg.getData().addAll(entitylist);

            return msg;

        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }

        return msg;
    }

    @Path("user/unbind")
    @POST
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions(value = {"org.training.log.edit"})
    @PermissionName(value = "删除培训人员-编辑")
    public MsgResponse userunbind(@Context HttpRequest request, @HeaderParam("Authorization") String token, String dataString)
    {
        // Removes the listed users' bindings from a training. Users who exist but are not bound
        // are passed over without error.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {

            PlatformUserEntity loginUser = getUserByToken(token);

            if (!checkLogin(loginUser, msg))
                return msg;

            if (loginUser.getOrgType() != OrgTypeEnum.corp.getIndex())
            {
                msg.setCode(-1L);
                msg.setMsg("您的权限不够");

                return msg;
            }

            UserTrainingListVO userTrainingListVO = JSONUtil.json2Obj(dataString, UserTrainingListVO.class);
            if(userTrainingListVO.getTrainingId()==null||
                    userTrainingListVO.getUserlist()==null||
                    userTrainingListVO.getUserlist().size()<1)
            {
                msg.setCode(-1L);
                msg.setMsg("参数错误");

                return msg;
            }

            TrainingInfoEntity entity = _trainingInfoDBLogic.get(userTrainingListVO.getTrainingId());
            if(entity == null)
            {
                msg.setCode(-1L);
                msg.setMsg("该培训不存在");

                return msg;
            }

            if (!Objects.equals(entity.getOrgId(), loginUser.getCorpId()))
            {
                msg.setCode(-1L);
                msg.setMsg("您的权限不够");

                return msg;
            }

            for(TrainingUserVO user: userTrainingListVO.getUserlist())
            {
                OrgUserEntity traininguser = _userLogic.getOrgUser(user.getUserId(), user.getUserType(), true);

                // As in bind, an unknown user ends the call with an error, and deletions already
                // made for earlier users are kept.
                if (traininguser == null)
                {
                    msg.setCode(-1L);
                    msg.setMsg("参与培训人员不存在");

                    return msg;
                }

                Wheres where = Wheres.where().
                        equal("trainingId", userTrainingListVO.getTrainingId()).
                        equal("userId", user.getUserId()).
                        equal("userType", user.getUserType()).
                        orderDesc("id");

                List<UserTrainingLogEntity> userTrainingLogEntitylist = _userTrainingLogDBLogic.findWhere(UserTrainingLogEntity.class, where, 0, 10);
                // Rows are ordered by descending id, so when several rows match, only the first
                // one, with the highest id, is deleted for each listed user.
                if(userTrainingLogEntitylist!=null && userTrainingLogEntitylist.size()>0)
                {
                    _userTrainingLogDBLogic.delete(userTrainingLogEntitylist.get(0));
                }
            }

            return msg;

        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }

        return msg;
    }

    @Path("user/save")
    @POST
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions(value = {"org.training.log.edit"})
    @PermissionName(value = "培训签到-编辑")
    public MsgResponse useredit(@Context HttpRequest request, @HeaderParam("Authorization") String token, String dataString)
    {
        // Records a bound user's sign-in. The binding is updated from the body, with signTime set
        // to the server's current time.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {

            PlatformUserEntity loginUser = getUserByToken(token);

            if (!checkLogin(loginUser, msg))
                return msg;

            if (loginUser.getOrgType() != OrgTypeEnum.corp.getIndex())
            {
                msg.setCode(-1L);
                msg.setMsg("您的权限不够");

                return msg;
            }

            UserTrainingLogVO userTrainingLogVO = JSONUtil.json2Obj(dataString, UserTrainingLogVO.class);

            if(userTrainingLogVO.getId() == null)
            {
                msg.setCode(-1L);
                msg.setMsg("参数错误");

                return msg;
            }

            // The binding must exist, and its training must belong to the caller's company.
            UserTrainingLogEntity entity = _userTrainingLogDBLogic.get(userTrainingLogVO.getId());
            if(entity == null)
            {
                msg.setCode(-1L);
                msg.setMsg("该培训人员不存在");

                return msg;
            }

            TrainingInfoEntity trainingEntity = _trainingInfoDBLogic.get(entity.getTrainingId());
            if(trainingEntity == null)
            {
                msg.setCode(-1L);
                msg.setMsg("该培训不存在");

                return msg;
            }

            // The same rule as for progress log entries applies: a trainingId in the body must be
            // null or equal to the binding's stored trainingId.
            if (!Objects.equals(trainingEntity.getOrgId(), loginUser.getCorpId()) ||
                    (userTrainingLogVO.getTrainingId() != null && !Objects.equals(userTrainingLogVO.getTrainingId(), entity.getTrainingId())))
            {
                msg.setCode(-1L);
                msg.setMsg("您的权限不够");

                return msg;
            }

            // signTime is overwritten on every call, so saving again moves the sign-in to the
            // latest call time.
            userTrainingLogVO.setSignTime(System.currentTimeMillis());

            // The converted body, not the loaded row, is written, and the response echoes that
            // body including the new signTime.
            _userTrainingLogDBLogic.update(userTrainingLogVO.toEntity());
            msg.setData(userTrainingLogVO);

            return msg;

        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            // Any exception thrown while handling, including from parsing the body, ends here. The
            // system-error code and the exception message replace the success values, and the
            // response is returned after the catch.
            msg.setMsg(e.getMessage());
        }

        return msg;
    }
}
