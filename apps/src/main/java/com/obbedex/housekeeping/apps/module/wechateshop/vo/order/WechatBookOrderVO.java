/*
 * Top-level request body of an e-shop order, inheriting the BaseVO fields and holding the goods
 * items as GoodsBookInfoVO entries. It only carries data; no field is validated here.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.vo.order;

import com.obbedex.housekeeping.basicservice.common.view.BaseVO;
import java.util.List;

/**
 * An e-shop order request from the WeChat shop.
 */
public class WechatBookOrderVO extends BaseVO {
	private Long userAddressId;
	private Integer payType;
	private String returnUrl;
	private String desc1;
	/**
	 * May arrive null or empty; this class does not check either case.
	 */
	private List<GoodsBookInfoVO> goodsList;

	public Long getUserAddressId() {
		return userAddressId;
	}

	public void setUserAddressId(Long userAddressId) {
		this.userAddressId = userAddressId;
	}

	public Integer getPayType() {
		return payType;
	}

	public void setPayType(Integer payType) {
		this.payType = payType;
	}

	public String getReturnUrl() {
		return returnUrl;
	}

	public void setReturnUrl(String returnUrl) {
		this.returnUrl = returnUrl;
	}

	public String getDesc1() {
		return desc1;
	}

	public void setDesc1(String desc1) {
		this.desc1 = desc1;
	}

	public List<GoodsBookInfoVO> getGoodsList() {
		return goodsList;
	}

	public void setGoodsList(List<GoodsBookInfoVO> goodsList) {
		this.goodsList = goodsList;
	}
}
