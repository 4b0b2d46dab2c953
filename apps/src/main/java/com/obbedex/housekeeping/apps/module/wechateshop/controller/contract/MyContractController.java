/*
 * Lets a WeChat user list their contracts in execution state and view the detail of a single
 * contract. Both paths build Wheres conditions limited to the user's corpId and to contracts owned
 * either by the WeChat user or by any phone user that getBindUser returns as bound to it. The list
 * path counts the matching rows, fetches one page and attaches each contract's organisation name.
 * The detail path loads the contract by id and then runs a count query built by
 * userContractWheres; a contract outside the user's scope is reported exactly like a missing one,
 * and goods lines are added to the result.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.controller.contract;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.module.wechateshop.logic.IWechatEshopLogic;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.contract.MyContractInfoVO;
import com.obbedex.housekeeping.basicservice.common.enums.ContractStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.contract.service.IContractGoodsLinkService;
import com.obbedex.housekeeping.basicservice.module.contract.service.IContractInfoService;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.mycommon.annotation.NettyController;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@Path("/wechateshop/org/contract")
@Produces(MediaType.APPLICATION_JSON)
public class MyContractController extends AppBaseController {
    protected static final Logger logger = LoggerFactory.getLogger(MyContractController.class);

    @Inject
    IContractInfoService _contractInfoService;

    @Inject
    IContractGoodsLinkService _contractGoodsLinkService;

    @Inject
    IWechatEshopLogic _wechatEshopLogic;

    @POST
    @Path("/getlist")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse getContractList(@Context HttpRequest request,
                                       @Context HttpResponse response,
                                       @HeaderParam(HttpHeaders.AUTHORIZATION) String token,
                                       String queryString){
        ListMsgResponse msg= new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try{

            OrgUser4WechatEntity user = checkWechatUserToten(token,msg);

            if(user==null){
                return msg;
            }

            JSONObject queryObj=JSONObject.parseObject(queryString);

            // pageNo and pageSize go to findBySql as read, and either may be null when absent from
            // the body.
            Integer pageNo=queryObj.getInteger("pageNo");
            Integer pageSize=queryObj.getInteger("pageSize");
            queryObj.getInteger("cState");

            long userId=user.getId();
            int userType = UserTypeEnum.wechatUser4Org.getIndex();

            // The base condition restricts results to the user's corp and sorts newest start time
            // first. The user ownership clause is added below.
            Wheres wheres = Wheres.where()
                    .equal("corpId",user.getCorpId()).orderDesc("startTime");


            //微信用户这里需要 获取所有和这个微信绑定的用户
            List<OrgUser4TelEntity> orgUser4TelList = _wechatEshopLogic.getBindUser(user);

            // With bound users, ownership becomes an OR chain ANDed to the base. For WeChat user 7
            // bound to phone users 11 and 12, it reads (7, wechat type) OR (11, phone type) OR
            // (12, phone type).
            if(orgUser4TelList!=null && orgUser4TelList.size()>0){
                Wheres userWheres = Wheres.where();

                userWheres=userWheres.or(
                        Wheres.where().equal("userId",userId).equal("userType",userType)
                );

                for(OrgUser4TelEntity orgTelUser :orgUser4TelList){
                    Wheres telUserWheres = Wheres.where().equal("userId",orgTelUser.getId()).equal("userType", UserTypeEnum.telUser4Org.getIndex());
                    userWheres=userWheres.or(telUserWheres);
                }

                wheres = wheres.and(userWheres);
            }else{
                // With no bound users, or a null list, only contracts owned directly by this
                // WeChat user match.
                wheres=wheres.equal("userId",userId).equal("userType",userType);
            }

            //只查执行中的合同
            wheres = wheres.equal("contractState", ContractStateEnum.execute.getIndex());

            // The count uses the full condition before paging, so it reports the total of matching
            // contracts, not the size of this page.
            long ncount = _contractInfoService.getCountBySql(wheres).intValue();

            msg.setCount(ncount);

            logger.info("my contract {} count:{}",queryString,ncount);

            List<ContractInfoEntity> contractList = _contractInfoService.findBySql(wheres,pageNo,pageSize);
            for(ContractInfoEntity info:contractList){
                // Each row becomes a VO, and the organisation is looked up by both orgId and
                // orgType for every contract on the page.
                MyContractInfoVO vo = new MyContractInfoVO(info);

                OrgInfoEntity orgInfo = _orgService.getOrg(info.getOrgId(),info.getOrgType());

                // If the organisation is not found, orgName is simply left unset and the contract
                // is still returned.
                if (orgInfo != null) {
                    vo.setOrgName(orgInfo.getName());
                }

                msg.getData().add(vo);
            }

        }catch(Exception e){
            logger.error(e.getMessage(),e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
        }

        return msg;
    }

    /**
     * 获取合同详情
     */
    @Path("/info")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public MsgResponse getContractInfo(@HeaderParam(HttpHeaders.AUTHORIZATION) String token,
                                       @Context HttpRequest request,
                                       String dataJson){

        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {

            OrgUser4WechatEntity user = checkWechatUserToten(token,msg);

            if(user==null){
                return msg;
            }

            JSONObject queryObj = JSONObject.parseObject(dataJson);
            Long contractId = queryObj.getLong("id");
            // A missing id, or one below 1, is rejected before any database access.
            if(contractId==null || contractId<1){
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return  msg;
            }

            ContractInfoEntity contractInfo = (ContractInfoEntity)_contractInfoService.get(contractId);

            // The ownership count adds no contractState filter, so detail is shown for an owned
            // contract in any state, while the list shows only executing ones.
            if(contractInfo!=null && _contractInfoService.getCountBySql(userContractWheres(user, contractId)).intValue()<1){
                contractInfo = null;
            }

            if(contractInfo==null){
                msg.setCode(-1L);
                msg.setMsg("合同不存在");
                return  msg;
            }

            MyContractInfoVO vo = new MyContractInfoVO(contractInfo);

            OrgInfoEntity orgInfo = _orgService.getOrg(contractInfo.getOrgId(),contractInfo.getOrgType());

            if (orgInfo != null) {
                vo.setOrgName(orgInfo.getName());
            }

            // Goods lines are fetched by the contract's own id and copied into the VO before it
            // becomes the response data.
            List<ContractGoodsLinkEntity> contractGoodsLinkEntityList= _contractGoodsLinkService.getGoodsList(contractInfo.getId());

            vo.copyGoodsList(contractGoodsLinkEntityList);

            msg.setData(vo);

        } catch (Exception e) {
            // The raw body is logged first, so the failing input can be matched with the stack
            // trace.
            logger.error(dataJson);
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
        }

        return msg;
    }

    /**
     * 构造查询条件：指定合同属于该微信用户或其绑定的用户
     */
    private Wheres userContractWheres(OrgUser4WechatEntity user, Long contractId) throws Exception {
        // Builds the same ownership clause as the list query, but pins it to one contract id and
        // the user's corp, with no ordering or state filter. A count of at least 1 means the user
        // may see the contract.
        long userId=user.getId();
        int userType = UserTypeEnum.wechatUser4Org.getIndex();

        Wheres wheres = Wheres.where()
                .equal("id",contractId).equal("corpId",user.getCorpId());

        List<OrgUser4TelEntity> orgUser4TelList = _wechatEshopLogic.getBindUser(user);

        if(orgUser4TelList!=null && orgUser4TelList.size()>0){
            Wheres userWheres = Wheres.where();

            userWheres=userWheres.or(
                    Wheres.where().equal("userId",userId).equal("userType",userType)
            );

            for(OrgUser4TelEntity orgTelUser :orgUser4TelList){
                Wheres telUserWheres = Wheres.where().equal("userId",orgTelUser.getId()).equal("userType", UserTypeEnum.telUser4Org.getIndex());
                userWheres=userWheres.or(telUserWheres);
            }

            wheres = wheres.and(userWheres);
        }else{
            wheres=wheres.equal("userId",userId).equal("userType",userType);
        }

        return wheres;
    }

}
