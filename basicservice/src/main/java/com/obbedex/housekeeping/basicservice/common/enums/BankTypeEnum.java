/*
 * Bank types by integer index, with none (0) meaning no bank. A null index yields null from
 * valueOf; any other value is looked up through the shared utility.
 */
package com.obbedex.housekeeping.basicservice.common.enums;

import com.obbedex.mycommon.enums.IndexedEnum;

import java.util.List;

public enum BankTypeEnum implements IndexedEnum {
	none(0, "没有银行"), cmbchina(1, "招商银行");

	private Integer index;
	private String desc;
	/**
	 * Built once from values() so each valueOf call reuses the same list.
	 */
	private static final List<BankTypeEnum> _values = IndexedEnum.IndexedEnumUtil.toIndexes(values());

	private BankTypeEnum(Integer index, String desc) {
		this.index = index;
		this.desc = desc;
	}

	// 通过Index返回具体Enum
	public static BankTypeEnum valueOf(Integer index) {
		if(index==null){
			return null;
		}
		return IndexedEnum.IndexedEnumUtil.valueOf(_values, index);
	}

	public int getIndex() {
		return index;
	}

	public String getDesc() {
		return desc;
	}
}
