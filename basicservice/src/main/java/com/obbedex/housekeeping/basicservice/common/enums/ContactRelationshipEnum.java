/*
 * The relationship of a contact person, indexed 0 to 7 with none at 0. A constant can be obtained
 * from an int index through the shared utility, or from an exact display name through a scan of
 * the cached list.
 */
package com.obbedex.housekeeping.basicservice.common.enums;

import com.obbedex.mycommon.enums.IndexedEnum;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public enum ContactRelationshipEnum implements IndexedEnum {
	// 定义：index 从 0 开始
	none(0, "没有关系"),
	emergency(1, "紧急联系人"),
	guarantor(2, "担保人"),
	children(3, "子女"),
	parents(4, "父母"),
	coworkers(5, "同事"),
	friends(6, "朋友"),
	couple(7, "夫妻");

	private Integer index;
	private String name;
	private static final List<ContactRelationshipEnum> _values = IndexedEnum.IndexedEnumUtil.toIndexes(values());

	private ContactRelationshipEnum(int index, String name) {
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
	public static ContactRelationshipEnum valueOf(int index) {
		return IndexedEnum.IndexedEnumUtil.valueOf(_values, index);
	}

	/**
	 * Null or empty names return null at once through StringUtils.isEmpty. Otherwise the first
	 * exact, case-sensitive display-name match wins, and no match also gives null.
	 */
	public static ContactRelationshipEnum valueOfName(String name) {
		if(StringUtils.isEmpty(name)){
			return null;
		}
		for (ContactRelationshipEnum type : _values) {
			if (type != null && type.getName().equals(name)) {
				return type;
			}
		}
		return null;
	}

}
