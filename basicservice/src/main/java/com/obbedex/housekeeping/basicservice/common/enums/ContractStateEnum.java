/*
 * Contract lifecycle states indexed 0 to 4: not yet executed, executing, suspended, finished and
 * discarded. A nullable Integer resolves to a state by a linear scan of the cached list.
 */
package com.obbedex.housekeeping.basicservice.common.enums;

import com.obbedex.mycommon.enums.IndexedEnum;

import java.util.List;

/**
 * 合同状态
 */
public enum ContractStateEnum implements IndexedEnum {

	/**
	 * 新建合同
	 */
	news(0, "未执行"),

	/**
	 * 合同执行中
	 */
	execute(1, "执行中"),

	/**
	 * 合同终止
	 */
	abort(2, "合同中止"),
	
	/**
	 * 完成
	 */
	finished(3, "已完成"),
	
	/**
	 * 废弃
	 */
	discarded(4, "已废弃"),

	;

	private Integer index;
	private String desc;
	private static final List<ContractStateEnum> _values = IndexedEnum.IndexedEnumUtil.toIndexes(values());

	private ContractStateEnum(Integer index, String desc) {
		this.index = index;
		this.desc = desc;
	}

	// 通过Index返回具体Enum
	public static ContractStateEnum valueOf(Integer index) {
		// This null check must come first, because the comparison below unboxes index and would
		// throw NullPointerException on null.
		if (index == null) {
			return null;
		}

		for (ContractStateEnum type : _values) {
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
