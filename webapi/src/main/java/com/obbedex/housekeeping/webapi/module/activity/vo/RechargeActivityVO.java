/*
 * Converts a recharge activity between this web-layer object and its entity. The entity stores
 * money amounts in hundredths and this object stores them as decimal units. The constructor
 * divides by 100 and toEntity multiplies by 100, so values with at most two decimals keep their
 * value across a round trip.
 */
package com.obbedex.housekeeping.webapi.module.activity.vo;

import com.obbedex.housekeeping.basicservice.module.activity.entity.RechargeActivityEntity;

public class RechargeActivityVO {

	private Long id;
	private Long orgId;
	private Integer orgType;
	//充值多少钱
	private Double costMoney;
	//送多少钱
	private Double giftMoney;
 
    public RechargeActivityVO()
    {
    	
    }
	
    public RechargeActivityVO(RechargeActivityEntity entity)
    {
    	id = entity.getId();
    	// A null amount becomes 0.0. Otherwise the value is cut to a long first, so 1550 becomes
    	// 15.5.
    	costMoney = entity.getCostMoney() == null?0.0:(entity.getCostMoney().longValue()*1.0/100);
    	giftMoney = entity.getGiftMoney() == null?0.0:(entity.getGiftMoney().longValue()*1.0/100);
    	orgId = entity.getOrgId();
    	orgType = entity.getOrgType();
    }
    
    public RechargeActivityEntity toEntity()
    {
    	RechargeActivityEntity entity = new RechargeActivityEntity();
    	
    	entity.setId(id);
    	// Math.round absorbs floating error, so 15.499999 still gives 1550. A null amount is
    	// stored as 0, not null.
    	entity.setCostMoney(costMoney == null?0: Math.round(costMoney*100));
    	entity.setGiftMoney(giftMoney == null?0: Math.round(giftMoney*100));
    	entity.setOrgId(orgId);
    	entity.setOrgType(orgType);
    	
    	return entity;
    }
    
    
    

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

 

	public Double getCostMoney() {
		return costMoney;
	}

	public void setCostMoney(Double costMoney) {
		this.costMoney = costMoney;
	}

	public Double getGiftMoney() {
		return giftMoney;
	}

	public void setGiftMoney(Double giftMoney) {
		this.giftMoney = giftMoney;
	}

	public Long getOrgId() {
		return orgId;
	}

	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}

	public Integer getOrgType() {
		return orgType;
	}

	public void setOrgType(Integer orgType) {
		this.orgType = orgType;
	}
	
	
}
