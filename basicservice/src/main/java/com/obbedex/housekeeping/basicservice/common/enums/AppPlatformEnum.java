/*
 * Lists app platforms by integer index and display name, with all at 0 for the shared case. Index
 * lookup goes to the shared utility over a cached list, while name lookup scans that list.
 */
package com.obbedex.housekeeping.basicservice.common.enums;

import com.obbedex.mycommon.enums.IndexedEnum;

import java.util.List;

public enum AppPlatformEnum implements IndexedEnum {
	// 定义：index 从 0 开始
	all(0, "通用平台"),
	android(1, "android"),
	ios(2, "ios"),
	windows(3, "windows");

	private Integer index;
	private String name;
	private static final List<AppPlatformEnum> _values = IndexedEnum.IndexedEnumUtil.toIndexes(values());

	private AppPlatformEnum(int index, String name) {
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
	public static AppPlatformEnum valueOf(int index) {
		return IndexedEnum.IndexedEnumUtil.valueOf(_values, index);
	}

	/**
	 * Exact, case-sensitive match on the display name. Null or unknown names return null.
	 */
	public static AppPlatformEnum valueOfName(String name) {
		for (AppPlatformEnum type : _values) {
			if (type != null && type.getName().equals(name)) {
				return type;
			}
		}
		return null;
	}
}
