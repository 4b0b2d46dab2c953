/*
 * Carries one points-redeemable goods link between the entity layer and the web layer. The entity
 * constructor copies every stored column in, including the orgId and orgType fields inherited from
 * BaseVO. toEntity builds a fresh entity from all of those fields, while update writes only an
 * editable subset onto an entity that already exists. Goods details travel separately in
 * goodsInfoVO, which copyGoodsInfo fills and which is never written back to an entity.
 */
package com.obbedex.housekeeping.webapi.module.eshop.points.vo;

import com.obbedex.housekeeping.basicservice.common.view.BaseVO;
import com.obbedex.housekeeping.basicservice.module.eshop.points.entity.PointsGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import com.obbedex.housekeeping.webapi.module.product.view.GoodsInfoVO;

public class PointsGoodsLinkVO extends BaseVO {
	private Long id;
	private Long goodsId;
	private Integer goodsType;
	private String perunit;
	private String specs;
	private Integer points;
	private String desc1;
	private Integer limitCount;
	private Integer saleCount;
	private Integer nstatus;
	private Integer sort;
	
	/**
	 * Filled only by copyGoodsInfo or its setter. Neither the entity constructor nor toEntity
	 * touches it, so it stays null until a caller attaches goods details.
	 */
	private GoodsInfoVO goodsInfoVO;
	
	/**
	 * Leaves every field null, so toEntity on such an instance yields an entity whose columns are
	 * all null.
	 */
	public PointsGoodsLinkVO() {
		
	}
	
	/**
	 * Expects a non-null entity: the getters run at once, so a null argument throws
	 * NullPointerException on the first read.
	 */
	public PointsGoodsLinkVO(PointsGoodsLinkEntity pointsGoodsLink) {
		id = pointsGoodsLink.getId();
		// orgId and orgType are declared in BaseVO, not here. Copying them lets the org scope
		// survive a round trip through toEntity.
		orgId = pointsGoodsLink.getOrgId();
		orgType = pointsGoodsLink.getOrgType();
		
		goodsId = pointsGoodsLink.getGoodsId();
		goodsType = pointsGoodsLink.getGoodsType();
		
		perunit = pointsGoodsLink.getPerunit();
		specs = pointsGoodsLink.getSpecs();
		points = pointsGoodsLink.getPoints();
		desc1 = pointsGoodsLink.getDesc1();
		limitCount = pointsGoodsLink.getLimitCount();
		saleCount = pointsGoodsLink.getSaleCount();
		sort = pointsGoodsLink.getSort();
		nstatus = pointsGoodsLink.getNstatus();
	}
	
	/**
	 * Copies every column, including id, the org fields and saleCount, into a new entity. A null
	 * field here becomes a null column there.
	 */
	public PointsGoodsLinkEntity toEntity() {
		PointsGoodsLinkEntity pointsGoodsLink = new PointsGoodsLinkEntity();
		pointsGoodsLink.setId(id);
		pointsGoodsLink.setOrgId(orgId);
		pointsGoodsLink.setOrgType(orgType);
		
		pointsGoodsLink.setGoodsId(goodsId);
		pointsGoodsLink.setGoodsType(goodsType);
		pointsGoodsLink.setPerunit(perunit);
		pointsGoodsLink.setSpecs(specs);
		pointsGoodsLink.setPoints(points);
		pointsGoodsLink.setDesc1(desc1);
		pointsGoodsLink.setLimitCount(limitCount);
		pointsGoodsLink.setSaleCount(saleCount);
		pointsGoodsLink.setSort(sort);
		pointsGoodsLink.setNstatus(nstatus);
		
		return pointsGoodsLink;
	}
	
	/**
	 * Overwrites only perunit, specs, points, desc1, limitCount, sort and nstatus. The id, org
	 * fields, goodsId, goodsType and saleCount keep their stored values, so this path cannot
	 * relink the goods or change the sold count. A null entity is ignored.
	 */
	public void update(PointsGoodsLinkEntity pointsGoodsLink) {
		if(pointsGoodsLink == null) return;
		pointsGoodsLink.setPerunit(perunit);
		pointsGoodsLink.setSpecs(specs);
		pointsGoodsLink.setPoints(points);
		pointsGoodsLink.setDesc1(desc1);
		pointsGoodsLink.setLimitCount(limitCount);
		pointsGoodsLink.setSort(sort);
		pointsGoodsLink.setNstatus(nstatus);
	}
	
	/**
	 * A null goodsInfo returns early and leaves any goodsInfoVO attached earlier in place rather
	 * than clearing it.
	 */
	public void copyGoodsInfo(GoodsInfoEntity goodsInfo) {
		if(goodsInfo == null) return;
		this.goodsInfoVO = new GoodsInfoVO(goodsInfo);
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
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

	public Integer getPoints() {
		return points;
	}

	public void setPoints(Integer points) {
		this.points = points;
	}

	public String getDesc1() {
		return desc1;
	}

	public void setDesc1(String desc1) {
		this.desc1 = desc1;
	}

	public Integer getLimitCount() {
		return limitCount;
	}

	public void setLimitCount(Integer limitCount) {
		this.limitCount = limitCount;
	}

	public Integer getSaleCount() {
		return saleCount;
	}

	public void setSaleCount(Integer saleCount) {
		this.saleCount = saleCount;
	}

	public GoodsInfoVO getGoodsInfoVO() {
		return goodsInfoVO;
	}

	public void setGoodsInfoVO(GoodsInfoVO goodsInfoVO) {
		this.goodsInfoVO = goodsInfoVO;
	}

	public Integer getNstatus() {
		return nstatus;
	}

	public void setNstatus(Integer nstatus) {
		this.nstatus = nstatus;
	}

	public Integer getSort() {
		return sort;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}
}
