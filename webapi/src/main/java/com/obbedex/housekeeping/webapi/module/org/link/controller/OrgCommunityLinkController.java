/*
 * Serves JAX-RS endpoints that list, delete and save the links between an organization and a
 * residential community. Each link stores an org type, an org id and an area: country, province,
 * city, district and community. When the link's org is a business partner, a change to the link
 * also rewrites bpId on contracts and on house-service orders without a contract number that match
 * the link's area in the org's corp. The old area's records get -1 before a delete or update, and
 * the new area's records get the link's orgId after a create or update. Each endpoint resolves the
 * caller from the Authorization token and returns a response whose code is 0 on success and
 * another value on failure.
 */
package com.obbedex.housekeeping.webapi.module.org.link.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgCommunityLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.org.link.vo.OrgCommunityLinkVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.org.bp.logic.IBPartnersInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.org.common.logic.IOrgCommunityLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.user.address.logic.IUserAddressLogic;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IOrgUser4TelLogic;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IOrgUser4WechatLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;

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
 * 组织负责的小区
 */
@PermissionName("组织管理")
@Path("/homekeepingmgr/orglink/community")
@Produces(MediaType.APPLICATION_JSON)
@NettyController

public class OrgCommunityLinkController extends ApiBaseController {
    protected static final Logger logger = LoggerFactory.getLogger(OrgCommunityLinkController.class);

    @Inject
    private IBPartnersInfoDBLogic _bPartnersInfoLogic;
    /**
     * Store for the org-community link records; every endpoint reads or writes links through it.
     */
    @Inject
    private IOrgCommunityLinkDBLogic _orgCommunityLinkLogic;

    @Inject
    IUserAddressLogic _userAddressLogic;
    /**
     * Used only to bulk-rewrite bpId on contracts that match a business-partner link's area.
     */
    @Inject
    IContractInfoDBLogic _contractInfoDBLogic;
    /**
     * Used only to bulk-rewrite bpId on house-service orders without a contract number that match
     * a business-partner link's area.
     */
    @Inject
    IHouseServiceOrderLogic _houseServiceOrderLogic;
    @Inject
    IOrgUser4TelLogic _orgUser4TelLogic;
    @Inject
    IOrgUser4WechatLogic _orgUser4WechatLogic;


    /**
     * Unlinks contracts from a business partner by setting their bpId to -1. It acts only on
     * business-partner links whose org has corp info and whose five area fields are all non-empty,
     * and returns silently otherwise. Update errors are logged, not thrown, so the calling
     * endpoint still goes on to delete or update the link.
     */
    void resetContractBpLink(OrgInfoEntity orgInfo, OrgCommunityLinkEntity bpCommunity) {
        if (bpCommunity == null || orgInfo == null) return;
        // A null org type, or any type other than business partner, means no contract or order
        // bookkeeping is done for this link.
        if (bpCommunity.getOrgType() == null || bpCommunity.getOrgType() != OrgTypeEnum.businessPartners.getIndex()) {
            return;
        }


        // Contracts are matched per corp, so without the org's corp info there is nothing to scope
        // the update to.
        CorpInfoEntity corpInfo = _orgLogic.getOrgCorpInfo(orgInfo);
        if (corpInfo == null) {
            logger.error("没有公司信息. orgId: {} orgName", orgInfo.getId(), orgInfo.getName());
            return;
        }

        //区域信息
        if (StringUtils.isEmpty(bpCommunity.getCountry())
                || StringUtils.isEmpty(bpCommunity.getProvince())
                || StringUtils.isEmpty(bpCommunity.getCity())
                || StringUtils.isEmpty(bpCommunity.getDistrict())
                || StringUtils.isEmpty(bpCommunity.getCommunity())) return;


        try {
            // Contracts match when corpId and the country, province, city and district are equal
            // and the community matches through like.
            Wheres wheres = Wheres.where().equal("corpId", corpInfo.getId())
                    .equal("country", bpCommunity.getCountry())
                    .equal("province", bpCommunity.getProvince())
                    .equal("city", bpCommunity.getCity())
                    .equal("district", bpCommunity.getDistrict())
                    .like("community", bpCommunity.getCommunity());

            // The update entity carries only bpId, which is the value written to every contract
            // the filter matches.
            ContractInfoEntity updateContract = new ContractInfoEntity();
            updateContract.setBpId(-1L);
            // The returned count of matched contracts is only logged; callers get no result back.
            long ncount = _contractInfoDBLogic.update2(updateContract, wheres);
            logger.warn("重置合同与合作伙伴的关系 个数:{}", ncount);

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Mirror of resetContractBpLink with the same guards and filter, but it writes the link's
     * orgId as bpId. For example, a partner link with orgId 7 sets bpId 7 on the corp's matching
     * contracts.
     */
    void addContractBpLink(OrgInfoEntity orgInfo, OrgCommunityLinkEntity bpCommunity) {
        if (bpCommunity == null || orgInfo == null) return;
        if (bpCommunity.getOrgType() == null || bpCommunity.getOrgType() != OrgTypeEnum.businessPartners.getIndex()) {
            return;
        }


        CorpInfoEntity corpInfo = _orgLogic.getOrgCorpInfo(orgInfo);
        if (corpInfo == null) {
            logger.error("没有公司信息. orgId: {} orgName", orgInfo.getId(), orgInfo.getName());
            return;
        }

        //区域信息
        if (StringUtils.isEmpty(bpCommunity.getCountry())
                || StringUtils.isEmpty(bpCommunity.getProvince())
                || StringUtils.isEmpty(bpCommunity.getCity())
                || StringUtils.isEmpty(bpCommunity.getDistrict())
                || StringUtils.isEmpty(bpCommunity.getCommunity())) return;


        try {
            Wheres wheres = Wheres.where().equal("corpId", corpInfo.getId())
                    .equal("country", bpCommunity.getCountry())
                    .equal("province", bpCommunity.getProvince())
                    .equal("city", bpCommunity.getCity())
                    .equal("district", bpCommunity.getDistrict())
                    .like("community", bpCommunity.getCommunity());

            ContractInfoEntity updateContract = new ContractInfoEntity();
            updateContract.setBpId(bpCommunity.getOrgId());
            long ncount = _contractInfoDBLogic.update2(updateContract, wheres);
            logger.warn("添加合同与合作伙伴的关系 个数:{}", ncount);


        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Unlinks house-service orders from a business partner by setting bpId to -1. It uses the same
     * guards as the contract version, including a non-empty country, even though country is not
     * part of this filter.
     */
    void resetHouseOrderBpLink(OrgInfoEntity orgInfo, OrgCommunityLinkEntity bpCommunity) {
        if (bpCommunity == null || orgInfo == null) return;
        if (bpCommunity.getOrgType() == null || bpCommunity.getOrgType() != OrgTypeEnum.businessPartners.getIndex()) {
            return;
        }
        CorpInfoEntity corpInfo = _orgLogic.getOrgCorpInfo(orgInfo);
        if (corpInfo == null) {
            logger.error("没有公司信息. orgId: {} orgName", orgInfo.getId(), orgInfo.getName());
            return;
        }

        //区域信息
        if (StringUtils.isEmpty(bpCommunity.getCountry())
                || StringUtils.isEmpty(bpCommunity.getProvince())
                || StringUtils.isEmpty(bpCommunity.getCity())
                || StringUtils.isEmpty(bpCommunity.getDistrict())
                || StringUtils.isEmpty(bpCommunity.getCommunity())) return;


        try {
            // Only orders with a null contractNo are touched. The area is matched on the customer*
            // columns, with no country condition.
            Wheres wheres = Wheres.where().equal("corpId", corpInfo.getId())
                    .isNull("contractNo")
                    .equal("customerProvince", bpCommunity.getProvince())
                    .equal("customerCity", bpCommunity.getCity())
                    .equal("customerDistrict", bpCommunity.getDistrict())
                    .like("customerCommunity", bpCommunity.getCommunity());

            HouseServiceOrderEntity updateOrder = new HouseServiceOrderEntity();
            updateOrder.setBpId(-1L);
            long ncount = _houseServiceOrderLogic.update2(updateOrder, wheres);
            logger.warn("重置散单与合作伙伴的关系 个数:{}", ncount);

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Mirror of resetHouseOrderBpLink that writes the link's orgId as bpId on the matching orders
     * without a contract number.
     */
    void addHouseOrderBpLink(OrgInfoEntity orgInfo, OrgCommunityLinkEntity bpCommunity) {
        if (bpCommunity == null || orgInfo == null) return;
        if (bpCommunity.getOrgType() == null || bpCommunity.getOrgType() != OrgTypeEnum.businessPartners.getIndex()) {
            return;
        }


        CorpInfoEntity corpInfo = _orgLogic.getOrgCorpInfo(orgInfo);
        if (corpInfo == null) {
            logger.error("没有公司信息. orgId: {} orgName", orgInfo.getId(), orgInfo.getName());
            return;
        }

        //区域信息
        if (StringUtils.isEmpty(bpCommunity.getCountry())
                || StringUtils.isEmpty(bpCommunity.getProvince())
                || StringUtils.isEmpty(bpCommunity.getCity())
                || StringUtils.isEmpty(bpCommunity.getDistrict())
                || StringUtils.isEmpty(bpCommunity.getCommunity())) return;


        try {
            Wheres wheres = Wheres.where().equal("corpId", corpInfo.getId())
                    .isNull("contractNo")
                    .equal("customerProvince", bpCommunity.getProvince())
                    .equal("customerCity", bpCommunity.getCity())
                    .equal("customerDistrict", bpCommunity.getDistrict())
                    .like("customerCommunity", bpCommunity.getCommunity());

            HouseServiceOrderEntity updateOrder = new HouseServiceOrderEntity();
            updateOrder.setBpId(bpCommunity.getOrgId());
            long ncount = _houseServiceOrderLogic.update2(updateOrder, wheres);
            logger.warn("添加散单与合作伙伴的关系 个数:{}", ncount);


        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Returns one page of the links owned by a given org, together with the total match count.
     * orgId and orgType are required, and the province, city, district and community filters come
     * from the same JSON body.
     */
    @POST
    @Path("findlist")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.link.community.view")
    @PermissionName("组织负责的小区-查看")
    public MsgResponse getlist(@Context HttpRequest request, @HeaderParam("Authorization") String token, String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = this.getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }
            // A missing or unparsable body ends up in the catch block and is answered with the
            // system-error code.
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Integer pageNum = queryObj.getInteger("pageNum");
            // pageSize falls back to AppConstant.PAGE_MAX_SIZE when absent, and castToInt also
            // accepts a numeric string such as "20", giving 20.
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));

            //指定组织
            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            // Both org keys are required so that the list is always scoped to a single org.
            if (orgId == null || orgType == null) {
                msg.setCode(-1);
                msg.setMsg("参数错误");
                return msg;
            }

            //小区查询条件
            String province = queryObj.getString("province");
            String city = queryObj.getString("city");
            String district = queryObj.getString("district");
            String community = queryObj.getString("community");

            // Rows are sorted by city, district and community ascending, then by newest id first
            // within the same community.
            Wheres where = Wheres.where()
                    .equal("orgId", orgId)
                    .equal("orgType", orgType)
                    .equal("province", province)
                    .equal("city", city)
                    .equal("district", district)
                    .like("community", community)
                    .orderAsc("city")
                    .orderAsc("district")
                    .orderAsc("community")
                    .orderDesc("id");

            // The count uses the same where as the page query, so count and data agree on which
            // rows match.
            msg.setCount(_orgCommunityLinkLogic.getWhereCount(OrgCommunityLinkEntity.class, where));
            List<OrgCommunityLinkEntity> entityList = _orgCommunityLinkLogic.findWhere(OrgCommunityLinkEntity.class, where, pageNum, pageSize);

            // Each entity is wrapped in a VO before being added to the response data.
            for (OrgCommunityLinkEntity entity : entityList) {
                OrgCommunityLinkVO view = new OrgCommunityLinkVO(entity);
                msg.getData().add(view);
            }

        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(ex.getMessage());
        }

        return msg;
    }


    /**
     * Deletes one link by id. Before deleting, it clears the partner bpId on contracts and orders
     * without a contract number that match the link's area.
     */
    @POST
    @Path("delete")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.link.community.edit")
    @PermissionName("组织负责的小区-编辑")
    public MsgResponse delete(@Context HttpRequest request, @HeaderParam("Authorization") String token, String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0);
        msg.setMsg("");

        try {
            PlatformUserEntity loginUser = this.getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Long id = queryObj.getLong("id");

            // Code -11 means the id is missing from the body.
            if (id == null) {
                msg.setCode(-11);
                msg.setMsg("请求参数错误");
                return msg;
            }
            OrgCommunityLinkEntity entity = _orgCommunityLinkLogic.get(id);
            // A link in another corp is answered exactly like a missing one, so callers can only
            // delete links in their own corp.
            if (entity == null || !Objects.equals(entity.getCorpId(), loginUser.getCorpId())) {
                msg.setCode(-111);
                msg.setMsg("小区不存在");
                return msg;
            }

            // The owning org must still exist, because the bp reset needs it to find the corp.
            OrgInfoEntity orgInfo = _orgLogic.getOrgInfo(entity.getOrgType(), entity.getOrgId(), false);
            if (orgInfo == null) {
                msg.setCode(-111);
                msg.setMsg("没有所属单位");
                return msg;
            }

            // The bp reset happens before the delete. Its own errors are swallowed, so the link is
            // deleted even if the reset fails.
            resetContractBpLink(orgInfo, entity);
            resetHouseOrderBpLink(orgInfo, entity);

            // The cached copy of the link is cleared before the row is deleted.
            _globalService.cleanCache(entity);
            _orgCommunityLinkLogic.delete(entity);

        } catch (Exception ex) {
            ex.printStackTrace();
            logger.error(ex.getMessage(), ex);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(ex.getMessage());
        }

        return msg;
    }

    /**
     * Creates a link when the body has no id and updates the stored link otherwise. In both cases
     * it rewrites partner bpId values on contracts and orders without a contract number so they
     * follow the link's area.
     */
    @Path("save")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.link.community.edit")
    @PermissionName("组织负责的小区-编辑")
    public MsgResponse save(@Context HttpRequest request, @HeaderParam("Authorization") String token, String dataJson) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0);
        msg.setMsg("");

        // An empty body is rejected before any token lookup.
        if (StringUtils.isEmpty(dataJson)) {
            msg.setCode(-1);
            msg.setMsg("数据错误");
            return msg;
        }

        try {
            PlatformUserEntity loginUser = this.getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }
            OrgCommunityLinkVO vo = JSONObject.parseObject(dataJson, OrgCommunityLinkVO.class);

            Long id = vo.getId();
            if (id == null) {
                // A new link needs an orgId and an org type of at least 1.
                if (vo.getOrgId() == null || vo.getOrgType() < 1) {
                    msg.setCode(-10);
                    msg.setMsg("数据错误");
                    return msg;
                }
                //区域信息
                if (StringUtils.isEmpty(vo.getCountry())) {
                    // A blank country defaults to "中国", so only province, city, district and
                    // community have to be supplied.
                    vo.setCountry("中国");
                }
                if (StringUtils.isEmpty(vo.getProvince())
                        || StringUtils.isEmpty(vo.getCity())
                        || StringUtils.isEmpty(vo.getDistrict())
                        || StringUtils.isEmpty(vo.getCommunity())) {
                    msg.setCode(-122);
                    msg.setMsg("请填写信息");
                    return msg;
                }

                OrgInfoEntity orgInfo = _orgLogic.getOrgInfo(vo.getOrgType(), vo.getOrgId(), false);
                if (orgInfo == null) {
                    msg.setCode(-30);
                    msg.setMsg("所属组织不存在！");
                    return msg;
                }

                // This looks for an existing link with the same org type and the exact same
                // five-part area.
                OrgCommunityLinkEntity orgCommunity = _orgCommunityLinkLogic.getOrgCommunity(vo.getOrgType(), vo.getCountry(), vo.getProvince(), vo.getCity(), vo.getDistrict(), vo.getCommunity());
                if (orgCommunity != null) {
                    // 小区已有所属组织则拒绝，所属组织已不存在则删除旧关联
                    OrgInfoEntity linkOrg2 = _orgLogic.getOrgInfo(orgCommunity.getOrgType(), orgCommunity.getOrgId(), false);
                    // If that link's org still exists, the save is refused and the message names
                    // that org. If the org is gone, the old link is deleted and the new one takes
                    // its place.
                    if (linkOrg2 != null) {
                        msg.setCode(-30);
                        msg.setMsg("该小区已经属于" + linkOrg2.getName() + ",所以无法添加");
                        return msg;
                    }
                    _orgCommunityLinkLogic.delete(orgCommunity);
                }


                OrgCommunityLinkEntity linkEntity = vo.toEntity();
                // corpId always comes from the logged-in user, never from the request body.
                linkEntity.setCorpId(loginUser.getCorpId());

                // A null result from save is reported as code -20, and no bp assignment is
                // attempted.
                linkEntity = _orgCommunityLinkLogic.save(linkEntity);
                if (linkEntity == null) {
                    msg.setCode(-20);
                    msg.setMsg("创建失败");
                } else {
                    // Contracts and orders without a contract number in the new link's area are
                    // assigned to the partner org.
                    addContractBpLink(orgInfo, linkEntity);
                    addHouseOrderBpLink(orgInfo, linkEntity);
                }

                return msg;
            } else {
                // On update, the stored link is loaded by id, and its org type and org id select
                // the owning org.
                OrgCommunityLinkEntity linkEntity = _orgCommunityLinkLogic.get(vo.getId());
                OrgInfoEntity orgInfo = _orgLogic.getOrgInfo(linkEntity.getOrgType(), linkEntity.getOrgId(), false);
                if (orgInfo == null) {
                    msg.setCode(-30);
                    msg.setMsg("所属组织不存在！");
                    return msg;
                } else {
                    // The reset runs before vo.update so it uses the stored area. Records matched
                    // by the old area lose the partner, and the add calls further down then assign
                    // records in the new area.
                    resetContractBpLink(orgInfo, linkEntity);
                    resetHouseOrderBpLink(orgInfo, linkEntity);
                }
                // The stored entity is changed in place from the VO before being written back.
                vo.update(linkEntity);

                long relt = _orgCommunityLinkLogic.update(linkEntity);
                // An update count below 1 is reported as "更新失败". In that case the bpId values
                // cleared above remain at -1.
                if (relt < 1) {
                    msg.setCode(-30);
                    msg.setMsg("更新失败");
                } else {
                    // On success, the link's cache is cleared before bp values are assigned for
                    // the updated area.
                    _globalService.cleanCache(linkEntity);
                    addContractBpLink(orgInfo, linkEntity);
                    addHouseOrderBpLink(orgInfo, linkEntity);
                }

                return msg;
            }

        } catch (Exception ex) {
            // Any exception is printed and logged, and the exception message is returned with the
            // system-error code.
            ex.printStackTrace();
            logger.error(ex.getMessage(), ex);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(ex.getMessage());
        }
        return msg;
    }

}
