/*
 * Employment statuses indexed 0 to 4 (none, internship, official, departed and part-time), each
 * with a display name. valueOf takes a primitive int, so a caller passing a null Integer gets a
 * NullPointerException from unboxing before the lookup runs.
 */
package com.obbedex.housekeeping.basicservice.common.enums;

import com.obbedex.mycommon.enums.IndexedEnum;

import java.util.List;

public enum EmployeeTypeEnum implements IndexedEnum {
	// 定义：index 从 0 开始
	none(0, "没有"),
	internship(1, "实习期"),
	official(2, "正式员工"),
	outgoing(3, "离职员工"),
	partTime(4, "兼职员工");

	private Integer index;
	private String name;
	private static final List<EmployeeTypeEnum> _values = IndexedEnum.IndexedEnumUtil.toIndexes(values());

	private EmployeeTypeEnum(int index, String name) {
		this.index = index;
		this.name = name;
	}

	@Override
	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}

	// 通过Index返回具体Enum
	public static EmployeeTypeEnum valueOf(int index) {
		return IndexedEnum.IndexedEnumUtil.valueOf(_values, index);
	}

}
