/*
 * Contract signing kinds, new at 0 and renewal at 1, looked up by scanning a cached list of
 * constants for an equal index.
 */
package com.obbedex.housekeeping.basicservice.common.enums;

import com.obbedex.mycommon.enums.IndexedEnum;

import java.util.List;

/**
 * 合同签约类型
 */
public enum ContractSignedTypeEnum implements IndexedEnum {

	/**
	 * 新签合同
	 */
	news(0, "新签"),

	/**
	 * 续签合同
	 */
	continues(1, "续签"),
	;

	private Integer index;
	private String desc;
	private static final List<ContractSignedTypeEnum> _values = IndexedEnum.IndexedEnumUtil.toIndexes(values());

	private ContractSignedTypeEnum(Integer index, String desc) {
		this.index = index;
		this.desc = desc;
	}

	// 通过Index返回具体Enum
	public static ContractSignedTypeEnum valueOf(Integer index) {
		if (index == null) {
			return null;
		}

		for (ContractSignedTypeEnum type : _values) {
			// Unboxes index for a numeric comparison. Null was rejected above, so unboxing cannot
			// throw, and an unknown value such as 5 falls through to null.
			if (type != null && type.getIndex() == index) {
				return type;
			}
		}
		return null;
	}

	public int getIndex() {
		return index;
	}

	public String getDesc() {
		return desc;
	}

}
