/*
 * Presents one link between a withdrawal log and an order for the app, copying the ids, order type
 * and amount from the entity. copyEshopOrder can optionally attach an e-shop order view.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.sales.vo;

import com.obbedex.housekeeping.apps.module.wechateshop.vo.order.OrgEshopOrderVO;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesmanFetchOrderLinkEntity;

public class SalesmanFetchOrderLinkAppVO {

	private Long id;
	private Long fetchLogId;
	private Long orderId;
	private Integer orderType;
	
	/**
	 * Kept as the entity's Long value without the division by 100 that the log VO applies.
	 */
	private Long fetchMoney;
	
	/**
	 * Stays null until copyEshopOrder receives a non-null order or the setter is called.
	 */
	OrgEshopOrderVO eshopOrderVO;
	
	public SalesmanFetchOrderLinkAppVO()
	{
		
	}
	
	public SalesmanFetchOrderLinkAppVO(SalesmanFetchOrderLinkEntity entity)
	{
		this.id = entity.getId();
		this.orderId = entity.getOrderId();
		this.fetchLogId = entity.getFetchLogId();
		this.orderType = entity.getOrderType();
		this.fetchMoney = entity.getFetchMoney();
	}
	
	/**
	 * A null order returns without change, leaving any earlier view in place; otherwise the view
	 * is rebuilt from the order.
	 */
	public void copyEshopOrder(OrgElectricalOrderEntity order)
	{
		if(order == null)
			return ;
		eshopOrderVO = new OrgEshopOrderVO(order);
	}


	public Long getFetchLogId() {
		return fetchLogId;
	}


	public void setFetchLogId(Long fetchLogId) {
		this.fetchLogId = fetchLogId;
	}


	public Long getOrderId() {
		return orderId;
	}


	public void setOrderId(Long orderId) {
		this.orderId = orderId;
	}


	public Integer getOrderType() {
		return orderType;
	}


	public void setOrderType(Integer orderType) {
		this.orderType = orderType;
	}


	public Long getFetchMoney() {
		return fetchMoney;
	}


	public void setFetchMoney(Long fetchMoney) {
		this.fetchMoney = fetchMoney;
	}

	public OrgEshopOrderVO getEshopOrderVO() {
		return eshopOrderVO;
	}

	public void setEshopOrderVO(OrgEshopOrderVO eshopOrderVO) {
		this.eshopOrderVO = eshopOrderVO;
	}
	
}
