/*
 * Audit states in submission order, None(0), Request(1), Rejected(2) and Pass(3), looked up by
 * index through the shared utility over a list cached at class load.
 */
package com.obbedex.housekeeping.basicservice.common.enums;

import com.obbedex.mycommon.enums.IndexedEnum;

import java.util.List;

/**
 * 审核状态
 */
public enum AuditStateEnum implements IndexedEnum {
	/**
	 * 未审核
	 */
	None(0, "未审核"),

	/**
	 * 已经提交审核
	 */
	Request(1, "已经提交审核"),

	/**
	 * 拒绝/驳回
	 */
	Rejected(2, "拒绝/驳回"),

	/**
	 * 通过
	 */
	Pass(3, "通过"),

	/**
	 * The lone semicolon closes the constant list, so new states can be appended after Pass, each
	 * ending with a comma.
	 */
	;

	private Integer index;
	private String desc;
	private static final List<AuditStateEnum> _values = IndexedEnum.IndexedEnumUtil.toIndexes(values());

	private AuditStateEnum(Integer index, String desc) {
		this.index = index;
		this.desc = desc;
	}

	// 通过Index返回具体Enum
	public static AuditStateEnum valueOf(Integer index) {
		if (index == null) {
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
