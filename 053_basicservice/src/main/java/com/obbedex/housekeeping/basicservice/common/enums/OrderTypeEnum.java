/*
 * Lists the order kinds, each holding a fixed integer index. A static list built once from
 * values() lets valueOf(int) map a stored index back to its constant.
 */
package com.obbedex.housekeeping.basicservice.common.enums;

import com.obbedex.mycommon.enums.IndexedEnum;

import java.util.List;

public enum OrderTypeEnum implements IndexedEnum {
	service(0,"服务订单"),
	houseworker(1,"家政工订单"),
	eshop(2,"电商订单"),
	wehatPay(3,"微信充值订单.微信本身的订单"),
	
	contract(4,"合同");
	
	private static final List<OrderTypeEnum> _values;
    static
    {
    	_values = IndexedEnum.IndexedEnumUtil.toIndexes(OrderTypeEnum.values());
    }
	 private OrderTypeEnum(Integer index,String notes){
	        this.index = index;
	        this.notes = notes;
	        
	    }
	 
	 private Integer index;
	 private String notes;
	@Override
	public int getIndex()
	{
		return index;
	}
	
	/**
	 * Looks the index up in the prebuilt list, so the same index always returns the same constant.
	 */
	public static OrderTypeEnum valueOf(int index){
		return IndexedEnum.IndexedEnumUtil.valueOf(_values, index);
	}

}
