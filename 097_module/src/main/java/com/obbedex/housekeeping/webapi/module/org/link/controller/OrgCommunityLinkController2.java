/*
 * Exposes one POST endpoint that, on a background executor, rebuilds the business-partner id
 * (bpId) on the caller's corp's eshop orders, house-service orders and contracts. The rebuild runs
 * in two passes. First the corpId overloads set bpId to -1 on every row of the corp. Then
 * resetUserBpLink pages through the corp's business-partner community links, and for each link the
 * link overloads write the link's orgId onto rows in that link's area. Because clearing comes
 * first, rows that no link covers end at -1, and a row matched by several links keeps the orgId of
 * the last one processed. Errors are logged and swallowed at each level, and the caches are
 * cleared after the run.
 */
package com.obbedex.housekeeping.webapi.module.org.link.controller;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgCommunityLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.service.global.impl.MyAppServiceImpl;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.order.electrical.logic.IOrgElectricalOrderDBLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.org.bp.logic.IBPartnersInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.org.common.logic.IOrgCommunityLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.user.address.logic.IUserAddressLogic;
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

/**
* 组织与小区的关联
*
*/
@NettyController
@Produces(MediaType.APPLICATION_JSON)
@Path("/homekeepingmgr/orglink/community2")
@PermissionName("组织管理")
public class OrgCommunityLinkController2  extends ApiBaseController
{
    /**
     * Shared by every helper. Failures are written here rather than thrown, so callers only see a
     * count of 0.
     */
    protected static final Logger logger = LoggerFactory.getLogger(OrgCommunityLinkController2.class);

    @Inject
    private IBPartnersInfoDBLogic _bPartnersInfoLogic;

    @Inject
    private IOrgCommunityLinkDBLogic _orgCommunityLinkLogic;

    @Inject
    IUserAddressLogic _userAddressLogic;

    @Inject
    IContractInfoDBLogic _contractInfoDBLogic;

    @Inject
    IHouseServiceOrderLogic _houseServiceOrderLogic;

    @Inject
    IOrgElectricalOrderDBLogic _eshopOrderLogic;


    /**
    * @note 重置合同的合作关系数据
     * @return 返回数量
    */
    private long resetContractBpLink(Long corpId) {
        // Sets bpId to -1 on every contract of the corp and clears the contract cache. It returns
        // the count from update2, or 0 when corpId is null or the update throws.
        if(corpId == null)
            return 0;
        try
        {
            Wheres wheres = Wheres.where()
                    .equal("corpId",corpId);
            ContractInfoEntity  param = new ContractInfoEntity();
            // -1 is the value a contract keeps if no community link matches it in the later
            // per-link pass.
            param.setBpId(-1L);
            long ncount = _contractInfoDBLogic.update2(param,wheres);
            _contractInfoDBLogic.delAllCache();
            return ncount;

        } catch (Exception e) {
            logger.error(e.getMessage(),e);
        }
        return 0;
    }
        
        /**
    * @note 重置合同的合作关系数据
    * @return 返回数量
    */
    private long resetContractBpLink(OrgCommunityLinkEntity orgCommunityLink) {
        // Writes the link's orgId into bpId on contracts of the same corp whose country, province,
        // city and district are equal to the link's and whose community matches it with like. It
        // returns the updated count, and 0 for a null link, a skipped link or an exception. It
        // clears no cache; resetUserBpLink does that after the loop.
        if(orgCommunityLink == null)
            return 0;
        try
        {
                // Only business-partner links assign a partner. Any other org type returns 0
                // without querying.
                if(orgCommunityLink.getOrgType().intValue() != OrgTypeEnum.businessPartners.getIndex())
                {
                    return 0;
                }
                // A missing corp or any empty address part skips the link. Without this, a partial
                // filter could match rows outside the link's area.
                if(orgCommunityLink.getCorpId() == null ||
                StringUtils.isEmpty(orgCommunityLink.getCountry()) ||
                StringUtils.isEmpty(orgCommunityLink.getProvince()) ||
                StringUtils.isEmpty(orgCommunityLink.getCountry()) ||
                StringUtils.isEmpty(orgCommunityLink.getCity()) ||
                StringUtils.isEmpty(orgCommunityLink.getDistrict()) ||
                StringUtils.isEmpty(orgCommunityLink.getCommunity()))
                {
                    return 0;
                }
                Wheres wheres = Wheres.where()
                        .equal("corpId",orgCommunityLink.getCorpId())
                        .equal("country",orgCommunityLink.getCountry())
                        .equal("province",orgCommunityLink.getProvince())
                        .equal("city",orgCommunityLink.getCity())
                        .equal("district",orgCommunityLink.getDistrict())
                        .like("community",orgCommunityLink.getCommunity());

                ContractInfoEntity  param = new ContractInfoEntity();
                param.setBpId(orgCommunityLink.getOrgId());
                return _contractInfoDBLogic.update2(param,wheres);
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
        }
        return 0;
    }

    /**
    * @note 重置居家预约订单的合作伙伴ID
    * @return 返回数量
    */
    private long resetHouseOrderBpLink(Long corpId) {
        // Same clearing step as the contract version, but on house-service orders and their cache.
        if(corpId == null)
            return 0;
        try
        {
            Wheres wheres = Wheres.where()
                    .equal("corpId",corpId);

            HouseServiceOrderEntity  param = new HouseServiceOrderEntity();
            param.setBpId(-1L);
            long ncount = _houseServiceOrderLogic.update2(param,wheres);
            _houseServiceOrderLogic.delAllCache();
            return ncount;

        } catch (Exception e) {
            logger.error(e.getMessage(),e);
        }
        return 0;
    }

    /**
    * @note 重置居家预约订单的合作伙伴ID
    * @return 返回数量
    */
    private long resetHouseOrderBpLink(OrgCommunityLinkEntity orgCommunityLink) {
        // Unlike contracts, orders are matched on the customer-prefixed address columns, with no
        // country column. Country is still required by the guard even though the filter does not
        // use it.
        if(orgCommunityLink == null)
            return 0;
        try
        {
                if(orgCommunityLink.getOrgType().intValue() != OrgTypeEnum.businessPartners.getIndex())
                {
                    return 0;
                }
                if(orgCommunityLink.getCorpId() == null ||
                StringUtils.isEmpty(orgCommunityLink.getCountry()) ||
                StringUtils.isEmpty(orgCommunityLink.getProvince()) ||
                StringUtils.isEmpty(orgCommunityLink.getCountry()) ||
                StringUtils.isEmpty(orgCommunityLink.getCity()) ||
                StringUtils.isEmpty(orgCommunityLink.getDistrict()) ||
                StringUtils.isEmpty(orgCommunityLink.getCommunity()))
                {
                    return 0;
                }
                Wheres wheres = Wheres.where()
                        .equal("corpId",orgCommunityLink.getCorpId())
                        .equal("customerProvince",orgCommunityLink.getProvince())
                        .equal("customerCity",orgCommunityLink.getCity())
                        .equal("customerDistrict",orgCommunityLink.getDistrict())
                        .like("customerCommunity",orgCommunityLink.getCommunity());

                HouseServiceOrderEntity  param = new HouseServiceOrderEntity();
                param.setBpId(orgCommunityLink.getOrgId());
                return _houseServiceOrderLogic.update2(param,wheres);
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
        }
        return 0;
    }


    /**
    * @note 重置微信电商的合作伙伴ID
    * @return 返回数量
    */
    long resetEshopOrderBpLink(Long corpId) {
        // Same clearing step for eshop orders and their cache.
        if(corpId == null)
            return 0;
        try
        {
            Wheres wheres = Wheres.where()
                    .equal("corpId",corpId);
            OrgElectricalOrderEntity  param = new OrgElectricalOrderEntity();
            param.setBpId(-1L);
            long ncount = _eshopOrderLogic.update2(param,wheres);
            _eshopOrderLogic.delAllCache();
            return ncount;

        } catch (Exception e) {
            logger.error(e.getMessage(),e);
        }
        return 0;
    }

    /**
     * Uses the same guard and customer-address filter as the house-order version, applied to eshop
     * orders.
     */
    long resetEshopOrderBpLink(OrgCommunityLinkEntity orgCommunityLink) {
        if(orgCommunityLink == null)
            return 0;
        try
        {
                if(orgCommunityLink.getOrgType().intValue() != OrgTypeEnum.businessPartners.getIndex())
                {
                    return 0;
                }
                if(orgCommunityLink.getCorpId() == null ||
                StringUtils.isEmpty(orgCommunityLink.getCountry()) ||
                StringUtils.isEmpty(orgCommunityLink.getProvince()) ||
                StringUtils.isEmpty(orgCommunityLink.getCountry()) ||
                StringUtils.isEmpty(orgCommunityLink.getCity()) ||
                StringUtils.isEmpty(orgCommunityLink.getDistrict()) ||
                StringUtils.isEmpty(orgCommunityLink.getCommunity()))
                {
                    return 0;
                }
                Wheres wheres = Wheres.where()
                        .equal("corpId",orgCommunityLink.getCorpId())
                        .equal("customerProvince",orgCommunityLink.getProvince())
                        .equal("customerCity",orgCommunityLink.getCity())
                        .equal("customerDistrict",orgCommunityLink.getDistrict())
                        .like("customerCommunity",orgCommunityLink.getCommunity());


                OrgElectricalOrderEntity  param = new OrgElectricalOrderEntity();
                param.setBpId(orgCommunityLink.getOrgId());
                return _eshopOrderLogic.update2(param,wheres);

        } catch (Exception e) {
            logger.error(e.getMessage(),e);
        }
        return 0;
    }

    /**
    * @note 重置用户的合作伙伴关联关系
    */
    void resetUserBpLink(Long corpId) {
        // Runs the full rebuild for one corp. A null corpId returns before anything is logged or
        // cleared.
        if(corpId == null)
            return ;

        logger.info("合作伙伴的关联关系 重置开始");

        try
        {
            long ncount = 0;

            // The three clears run before any link is applied, so the per-link updates are not
            // undone by them.
            ncount = resetEshopOrderBpLink(corpId);
            logger.info(" 重置微信电商个数:{}",ncount);
            ncount = resetHouseOrderBpLink(corpId);
            logger.info(" 重置服务订单个数:{}",ncount);
            ncount = resetContractBpLink(corpId);
            logger.info(" 重置合同个数:{}",ncount);

            // pageNum++ passes 0, then 1, then 2 and so on to findWhere, one value per page.
            Integer pageSize = 100;

            Integer pageNum = 0;

            // The orgType filter fixes orgType for every row, so the results come in descending
            // orgId order. The last link applied to a row, and so the bpId it keeps, follows from
            // this order.
            Wheres wheres = Wheres.where()
                    .equal("corpId",corpId)
                    .equal("orgType",OrgTypeEnum.businessPartners.getIndex())
                    .orderDesc("orgType")
                    .orderDesc("orgId");
            List<OrgCommunityLinkEntity> lists ;

            do {
                // The loop ends at the first null or empty page. Otherwise it repeats while a page
                // is full: with 250 links the pages hold 100, 100 and 50, and the 50 stops it.
                // With exactly 200, a third query returns empty and the break ends it.
                lists = _orgCommunityLinkLogic.findWhere(OrgCommunityLinkEntity.class,wheres,pageNum ++ , pageSize);

                if(lists == null || lists.isEmpty())
                {
                    break;
                }
                // Each link is applied to eshop orders, house orders and contracts in turn, and
                // each count is logged with the link's orgId and area.
                for(OrgCommunityLinkEntity orgCommunityLink : lists )
                {
                    ncount = resetEshopOrderBpLink(orgCommunityLink);
                    logger.info("合作伙伴ID:{} {} {} {} 微信电商重置个数:{}",orgCommunityLink.getOrgId(),orgCommunityLink.getCity(),orgCommunityLink.getDistrict(),orgCommunityLink.getCommunity(),ncount);

                    ncount = resetHouseOrderBpLink(orgCommunityLink);
                    logger.info("合作伙伴ID:{} {} {} {} 服务订单重置个数:{}",orgCommunityLink.getOrgId(),orgCommunityLink.getCity(),orgCommunityLink.getDistrict(),orgCommunityLink.getCommunity(),ncount);

                    ncount = resetContractBpLink(orgCommunityLink);
                    logger.info("合作伙伴ID:{} {} {} {} 合同重置个数:{}",orgCommunityLink.getOrgId(),orgCommunityLink.getCity(),orgCommunityLink.getDistrict(),orgCommunityLink.getCommunity(),ncount);

                }


            } while (lists.size() >= pageSize);

        } catch (Exception e) {
            // An exception stops the remaining links, but rows already updated keep their new
            // bpId.
            logger.error(e.getMessage(),e);
        }
        // Runs even after an exception. This is the only cache clear following the per-link
        // updates, and it also clears the user-address cache.
        _userAddressLogic.delAllCache();
        _eshopOrderLogic.delAllCache();
        _houseServiceOrderLogic.delAllCache();
        _contractInfoDBLogic.delAllCache();

        
        logger.info("合作伙伴的关联关系 重置结束");
    }

    /**
    * @note 运营订单数据和小区合作关系数据
    * uri: POST /homekeepingmgr/orglink/community2/resetBpLink
    * @param request 请求
    * @param Authorization  登录的token
    * @param dataJson 请求数据，不能为空
    * @return 返回成功与否消息
    */
    @POST
    @Path("resetBpLink")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.org.community.resetBpLink")
    @PermissionName("组织负责的小区-重置关联合作伙伴的数据")
    public MsgResponse resetBpLink(@Context HttpRequest request,@HeaderParam("Authorization")String Authorization,String dataJson)
    {
        // The response starts as success (code 0, empty message). The body only has to be
        // non-empty; its contents are not read, and the corp comes from the logged-in user.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        if(StringUtils.isEmpty(dataJson))
        {
            msg.setCode(-1L);
            msg.setMsg("数据错误");
            return msg;
        }
        try
        {
            PlatformUserEntity loginUser = getUserByToken(Authorization);
            // On a failed check, msg is returned as checkLogin left it, and no job is scheduled.
            if(!checkLogin(loginUser,msg))
                return msg;

            // 重置在后台线程执行，立即返回
            MyAppServiceImpl.getExecutor().execute(
                new Runnable() {
                        public void run() {
                             // A null corpId on the login user makes the job return at once
                             // without doing anything.
                             OrgCommunityLinkController2.this.resetUserBpLink(loginUser.getCorpId());
                        }
                }
            );
            // Success here means only that the job was scheduled. Counts and errors from the
            // rebuild appear only in the log.
            return msg;
        }
        catch (Exception ex)
        {
            // Only failures before scheduling get here: the token lookup, the login check or the
            // executor call. Errors inside the background job are caught in resetUserBpLink.
            ex.printStackTrace();
            logger.error(ex.getMessage(), ex);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(ex.getMessage());
            return msg;
        }
    }

}
