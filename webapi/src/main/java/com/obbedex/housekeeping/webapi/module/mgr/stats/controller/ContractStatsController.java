/*
 * Two POST endpoints serve contract statistics for a manager. Both resolve the logged-in user from
 * the Authorization header, parse a JSON query body, fall back to the user's corp when no org is
 * given, and build a Wheres filter that is always limited to the user's corp. base1 runs four
 * grouped queries through stats4Payment and stats4Count, for signedState 0 and 1, and merges their
 * rows into one JSON object per org through getStatsObj and a shared map. base2 pages through the
 * matching contracts and counts contracts, distinct users, and those linked to a WeChat binding.
 * Any exception is logged and returned as a system error code.
 */
package com.obbedex.housekeeping.webapi.module.mgr.stats.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.ContractStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IOrgUser4TelLogic;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IOrgUser4WechatLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;

import java.util.List;
import java.util.Map;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@PermissionName("统计")
@Path("/homekeepingmgr/mgr/stats/contract")
@Produces({"application/json"})
public class ContractStatsController extends ApiBaseController {
    protected final static Logger logger = LoggerFactory.getLogger(ContractStatsController.class);

    // Supplies both the DAO for the grouped aggregate queries and the paged findWhere used by
    // base2.
    @Inject
    IContractInfoDBLogic _contractLogic;

    // Used only in base2, to count WeChat users bound to a tel user's phone number.
    @Inject
    IOrgUser4WechatLogic _orgUser4WechatLogic;

    // Loads tel-type users by id so base2 can read their corp and phone number.
    @Inject
    IOrgUser4TelLogic _orgUser4TelLogic;

    // Returns one row per (org_id, org_type) with payment and actual_payment summed into the
    // entity's fields, for contracts matching the filter plus the given signedState.
    List<ContractInfoEntity> stats4Payment(Wheres wheres, int signedState){
        // Builds a new Wheres around the caller's filter so each call adds its own signedState;
        // base1 passes the same filter for state 0 and then state 1.
        Wheres statsWheres = Wheres.where().and(wheres);
        statsWheres=statsWheres.equal("signedState", signedState);
        List<ContractInfoEntity> lists= _contractLogic.getDao().getWhereEntityWithGroupBy(
                ContractInfoEntity.class,
                statsWheres,
                null,
               "org_id as orgId,org_type as orgType ,sum(actual_payment) as actualPayment,sum(payment) as payment",
                "group by org_id,org_type", null, null
        );
        // A null DAO result becomes an empty list, so callers can loop without a null check.
        if(lists==null){
            return Lists.newArrayList();
        }
        return lists;
    }

    // Same grouping as stats4Payment, but count(id) is stored in the entity's count field instead
    // of the payment sums.
    List<ContractInfoEntity> stats4Count(Wheres wheres, int signedState){
        Wheres statsWheres = Wheres.where().and(wheres);
        statsWheres=statsWheres.equal("signedState", signedState);
        List<ContractInfoEntity> lists= _contractLogic.getDao().getWhereEntityWithGroupBy(
                ContractInfoEntity.class,
                statsWheres,
                null,
                "org_id as orgId,org_type as orgType ,count(id) as count",
                "group by org_id,org_type", null, null
        );
        if(lists==null){
            return Lists.newArrayList();
        }
        return lists;
    }

    // Returns the JSON object for an org from the map, creating and registering it on first use,
    // so later calls for the same org add fields to the same object.
    JSONObject getStatsObj(Long orgId,Integer orgType,  Map<String, JSONObject> statsInfoMap){
        // The key joins id and type as text, e.g. orgId 12 and orgType 3 give "123".
        String key = ""+orgId+orgType;
        OrgInfoEntity orgInfo = _orgLogic.getOrgInfo(orgType, orgId, true);

        JSONObject statsObj = statsInfoMap.get(key);
        if(statsObj==null){
            statsObj =new JSONObject();
            statsObj.put("orgId",orgId);
            statsObj.put("orgType",orgType);
            // An org that cannot be found gets an empty name instead of failing.
            statsObj.put("orgName",orgInfo==null?"":orgInfo.getName());
            statsInfoMap.put(key, statsObj);
        }
        return statsObj;
    }


    @POST
    @Path("base1")
    @Produces({"application/json"})
    @RequiresPermissions("mgr.stats.contract")
    @PermissionName("合同统计")
    public MsgResponse statsBase1(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {
        // Success is code 0 with an empty message; the data list collects one stats object per
        // org.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity loginUser = getUserByToken(cookie);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }
            // With an empty body parseObject returns null, so the next read throws and the request
            // ends in the catch block.
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Integer pageNum = queryObj.getInteger("pageNum");
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));

            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            Integer contractState = queryObj.getInteger("contractState");
            // A missing contractState defaults to the execute state, and a negative value such as
            // -1 is turned into null before it reaches the filter.
            if(contractState==null){
                contractState = ContractStateEnum.execute.getIndex();
            }
            if(contractState!=null&&contractState<0){
                contractState=null;
            }
            Long startTime = queryObj.getLong("startTime");
            Long endTime = queryObj.getLong("endTime");

            // If only one of orgId and orgType is given, both are replaced, so the scope falls
            // back to the user's whole corp.
            if (orgId == null || orgType == null) {
                orgId = loginUser.getCorpId();
                orgType = OrgTypeEnum.corp.getIndex();
            }

            // The createTime bounds use gt and lt, so both ends are exclusive; either bound may be
            // null when absent from the query.
            Wheres wheres = Wheres.where().equal("corpId", loginUser.getCorpId()).equal("contractState", contractState).gt("createTime",startTime).lt("createTime",endTime);

            // The corp scope filters on corpId, while any other org type filters on the orgId and
            // orgType pair.
            if(orgType==OrgTypeEnum.corp.getIndex()){
                wheres=wheres.equal("corpId", orgId);
            }else{
                wheres=wheres.equal("orgId", orgId).equal("orgType", orgType);
            }

            // The map's iteration order is not defined, so the returned list of orgs has no fixed
            // order.
            Map<String,JSONObject> statsInfoMap = Maps.newConcurrentMap();
            List<ContractInfoEntity> unsignedPayments = stats4Payment(wheres, 0);
            for(ContractInfoEntity info:unsignedPayments){
                JSONObject statsObj = getStatsObj(info.getOrgId(), info.getOrgType(), statsInfoMap);
                // Sums are divided by 100 as doubles, e.g. 12345 becomes 123.45; the suffix 40
                // marks signedState 0 and 41 marks signedState 1.
                statsObj.put("payment40", info.getPayment()*1.0/100);
                statsObj.put("actualPayment40", info.getActualPayment()*1.0/100);
            }

            // An org that appears in only some of the four queries ends up with only those fields,
            // since the others are never set.
            List<ContractInfoEntity> unsignedCounts = stats4Count(wheres, 0);
            for(ContractInfoEntity info:unsignedCounts){
                JSONObject statsObj = getStatsObj(info.getOrgId(), info.getOrgType(), statsInfoMap);
                statsObj.put("count40", info.getCount());
            }

            List<ContractInfoEntity> signedPayments = stats4Payment(wheres, 1);
            logger.info("lists3:{}",signedPayments.size());
            for(ContractInfoEntity info:signedPayments){
                JSONObject statsObj = getStatsObj(info.getOrgId(), info.getOrgType(), statsInfoMap);
                statsObj.put("payment41", info.getPayment()*1.0/100);
                statsObj.put("actualPayment41", info.getActualPayment()*1.0/100);
            }

            List<ContractInfoEntity> signedCounts = stats4Count(wheres, 1);
            logger.info("lists4:{}",signedCounts.size());
            for(ContractInfoEntity info:signedCounts){
                JSONObject statsObj = getStatsObj(info.getOrgId(), info.getOrgType(), statsInfoMap);
                statsObj.put("count41", info.getCount());
            }

            // Each org appears once, however many of the four queries returned it.
            msg.getData().addAll(statsInfoMap.values());

        } catch (Exception e) {
            // Any failure, including parse errors, is reported with the exception message and the
            // system error code instead of being thrown.
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }


    @POST
    @Path("base2")
    @Produces({"application/json"})
    @RequiresPermissions("mgr.stats.contract")
    @PermissionName("合同统计")
    public MsgResponse statsBase2(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {
        // On success the data list holds a single object with four counts.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity loginUser = getUserByToken(cookie);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Integer pageNum = queryObj.getInteger("pageNum");
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));

            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            Long startTime = queryObj.getLong("startTime");
            Long endTime = queryObj.getLong("endTime");
            // Unlike base1, base2 takes an optional signedState and adds it to the filter.
            Integer signedState = queryObj.getInteger("signedState");
            Integer contractState = queryObj.getInteger("contractState");
            if(contractState==null){
                contractState = ContractStateEnum.execute.getIndex();
            }
            if(contractState!=null&&contractState<0){
                contractState=null;
            }

            if (orgId == null || orgType == null) {
                orgId = loginUser.getCorpId();
                orgType = OrgTypeEnum.corp.getIndex();
            }

            Wheres wheres = Wheres.where().equal("corpId", loginUser.getCorpId()).equal("signedState", signedState).equal("contractState", contractState).gt("createTime",startTime).lt("createTime",endTime);
            if(orgType==OrgTypeEnum.corp.getIndex()){
                wheres=wheres.equal("corpId", orgId);
            }else{
                wheres=wheres.equal("orgId", orgId).equal("orgType", orgType);
            }

            // The corp's WeChat app id is needed to check whether a tel user's number is bound to
            // WeChat.
            CorpInfoEntity corpInfoEntity = _orgLogic.getCorpInfo(loginUser.getCorpId());

            // pageNo starts at 0 and is incremented after each fetch; 200 contracts are read per
            // batch.
            Integer pageNo = 0;
            Integer batchSize = 200;
            long contractCount = 0;
            // These maps are used as sets, so their sizes give distinct users, bound users and
            // bound contracts.
            Map<String, String> userKeyMap = Maps.newConcurrentMap();
            Map<String,String> bindWechatUserMap = Maps.newConcurrentMap();
            Map<Long,Long> bindContractMap = Maps.newConcurrentMap();


            List<ContractInfoEntity> contracts ;
            // The loop ends on an empty page or a short one, e.g. 450 contracts give pages of 200,
            // 200 and 50; exactly 400 needs a third, empty fetch to stop.
            do {
                contracts= _contractLogic.findWhere(ContractInfoEntity.class, wheres, pageNo++, batchSize);
                if(contracts==null||contracts.isEmpty()){
                    break;
                }
                for(ContractInfoEntity info:contracts){
                    // Every fetched contract is counted, even those skipped below for lacking a
                    // user.
                    contractCount++;
                    // Contracts without a positive user id or a user type add nothing to the user
                    // counts.
                    if(info.getUserId()==null||info.getUserId()<1||info.getUserType()==null){
                        continue;
                    }
                    // The user key joins id and type the same way as getStatsObj, e.g. user 7 of
                    // type 2 gives "72".
                    String userKey= ""+info.getUserId()+info.getUserType();
                    userKeyMap.put(userKey,userKey);

                    //是否绑定过微信
                    boolean isbindWechat= false;
                    // A WeChat org user counts as bound at once, while a tel org user counts only
                    // when at least one WeChat user is found for their corp, app id and phone
                    // number; other types are never bound.
                    if(info.getUserType()==UserTypeEnum.wechatUser4Org.getIndex()){
                        isbindWechat=true;
                    }else if(info.getUserType()==UserTypeEnum.telUser4Org.getIndex()){
                        OrgUser4TelEntity telUser = _orgUser4TelLogic.get(info.getUserId());
                        if(telUser==null){
                            // A missing tel record skips the binding check, but the user stays in
                            // the distinct-user count added above.
                            continue;
                        }
                        long userCount = _orgUser4WechatLogic.getUserCount4BindWechat(telUser.getCorpId(), corpInfoEntity.getWechatAppId(), telUser.getTel());
                        if(userCount>0){
                            isbindWechat=true;
                        }
                    }

                    if(isbindWechat){
                        // Keying by contract id keeps a contract from being counted twice, and the
                        // user key counts each bound user once.
                        bindContractMap.put(info.getId(),info.getId());
                        bindWechatUserMap.put(userKey,userKey);
                    }


                }
            }while (contracts!=null && contracts.size()>=batchSize);

            JSONObject statsInfo = new JSONObject();
            statsInfo.put("count4Contract", contractCount);
            statsInfo.put("count4User", userKeyMap.size());
            statsInfo.put("bindWechatCount4user", bindWechatUserMap.keySet().size());
            statsInfo.put("bindWechatCount4Contract", bindContractMap.keySet().size());

            msg.getData().add(statsInfo);

        } catch (Exception e) {
            // Errors are handled as in base1, with the message and the system error code placed in
            // the response.
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }


}
