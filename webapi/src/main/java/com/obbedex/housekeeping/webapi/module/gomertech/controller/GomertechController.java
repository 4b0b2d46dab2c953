/*
 * Serves JSON POST endpoints under /homekeepingmgr/gomertech that either page through users and
 * service sheet orders or start background import and conversion jobs, all through the injected
 * IGomertechLogic. Each handler parses the raw request body with fastjson and builds a
 * ListMsgResponse that starts at code 0 with an empty message. On any exception it logs the error
 * and returns the exception message with AppConstant.RESPONSE_CODE_SYS_ERROR. The two list
 * endpoints and the two single-record imports resolve the caller from the Authorization header and
 * stop early when checkLogin fails. The job endpoints compare a "keys" field with a fixed string
 * and hand the work to the shared GlobalServiceImpl executor, so they reply before the job has
 * run.
 */
package com.obbedex.housekeeping.webapi.module.gomertech.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.mgr.gomertech.entity.BASUserObjEntity;
import com.obbedex.housekeeping.webapi.module.mgr.gomertech.entity.SrvSheetOrderEntity;
import com.obbedex.housekeeping.webapi.module.gomertech.logic.IGomertechLogic;
import com.obbedex.housekeeping.webbase.service.common.impl.GlobalServiceImpl;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.mycommon.annotation.NettyController;

import java.util.List;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/homekeepingmgr/gomertech")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
@PermissionName("示例机构操作")
public class GomertechController extends ApiBaseController {

    /**
     * Shared by request threads and by the executor tasks, so job start and finish lines go to the
     * same log as request errors.
     */
    protected static final Logger logger = LoggerFactory.getLogger(GomertechController.class);

    /**
     * Guice-injected and used by every endpoint: paged queries call it on the request thread,
     * while imports call it from executor threads, so one instance serves several threads at once.
     */
    @Inject
    IGomertechLogic _basUserObjLogic;


    /**
     * Returns users whose mobile equals the posted "mobile" value, one page at a time, with each
     * entity copied into the response's data list.
     */
    @POST
    @Path("user/findlist")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = {"org.gomertech.view"})
    @PermissionName("示例机构")
    public MsgResponse findUserList(
            @Context HttpRequest request
            , @HeaderParam("Authorization") String cookie
            , String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);

            // If checkLogin returns false, the response is returned as that call left it, and no
            // query runs.
            if (!checkLogin(platformUser, msg))
                return msg;

            JSONObject queryObj = JSONObject.parseObject(queryString);

            // pageNum must arrive as a JSON number that fastjson holds as an Integer; a value sent
            // as a string fails this cast, and the catch reports it as a system error. An absent
            // pageNum falls back to 0.
            Integer pageNum = (Integer) queryObj.getOrDefault("pageNum", 0);
            // castToInt accepts both numbers and numeric strings, so {"pageSize":"20"} and
            // {"pageSize":20} both give 20; an absent pageSize falls back to
            // AppConstant.PAGE_MAX_SIZE.
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));

            String mobile = queryObj.getString("mobile");


            // Builds one equality filter on mobile and a descending sort on that same column; the
            // filter and the page values go together to getUserList.
            Wheres where = Wheres
                    .where()
                    .equal("mobile", mobile)
                    .orderDesc("mobile");

            List<BASUserObjEntity> mlist = _basUserObjLogic.getUserList(where, pageNum, pageSize);

            // Copies each result into the response's own data list rather than replacing it, so
            // the reply holds exactly the rows of this page.
            for (BASUserObjEntity info : mlist) {
                msg.getData().add(info);
            }
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
    }


    /**
     * Lists service sheet orders filtered by up to six posted fields and sorted newest first,
     * using the same paging rules as findUserList.
     */
    @POST
    @Path("contract/findlist")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = {"org.gomertech.view"})
    @PermissionName("示例机构")
    public MsgResponse findList(
            @Context HttpRequest request
            , @HeaderParam("Authorization") String cookie
            , String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);

            if (!checkLogin(platformUser, msg))
                return msg;

            JSONObject queryObj = JSONObject.parseObject(queryString);

            // Uses the same paging defaults and cast rules as findUserList: pageNum must be an
            // Integer, and pageSize accepts a number or a numeric string.
            Integer pageNum = (Integer) queryObj.getOrDefault("pageNum", 0);
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));

            String mobile = queryObj.getString("mobile");
            String contractNo = queryObj.getString("contractNo");
            // getInteger yields null when the key is absent and converts numeric strings, so
            // "businessStatus":"2" becomes 2.
            Integer businessStatus = queryObj.getInteger("businessStatus");
            Integer ordStatus = queryObj.getInteger("ordStatus");
            Integer dspStatus = queryObj.getInteger("dspStatus");
            Integer orderType = queryObj.getInteger("orderType");


            // Request names map to different column names here: mobile becomes custMobile and
            // businessStatus becomes busiStatus. Rows come back ordered by createDate descending.
            Wheres where = Wheres
                    .where()
                    .equal("custMobile", mobile)
                    .equal("contractNo", contractNo)
                    .equal("busiStatus", businessStatus)
                    .equal("ordStatus", ordStatus)
                    .equal("dspStatus", dspStatus)
                    .equal("orderType", orderType)
                    .orderDesc("createDate");

            List<SrvSheetOrderEntity> mlist = _basUserObjLogic.getSheetOrderList(where, pageNum, pageSize);

            for (SrvSheetOrderEntity info : mlist) {
                msg.getData().add(info);
            }
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
    }

    /**
     * Reads no user from the Authorization header; the only checks are the RequiresPermissions
     * annotation and the posted key.
     */
    @POST
    @Path("convertUser")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = {"org.gomertech.view"})
    @PermissionName("示例机构")
    public MsgResponse analysisUser2Sys(
            @Context HttpRequest request
            , @HeaderParam("Authorization") String cookie
            , String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            JSONObject queryObj = JSONObject.parseObject(queryString);

            String keys = queryObj.getString("keys");
            // isEmpty treats both a missing and an empty "keys" as absent and answers code -2. A
            // non-empty key that does not match the string below still returns code 0 with nothing
            // scheduled.
            if (StringUtils.isEmpty(keys)) {
                msg.setCode(-2L);
                return msg;
            }

            if (keys.equals("<USER_CONVERT_KEY>")) {
                // The task is queued on the shared executor, so the response goes back without
                // waiting for it.
                GlobalServiceImpl.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        logger.info("analysisUser2Sys start");

                        logger.info("analysisUser2Sys finished");
                    }
                });
            }

            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
    }

    /**
     * Starts the contract import and the contract order import as two separate executor tasks when
     * the posted key matches.
     */
    @POST
    @Path("convertContracts")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = {"org.gomertech.view"})
    @PermissionName("示例机构")
    public MsgResponse analysisContracts(
            @Context HttpRequest request
            , @HeaderParam("Authorization") String cookie
            , String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            JSONObject queryObj = JSONObject.parseObject(queryString);

            // The same key rule as the other job endpoints applies: an empty key gives code -2,
            // and a mismatch gives code 0 with no work queued.
            String keys = queryObj.getString("keys");
            if (StringUtils.isEmpty(keys)) {
                msg.setCode(-2L);
                return msg;
            }

            if (keys.equals("<IMPORT_KEY>")) {
                // Exceptions thrown inside this task are outside the surrounding try, so they
                // never reach the response; only the executor's own handling sees them.
                GlobalServiceImpl.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        logger.info("导入合同 start");

                        _basUserObjLogic.importContracts();

                        logger.info("导入合同 finished");
                    }
                });

                // Queued independently of the contract import above, and no ordering between the
                // two is enforced here; whether they overlap depends on how many threads the
                // executor runs.
                GlobalServiceImpl.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        logger.info("导入合同订单 start");

                        _basUserObjLogic.importContractOrder();

                        logger.info("导入合同订单 finished");
                    }
                });
            }

            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
    }

    /**
     * Queues the import of sheet orders when the posted key matches, then returns at once with
     * code 0.
     */
    @POST
    @Path("convertSheedOrders")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = {"org.gomertech.view"})
    @PermissionName("示例机构")
    public MsgResponse convertSheedOrders(
            @Context HttpRequest request
            , @HeaderParam("Authorization") String cookie
            , String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            JSONObject queryObj = JSONObject.parseObject(queryString);

            String keys = queryObj.getString("keys");
            if (StringUtils.isEmpty(keys)) {
                msg.setCode(-2L);
                return msg;
            }

            // Success only means the job was queued; the client has to check the "finished" log
            // line to learn that importSheetOrder has completed.
            if (keys.equals("<IMPORT_KEY>")) {
                GlobalServiceImpl.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        logger.info("导入临散订单 start");

                        _basUserObjLogic.importSheetOrder();

                        logger.info("导入临散订单 finished");
                    }
                });
            }

            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
    }

    /**
     * Queues the house worker import behind the same key check, replying before the import runs.
     */
    @POST
    @Path("importHouseWorker")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = {"org.gomertech.view"})
    @PermissionName("示例机构")
    public MsgResponse importHouseWorker(
            @Context HttpRequest request
            , @HeaderParam("Authorization") String cookie
            , String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            JSONObject queryObj = JSONObject.parseObject(queryString);

            String keys = queryObj.getString("keys");
            if (StringUtils.isEmpty(keys)) {
                msg.setCode(-2L);
                return msg;
            }

            // As in the other job endpoints, a repeated request with the right key queues another
            // run, and nothing here prevents two runs from overlapping.
            if (keys.equals("<IMPORT_KEY>")) {
                GlobalServiceImpl.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        logger.info("导入家政工 start");

                        _basUserObjLogic.importHouseWorker();

                        logger.info("导入家政工 finished");
                    }
                });
            }

            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
    }

    /**
     * Queues modifyHouseWorkerOrder behind the key check; the log text describes it as changing
     * the org on house worker orders.
     */
    @POST
    @Path("modifyHouseWorkerOrder")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = {"org.gomertech.view"})
    @PermissionName("示例机构")
    public MsgResponse modifyHouseWorkerOrder(
            @Context HttpRequest request
            , @HeaderParam("Authorization") String cookie
            , String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            JSONObject queryObj = JSONObject.parseObject(queryString);

            String keys = queryObj.getString("keys");
            if (StringUtils.isEmpty(keys)) {
                msg.setCode(-2L);
                return msg;
            }

            if (keys.equals("<IMPORT_KEY>")) {
                GlobalServiceImpl.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        logger.info("更改家政工订单的org start");

                        _basUserObjLogic.modifyHouseWorkerOrder();

                        logger.info("更改家政工订单的org finished");
                    }
                });
            }

            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
    }

    /**
     * Queues createRemainingContractOrder behind the key check and returns at once with code 0.
     */
    @POST
    @Path("createRemainingContractOrder")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = {"org.gomertech.view"})
    @PermissionName("示例机构")
    public MsgResponse createRemainingContractOrder(
            @Context HttpRequest request
            , @HeaderParam("Authorization") String cookie
            , String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            JSONObject queryObj = JSONObject.parseObject(queryString);

            String keys = queryObj.getString("keys");
            if (StringUtils.isEmpty(keys)) {
                msg.setCode(-2L);
                return msg;
            }

            if (keys.equals("<IMPORT_KEY>")) {
                GlobalServiceImpl.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        logger.info("创建合同剩余订单 start");

                        _basUserObjLogic.createRemainingContractOrder();

                        logger.info("创建合同剩余订单 finished");
                    }
                });
            }

            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
    }

    /**
     * Re-imports one contract identified by the posted "code"; unlike the other job endpoints, it
     * first requires a logged-in user from the Authorization header.
     */
    @POST
    @Path("importContract4One")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = {"org.gomertech.view"})
    @PermissionName("示例机构")
    public MsgResponse importContract4One(
            @Context HttpRequest request
            , @HeaderParam("Authorization") String cookie
            , String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);

            if (!checkLogin(platformUser, msg))
                return msg;

            JSONObject queryObj = JSONObject.parseObject(queryString);

            // Read before the key check and captured by the task below; it is null when the body
            // has no "code", and that null is passed on unchanged.
            String code = queryObj.getString("code");

            String keys = queryObj.getString("keys");
            if (StringUtils.isEmpty(keys)) {
                msg.setCode(-2L);
                return msg;
            }

            if (keys.equals("<IMPORT_KEY>")) {
                GlobalServiceImpl.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        logger.info("重新导入指定合同 {} start", code);

                        // Calls the single-argument overload of importContracts, which receives
                        // only the posted code, unlike the no-argument import used by
                        // analysisContracts.
                        _basUserObjLogic.importContracts(code);

                        logger.info("重新导入指定合同 {} finished", code);
                    }
                });
            }

            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
    }

    /**
     * Re-imports one sheet order identified by the posted "code"; like importContract4One, it
     * requires login and a matching key before queuing the work.
     */
    @POST
    @Path("importOrder4One")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = {"org.gomertech.view"})
    @PermissionName("示例机构")
    public MsgResponse importOrder4One(
            @Context HttpRequest request
            , @HeaderParam("Authorization") String cookie
            , String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);

            if (!checkLogin(platformUser, msg))
                return msg;

            JSONObject queryObj = JSONObject.parseObject(queryString);

            // Passed unchanged to importSheetOrder(code) on the executor thread; the handler
            // itself does not check its format.
            String code = queryObj.getString("code");

            String keys = queryObj.getString("keys");
            if (StringUtils.isEmpty(keys)) {
                msg.setCode(-2L);
                return msg;
            }

            if (keys.equals("<IMPORT_KEY>")) {
                GlobalServiceImpl.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        logger.info("重新导入指定订单 {} start", code);

                        _basUserObjLogic.importSheetOrder(code);

                        logger.info("重新导入指定订单 {} finished", code);
                    }
                });
            }

            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
    }
}
