/*
 * Purchase modes, direct buying at 0 and centralized collective purchasing at 1. A nullable
 * Integer index resolves to a constant, and null gives null.
 */
package com.obbedex.housekeeping.basicservice.common.enums;

import com.obbedex.mycommon.enums.IndexedEnum;

import java.util.List;

public enum BuyTypeEnum implements IndexedEnum {
	buy(0, "直接购买"), 
	collection(1, "集中采购:集采");

	private Integer index;
	private String desc;
	/**
	 * Built once at class load from values(); valueOf searches this list by index.
	 */
	private static final List<BuyTypeEnum> _values = IndexedEnum.IndexedEnumUtil.toIndexes(values());

	private BuyTypeEnum(Integer index, String desc) {
		this.index = index;
		this.desc = desc;
	}

	public String getDesc() {
		return desc;
	}

	// 通过Index返回具体Enum
	public static BuyTypeEnum valueOf(Integer index) {
		if(index==null){
			return null;
		}
		return IndexedEnum.IndexedEnumUtil.valueOf(_values, index);
	}
	
	@Override
	public int getIndex() {
		return index;
	}
}
