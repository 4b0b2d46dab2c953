/*
 * Comment categories, overall (0) and attitude (1). valueOf scans the cached list itself rather
 * than calling the utility's lookup, and returns null for null or unknown indexes.
 */
package com.obbedex.housekeeping.basicservice.common.enums;

import com.obbedex.mycommon.enums.IndexedEnum;

import java.util.List;

public enum CommentTypeEnum implements IndexedEnum {
	all(0, "整体评价"), 
	attitude(1, "态度");

	private Integer index;
	private String desc;
	private static final List<CommentTypeEnum> _values = IndexedEnum.IndexedEnumUtil.toIndexes(values());

	private CommentTypeEnum(Integer index, String desc) {
		this.index = index;
		this.desc = desc;
	}

	// 通过Index返回具体Enum
	public static CommentTypeEnum valueOf(Integer index) {
		if (index == null) {
			return null;
		}
		for (CommentTypeEnum type : _values) {
			// getIndex() returns int, so the Integer argument is unboxed and compared by value,
			// not by reference. For example, valueOf(1) returns attitude.
			if (type != null && type.getIndex() == index) {
				return type;
			}
		}
		return null;
	}

	@Override
	public int getIndex() {
		return index;
	}
}
