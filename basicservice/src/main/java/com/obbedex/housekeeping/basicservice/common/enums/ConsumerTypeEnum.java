/*
 * Consumer kinds, ordinary (0), business (1) and wholesalers (2), resolved by a manual scan of the
 * cached list that returns null for null or unmatched indexes.
 */
package com.obbedex.housekeeping.basicservice.common.enums;

import com.obbedex.mycommon.enums.IndexedEnum;

import java.util.List;

public enum ConsumerTypeEnum implements IndexedEnum {
	normal(0, "普通消费者"), 
	business(1, "商业用户"),
	wholesalers(2, "批发商");

	private Integer index;
	private String desc;
	private static final List<ConsumerTypeEnum> _values = IndexedEnum.IndexedEnumUtil.toIndexes(values());

	private ConsumerTypeEnum(Integer index, String desc) {
		this.index = index;
		this.desc = desc;
	}

	// 通过Index返回具体Enum
	public static ConsumerTypeEnum valueOf(Integer index) {
		if (index == null) {
			return null;
		}
		for (ConsumerTypeEnum type : _values) {
			// The Integer argument is unboxed for the int comparison, so equal values match
			// whatever their boxing. For example, valueOf(2) gives wholesalers.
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
