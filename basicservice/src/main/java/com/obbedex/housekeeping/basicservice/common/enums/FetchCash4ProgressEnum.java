/*
 * Progress of a withdrawal package: new (0), finished (1) or failed (2), each with a message. A
 * nullable Integer resolves to a state through the shared utility.
 */
package com.obbedex.housekeeping.basicservice.common.enums;

import com.obbedex.mycommon.enums.IndexedEnum;

import java.util.List;

/**
 * 提现包提现进度
 */
public enum FetchCash4ProgressEnum implements IndexedEnum{

	none(0, "新建"),
	finished(1, "完成"),
	failed(2, "失败"),
	;

	/**
	 * Declared before the index field, but enum constants are created first, so values() already
	 * holds all three states when this list is built.
	 */
	private static final List<FetchCash4ProgressEnum> _values = IndexedEnum.IndexedEnumUtil.toIndexes(values());

	private int index;

	// 中文名
	private String message;

	private FetchCash4ProgressEnum(int index, String message) {
		this.index=index;
		this.message=message;
	}

	public int getIndex() {
		return index;
	}

	public String getMessage() {
		return message;
	}

	// 通过Index返回具体Enum
	public static FetchCash4ProgressEnum valueOf(Integer index) {
		if (index == null) return null;
		return IndexedEnum.IndexedEnumUtil.valueOf(_values, index);
	}
}
