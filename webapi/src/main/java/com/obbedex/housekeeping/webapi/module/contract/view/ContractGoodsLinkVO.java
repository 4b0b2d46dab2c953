/*
 * Converts one contract goods line between its stored entity form, where money is kept in
 * hundredths of a yuan, and a view object that holds yuan as doubles. The entity constructor
 * divides each amount by 100. If the entity has no payment total, it derives one from unit value
 * times settlement price. toEntity multiplies by 100 and rounds back to whole units. Only part of
 * the fields make the round trip, so a view rebuilt from an entity and written back loses the
 * rest.
 */
package com.obbedex.housekeeping.webapi.module.contract.view;

import com.obbedex.housekeeping.basicservice.common.view.BaseVO;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractGoodsLinkEntity;

public class ContractGoodsLinkVO extends BaseVO {

	private Long id;

	private Long contractId;

	private Integer goodsType;

	private Long goodsId;

	private String goodsName;

	private String goodsCategory;

	private String perunit;

	private String specs;

	private Double goodsValue;// 单品价值（按单品元设置）

	private Double actualPrice;// 实际结算价，单位元(按元设置)

	private Double goodsPayment;// 项目总金额（按元设置）

	private Integer pricePolicy;

	private Integer timePeriodType;

	private Integer periodTimes;

	private String intentionTimes;

	private Integer isBookSure;

	// 总工作期数
	private Integer totalWorkTimes;

	// 完成期数
	private Integer finishedTimes;

	private Integer commissionRatio;

	public ContractGoodsLinkVO() {
		super();
	}

	/**
	 * Null amounts become 0.00 here, so goodsValue and actualPrice are non-null once this runs,
	 * and the payment fallback below relies on that. isBookSure and commissionRatio are not read
	 * from the entity and stay null.
	 */
	public ContractGoodsLinkVO(ContractGoodsLinkEntity en) {
		this.id = en.getId();
		this.contractId = en.getContractId();
		this.goodsType = en.getGoodsType();
		this.goodsId = en.getGoodsId();
		this.goodsName = en.getGoodsName();
		this.goodsCategory=en.getGoodsCategory();
		this.perunit=en.getPerunit();
		this.pricePolicy = en.getPricePolicy();
		// Stored values are hundredths of a yuan. For example, 1250 becomes 12.5.
		if (en.getGoodsValue() == null) {
			this.goodsValue = 0.00;
		} else {
			this.goodsValue = en.getGoodsValue() * 1.0 / 100;
		}
		this.actualPrice = (en.getActualPrice() == null) ? 0.00 : en.getActualPrice() * 1.0 / 100;
		this.timePeriodType = en.getTimePeriodType();		
		this.periodTimes = en.getPeriodTimes();
		this.intentionTimes = en.getIntentionTimes();		
		// A payment is derived only when the entity has none and a price policy is set. Example:
		// goodsValue 1250 → 12.5 and actualPrice 300 → 3.0 give round(37.5) = 38, stored as 38.0
		// yuan, so the derived total is whole yuan with no fraction.
		if (en.getGoodsPayment()==null){
			if (this.pricePolicy != null) {
				if (this.actualPrice != null) {
					this.goodsPayment =Math.round(this.goodsValue.doubleValue() * this.actualPrice.doubleValue())*1.0;
				}
		}		
	}else{
		this.goodsPayment =en.getGoodsPayment()*1.0/100;
	}
		// This covers a null entity payment with a null pricePolicy, so the getter never returns
		// null after this constructor.
		if (this.goodsPayment == null) {
			this.goodsPayment = 0.00;
		}
		this.totalWorkTimes = en.getTotalWorkTimes();
		this.finishedTimes = en.getFinishedTimes();
	}

	/**
	 * Builds a new entity rather than updating one. contractId, goodsCategory, specs, isBookSure,
	 * commissionRatio and the work-period counts are not written, so the caller must set any of
	 * them it needs.
	 */
	public ContractGoodsLinkEntity toEntity() {
		ContractGoodsLinkEntity en = new ContractGoodsLinkEntity();
		en.setId(this.id);
		en.setGoodsType(this.goodsType);
		en.setGoodsId(this.goodsId);
		en.setGoodsName(this.goodsName);
		en.setPerunit(this.perunit);
		if (this.goodsValue == null) {
			en.setGoodsValue(0L);
		} else {
			// Math.round is used instead of a cast because yuan doubles times 100 can fall just
			// below the whole number. 0.29 * 100 is 28.999999999999996, which rounds to 29 but
			// would truncate to 28.
			en.setGoodsValue((Math.round(this.goodsValue.doubleValue() * 100)));
		}
		if (this.actualPrice == null) {
			en.setActualPrice(0);
		} else {
			// The actual price is narrowed to int, while goods value and payment are stored as
			// long.
			en.setActualPrice((int) Math.round(this.actualPrice.doubleValue() * 100));
		}
		en.setGoodsPayment(this.goodsPayment==null? 0L:Math.round(this.goodsPayment.doubleValue() * 100));
		en.setPricePolicy(this.pricePolicy);
		en.setTimePeriodType(this.timePeriodType);
		en.setPeriodTimes(this.periodTimes);
		en.setIntentionTimes(this.intentionTimes);
		return en;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getContractId() {
		return contractId;
	}

	public void setContractId(Long contractId) {
		this.contractId = contractId;
	}

	public Integer getGoodsType() {
		return goodsType;
	}

	public void setGoodsType(Integer goodsType) {
		this.goodsType = goodsType;
	}

	public Long getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(Long goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getPerunit() {
		return perunit;
	}

	public void setPerunit(String perunit) {
		this.perunit = perunit;
	}

	public String getSpecs() {
		return specs;
	}

	public void setSpecs(String specs) {
		this.specs = specs;
	}

	public Double getGoodsValue() {
		return goodsValue;
	}

	public void setGoodsValue(Double goodsValue) {
		this.goodsValue = goodsValue;
	}

	public Integer getPricePolicy() {
		return pricePolicy;
	}

	public void setPricePolicy(Integer pricePolicy) {
		this.pricePolicy = pricePolicy;
	}

	public Integer getTimePeriodType() {
		return timePeriodType;
	}

	public void setTimePeriodType(Integer timePeriodType) {
		this.timePeriodType = timePeriodType;
	}

	public Integer getPeriodTimes() {
		return periodTimes;
	}

	public void setPeriodTimes(Integer periodTimes) {
		this.periodTimes = periodTimes;
	}

	public String getIntentionTimes() {
		return intentionTimes;
	}

	public void setIntentionTimes(String intentionTimes) {
		this.intentionTimes = intentionTimes;
	}

	public Double getActualPrice() {
		return actualPrice;
	}

	public void setActualPrice(Double actualPrice) {
		this.actualPrice = actualPrice;
	}

	public Double getGoodsPayment() {
		return goodsPayment;
	}

	public void setGoodsPayment(Double goodsPayment) {
		this.goodsPayment = goodsPayment;
	}

	public Integer getTotalWorkTimes() {
		return totalWorkTimes;
	}

	public void setTotalWorkTimes(Integer totalWorkTimes) {
		this.totalWorkTimes = totalWorkTimes;
	}

	public Integer getFinishedTimes() {
		return finishedTimes;
	}

	public void setFinishedTimes(Integer finishedTimes) {
		this.finishedTimes = finishedTimes;
	}

	public Integer getIsBookSure() {
		return isBookSure;
	}

	public void setIsBookSure(Integer isBookSure) {
		this.isBookSure = isBookSure;
	}

	public Integer getCommissionRatio() {
		return commissionRatio;
	}

	public void setCommissionRatio(Integer commissionRatio) {
		this.commissionRatio = commissionRatio;
	}

	public String getGoodsCategory() {
		return goodsCategory;
	}

	public void setGoodsCategory(String goodsCategory) {
		this.goodsCategory = goodsCategory;
	}

}
