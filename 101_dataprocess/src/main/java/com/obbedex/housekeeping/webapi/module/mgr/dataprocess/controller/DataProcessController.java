/*
 * Exposes one POST endpoint that starts a one-off data migration moving telephone users between
 * two shops. The request is checked for a logged-in user, then its JSON body must carry a "keys"
 * field; only one fixed value of it starts the work. A fixed list of community address strings is
 * turned into a lookup map and handed to DataProcessLogicImlpl, which runs two migration passes in
 * the order given on a background executor. The response is sent back at once, so its code
 * reflects only login and input checks, not the result of the migration.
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
import com.obbedex.housekeeping.webapi.service.global.impl.MyAppServiceImpl;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.mycommon.annotation.NettyController;

import java.util.List;
import java.util.Map;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@PermissionName(value = "数据处理")
@Path("/homekeepingmgr/dataProcess")
@Produces({"application/json"})
public class DataProcessController extends ApiBaseController {

    protected static final org.slf4j.Logger logger = LoggerFactory.getLogger(DataProcessController.class);


    // Injected singleton that does the moving and merging; both passes of the background task call
    // it.
    @Inject
    DataProcessLogicImlpl _dataProcessLogic;


    // Response codes: 0 when the task was queued or the key did not match, -2 when "keys" is
    // missing or empty, and the system-error code when login lookup, JSON parsing or queuing
    // throws.
    @POST
    @Path("user/moveUserToNewShop")
    @Produces({"application/json"})
    @RequiresPermissions(value = "org.gomertech.view")
    @PermissionName(value = "示例客户")
    public MsgResponse moveUserToNewShop(@Context org.jboss.resteasy.spi.HttpRequest request,
                                         @HeaderParam("Authorization") String cookie,
                                         String queryString) {
        // Defaults to success with an empty message; every early return below sends this same
        // object, changed only where a check fails.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            // checkLogin fills msg itself when the user is not logged in, so the method just
            // returns it.
            if (!checkLogin(platformUser, msg)) {
                return msg;
            }

            // Full strings of city, district and community joined with no separators, matched
            // exactly against the same concatenation built from each user address in the logic
            // class.
            List<String> stringList = Lists.newArrayList();
            stringList.add("成都市武侯区百花军供4所小区");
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
            stringList.add("成都市青羊区沙鸭岛小区");
            stringList.add("成都市郫都区中海国际橙郡小区");
            stringList.add("成都市武侯区中海锦城小区");
            // A body that is not valid JSON throws here and ends in the catch below with the
            // system-error code.
            JSONObject queryObj = JSONObject.parseObject(queryString);
            String keys = queryObj.getString("keys");
            if (StringUtils.isEmpty(keys)) {
                msg.setCode(-2l);
                return msg;
            }
            // The map only serves as a membership test on the whole address string, so key and
            // value are the same; repeated strings collapse into one entry.
            final Map<String, String> addressMap = Maps.newHashMap();
            for (String address : stringList) {
                addressMap.put(address, address);
            }

            // Any other non-empty key falls through and returns code 0 with nothing scheduled.
            if (keys.equals("PLACEHOLDER_PROCESS_KEY")) {
                // Runs off the request thread; exceptions thrown inside run() are not caught by
                // the catch below, and the client gets no word of how the migration ends.
                MyAppServiceImpl.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        logger.info("moveUserToNewShop start");
                        // Order matters: the first pass moves users of shop 28 whose addresses are
                        // all outside the list to shop 27, and the second moves users of shop 27
                        // with at least one listed address to shop 28. A user moved in the first
                        // pass has no listed address, so the second pass does not send it back.
                        _dataProcessLogic.moveUserToNewShop4TelUser(28L, 27L, addressMap, true);
                        _dataProcessLogic.moveUserToNewShop4TelUser(27L, 28L, addressMap, false);
                        logger.info("moveUserToNewShop finished");
                    }
                });
            }

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
        return msg;
    }


}
