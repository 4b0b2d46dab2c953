/*
 * List view of a goods, built in up to three steps: the constructor copies the goods entity,
 * including the orgId and orgType fields inherited from BaseVO, then copyPriceInfo converts the
 * prices to yuan views and copyActivityInfo attaches the activity. goodsType and ruleDesc are not
 * set by any of these and need their setters.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.vo.goods;

import com.google.common.collect.Lists;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.activity.WechatActivityBaseVO;
import com.obbedex.housekeeping.basicservice.common.view.BaseVO;
import com.obbedex.housekeeping.basicservice.module.activity.entity.base.ActivityInfoEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsPriceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import java.util.List;

/**
 * Brief view of a goods in lists, with its prices and buy-give activity.
 */
public class GoodsBriefInfoVO extends BaseVO {
	private Long goodsId;
	private Integer goodsType;
	private String name;
	private String headImg;
	private String desc1;
	private String ruleDesc;
	private Long viewsalesCount;
	private Integer sort;
	/**
	 * Null until copyPriceInfo runs; after it, never null.
	 */
	private List<GoodsPrice4UserVO> priceList;
	/**
	 * Null unless copyActivityInfo gets a non-null activity.
	 */
	private WechatActivityBaseVO activityBaseVO;

	public GoodsBriefInfoVO() {
	}

	/**
	 * orgId and orgType are fields of BaseVO; goodsType and ruleDesc are left null here.
	 */
	public GoodsBriefInfoVO(GoodsInfoEntity entity) {
		this.goodsId = entity.getId();
		this.orgId = entity.getOrgId();
		this.orgType = entity.getOrgType();
		this.name = entity.getName();
		this.headImg = entity.getHeadImg();
		this.desc1 = entity.getDesc1();
		this.sort = entity.getSort();
		this.viewsalesCount = entity.getViewsalesCount();
	}

	/**
	 * Always replaces priceList with a new list, so a second call drops earlier prices; a null
	 * input yields an empty list, and each entry's price goes through GoodsPrice4UserVO's
	 * hundredths-to-yuan conversion.
	 */
	public void copyPriceInfo(List<GoodsPriceEntity> priceInfoList) {
		this.priceList = Lists.newArrayList();
		if (priceInfoList == null) {
			return;
		}
		for (GoodsPriceEntity price : priceInfoList) {
			this.priceList.add(new GoodsPrice4UserVO(price));
		}
	}

	/**
	 * A null activity returns early and leaves any earlier activityBaseVO in place rather than
	 * clearing it.
	 */
	public void copyActivityInfo(ActivityInfoEntity activityInfo) {
		if (activityInfo == null) {
			return;
		}
		this.activityBaseVO = new WechatActivityBaseVO(activityInfo);
	}

	public Long getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(Long goodsId) {
		this.goodsId = goodsId;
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

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getDesc1() {
		return desc1;
	}

	public void setDesc1(String desc1) {
		this.desc1 = desc1;
	}

	public String getRuleDesc() {
		return ruleDesc;
	}

	public void setRuleDesc(String ruleDesc) {
		this.ruleDesc = ruleDesc;
	}

	public Long getViewsalesCount() {
		return viewsalesCount;
	}

	public void setViewsalesCount(Long viewsalesCount) {
		this.viewsalesCount = viewsalesCount;
	}

	public Integer getSort() {
		return sort;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}

	public List<GoodsPrice4UserVO> getPriceList() {
		return priceList;
	}

	public void setPriceList(List<GoodsPrice4UserVO> priceList) {
		this.priceList = priceList;
	}

	public WechatActivityBaseVO getActivityBaseVO() {
		return activityBaseVO;
	}

	public void setActivityBaseVO(WechatActivityBaseVO activityBaseVO) {
		this.activityBaseVO = activityBaseVO;
	}
}
