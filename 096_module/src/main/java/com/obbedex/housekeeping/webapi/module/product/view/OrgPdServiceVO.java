/*
 * Carries a service product between the persistence layer and the API. The entity constructor
 * copies scalar fields from an OrgPdServiceEntity, toEntity builds a fresh entity from the VO, and
 * updateEntity overwrites fields on an existing one. copyPrice attaches price rows as GoodsPriceVO
 * items. Both constructors set goodsType and the inherited selfType to the service index. orgId
 * and orgType are also inherited from BaseVO. None of the three conversions touches goodsprice or
 * productCategory, so callers fill those separately.
 */
package com.obbedex.housekeeping.webapi.module.product.view;

import com.google.common.collect.Lists;
import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.common.view.BaseVO;
import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsPriceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgPdServiceEntity;

import java.util.ArrayList;
import java.util.List;

public class OrgPdServiceVO extends BaseVO{
	private Long id;
	/**商品类型*/
    private Integer goodsType;
	private String name;//服务名称
	private Integer nstatus;//状态  0 待审核 2 已发布 4 已下架
	private String desc1;//服务说明
	private String headImg;//图片
	private Long startTime;//生效时间
	private Long endTime;//截至时间
	private String category;//分类
	private String descImgJson;//描述图片
	private String headImgJson;//主图desImg
	private Long salesCount;//购买人数
    private Long viewsalesCount;//被查看次数
    private Integer commissionRatio;//分成比例
    private Integer commissionMinRatio;//分成最小比例
    private Integer commissionMaxRatio;//分成最大比例

	/**
	 * Starts as an empty list, so a VO whose prices were never loaded yields an empty list rather
	 * than null unless setGoodsprice(null) is called.
	 */
	private List<GoodsPriceVO> goodsprice=new ArrayList<GoodsPriceVO>();
	
	private  ProductCategoryView productCategory;
	
	    /**技能级别的服务名称**/
	   private String jobName;
	   /**技能最小级别**/
	   private Integer jobMinLevel;
	   /**服务有效天数,0表示当日有效**/
	   private Integer effectiveDay;
	
	/**
	 * Fixes goodsType and selfType to the service index even before any field is filled, so an
	 * instance created empty is already typed as a service.
	 */
	public OrgPdServiceVO(){
		super();
		this.goodsType=GoodsTypeEnum.service.getIndex();
		this.selfType=GoodsTypeEnum.service.getIndex();
	}
	/**
	 * The entity must be non-null, because its getters are called straight away. Prices and
	 * productCategory stay at their defaults, so call copyPrice afterwards when price rows are
	 * needed.
	 */
	public OrgPdServiceVO(OrgPdServiceEntity en){
		super();
		this.id=en.getId();
		this.goodsType=GoodsTypeEnum.service.getIndex();
		this.selfType=GoodsTypeEnum.service.getIndex();
		this.name=en.getName();
		this.orgId=en.getOrgId();
		this.orgType=en.getOrgType();
		this.nstatus=en.getNstatus();
		this.desc1=en.getDesc1();
		this.headImg=en.getHeadImg();
		this.startTime=en.getStartTime();
		this.endTime=en.getEndTime();
		this.category=en.getCategory();
		this.descImgJson=en.getDescImgJson();
		this.headImgJson=en.getHeadImgJson();
		this.salesCount=en.getSalesCount();
		this.viewsalesCount=en.getViewsalesCount();
		this.commissionRatio=en.getCommissionRatio();
		this.commissionMinRatio=en.getCommissionMinRatio();
		this.commissionMaxRatio=en.getCommissionMaxRatio();
		
		this.jobName=en.getJobName();
		this.jobMinLevel=en.getJobMinLevel();
		this.effectiveDay=en.getEffectiveDay();
	}

	/**
	 * Copies id, orgId and orgType along with the other scalar fields, so the result can stand for
	 * an existing row when id is set. goodsType, selfType, prices and category are not
	 * transferred.
	 */
	public OrgPdServiceEntity toEntity(){
	    	OrgPdServiceEntity cvo=new OrgPdServiceEntity();
	    	cvo.setId(this.id);
	    	cvo.setName(this.name);
			cvo.setOrgId(this.orgId);
			cvo.setOrgType(this.orgType);
	    	cvo.setNstatus(this.nstatus);
	    	cvo.setDesc1(this.desc1);
	    	cvo.setHeadImg(this.headImg);
	    	cvo.setStartTime(this.startTime);
	    	cvo.setEndTime(this.endTime);
	    	cvo.setCategory(this.category);
	    	cvo.setDescImgJson(this.descImgJson);
	    	cvo.setHeadImgJson(this.headImgJson);
	    	cvo.setSalesCount(this.salesCount);
	    	cvo.setViewsalesCount(this.viewsalesCount);
	    	cvo.setCommissionRatio(this.commissionRatio);
	    	cvo.setCommissionMinRatio(this.commissionMinRatio);
	    	cvo.setCommissionMaxRatio(this.commissionMaxRatio);
	    	cvo.setJobName(this.jobName);
	    	cvo.setJobMinLevel(this.jobMinLevel);
	    	cvo.setEffectiveDay(this.effectiveDay);
	    	return cvo;
	    }
	/**
	 * Leaves id, name, orgId and orgType on the target unchanged, so this path cannot rename a
	 * service or move it to another organisation. Every other copied field is overwritten as-is,
	 * including with null when the VO field is unset.
	 */
	public void updateEntity(OrgPdServiceEntity target){
	        target.setNstatus(this.nstatus);
	    	target.setDesc1(this.desc1);
	    	target.setHeadImg(this.headImg);
	    	target.setStartTime(this.startTime);
	    	target.setEndTime(this.endTime);
	    	target.setCategory(this.category);
	    	target.setDescImgJson(this.descImgJson);
	    	target.setHeadImgJson(this.headImgJson);
	    	target.setSalesCount(this.salesCount);
	    	target.setViewsalesCount(this.viewsalesCount);
	    	target.setCommissionRatio(this.commissionRatio);
	    	target.setCommissionMinRatio(this.commissionMinRatio);
	    	target.setCommissionMaxRatio(this.commissionMaxRatio);
	    	target.setJobName(this.jobName);
	    	target.setJobMinLevel(this.jobMinLevel);
	    	target.setEffectiveDay(this.effectiveDay);
	}
	
	/**
	 * Appends and does not replace. If the list already holds one price and two entities are
	 * passed, it ends with three items, and calling it twice with the same list duplicates every
	 * row. A null or empty argument leaves the current list untouched.
	 */
	public void copyPrice(final List<GoodsPriceEntity> list){
		if(list==null||list.isEmpty()){
			return;
		}
		// Restores a list after setGoodsprice(null), so the adds below cannot throw.
		if(this.goodsprice==null){
			this.goodsprice=Lists.newArrayList();
		}
		for(GoodsPriceEntity en:list){
			this.goodsprice.add(new GoodsPriceVO(en));
		}
	}
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getGoodsType() {
		return goodsType;
	}
	public void setGoodsType(Integer goodsType) {
		this.goodsType = goodsType;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public Integer getNstatus() {
		return nstatus;
	}
	public void setNstatus(Integer nstatus) {
		this.nstatus = nstatus;
	}
	public String getDesc1() {
		return desc1;
	}
	public void setDesc1(String desc1) {
		this.desc1 = desc1;
	}
	public String getHeadImg() {
		return headImg;
	}
	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}
	public Long getStartTime() {
		return startTime;
	}
	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}
	public Long getEndTime() {
		return endTime;
	}
	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getDescImgJson() {
		return descImgJson;
	}
	public void setDescImgJson(String descImgJson) {
		this.descImgJson = descImgJson;
	}
	public String getHeadImgJson() {
		return headImgJson;
	}
	public void setHeadImgJson(String headImgJson) {
		this.headImgJson = headImgJson;
	}
	public Long getSalesCount() {
		return salesCount;
	}
	public void setSalesCount(Long salesCount) {
		this.salesCount = salesCount;
	}
	public Long getViewsalesCount() {
		return viewsalesCount;
	}
	public void setViewsalesCount(Long viewsalesCount) {
		this.viewsalesCount = viewsalesCount;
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
	/**
	 * Returns the live list, so changes made by the caller affect this VO.
	 */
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
    public Integer getEffectiveDay() {
        return effectiveDay;
    }
    public void setEffectiveDay(Integer effectiveDay) {
        this.effectiveDay = effectiveDay;
    }
	
}
