/*
 * Describes a service-type goods item offered by an organization. It extends GoodsInfoVO with
 * commission, validity-day, job-matching and sort fields, plus lists of price and work-efficiency
 * rows. Entity fields come in through the constructor, and go out through toEntity for a new
 * record or through updateEntity onto an existing one. The two lists are outside that mapping:
 * copyPrice and copyWorkEfficiencyList fill them from separately loaded entity lists by wrapping
 * each row in GoodsPriceVO or GoodsWorkEfficiencyVO. Both constructors fix goodsType and selfType
 * to the service index of GoodsTypeEnum.
 */
package com.obbedex.housekeeping.webapi.module.product.view;

import com.google.common.collect.Lists;
import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsPriceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsWorkEfficiencyEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgPdServiceEntity;

import java.util.ArrayList;
import java.util.List;

public class OrgPdServiceVO extends GoodsInfoVO {

    //佣金
    private Integer commissionRatio;
    /**
     * Commission values pass through as Integers with no scaling, unlike the amounts in
     * GoodsPriceVO.
     */
    private Integer commissionMinRatio;
    private Integer commissionMaxRatio;
    //有效期
    private Integer effectiveDay;

    //匹配职业与等级
    private String jobName;
    private Integer jobMinLevel;

    private Integer sort;

    /**
     * Starts as an empty list. workEfficiencyVOList below starts null and stays null until
     * copyWorkEfficiencyList receives at least one row.
     */
    private List<GoodsPriceVO> goodsprice = new ArrayList<>();

    private List<GoodsWorkEfficiencyVO> workEfficiencyVOList;


    //用户查询
    private ProductCategoryView productCategory;

    /**
     * Even an empty view reports the service index for goodsType and selfType.
     */
    public OrgPdServiceVO() {
        this.goodsType = GoodsTypeEnum.service.getIndex();
        this.selfType = GoodsTypeEnum.service.getIndex();
    }

    /**
     * Expects a non-null entity. Both lists keep their initial state, so callers fill them with
     * copyPrice and copyWorkEfficiencyList after construction.
     */
    public OrgPdServiceVO(OrgPdServiceEntity entity) {
        this.id = entity.getId();
        this.goodsType = GoodsTypeEnum.service.getIndex();
        this.selfType = GoodsTypeEnum.service.getIndex();

        this.name = entity.getName();
        this.orgId = entity.getOrgId();
        this.orgType = entity.getOrgType();

        this.nstatus = entity.getNstatus();
        this.desc1 = entity.getDesc1();

        this.headImg = entity.getHeadImg();

        this.startTime = entity.getStartTime();
        this.endTime = entity.getEndTime();
        this.category = entity.getCategory();
        this.descImgJson = entity.getDescImgJson();
        this.headImgJson = entity.getHeadImgJson();

        this.salesCount = entity.getSalesCount();
        this.viewsalesCount = entity.getViewsalesCount();
        this.inventoryCount = entity.getInventoryCount();

        this.commissionRatio = entity.getCommissionRatio();
        this.commissionMinRatio = entity.getCommissionMinRatio();
        this.commissionMaxRatio = entity.getCommissionMaxRatio();
        this.jobName = entity.getJobName();
        this.jobMinLevel = entity.getJobMinLevel();
        this.effectiveDay = entity.getEffectiveDay();
        this.sort = entity.getSort();
    }

    /**
     * goodsType and selfType are not written to the entity. A null nstatus is stored as 0, and
     * every other null passes through.
     */
    public OrgPdServiceEntity toEntity() {
        OrgPdServiceEntity entity = new OrgPdServiceEntity();
        entity.setId(this.id);
        entity.setName(this.name);
        entity.setOrgId(this.orgId);
        entity.setOrgType(this.orgType);
        entity.setNstatus(this.nstatus == null ? 0 : this.nstatus);
        entity.setDesc1(this.desc1);

        entity.setHeadImg(this.headImg);

        entity.setStartTime(this.startTime);
        entity.setEndTime(this.endTime);
        entity.setCategory(this.category);
        entity.setDescImgJson(this.descImgJson);
        entity.setHeadImgJson(this.headImgJson);

        entity.setSalesCount(this.salesCount);
        entity.setViewsalesCount(this.viewsalesCount);
        entity.setInventoryCount(this.inventoryCount);

        entity.setCommissionRatio(this.commissionRatio);
        entity.setCommissionMinRatio(this.commissionMinRatio);
        entity.setCommissionMaxRatio(this.commissionMaxRatio);
        entity.setJobName(this.jobName);
        entity.setJobMinLevel(this.jobMinLevel);
        entity.setEffectiveDay(this.effectiveDay);
        entity.setSort(this.sort);
        return entity;
    }

    /**
     * Keeps the entity's id, name, orgId, orgType and salesCount, so viewsalesCount is the only
     * sales figure this method can change. There is no null check, so the entity must not be null.
     */
    public void updateEntity(OrgPdServiceEntity entity) {
        entity.setNstatus(this.nstatus == null ? 0 : this.nstatus);
        entity.setDesc1(this.desc1);
        entity.setHeadImg(this.headImg);
        entity.setStartTime(this.startTime);
        entity.setEndTime(this.endTime);
        entity.setCategory(this.category);
        entity.setDescImgJson(this.descImgJson);
        entity.setHeadImgJson(this.headImgJson);
        entity.setViewsalesCount(this.viewsalesCount);
        entity.setInventoryCount(this.inventoryCount);
        entity.setCommissionRatio(this.commissionRatio);
        entity.setCommissionMinRatio(this.commissionMinRatio);
        entity.setCommissionMaxRatio(this.commissionMaxRatio);
        entity.setJobName(this.jobName);
        entity.setJobMinLevel(this.jobMinLevel);
        entity.setEffectiveDay(this.effectiveDay);
        entity.setSort(this.sort);
    }


    /**
     * Appends rather than replaces: calling it twice with the same two rows leaves four entries.
     * Null or empty input leaves the list as it was. The null check recreates the list if
     * setGoodsprice(null) cleared it. Each row goes through GoodsPriceVO's constructor, so amounts
     * arrive already divided by 100.
     */
    public void copyPrice(List<GoodsPriceEntity> priceList) {
        if (priceList == null || priceList.isEmpty()) {
            return;
        }
        if (this.goodsprice == null) {
            this.goodsprice = Lists.newArrayList();
        }
        for (GoodsPriceEntity entityItem : priceList) {
            this.goodsprice.add(new GoodsPriceVO(entityItem));
        }
    }

    /**
     * Appends in the same way as copyPrice, and lazily creates the list because it starts null.
     * Rows are copied with no scaling.
     */
    public void copyWorkEfficiencyList(List<GoodsWorkEfficiencyEntity> lists) {
        if (lists == null || lists.size() < 1) {
            return;
        }
        if (this.workEfficiencyVOList == null) {
            this.workEfficiencyVOList = Lists.newArrayList();
        }
        for (GoodsWorkEfficiencyEntity entityitem : lists) {
            GoodsWorkEfficiencyVO priceVO = new GoodsWorkEfficiencyVO(entityitem);
            workEfficiencyVOList.add(priceVO);
        }
    }

    public Integer getCommissionRatio() {
        return commissionRatio;
    }

    public void setCommissionRatio(Integer commissionRatio) {
        this.commissionRatio = commissionRatio;
    }

    public Integer getCommissionMinRatio() {
        return commissionMinRatio;
    }

    public void setCommissionMinRatio(Integer commissionMinRatio) {
        this.commissionMinRatio = commissionMinRatio;
    }

    public Integer getCommissionMaxRatio() {
        return commissionMaxRatio;
    }

    public void setCommissionMaxRatio(Integer commissionMaxRatio) {
        this.commissionMaxRatio = commissionMaxRatio;
    }

    public Integer getEffectiveDay() {
        return effectiveDay;
    }

    public void setEffectiveDay(Integer effectiveDay) {
        this.effectiveDay = effectiveDay;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public Integer getJobMinLevel() {
        return jobMinLevel;
    }

    public void setJobMinLevel(Integer jobMinLevel) {
        this.jobMinLevel = jobMinLevel;
    }


    /**
     * Overrides the GoodsInfoVO accessors so that sort reads and writes this class's own field,
     * which is the one used by the constructor, toEntity and updateEntity.
     */
    @Override
    public Integer getSort() {
        return sort;
    }

    @Override
    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public List<GoodsPriceVO> getGoodsprice() {
        return goodsprice;
    }

    public void setGoodsprice(List<GoodsPriceVO> goodsprice) {
        this.goodsprice = goodsprice;
    }

    public ProductCategoryView getProductCategory() {
        return productCategory;
    }

    public void setProductCategory(ProductCategoryView productCategory) {
        this.productCategory = productCategory;
    }

    public List<GoodsWorkEfficiencyVO> getWorkEfficiencyVOList() {
        return workEfficiencyVOList;
    }

    public void setWorkEfficiencyVOList(List<GoodsWorkEfficiencyVO> workEfficiencyVOList) {
        this.workEfficiencyVOList = workEfficiencyVOList;
    }
}
