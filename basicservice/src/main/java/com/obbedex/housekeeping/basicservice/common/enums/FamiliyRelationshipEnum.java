/*
 * Family relationships indexed 0 to 11 with none at 0; paternal and maternal grandparents are
 * separate constants, grandpa/grandma and grandpa2/grandma2. A constant can be obtained from an
 * int index through the shared utility, or from the exact display name through a scan of the
 * cached list.
 */
package com.obbedex.housekeeping.basicservice.common.enums;

import com.obbedex.mycommon.enums.IndexedEnum;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public enum FamiliyRelationshipEnum implements IndexedEnum {
	// 定义：index 从 0 开始
	none(0, "没有关系"),
	wife(1, "妻子"),
	husband(2, "丈夫"),
	daughter(3, "女儿"),
	son(4, "儿子"),
	grandpa(5, "爷爷"),
	grandma(6, "奶奶"),
	grandpa2(7, "外公"),
	grandma2(8, "外婆"),
	father(9, "父亲"),
	mother(10, "母亲"),
	relatives(11, "亲戚");

	private Integer index;
	private String name;
	private static final List<FamiliyRelationshipEnum> _values = IndexedEnum.IndexedEnumUtil.toIndexes(values());

	private FamiliyRelationshipEnum(int index, String name) {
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
	public static FamiliyRelationshipEnum valueOf(int index) {
		return IndexedEnum.IndexedEnumUtil.valueOf(_values, index);
	}

	/**
	 * Null and empty names return null at once. Otherwise the first exact display-name match wins,
	 * e.g. the label of index 10 returns mother, and an unmatched name gives null.
	 */
	public static FamiliyRelationshipEnum valueOfName(String name) {
		if(StringUtils.isEmpty(name)){
			return null;
		}
		for (FamiliyRelationshipEnum type : _values) {
			if (type != null && type.getName().equals(name)) {
				return type;
			}
		}
		return null;
	}

}
