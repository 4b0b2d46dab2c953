/*
 * Exposes one POST endpoint that checks the caller's login token and then starts a background job
 * moving users to a new shop. The handler builds a fixed list of address strings and turns it into
 * a map keyed by each address. Only if the request's "keys" value equals the expected key does it
 * hand that map to the injected logic on the shared executor. The reply is sent once the task is
 * queued, so code 0 means only that nothing failed before queuing. Code 0 is also returned when
 * the key does not match and no job starts.
 */
package com.obbedex.housekeeping.webapi.module.mgr.dataprocess.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.mgr.dataprocess.logic.DataProcessLogicImlpl;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.service.common.impl.GlobalServiceImpl;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;

import java.util.List;
import java.util.Map;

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
 * Resource rooted at /homekeepingmgr/dataProcess that produces JSON.
 */
@NettyController
@PermissionName("数据处理")
@Path("/homekeepingmgr/dataProcess")
@Produces(MediaType.APPLICATION_JSON)
public class DataProcessController extends ApiBaseController {

    protected static final Logger logger = LoggerFactory.getLogger(
            DataProcessController.class);

    /**
     * Injected by Guice. The background task below reads this field when it runs, not when the
     * task is created.
     */
    @Inject
    DataProcessLogicImlpl _dataProcessLogic;

    /**
     * Expects the raw request body to be a JSON object with a "keys" string. The Authorization
     * header carries the token passed to getUserByToken.
     */
    @POST
    @Path("user/moveUserToNewShop")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.gomertech.view")
    @PermissionName("金麦田")
    public MsgResponse moveUserToNewShop(@Context HttpRequest request,
                                         @HeaderParam("Authorization") String cookie,
                                         String queryString) {
        // Defaults to code 0 with an empty message. Later branches change the code only on
        // failure, so any path that returns without touching it reports success.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            // When checkLogin returns false, the handler returns msg at once with whatever
            // checkLogin left in it, and no job starts.
            if (!checkLogin(platformUser, msg)) {
                return msg;
            }

            // Fixed address strings that become the match keys for the job. Spellings that differ
            // only in case, such as coco and COCO, remain separate entries.
            List<String> stringList = Lists.newArrayList();
            stringList.add("成都市武侯区百花军休4所小区");
            stringList.add("成都市青羊区保利贝森公馆小区");
            stringList.add("成都市武侯区保利贝森小区");
            stringList.add("成都市武侯区保利花园小区");
            stringList.add("成都市青羊区保利金香槟小区");
            stringList.add("成都市金牛区保利两河森林小区");
            stringList.add("成都市金牛区保利梧桐语小区");
            stringList.add("成都市郫都区保利香槟国际小区");
            stringList.add("成都市青羊区华润金悦湾小区");
            stringList.add("成都市武侯区金地花园东区小区");
            stringList.add("成都市青羊区金沙西园小区");
            stringList.add("成都市武侯区名人苑小区");
            stringList.add("成都市青羊区鸣翠路1号小区");
            stringList.add("成都市武侯区优客联邦小区");
            stringList.add("成都市金牛区赞城小区");
            stringList.add("成都市武侯区置信丽府小区");
            stringList.add("成都市武侯区置信逸都花园天乐苑小区");
            stringList.add("成都市武侯区中环丰锦小区");
            stringList.add("成都市武侯区中粮祥云小区");
            stringList.add("成都市青羊区金沙海棠小区");
            stringList.add("成都市金牛区金沙上城小区");
            stringList.add("成都市金牛区中海金沙府小区");
            stringList.add("成都市金牛区上品金沙小区");
            stringList.add("成都市青羊区君悦金沙小区");
            stringList.add("成都市青羊区中大君悦金沙小区");
            stringList.add("成都市青羊区金沙西苑小区");
            stringList.add("成都市青羊区天韵金沙小区");
            stringList.add("成都市青羊区金沙柏林郡小区");
            stringList.add("成都市青羊区coco金沙小区");
            stringList.add("成都市青羊区金沙愉景小区");
            stringList.add("成都市青羊区COCO金沙小区");
            stringList.add("成都市青羊区蓝光COCO金沙小区");
            stringList.add("成都市青羊区沙鹭岛小区");
            stringList.add("成都市郫都区中海国际橙郡小区");
            stringList.add("成都市武侯区中海锦城小区");

            // Any exception while parsing the body or reading keys falls through to the catch
            // below, which sets the system error code.
            JSONObject queryObj = JSONObject.parseObject(queryString);
            String keys = queryObj.getString("keys");
            // A missing or empty keys value returns code -2 with the default empty message.
            if (StringUtils.isEmpty(keys)) {
                msg.setCode(-2L);
                return msg;
            }

            // Each address maps to itself, so a repeated string in the list would collapse into
            // one entry.
            Map<String, String> addressMap = Maps.newHashMap();
            for (String address : stringList) {
                addressMap.put(address, address);
            }

            // Any non-empty key other than this exact, case-sensitive string skips the job and
            // still returns code 0.
            if (keys.equals("YOUR_PROCESS_KEY")) {
                // The job runs on the shared executor, so exceptions it throws never reach this
                // method's catch and the caller is not told of them. The anonymous Runnable can
                // capture addressMap because it is never reassigned.
                GlobalServiceImpl.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        logger.info("moveUserToNewShop start");
                        _dataProcessLogic.moveUserToNewShop4TelUser(28L, 27L, addressMap, true);//成都
                        logger.info("moveUserToNewShop finished");
                    }
                });
            }

        } catch (Exception e) {
            // Logs the full stack trace and returns the exception message together with the system
            // error code.
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }
}
